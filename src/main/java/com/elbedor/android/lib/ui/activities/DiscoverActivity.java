package com.elbedor.android.lib.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.helpers.FrameworkHelper;
import com.elbedor.android.lib.hub.entities.HubMessage;
import com.elbedor.android.lib.hub.entities.HubUserMessage;
import com.elbedor.android.lib.poi.entities.Place;
import com.elbedor.android.lib.ui.activities.supertypes.ElbedorActivity;
import com.elbedor.android.lib.ui.fragments.DiscoverFragment;
import com.elbedor.android.lib.ui.fragments.WebStoryFragment;

/**
 * The Discover screen: the message list, and a tapped message's story on top of it (Back returns
 * to the list). Opened from the app or from the geofence notification ("app_launch_trigger").
 */
public class DiscoverActivity extends ElbedorActivity implements DiscoverFragment.OnDiscoverItemClickListener, WebStoryFragment.OnAppBarLayoutOffsetChanged {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) return;
        setContentView(R.layout.activity_discover);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.discover_container, new DiscoverFragment()).commit();
        }
    }

    /** A stored message opens its story; the tutorial entry, which has no row, shows its text. */
    @Override
    public void onDiscoverItemClick(HubUserMessage message, int position) {
        if (message.getId() > 0) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.discover_container, WebStoryFragment.newInstance(message.getId(), position))
                    .addToBackStack(null).commit();
        } else {
            new AlertDialog.Builder(this).setTitle(message.getTitle()).setMessage(R.string.discover_tutorial_text)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }

    /** The status bar is see-through over the cover and opaque once the app bar collapsed. */
    @Override
    public void onOffsetState(boolean isExpand) {
        if (getTintManager() != null) {
            getTintManager().setStatusBarAlpha(isExpand ? 0.0f : 1.0f);
        }
    }

    public void setNavigationIcon(Toolbar toolbar) {
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
    }

    public void navigateAction(Toolbar toolbar) {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    public void launchPlaceScreen(Place place, HubMessage message) {
        FrameworkHelper.startViewPoiDetailActivity(this, place.getMapObject(), "discover_webstory");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.discover_container);
        if (current instanceof WebStoryFragment) {
            current.onActivityResult(requestCode, resultCode, data);
        }
    }
}
