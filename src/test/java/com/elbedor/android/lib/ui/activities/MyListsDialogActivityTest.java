/*
 * Checks MyListsDialogActivity in each mode built by its static intent factories: default, go to,
 * copy, move and unsave. Each step opens a fresh dialog with open, reads the row labels from the
 * list fragment through rows, and taps a row with tap, which also asserts RESULT_OK and finishing.
 * All steps share the application's ContentResolver, so every dialog sees the saves written by the
 * step before it, and the row counts change as the test goes.
 */
package com.elbedor.android.lib.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.hub.ElbedorHub;
import com.elbedor.android.lib.hub.entities.HubList;
import com.elbedor.android.lib.maps.PoiProvider;
import com.elbedor.android.lib.maps.TestMaps;
import com.elbedor.android.lib.model.mapobject.PublicPersistableMapObject;
import com.elbedor.android.lib.poi.entities.Place;
import com.elbedor.hubserver.HubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyListsDialogActivityTest {

    /**
     * This is the one resolver whose content provider keeps the saves across every dialog in the
     * test.
     */
    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void theDialogGoesToCopiesMovesAndUnsavesThePlaces() throws Exception {
        // This class has no tearDown, so the server property set here is not cleared afterwards.
        System.setProperty(ElbedorHub.SERVER_PROPERTY, HubServer.start());
        TestMaps.install("original", 0, TestMaps.poi(1001, "Stephansdom", 48.2085, 16.3731, 5f),
                TestMaps.poi(1002, "Albertina", 48.2045, 16.3682, 4f), TestMaps.poi(1003, "Prater", 48.2166, 16.3956, 4f));
        // With only 1001 saved, the default dialog shows the worldwide list at (0) and Vienna at
        // (1).
        SavesActivityTest.save(1001);
        final Activity ctx = Robolectric.buildActivity(Activity.class).get();

        // No action: every list, and a tap opens the chosen one.
        MyListsDialogActivity dialog = open(MyListsDialogActivity.getDefaultIntent(ctx, "test"));
        assertEquals(MyListsDialogActivity.PlaceListAction.NO_ACTION, dialog.getAction());
        assertEquals(Arrays.asList("Worldwide Saves (0)", "Vienna (1)"), rows(dialog));
        dialog = open(MyListsDialogActivity.getGoToListIntent(ctx, place(1001), "test"));
        // For a place that is already saved, go to offers only the list that holds it, and tapping
        // that list opens SavesActivity for Vienna.
        assertEquals(Arrays.asList("Vienna (1)"), rows(dialog));
        tap(dialog, 0);
        final Intent saves = shadowOf(dialog).getNextStartedActivity();
        assertEquals(SavesActivity.class.getName(), saves.getComponent().getClassName());
        assertEquals(TestMaps.VIENNA, saves.getIntExtra(SavesActivity.EXTRA_MAP_ID, 0));

        // Before the copy, Vienna still counts (1) because only 1001 is saved. The tap saves 1002.
        dialog = open(MyListsDialogActivity.getCopyToListIntent(ctx, place(1002), "test"));
        assertEquals(Arrays.asList("Vienna (1)"), rows(dialog));
        tap(dialog, 0);
        assertTrue(place(1002).isSaved(cr));

        // Index 0 of queryAll is taken as the worldwide list, matching the order the default
        // dialog shows.
        final HubList worldwide = HubList.queryAll(cr).get(0);
        dialog = open(MyListsDialogActivity.getMoveToListIntent(ctx, worldwide, new ArrayList<>(Arrays.asList(place(1003))), "test"));
        // Moving from the worldwide list offers Vienna at (2), the count after the copy of 1002.
        assertEquals(Arrays.asList("Vienna (2)"), rows(dialog));
        tap(dialog, 0);
        assertTrue(place(1003).isSaved(cr));

        dialog = open(MyListsDialogActivity.getUnsaveIntent(ctx, place(1001), "test"));
        // Idling lets the toolbar menu inflate before menu_unsave is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((Toolbar) dialog.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_unsave) != null);
        tap(dialog, 0);
        assertFalse(place(1001).isSaved(cr));
        // The toolbar's Unsave does the same.
        dialog = open(MyListsDialogActivity.getUnsaveIntent(ctx, place(1002), "test"));
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) dialog.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_unsave, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());
        assertFalse(place(1002).isSaved(cr));
        // After 1001 and 1002 are unsaved only 1003 remains, so Vienna is back to (1).
        assertEquals(Arrays.asList("Worldwide Saves (0)", "Vienna (1)"), rows(open(MyListsDialogActivity.getDefaultIntent(ctx, "test"))));
    }

    private static Place place(long uniqueId) {
        return new Place((PublicPersistableMapObject) PoiProvider.getInstance().getMapObjectByUniqueId(TestMaps.VIENNA, uniqueId));
    }

    private static MyListsDialogActivity open(Intent intent) {
        return Robolectric.buildActivity(MyListsDialogActivity.class, intent).setup().get();
    }

    private static ListView list(MyListsDialogActivity dialog) {
        // The fragment's root view is itself the ListView.
        return (ListView) dialog.getSupportFragmentManager().findFragmentById(R.id.fragment_my_lists).getView();
    }

    private static ArrayList<String> rows(MyListsDialogActivity dialog) {
        final ArrayList<String> rows = new ArrayList<>();
        // Each row label is the item's toString, which gives the "name (count)" form compared
        // above.
        for (int i = 0; i < list(dialog).getCount(); i++) rows.add(list(dialog).getItemAtPosition(i).toString());
        return rows;
    }

    private static void tap(MyListsDialogActivity dialog, int position) {
        // The click is sent with a null view, so the dialog's item handling must work from the
        // position alone.
        list(dialog).performItemClick(null, position, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertTrue(dialog.isFinishing());
    }
}
