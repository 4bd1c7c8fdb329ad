/*
 * Runs the hub client, ElbedorHub, against a local HubServer whose base URL is handed over once,
 * through a system property, before any test. Each test resets the server, then sends requests
 * through hub.query with Volley RequestFutures or starts syncs with requestSync. await pumps the
 * Robolectric main looper until each future completes. The tests then inspect what the server
 * recorded (request lines, authorization headers, per-user state) and what a sync wrote into the
 * hub provider's tables, read back through the query helper.
 */
package com.elbedor.android.lib.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.RequestFuture;
import com.elbedor.android.lib.common.Language;
import com.elbedor.android.lib.common.helpers.UserFeatureHelper;
import com.elbedor.android.lib.db.HubDb;
import com.elbedor.android.lib.db.HubDescriptor;
import com.elbedor.android.lib.hub.entities.HubPlace;
import com.elbedor.android.lib.hub.entities.HubTag;
import com.elbedor.android.lib.hub.entities.HubUserMessage;
import com.elbedor.android.lib.hub.entities.HubUserTag;
import com.elbedor.android.lib.hub.requests.GetFirstMessagesRequest;
import com.elbedor.android.lib.hub.requests.GetPoiExtraRequest;
import com.elbedor.android.lib.hub.requests.GetPoiStoriesRequest;
import com.elbedor.android.lib.hub.requests.GetUserTagsRequest;
import com.elbedor.android.lib.hub.requests.MapsNearbyRequest;
import com.elbedor.android.lib.hub.requests.PoiRequest;
import com.elbedor.android.lib.hub.requests.SimilarPoiRequest;
import com.elbedor.android.lib.hub.requests.TokenRequest;
import com.elbedor.android.lib.hub.requests.UploadTagsRequest;
import com.elbedor.android.lib.hub.responses.GetPoiExtraResponse;
import com.elbedor.android.lib.hub.responses.GetPoiStoriesResponse;
import com.elbedor.android.lib.hub.responses.GetUserTagsResponse;
import com.elbedor.android.lib.hub.responses.MapsNearbyResponse;
import com.elbedor.android.lib.hub.responses.SimilarPoiResponse;
import com.elbedor.hubserver.HubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ElbedorHubTest {

    /**
     * The message refers to tag 500 and unique id 77, which some tests also add to the server as a
     * tag and a POI.
     */
    private static final String MESSAGE = "{\"messageId\":1,\"type\":1,\"title_en\":\"Rome in a day\",\"tagIds\":[500],\"uniqueIds\":[77],\"liked\":false,\"opened\":false,\"deleted\":false}";
    /**
     * Filled through String.format with unique id, name and category id, in that order.
     */
    private static final String POI = "{\"uniqueId\":%d,\"name\":\"%s\",\"latitude\":41.89,\"longitude\":12.49,\"categoryId\":%d,\"objType\":0}";

    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
    private ElbedorHub hub;

    @BeforeClass
    public static void startServer() {
        System.setProperty(ElbedorHub.SERVER_PROPERTY, HubServer.start());
    }

    @Before
    public void setUp() {
        // Server state is cleared before every test, so request indexes and user state start
        // fresh; the hub is fetched again as the shared instance.
        HubServer.reset();
        hub = ElbedorHub.getInstance();
    }

    /**
     * Volley delivers responses on the main looper, which Robolectric does not run by itself. The
     * loop therefore idles it every 5 ms until the future is done or 10 seconds pass. The
     * zero-timeout get then returns the result, throws ExecutionException, or throws a timeout
     * instead of blocking.
     */
    private static <T> T await(Future<T> future) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!future.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return future.get(0, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns the cause of a failed call, or null if it succeeded. A timeout is not caught and
     * still fails the test.
     */
    private static Throwable failure(Future<?> future) throws Exception {
        try {
            await(future);
            return null;
        } catch (ExecutionException e) {
            return e.getCause();
        }
    }

    /**
     * Renders each recorded request as text such as GET oauth/token, so a whole sequence can be
     * compared as one list string.
     */
    private List<String> requests() {
        List<String> list = new ArrayList<>();
        for (HubServer.Req r : HubServer.requests()) {
            list.add(r.toString());
        }
        return list;
    }

    /**
     * The cursor is left on its first row so that callers can read columns at once; it is not
     * closed here.
     */
    private Cursor query(Uri uri, String selection, String... args) {
        Cursor c = cr.query(uri, null, selection, args, null);
        c.moveToFirst();
        return c;
    }

    @Test
    public void userCallsGetATokenAndRefreshARefusedOne() throws Exception {
        RequestFuture<Object> upload = RequestFuture.newFuture();
        hub.query(new UploadTagsRequest(Collections.singletonList(new HubUserTag(246, true)), upload::onResponse, upload));
        await(upload);
        String first = hub.getAccessToken();
        // The first authenticated call fetches a token before the upload. The token request
        // carries no Authorization header, and the upload then sends Bearer with that token.
        assertEquals("[GET oauth/token, POST user/tag]", requests().toString());
        assertNull(HubServer.requests().get(0).authorization);
        assertEquals("Bearer " + first, HubServer.requests().get(1).authorization);

        HubServer.expireAccessTokens();
        RequestFuture<GetUserTagsResponse> tags = RequestFuture.newFuture();
        hub.query(new GetUserTagsRequest(tags, tags));
        assertTrue(await(tags).getTags().get(0).getSelected());
        assertNotEquals(first, hub.getAccessToken());
        // Once the server refuses expired tokens, GET user/tag fails. The client then asks for a
        // new token with a Refresh header holding the current refresh token and repeats the GET,
        // which makes the token request the fourth one recorded.
        assertEquals("Refresh " + hub.getRefreshToken(), HubServer.requests().get(3).authorization);
        assertEquals("[GET oauth/token, POST user/tag, GET user/tag, GET oauth/token, GET user/tag]", requests().toString());
    }

    @Test
    public void emptyOrRefusedTokensFailTheCall() throws Exception {
        RequestFuture<Object> token = RequestFuture.newFuture();
        // Asking for an access token with no refresh token yet fails with AuthFailureError before
        // anything reaches the server.
        hub.query(new TokenRequest(TokenRequest.TokenType.ACCESS, token::onResponse, token));
        assertTrue(failure(token) instanceof AuthFailureError);
        assertTrue(HubServer.requests().isEmpty());

        await(hub.requestSync());
        HubServer.reset(); // the hub forgets the user: the refresh token is refused too
        RequestFuture<GetUserTagsResponse> tags = RequestFuture.newFuture();
        hub.query(new GetUserTagsRequest(tags, tags));
        // A refused refresh token fails the call and clears the stored refresh token, so the next
        // call below starts over as a new user whose tag list is empty.
        assertTrue(failure(tags) instanceof AuthFailureError);
        assertNull(hub.getRefreshToken());
        tags = RequestFuture.newFuture();
        hub.query(new GetUserTagsRequest(tags, tags));
        assertTrue(await(tags).getTags().isEmpty());
    }

    @Test
    public void syncUploadsChangesAndDownloadsWhatIsNew() throws Exception {
        HubServer.addTag("{\"tagId\":500,\"type\":1,\"imageName\":\"12\",\"name_en\":\"Rome\",\"name_de\":\"Rom\"}");
        HubServer.addFirstMessage(MESSAGE);
        ContentValues select = new ContentValues();
        select.put("selected", 1);
        // A modifyDate one second ahead leaves syncDate below it, so the sync treats tag 246 as
        // changed and uploads it as selected.
        select.put("modifyDate", System.currentTimeMillis() + 1000);
        cr.update(HubDescriptor.Tag.CONTENT_URI, select, "tag_id = ?", new String[]{"246"});
        RequestFuture<Object> first = RequestFuture.newFuture();
        // Without this request the sync downloads no messages, as the broadcast test below shows.
        hub.query(new GetFirstMessagesRequest(first::onResponse, first));
        await(first);
        await(hub.requestSync());

        HubServer.User user = HubServer.user(hub.getAccessToken());
        assertTrue(user.tags.get(246L).get("selected").getAsBoolean());
        // The offset is uploaded in hours: the default zone's offset in milliseconds divided by
        // 3,600,000, so +3,600,000 ms gives 1.0.
        assertEquals(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0, user.gmtOffset, 0.01);
        assertEquals("Rom", new HubTag(query(HubDescriptor.Tag.CONTENT_URI, "tag_id = ?", "500"))
                .getName(Language.DE));
        Cursor c = query(HubDescriptor.Message.CONTENT_URI, "message_id = ?", "1");
        HubUserMessage message = new HubUserMessage(c);
        // A downloaded row gets syncDate equal to modifyDate, and no tag is left with syncDate
        // below modifyDate, so nothing just synced counts as a local change.
        assertEquals(c.getLong(c.getColumnIndex("modifyDate")), c.getLong(c.getColumnIndex("syncDate")));
        assertEquals(0, query(HubDescriptor.Tag.CONTENT_URI, "syncDate < modifyDate").getCount());

        message.setOpenedOn(new Date());
        message.setSeenOn(new Date());
        // Opening the message locally makes it a pending change, which the next sync uploads as
        // opened while the seen state stays stored locally.
        cr.update(message.getContentUri(), message.getContentValues(true, false), null, null);
        await(hub.requestSync());
        assertTrue(user.messages.get(1L).get("opened").getAsBoolean());
        assertTrue(new HubUserMessage(query(HubDescriptor.Message.CONTENT_URI, "message_id = ?", "1")).isSeen());
        Cursor stamp = query(HubDescriptor.Timestamp.CONTENT_URI, "table_name = ?", "message");
        String last = HubServer.requests().get(HubServer.requests().size() - 1).query;
        // The last recorded request carries a nonzero sinceTimestamp, and the message count stays
        // at 1, so the repeated download adds no duplicate.
        assertTrue(last, last.matches("sinceTimestamp=[1-9]\\d+"));
        assertEquals(1, query(HubDescriptor.Message.CONTENT_URI, null).getCount());
        assertTrue(stamp.getLong(stamp.getColumnIndex("timestamp")) > 0);

        HubServer.addPoi(String.format(POI, 77, "Colosseum", 3));
        ContentValues saved = new ContentValues();
        saved.put("uniqueId", 77);
        saved.put("name", "Colosseo");
        saved.put("mabObjType", 0);
        saved.put("saved", 1);
        saved.put("deleted", 0);
        saved.put("createDate", 1L);
        saved.put("modifyDate", 2L);
        saved.put("syncDate", 1L);
        // syncDate 1 is below modifyDate 2, so the sync uploads this save. Afterwards the server's
        // name, Colosseum, replaces the local Colosseo, and the saved flag stays 1.
        cr.insert(HubDescriptor.MapObject.CONTENT_URI, saved);
        HubServer.addFeature(hub.getAccessToken(), "{\"featureKey\":\"AD_FREE\",\"numberValue\":5}");
        // The helper is obtained before the sync, yet has reports the feature the sync wrote, so
        // it sees later database changes.
        UserFeatureHelper features = UserFeatureHelper.getInstance(RuntimeEnvironment.getApplication());
        await(hub.requestSync());
        assertEquals(1, user.saves.get("77").get("saved").getAsInt());
        Cursor place = query(HubDescriptor.MapObject.CONTENT_URI, "uniqueId = ?", "77");
        assertEquals("Colosseum", place.getString(place.getColumnIndex("name")));
        assertEquals(1, place.getInt(place.getColumnIndex("saved")));
        assertEquals(5L, (long) HubDb.queryUserFeatures(cr).get("AD_FREE").getNumberValue());
        assertTrue(features.has("AD_FREE"));
    }

    @Test
    public void uploadOnlyProfileOnlyAndEventSyncsKeepToTheirPart() throws Exception {
        HubServer.addTag("{\"tagId\":500,\"type\":1,\"name_en\":\"Rome\"}");
        HubServer.addFirstMessage(MESSAGE);
        // With the flags true, false the sync does not download the server's tag 500, while the
        // later call with false, true does. Since no first-messages request was ever sent, no sync
        // here fetches messages.
        await(hub.requestSync("test", true, false));
        assertEquals(0, query(HubDescriptor.Tag.CONTENT_URI, "tag_id = ?", "500").getCount());
        await(hub.requestEventSync("test"));
        await(hub.requestSync("test", false, true));
        assertEquals(1, query(HubDescriptor.Tag.CONTENT_URI, "tag_id = ?", "500").getCount());
        for (String r : requests()) {
            assertFalse(r, r.startsWith("GET user/messages"));
        }
    }

    @Test
    public void discoverMessagesArriveWithABroadcast() throws Exception {
        HubServer.addFirstMessage(MESSAGE);
        final int[] broadcasts = {0};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter("com.elbedor.android.citymaps2go.NEW_DISCOVER_MESSAGES"));
        await(hub.requestSync());
        // A sync before any first-messages request downloads nothing and sends no broadcast.
        assertEquals(0, broadcasts[0]);

        RequestFuture<Object> first = RequestFuture.newFuture();
        hub.query(new GetFirstMessagesRequest(first::onResponse, first));
        await(first);
        await(hub.requestSync());
        // The sync posts its broadcast through the main looper, so an extra idle is needed before
        // the receiver's count becomes 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, broadcasts[0]);
        assertEquals("Rome in a day", new HubUserMessage(query(HubDescriptor.Message.CONTENT_URI, "message_id = ?", "1")).getTitle_en());

        HubServer.putStory(1, "{\"messageTitle_en\":\"Rome in a day\",\"messageTitle_de\":\"Rom an einem Tag\",\"pois\":[{\"uniqueId\":77,\"title_en\":\"Colosseum\"}]}");
        RequestFuture<GetPoiStoriesResponse> story = RequestFuture.newFuture();
        hub.query(new GetPoiStoriesRequest(story, story, 1L));
        // getMessagetitle with de picks the messageTitle_de field. The second get below returns at
        // once because the future has already completed.
        assertEquals("Rom an einem Tag", await(story).getMessagetitle("de"));
        assertEquals(Long.valueOf(77), story.get().getPois().get(0).getUniqueId());
    }

    @Test
    public void placesComeByIdWithExtrasAndSimilarOnesAndMapsNearAPoint() throws Exception {
        HubServer.addPoi(String.format(POI, 77, "Colosseum", 3));
        HubServer.addPoi(String.format(POI, 78, "Forum", 3));
        HubServer.addTip(77, "{\"text\":\"Go early\",\"author\":\"Ann\"}");
        RequestFuture<HubPlace> place = RequestFuture.newFuture();
        hub.query(new PoiRequest(77, true, place, place));
        assertEquals("Colosseum", await(place).getName());
        // Passing true to PoiRequest adds returnFeaturedPoi=yes to the poi/77 request.
        assertEquals("poi/77 returnFeaturedPoi=yes", HubServer.requests().get(0).path + " " + HubServer.requests().get(0).query);
        RequestFuture<GetPoiExtraResponse> extra = RequestFuture.newFuture();
        hub.query(new GetPoiExtraRequest(77, extra, extra));
        assertTrue(await(extra).getTips().toString().contains("Go early"));
        RequestFuture<SimilarPoiResponse> similar = RequestFuture.newFuture();
        hub.query(new SimilarPoiRequest(77, similar, similar));
        // The Forum is the only other POI on the server, and the only one expected as similar.
        assertEquals(Long.valueOf(78), await(similar).getPois().get(0).getUniqueId());

        HubServer.addMap("{\"mapId\":12,\"name\":\"Rome\",\"lat\":41.9,\"lon\":12.5}");
        RequestFuture<MapsNearbyResponse> nearby = RequestFuture.newFuture();
        // The map's centre at 41.9/12.5 is close to the queried point 41.89/12.49, so map 12 is
        // expected first in the answer.
        hub.query(new MapsNearbyRequest(41.89, 12.49, nearby, nearby));
        assertEquals(Integer.valueOf(12), await(nearby).getNearbyMaps().get(0).getMapId());
    }

    @Test
    public void usageEventsAreUploadedAndRemovedOnceAccepted() throws Exception {
        long now = System.currentTimeMillis();
        ContentValues event = new ContentValues();
        event.put("uuid", "u-1");
        event.put("eventName", "Save");
        event.put("eventTime", now);
        event.put("appPackageName", "com.elbedor.android.lib");
        event.put("appVersionCode", 50);
        event.put("createDate", now);
        event.put("modifyDate", now);
        // syncDate 0 is below modifyDate, so the event and its attribute below count as unsent.
        event.put("syncDate", 0);
        cr.insert(HubDescriptor.UserUsageEvent.CONTENT_URI, event);
        ContentValues attr = new ContentValues();
        attr.put("eventUuid", "u-1");
        attr.put("attrName", "map_id");
        attr.put("attrValue", "12");
        attr.put("createDate", now);
        attr.put("modifyDate", now);
        attr.put("syncDate", 0);
        cr.insert(HubDescriptor.UserUsageEventAttribute.CONTENT_URI, attr);

        // Nothing accepts connections on port 1 of the loopback address, so this sync completes
        // without uploading and the event stays in the table.
        System.setProperty(ElbedorHub.SERVER_PROPERTY, "http://127.0.0.1:1/");
        await(hub.requestSync());
        System.setProperty(ElbedorHub.SERVER_PROPERTY, HubServer.start());
        assertEquals(1, query(HubDescriptor.UserUsageEvent.CONTENT_URI, null).getCount());

        await(hub.requestSync());
        HubServer.Req upload = null;
        for (HubServer.Req r : HubServer.requests()) {
            // Keeps the last upload/bin request recorded; its body is expected to contain a line
            // break.
            upload = r.path.equals("upload/bin") ? r : upload;
        }
        assertTrue(upload.body.contains("\n"));
        HubServer.User user = HubServer.user(hub.getAccessToken());
        assertEquals("Save", user.events.get(0).get("eventName").getAsString());
        // The attribute reaches the server nested under its event by uuid. Once the server has
        // accepted the upload, both local tables are emptied.
        assertEquals("12", user.events.get(0).getAsJsonObject("attributes").get("map_id").getAsString());
        assertEquals(0, query(HubDescriptor.UserUsageEvent.CONTENT_URI, null).getCount());
        assertEquals(0, query(HubDescriptor.UserUsageEventAttribute.CONTENT_URI, null).getCount());
    }
}
