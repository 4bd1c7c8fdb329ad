/*
 * Talks to the hub server in two ways: callers put requests on the application's asynchronous
 * queue, while token fetches and sync steps call perform on a private blocking network stack.
 * Syncs run on one background thread. Uploads send the rows whose syncDate is behind modifyDate
 * and then mark them synced. Downloads merge server rows into the content provider and store each
 * table's server timestamp, so the next download asks only for changes. Tokens and the last sent
 * time-zone offset live in the private "hub" preferences, shared by all threads, and the token
 * methods are synchronized on the instance.
 */
package com.elbedor.android.lib.hub;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.common.helpers.StringHelper;
import com.elbedor.android.lib.common.helpers.UnlockHelper;
import com.elbedor.android.lib.common.helpers.UserFeatureHelper;
import com.elbedor.android.lib.db.HubDb;
import com.elbedor.android.lib.db.HubDescriptor;
import com.elbedor.android.lib.hub.entities.HubEventBody;
import com.elbedor.android.lib.hub.entities.HubMapObject;
import com.elbedor.android.lib.hub.entities.HubTag;
import com.elbedor.android.lib.hub.entities.HubUserFeature;
import com.elbedor.android.lib.hub.entities.HubUserMessage;
import com.elbedor.android.lib.hub.entities.HubUserTag;
import com.elbedor.android.lib.hub.requests.GetPoiRequest;
import com.elbedor.android.lib.hub.requests.GetTagsRequest;
import com.elbedor.android.lib.hub.requests.GetUserFeaturesRequest;
import com.elbedor.android.lib.hub.requests.GetUserMessagesRequest;
import com.elbedor.android.lib.hub.requests.GetUserTagsRequest;
import com.elbedor.android.lib.hub.requests.HubEventRequest;
import com.elbedor.android.lib.hub.requests.TokenRequest;
import com.elbedor.android.lib.hub.requests.UploadMessagesRequest;
import com.elbedor.android.lib.hub.requests.UploadSavesRequest;
import com.elbedor.android.lib.hub.requests.UploadTagsRequest;
import com.elbedor.android.lib.hub.requests.UserTimezoneRequest;
import com.elbedor.android.lib.hub.responses.GetPoiResponse;
import com.elbedor.android.lib.hub.responses.GetTagsResponse;
import com.elbedor.android.lib.hub.responses.GetUserFeaturesResponse;
import com.elbedor.android.lib.hub.responses.GetUserMessagesResponse;
import com.elbedor.android.lib.hub.responses.GetUserTagsResponse;
import com.elbedor.android.lib.hub.responses.TimestampResponse;
import com.elbedor.android.lib.hub.responses.TokenResponse;
import com.elbedor.android.lib.model.mapobject.MapObject;
import com.elbedor.android.lib.model.mapobject.PublicPersistableMapObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Client of the hub: sends requests, keeps the user's tokens and syncs the hub tables of
 * HubProvider with the server.
 */
public class ElbedorHub {

    /** Setting (system property) with the base URL of the server that stands in for every host. */
    public static final String SERVER_PROPERTY = "elbedor.server";

    /**
     * Base URL per hub service; getBaseUrl passes it through serverUrl, so the system property can
     * redirect it.
     */
    public enum Service {
        DEFAULT("http://hub.example/"), POI("http://hub.example/");

        private final String url;

        Service(String url) {
            this.url = url;
        }
    }

    private static ElbedorHub instance;

    private final Context context;
    private final RequestQueue queue;
    /**
     * A blocking stack, separate from the queue, so perform calls on the sync thread and in
     * fetchToken return their result on the calling thread.
     */
    private final Network network = new BasicNetwork(new HurlStack());
    private final SharedPreferences prefs;
    /**
     * A single thread, so sync jobs run one at a time in submit order and two syncs never upload
     * the same pending rows at once.
     */
    private final ExecutorService syncExecutor = Executors.newSingleThreadExecutor();

    private ElbedorHub(Context context) {
        this.context = context.getApplicationContext();
        this.queue = ((CityMaps2GoApplication) this.context).getRequestQueue();
        this.prefs = this.context.getSharedPreferences("hub", Context.MODE_PRIVATE);
    }

    public static synchronized ElbedorHub getInstance(Context ctx) {
        // One hub per application; a new application (as each Robolectric test is) gets a new one.
        if (instance == null || instance.context != ctx.getApplicationContext()) {
            if (instance != null) {
                // The replaced hub's queue is stopped before the new application's hub takes its
                // place.
                instance.queue.stop();
            }
            instance = new ElbedorHub(ctx);
        }
        return instance;
    }

    public static ElbedorHub getInstance() {
        // Uses the application object as the context.
        return getInstance(CityMaps2GoApplication.get());
    }

    /** The URL, with its scheme and host replaced by the server of SERVER_PROPERTY when set. */
    public static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("//") + 2);
        return server + (path < 0 ? "" : url.substring(path + 1));
    }

    public String getBaseUrl(Service service) {
        return serverUrl(service.url);
    }

    public RequestQueue getRequestQueue() {
        return queue;
    }

    public void query(Request<?> request) {
        // Asynchronous: the request runs on the application's queue and reports to its own
        // listeners.
        queue.add(request);
    }

    public String getAccessToken() {
        return prefs.getString("accessToken", null);
    }

    public String getRefreshToken() {
        return prefs.getString("refreshToken", null);
    }

    /** Blocks; called from network threads only. Returns null when the hub gives no token. */
    public synchronized String getOrFetchAccessToken() {
        if (StringHelper.isEmpty(getAccessToken())) {
            // With a stored refresh token a REFRESH request is made, without one a NONE request.
            // After a refused fetch the stored access token stays empty.
            fetchToken(StringHelper.isEmpty(getRefreshToken()) ? TokenRequest.TokenType.NONE : TokenRequest.TokenType.REFRESH);
        }
        return getAccessToken();
    }

    /** Replaces a refused access token by one got with the refresh token; null when refused too. */
    public synchronized String refreshAccessToken(String refused) {
        // A caller whose refused token is older than the stored one finds it already replaced by
        // another thread and gets the new one without a second fetch. A null refused token always
        // forces the refresh.
        if (refused == null || refused.equals(getAccessToken())) {
            prefs.edit().remove("accessToken").apply();
            fetchToken(TokenRequest.TokenType.REFRESH);
        }
        return getAccessToken();
    }

    private void fetchToken(TokenRequest.TokenType type) {
        try {
            // perform blocks this thread until the reply comes, and both tokens are then replaced
            // together.
            TokenResponse tokens = new TokenRequest(type, null, null).perform(network);
            prefs.edit().putString("accessToken", tokens.getAccessToken())
                    .putString("refreshToken", tokens.getRefreshToken()).apply();
        } catch (VolleyError e) {
            Logger.w("ElbedorHub.fetchToken", type + " refused", e);
            // Only a refusal the server actually answered clears both tokens, so the next call
            // starts over with a NONE request. Timeouts and network errors keep the tokens for a
            // retry.
            if (e instanceof AuthFailureError && e.networkResponse != null) {
                prefs.edit().remove("accessToken").remove("refreshToken").apply();
            }
        }
    }

    public Future<?> requestSync() {
        return requestSync("app");
    }

    public Future<?> requestSync(final String trigger) {
        // The trigger only appears in the log line of a stopped sync.
        return requestSync(trigger, false, false);
    }

    /**
     * uploadOnly skips the downloads; profileOnly keeps to the user's profile (tags, timezone,
     * features) and leaves saves, messages and events.
     */
    public Future<?> requestSync(final String trigger, final boolean uploadOnly, final boolean profileOnly) {
        return submit(trigger, new SyncStep() {
            @Override
            public void run(ContentResolver cr) throws VolleyError {
                // Uploads run before downloads because downloadUserTags overwrites selected and
                // marks the rows synced, which would lose a local tag choice not yet uploaded. A
                // VolleyError in any step skips every step after it.
                if (!profileOnly) {
                    uploadSaves(cr);
                    uploadMessages(cr);
                }
                uploadTags(cr);
                uploadTimezone();
                if (!profileOnly) {
                    uploadEvents(cr);
                }
                if (!uploadOnly) {
                    // Tags come before user tags, because downloadUserTags only updates existing
                    // tag rows and would miss newly published tags.
                    downloadTags(cr);
                    downloadUserTags(cr);
                    if (!profileOnly) {
                        downloadMessages(cr);
                    }
                    downloadFeatures(cr);
                    if (!profileOnly) {
                        refreshSavedPois(cr);
                    }
                }
            }
        });
    }

    /** Uploads only the stored usage events. */
    public Future<?> requestEventSync(String trigger) {
        return submit(trigger, new SyncStep() {
            @Override
            public void run(ContentResolver cr) throws VolleyError {
                uploadEvents(cr);
            }
        });
    }

    /**
     * Like Runnable but may throw VolleyError, which submit catches, so a failed request ends only
     * the current job.
     */
    private interface SyncStep {
        void run(ContentResolver cr) throws VolleyError;
    }

    private Future<?> submit(final String trigger, final SyncStep step) {
        return syncExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // Other runtime exceptions are not caught here and end up in the returned
                    // Future.
                    step.run(context.getContentResolver());
                } catch (VolleyError e) {
                    Logger.w("ElbedorHub.sync", "sync (" + trigger + ") stopped", e);
                }
            }
        });
    }

    /** Uploads the changed rows of saved places and user pins, saved or unsaved. */
    private void uploadSaves(ContentResolver cr) throws VolleyError {
        List<Map<String, Object>> saves = new ArrayList<>();
        List<long[]> rows = new ArrayList<>();
        // Pending rows are those changed since their last upload, and all of them go in one
        // request.
        Cursor c = cr.query(HubDescriptor.MapObject.CONTENT_URI, null, "syncDate < modifyDate", null, null);
        while (c.moveToNext()) {
            Map<String, Object> save = new HashMap<>();
            for (String column : new String[]{"_id", "uniqueId", "mabObjType", "name", "latitude", "longitude", "saved", "deleted"}) {
                int i = c.getColumnIndex(column);
                // Each value is typed from the column's storage type: integers as Long, floats as
                // Double, anything else (text or null) as String.
                int type = c.getType(i);
                save.put(column, type == Cursor.FIELD_TYPE_INTEGER ? (Object) c.getLong(i) : type == Cursor.FIELD_TYPE_FLOAT ? (Object) c.getDouble(i) : c.getString(i));
            }
            saves.add(save);
            // The modifyDate read here, not a later one, is what markSynced stores.
            rows.add(row(c));
        }
        c.close();
        if (!saves.isEmpty()) {
            // If the request throws, markSynced is skipped and the rows stay pending for the next
            // sync.
            new UploadSavesRequest(saves, null, null).perform(network);
            markSynced(cr, HubDescriptor.MapObject.CONTENT_URI, rows);
        }
    }

    private void uploadMessages(ContentResolver cr) throws VolleyError {
        List<HubUserMessage> messages = new ArrayList<>();
        List<long[]> rows = new ArrayList<>();
        Cursor c = cr.query(HubDescriptor.Message.CONTENT_URI, null, "syncDate < modifyDate", null, null);
        while (c.moveToNext()) {
            // Each pending row becomes one message read from the cursor's current position.
            messages.add(new HubUserMessage(c));
            rows.add(row(c));
        }
        c.close();
        if (!messages.isEmpty()) {
            new UploadMessagesRequest(messages, null, null).perform(network);
            markSynced(cr, HubDescriptor.Message.CONTENT_URI, rows);
        }
    }

    private void uploadTags(ContentResolver cr) throws VolleyError {
        List<HubUserTag> tags = new ArrayList<>();
        List<long[]> rows = new ArrayList<>();
        Cursor c = cr.query(HubDescriptor.Tag.CONTENT_URI, null, "syncDate < modifyDate", null, null);
        while (c.moveToNext()) {
            // Any selected value other than 0 counts as selected.
            tags.add(new HubUserTag(c.getLong(c.getColumnIndex("tag_id")), c.getInt(c.getColumnIndex("selected")) != 0));
            rows.add(row(c));
        }
        c.close();
        if (!tags.isEmpty()) {
            new UploadTagsRequest(tags, null, null).perform(network);
            markSynced(cr, HubDescriptor.Tag.CONTENT_URI, rows);
        }
    }

    /** Sends the device's GMT offset in hours when it differs from the one sent last. */
    private void uploadTimezone() throws VolleyError {
        // Offset in hours, daylight saving included: 19800000 ms for UTC+5:30 gives 5.5. A
        // daylight saving switch changes the value and so triggers a new upload.
        float offset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000f;
        // contains is checked first, because the default 0 would otherwise hide a first run in a
        // zero-offset zone.
        if (!prefs.contains("gmtOffset") || prefs.getFloat("gmtOffset", 0) != offset) {
            new UserTimezoneRequest(offset, null, null).perform(network);
            // Stored only after the request returned, so a failed upload is tried again next sync.
            prefs.edit().putFloat("gmtOffset", offset).apply();
        }
    }

    /** Uploads the stored usage events and deletes them once the hub accepted them. */
    private void uploadEvents(ContentResolver cr) throws VolleyError {
        HubEventBody body = new HubEventBody();
        List<Long> ids = new ArrayList<>();
        // Every stored event is sent, not just pending ones, because sent events are deleted
        // rather than marked synced.
        Cursor c = cr.query(HubDescriptor.UserUsageEvent.CONTENT_URI, null, null, null, null);
        while (c.moveToNext()) {
            HubEventBody.Event event = new HubEventBody.Event();
            event.uuid = c.getString(c.getColumnIndex("uuid"));
            event.eventName = c.getString(c.getColumnIndex("eventName"));
            event.eventTime = c.getLong(c.getColumnIndex("eventTime"));
            event.appPackageName = c.getString(c.getColumnIndex("appPackageName"));
            event.appVersionCode = c.getInt(c.getColumnIndex("appVersionCode"));
            // Attributes are matched by the event's UUID, the link HubEvent.persist writes. A
            // repeated attribute name keeps its last value.
            Cursor a = cr.query(HubDescriptor.UserUsageEventAttribute.CONTENT_URI, null, "eventUuid = ?", new String[]{event.uuid}, null);
            while (a.moveToNext()) {
                event.attributes.put(a.getString(a.getColumnIndex("attrName")), a.getString(a.getColumnIndex("attrValue")));
            }
            a.close();
            body.events.add(event);
            // ids and body.events grow together, so index i names the same event in both lists for
            // the deletes below.
            ids.add(c.getLong(c.getColumnIndex("_id")));
        }
        c.close();
        if (ids.isEmpty()) {
            return;
        }
        // Nothing is deleted unless the whole batch was accepted; a failure keeps every event for
        // the next sync.
        new HubEventRequest(body, null, null).perform(network);
        for (int i = 0; i < ids.size(); i++) {
            cr.delete(HubDescriptor.UserUsageEvent.getContentUriForId(ids.get(i)), null, null);
            cr.delete(HubDescriptor.UserUsageEventAttribute.CONTENT_URI, "eventUuid = ?", new String[]{body.events.get(i).uuid});
        }
    }

    private void downloadTags(ContentResolver cr) throws VolleyError {
        // Asks only for tags changed since the stored timestamp, which is 0 when none is stored
        // yet.
        GetTagsResponse response = new GetTagsRequest(getTimestamp(cr, "tag"), null, null).perform(network);
        if (response.getTags() != null) {
            for (HubTag tag : response.getTags()) {
                ContentValues values = tag.getContentValues(System.currentTimeMillis());
                String[] args = {String.valueOf(tag.getTagId())};
                // Update first by tag_id. When no row matched, the tag is new and is inserted
                // unselected, its createDate taken from the values' modifyDate.
                if (cr.update(HubDescriptor.Tag.CONTENT_URI, values, "tag_id = ?", args) <= 0) {
                    values.put("selected", 0);
                    values.put("createDate", values.getAsLong("modifyDate"));
                    cr.insert(HubDescriptor.Tag.CONTENT_URI, values);
                }
            }
        }
        // Stored only after all rows were written; a failure before this keeps the old timestamp,
        // so the same changes are fetched again.
        storeTimestamp(cr, "tag", response);
    }

    private void downloadUserTags(ContentResolver cr) throws VolleyError {
        // No timestamp is sent, so the full selection list comes every time. Ids with no tag row
        // match nothing in the update and are ignored.
        GetUserTagsResponse response = new GetUserTagsRequest(null, null).perform(network);
        if (response.getTags() != null) {
            long now = System.currentTimeMillis();
            for (HubUserTag tag : response.getTags()) {
                ContentValues values = new ContentValues();
                // A null selection counts as unselected.
                values.put("selected", Boolean.TRUE.equals(tag.getSelected()) ? 1 : 0);
                values.put("modifyDate", now);
                // A syncDate equal to modifyDate keeps uploadTags from sending the downloaded
                // choice back.
                values.put("syncDate", now);
                cr.update(HubDescriptor.Tag.CONTENT_URI, values, "tag_id = ?", new String[]{String.valueOf(tag.getTagId())});
            }
        }
    }

    private void downloadMessages(ContentResolver cr) throws VolleyError {
        GetUserMessagesResponse response = new GetUserMessagesRequest(getTimestamp(cr, "message"), null, null).perform(network);
        List<HubUserMessage> messages = response.getMessages();
        if (messages != null && !messages.isEmpty()) {
            for (HubUserMessage message : messages) {
                // An update keeps the local seen date, which the hub does not know.
                ContentValues values = message.getContentValues(true, true);
                values.remove("seen_on");
                String[] args = {String.valueOf(message.getMessageId())};
                // No matching message_id means a new message, inserted from a separate
                // getContentValues(false, true) set with nothing removed.
                if (cr.update(HubDescriptor.Message.CONTENT_URI, values, "message_id = ?", args) <= 0) {
                    cr.insert(HubDescriptor.Message.CONTENT_URI, message.getContentValues(false, true));
                }
            }
            // Sent only when the reply held messages, so listeners refresh only when something
            // arrived.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.elbedor.android.citymaps2go.NEW_DISCOVER_MESSAGES"));
        }
        storeTimestamp(cr, "message", response);
    }

    private void downloadFeatures(ContentResolver cr) throws VolleyError {
        GetUserFeaturesResponse response = new GetUserFeaturesRequest(getTimestamp(cr, "feature"), null, null).perform(network);
        if (response.getFeatures() != null) {
            // Stored features keyed by feature key. A stored feature keeps its other fields and
            // takes only the new number and string values.
            Map<String, HubUserFeature> local = HubDb.queryUserFeatures(cr);
            for (HubUserFeature feature : response.getFeatures()) {
                HubUserFeature stored = local.get(feature.getFeatureKey());
                if (stored != null) {
                    stored.setNumberValue(feature.getNumberValue());
                    stored.setStringValue(feature.getStringValue());
                    feature = stored;
                }
                HubDb.insertOrUpdateUserFeature(cr, feature, true);
            }
            // The helpers reload only when features came; an empty list leaves them as they are.
            if (!response.getFeatures().isEmpty()) {
                UserFeatureHelper.getInstance(context).refresh();
                UnlockHelper.getInstance(context).refresh();
            }
        }
        storeTimestamp(cr, "feature", response);
    }

    /** Refreshes the saved public places with the hub's current data; their saved state stays. */
    private void refreshSavedPois(ContentResolver cr) throws VolleyError {
        List<Long> ids = new ArrayList<>();
        // Only saved, undeleted public objects that have a hub id are refreshed, and all their
        // uniqueIds go in one request.
        Cursor c = cr.query(HubDescriptor.MapObject.CONTENT_URI, new String[]{"uniqueId"},
                "saved = 1 AND deleted = 0 AND uniqueId IS NOT NULL AND mabObjType = ?",
                new String[]{String.valueOf(MapObject.MapObjectType.PUBLIC.getType())}, null);
        while (c.moveToNext()) {
            // Column 0 is uniqueId, the only projected column.
            ids.add(c.getLong(0));
        }
        c.close();
        if (ids.isEmpty()) {
            return;
        }
        GetPoiResponse response = new GetPoiRequest(ids, null, null).perform(network);
        if (response.getPois() != null) {
            for (HubMapObject poi : response.getPois()) {
                // Invalid places are skipped and keep their stored data.
                if (poi.isValid()) {
                    new PublicPersistableMapObject(poi, cr).persist(cr, true);
                }
            }
        }
    }

    private static long[] row(Cursor c) {
        // The row id and the modifyDate read at upload time, later used by markSynced.
        return new long[]{c.getLong(c.getColumnIndex("_id")), c.getLong(c.getColumnIndex("modifyDate"))};
    }

    /** Sets syncDate to the modifyDate that was uploaded; a later local change stays pending. */
    private static void markSynced(ContentResolver cr, Uri table, List<long[]> rows) {
        for (long[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("syncDate", row[1]);
            // A row uploaded with modifyDate 100 and edited to 150 during the upload gets syncDate
            // 100, and 100 < 150 keeps it pending.
            cr.update(Uri.withAppendedPath(table, String.valueOf(row[0])), values, null, null);
        }
    }

    private static long getTimestamp(ContentResolver cr, String table) {
        Cursor c = cr.query(HubDescriptor.Timestamp.CONTENT_URI, new String[]{"timestamp"}, "table_name = ?", new String[]{table}, null);
        // 0 when the table has no stored timestamp yet.
        long timestamp = c.moveToFirst() ? c.getLong(0) : 0;
        c.close();
        return timestamp;
    }

    private static void storeTimestamp(ContentResolver cr, String table, TimestampResponse response) {
        // A reply without a timestamp leaves the stored one, so the next request asks from the
        // same point.
        if (response.getTimestamp() == null) {
            return;
        }
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("timestamp", response.getTimestamp());
        values.put("modifyDate", now);
        values.put("syncDate", now);
        // Update first; a row is inserted only the first time a table gets a timestamp.
        if (cr.update(HubDescriptor.Timestamp.CONTENT_URI, values, "table_name = ?", new String[]{table}) <= 0) {
            values.put("table_name", table);
            values.put("createDate", now);
            values.put("deleted", 0);
            cr.insert(HubDescriptor.Timestamp.CONTENT_URI, values);
        }
    }
}
