/*
 * Base fragment that sends a Google Analytics screen view on every start and a Localytics screen
 * tag on every resume, both named by getScreenName.
 */
package com.elbedor.android.lib.ui.fragments.supertypes;

import android.support.v4.app.Fragment;

import com.localytics.android.Localytics;
import com.elbedor.android.lib.common.tracking.GoogleAnalyticsTracking;
import com.elbedor.android.lib.common.tracking.NamedScreen;

public class UlmFragment extends Fragment implements NamedScreen {

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalyticsTracking.screenView(getScreenName());
    }

    @Override
    public void onResume() {
        super.onResume();
        Localytics.tagScreen(getScreenName());
    }

    /**
     * Uses the fully qualified runtime class name, so each subclass gets its own name unless it
     * overrides this.
     */
    @Override
    public String getScreenName() {
        return getClass().getName();
    }
}
