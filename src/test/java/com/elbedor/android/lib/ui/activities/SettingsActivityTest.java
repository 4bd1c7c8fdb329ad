package com.elbedor.android.lib.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.helpers.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void menuOpensSettingsAndEachRowChangesThePreferenceItsReaderSees() {
        final MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        shadowOf(map).clickMenuItem(R.id.menu_settings);
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
        final PreferenceHelper prefs = PreferenceHelper.getInstance(settings);
        assertFalse(prefs.isDownloadMapOnlyEnabled());
        assertTrue(prefs.isUserTrackingEnabled());

        settings.findViewById(R.id.settings_download_map_only).performClick();
        ((CheckBox) settings.findViewById(R.id.settings_user_tracking).findViewById(R.id.settings_cb_value)).performClick();
        assertTrue(prefs.isDownloadMapOnlyEnabled());
        assertFalse(prefs.isUserTrackingEnabled());

        final SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final CheckBox mapOnly = (CheckBox) again.findViewById(R.id.settings_download_map_only).findViewById(R.id.settings_cb_value);
        assertTrue(mapOnly.isChecked());
        again.findViewById(R.id.settings_download_map_only).performClick();
        assertFalse(prefs.isDownloadMapOnlyEnabled());
        assertEquals(settings.getString(R.string.settings_user_tracking), ((android.widget.TextView) again.findViewById(R.id.settings_user_tracking).findViewById(R.id.settings_tv_title)).getText().toString());
    }
}
