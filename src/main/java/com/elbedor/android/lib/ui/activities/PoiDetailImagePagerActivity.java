/*
 * Full-screen holder for a pager of POI images. The image list and starting position come from
 * intent extras and are exposed through getImages and getPosition. The page currently shown is
 * read from PoiDetailImagePagerFragment both when state is saved and when back is pressed. On back
 * it is returned to the caller as the result.
 */
package com.elbedor.android.lib.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.hub.entities.ImageObject;
import com.elbedor.android.lib.ui.activities.supertypes.ElbedorActivity;
import com.elbedor.android.lib.ui.fragments.PoiDetailImagePagerFragment;

import java.util.ArrayList;

public class PoiDetailImagePagerActivity extends ElbedorActivity {

    public static final String EXTRA_HUB_IMAGES = "extra_hub_images";
    public static final String EXTRA_POSITION = "extra_position";

    private ArrayList<ImageObject> mImages;
    /**
     * The page to start on: 0 unless the intent or saved state gives one.
     */
    private int mPosition = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey(EXTRA_HUB_IMAGES)) {
                mImages = getIntent().getExtras().getParcelableArrayList(EXTRA_HUB_IMAGES);
            }
            if (getIntent().getExtras().containsKey(EXTRA_POSITION)) {
                mPosition = getIntent().getExtras().getInt(EXTRA_POSITION);
                getIntent().getExtras().remove(EXTRA_POSITION);
            }
        } else {
            finish();
        }
        // A saved position overrides the intent's, so a recreated activity reopens on the page
        // that was being viewed.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(EXTRA_POSITION)) {
                this.mPosition = savedInstanceState.getInt(EXTRA_POSITION);
            }
        }

        setContentView(R.layout.activity_poi_detail_image_pager);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar is installed as the action bar and then hidden, so no bar shows above the
        // pager.
        getSupportActionBar().hide();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Taken from the fragment rather than mPosition, which only holds the starting page.
        outState.putInt(EXTRA_POSITION, this.getFragment().getPagerPosition());
        super.onSaveInstanceState(outState);
    }

    public ArrayList<ImageObject> getImages() {
        return mImages;
    }

    public int getPosition() {
        return mPosition;
    }

    private PoiDetailImagePagerFragment getFragment() {
        return (PoiDetailImagePagerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_poi_detail_image_pager);
    }

    /**
     * Back returns RESULT_OK with the visible page under EXTRA_POSITION, instead of the default
     * cancelled result.
     */
    @Override
    public void onBackPressed() {
        // return the current viewpager item in the result intent
        final Intent intent = new Intent();
        intent.putExtra(PoiDetailImagePagerActivity.EXTRA_POSITION, getFragment().getPagerPosition());
        setResult(RESULT_OK, intent);
        finish();
    }

}
