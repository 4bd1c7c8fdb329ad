/*
 * Tests the discover list and its web stories against a local HubServer and the app's content
 * provider. The list fetches first messages once per process, and stories are shown in a
 * WebStoryFragment with a places tab and an article tab. Places come from local storage when
 * present; missing ones are fetched by unique id, and a retry view covers places that are not on
 * the server. setUp resets the launcher's setup flag, starts the server and registers tag 500
 * named Vienna, which the messages use as their location. Every screen opened through open() is
 * destroyed in tearDown, so broadcast receivers from one test cannot react in the next.
 */
package com.elbedor.android.lib.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.helpers.PreferenceHelper;
import com.elbedor.android.lib.db.HubDb;
import com.elbedor.android.lib.hub.ElbedorHub;
import com.elbedor.android.lib.hub.entities.HubPlace;
import com.elbedor.android.lib.hub.entities.HubUserMessage;
import com.elbedor.android.lib.model.mapobject.MapObject;
import com.elbedor.android.lib.poi.entities.PlaceFactory;
import com.elbedor.android.lib.ui.activities.supertypes.LaunchActivity;
import com.elbedor.android.lib.ui.fragments.WebStoryFragment;
import com.elbedor.android.lib.ui.fragments.WebStoryPoisFragment;
import com.elbedor.android.lib.ui.views.WebStoryTabLayout;
import com.elbedor.hubserver.HubServer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DiscoverActivityTest {

    /**
     * Tag 500 is the only tag on the server, so any message listing tagIds [500] shows "Vienna" as
     * its location.
     */
    private static final String TAG = "{\"tagId\":500,\"type\":1,\"name_en\":\"Vienna\",\"imageName\":\"7\",\"deleted\":false}";
    /**
     * Format template for a place: %d fills uniqueId and %s fills name. Every place sits at the
     * same coordinates and category.
     */
    private static final String POI = "{\"uniqueId\":%d,\"name\":\"%s\",\"latitude\":48.2,\"longitude\":16.37,\"categoryId\":2,\"objType\":0}";
    /**
     * Base64 image bytes that the server returns as the cover image.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() throws Exception {
        final Field setupDone = LaunchActivity.class.getDeclaredField("setupDone");
        setupDone.setAccessible(true);
        setupDone.set(null, false);
        System.setProperty(ElbedorHub.SERVER_PROPERTY, HubServer.start());
        HubServer.addTag(TAG);
    }

    /** Started screens, destroyed after the test so their receivers leave the shared broadcast manager. */
    private final List<ActivityController<DiscoverActivity>> started = new ArrayList<>();

    /**
     * Builds and fully sets up the screen and records its controller. The newest controller is the
     * one just added, so its activity is returned.
     */
    private DiscoverActivity open(Intent intent) {
        started.add(Robolectric.buildActivity(DiscoverActivity.class, intent).setup());
        return started.get(started.size() - 1).get();
    }

    @After
    public void tearDown() {
        // Each screen goes through pause, stop and destroy so that its lifecycle teardown runs.
        for (ActivityController<DiscoverActivity> c : started) c.pause().stop().destroy();
        HubServer.reset();
        System.clearProperty(ElbedorHub.SERVER_PROPERTY);
    }

    /**
     * Polls up to 500 times, sleeping 20 ms and advancing the main looper by 20 ms each time,
     * which gives up to about 10 s. The final check fails the test if the condition never held.
     */
    private static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.call());
    }

    private static List<String> requests() {
        final List<String> paths = new ArrayList<>();
        for (HubServer.Req r : HubServer.requests()) paths.add(r.path);
        return paths;
    }

    /**
     * Reads only the rows laid out as child views, not every adapter item. A row without a title
     * view is recorded as "ad".
     */
    private static List<String> rows(RecyclerView list) {
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            final View title = list.getChildAt(i).findViewById(R.id.tv_discover_item_title);
            titles.add(title == null ? "ad" : ((TextView) title).getText().toString());
        }
        return titles;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listFetchesTheFirstMessagesOnceRefreshesOnBroadcastAndOpensTheStory() throws Exception {
        // Served by user/getfirstmessages: message 1 is tagged Vienna and lists place 77.
        HubServer.addFirstMessage("{\"messageId\":1,\"type\":1,\"title_en\":\"Rome in a day\",\"bgImageUrl\":\"" + HubServer.start() + "rome.png\",\"tagIds\":[500],\"uniqueIds\":[77]}");
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscoverActivity.class);
        // The list is held in an array so the polling lambda can read it after it is replaced
        // below. putExtra changes the intent in place, so both opens carry the geofence trigger.
        final RecyclerView[] list = {(RecyclerView) open(intent.putExtra("app_launch_trigger", "geofence")).findViewById(R.id.rv_discover_message_list)};
        // Before the fetch completes, only the built-in tutorial story and an ad are shown.
        assertEquals(List.of("Tutorial Story", "ad"), rows(list[0]));

        // Once fetched, the new message is placed above the ad, which makes three rows.
        until(() -> rows(list[0]).size() == 3);
        assertEquals(List.of("Rome in a day", "ad", "Tutorial Story"), rows(list[0]));

        // The first controller is removed from the list so tearDown does not destroy it a second
        // time.
        started.remove(0).pause().stop().destroy();
        final DiscoverActivity activity = open(intent);
        list[0] = (RecyclerView) activity.findViewById(R.id.rv_discover_message_list);
        shadowOf(Looper.getMainLooper()).idle();
        final View row = list[0].getChildAt(0);
        assertEquals("Vienna", text(row, R.id.tv_discover_item_tag));
        assertEquals(List.of("Rome in a day", "ad", "Tutorial Story"), rows(list[0]));
        // The second open also carries the geofence trigger, yet the server saw the first-messages
        // request only once.
        assertEquals(1, requests().stream().filter("user/getfirstmessages"::equals).count());
        // Listing the message marks it as seen. Clicking it afterwards marks it as opened and
        // replaces the container with a WebStoryFragment.
        assertTrue(HubDb.queryAllUserMessages(cr, true).get(0).isSeen());

        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.discover_container) instanceof WebStoryFragment);
        assertTrue(HubDb.queryAllUserMessages(cr, true).get(0).getOpened());
    }

    @Test
    public void storyShowsCoverLocationAndTabsListsItsPlacesAndOffersRetry() throws Exception {
        final String server = System.getProperty(ElbedorHub.SERVER_PROPERTY);
        HubServer.put("cover.png", Base64.getDecoder().decode(PNG), "image/png");
        // Place 78 exists only on the server, place 77 only locally, and place 79 on neither.
        HubServer.addPoi(String.format(POI, 78, "Prater"));
        PlaceFactory.createFromHubPlace(GSON.fromJson(String.format(POI, 77, "Stephansdom"), HubPlace.class), cr).persist(cr);
        // Message 2 lists only place 80, which the server lacks at first, so opening it reaches
        // the no-internet view.
        HubDb.insertOrUpdateUserMessage(cr, GSON.fromJson("{\"messageId\":2,\"type\":7,\"title_en\":\"Empty\",\"bgImageUrl\":\"" + server + "cover.png\",\"uniqueIds\":[80]}", HubUserMessage.class), false);
        HubDb.insertOrUpdateUserMessage(cr, GSON.fromJson("{\"messageId\":3,\"type\":7,\"title_en\":\"Vienna walk\",\"url\":\"" + server
                + "walk.html\",\"bgImageUrl\":\"" + server + "cover.png\",\"tagIds\":[500],\"uniqueIds\":[77,78,79]}", HubUserMessage.class), false);
        // Waits for the sync to finish so both stored messages are ready before the screen opens.
        ElbedorHub.getInstance().requestSync().get();

        final DiscoverActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), DiscoverActivity.class));
        // Opens the first stored message, which the assertions below show to be the Vienna walk.
        activity.onDiscoverItemClick(HubDb.queryAllUserMessages(cr, true).get(0), 0);
        shadowOf(Looper.getMainLooper()).idle();
        final View screen = activity.getWindow().getDecorView();
        assertEquals("Vienna", text(screen, R.id.tv_webstory_top_view_location));
        final WebStoryTabLayout tabs = (WebStoryTabLayout) activity.findViewById(R.id.tl_webstory);
        // The tab counts all three listed ids, even though only two of them can be shown.
        assertEquals("3 Places", tabs.getTabAt(0).getText().toString());
        assertEquals("Article", tabs.getTabAt(1).getText().toString());
        final RecyclerView places = (RecyclerView) activity.findViewById(R.id.rv_webstory_list);
        final ImageView cover = (ImageView) activity.findViewById(R.id.iv_webstory_cover);
        // Two rows are expected: 77 from local storage and 78 fetched, while 79 is not found. The
        // cover loads from the server at the same time.
        until(() -> places.getAdapter() != null && places.getChildCount() == 2 && cover.getDrawable() != null);
        assertEquals("Stephansdom", text(places.getChildAt(0), R.id.tv_webstory_item_title));
        assertEquals("Prater", text(places.getChildAt(1), R.id.tv_webstory_item_title));
        assertNotNull(PlaceFactory.queryByUniqueId(cr, 78));
        // Places 78 and 79 are requested by id, but 77 is never requested because it is already
        // stored.
        assertTrue(requests().containsAll(List.of("cover.png", "poi/78", "poi/79")));
        assertFalse(requests().contains("poi/77"));

        places.getChildAt(1).findViewById(R.id.poi_item).performClick();
        final ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PoiDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        // The detail screen is opened for a result with request code 222 and carries the source
        // "discover_webstory".
        assertEquals(222, detail.requestCode);
        assertEquals("discover_webstory", detail.intent.getStringExtra("EXTRA_CAME_FROM"));
        final MapObject saved = PlaceFactory.queryByUniqueId(cr, 77).getMapObject();
        // The place is marked saved before the OK result returns, so handling that result counts
        // one saved discover place.
        saved.setSaved(true);
        saved.persist(cr, false);
        shadowOf(activity).receiveResult(detail.intent, Activity.RESULT_OK, null);
        assertEquals(1, PreferenceHelper.getInstance(activity).getNumberSavedDiscoverPoi());

        activity.getSupportFragmentManager().popBackStackImmediate();
        // Going back removes the story together with its places fragment.
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof WebStoryPoisFragment));
        activity.onDiscoverItemClick(HubDb.queryAllUserMessages(cr, true).get(1), 1);
        shadowOf(Looper.getMainLooper()).idle();
        final View noInternet = activity.findViewById(R.id.rl_no_internet);
        // Place 80 is still missing, so the retry view appears. Once the server has it, a retry
        // hides the view and shows one row, and the place is persisted.
        until(() -> noInternet.getVisibility() == View.VISIBLE);
        HubServer.addPoi(String.format(POI, 80, "Belvedere"));
        noInternet.findViewById(R.id.tv_retry).performClick();
        final RecyclerView retried = (RecyclerView) activity.findViewById(R.id.rv_webstory_list);
        until(() -> noInternet.getVisibility() == View.GONE && retried.getChildCount() == 1);
        assertNotNull(PlaceFactory.queryByUniqueId(cr, 80));

        // All places local now: showing the page again keeps its list, and a new view gets one.
        activity.getSupportFragmentManager().popBackStackImmediate();
        activity.onDiscoverItemClick(HubDb.queryAllUserMessages(cr, true).get(1), 1);
        shadowOf(Looper.getMainLooper()).idle();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_webstory);
        final RecyclerView.Adapter<?> shown = ((RecyclerView) activity.findViewById(R.id.rv_webstory_list)).getAdapter();
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
        // Moving the pager away and back keeps the same adapter instance, so the list is not
        // rebuilt.
        assertSame(shown, ((RecyclerView) activity.findViewById(R.id.rv_webstory_list)).getAdapter());
        final Fragment pois = ((WebStoryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.discover_container))
                .getChildFragmentManager().getFragments().stream().filter(f -> f instanceof WebStoryPoisFragment).findFirst().get();
        // Detaching and reattaching recreates the fragment's view, and the new list gets an
        // adapter holding the one place.
        pois.getFragmentManager().beginTransaction().detach(pois).commitNow();
        pois.getFragmentManager().beginTransaction().attach(pois).commitNow();
        assertEquals(1, ((RecyclerView) pois.getView().findViewById(R.id.rv_webstory_list)).getAdapter().getItemCount());
    }

    @Test
    public void storyWithoutPlacesOpensOnTheArticleAndADeletedMessageLeavesTheList() throws Exception {
        // Message 4 has no places and a url value that is not a URL, so it opens on the article
        // tab at index 1 and shows the expand view with that text.
        HubDb.insertOrUpdateUserMessage(cr, GSON.fromJson("{\"messageId\":4,\"type\":7,\"title_en\":\"Old\",\"url\":\"no url\",\"bgImageUrl\":\""
                + HubServer.start() + "none.png\"}", HubUserMessage.class), false);
        final DiscoverActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), DiscoverActivity.class));
        activity.onDiscoverItemClick(HubDb.queryAllUserMessages(cr, true).get(0), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp_webstory)).getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_expand_view).getVisibility());
        assertEquals("no url", text(activity.getWindow().getDecorView(), R.id.tv_expand_view_url));

        activity.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_discover_message_list);
        // Back on the list, the message shows above the ad and the tutorial story.
        assertEquals(List.of("Old", "ad", "Tutorial Story"), rows(list));
        list.getChildAt(0).findViewById(R.id.tv_discover_item_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ad", "Tutorial Story"), rows(list));
        // After the delete, the query with true no longer returns the message, while the query
        // with false still returns one, so the row stays in the database.
        assertTrue(HubDb.queryAllUserMessages(cr, true).isEmpty());
        assertEquals(1, HubDb.queryAllUserMessages(cr, false).size());
    }
}
