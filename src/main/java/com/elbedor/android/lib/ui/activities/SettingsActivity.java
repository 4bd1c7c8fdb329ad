package com.elbedor.android.lib.ui.activities;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.helpers.PreferenceHelper;
import com.elbedor.android.lib.ui.activities.supertypes.ElbedorActivity;
import com.elbedor.android.lib.ui.views.SettingsItemView;

/**
 * The settings screen: one row for each preference the app reads.
 */
public class SettingsActivity extends ElbedorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_settings);
        setContentView(R.layout.activity_settings);

        final PreferenceHelper prefs = PreferenceHelper.getInstance(this);
        ((SettingsItemView) findViewById(R.id.settings_download_map_only)).bind(R.string.settings_download_map_only, prefs.isDownloadMapOnlyEnabled(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                prefs.setDownloadMapOnlyEnabled(checked);
            }
        });
        ((SettingsItemView) findViewById(R.id.settings_user_tracking)).bind(R.string.settings_user_tracking, prefs.isUserTrackingEnabled(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                prefs.setUserTrackingEnabled(checked);
            }
        });
    }
}
