/*
 * Feeds a view pager with one preview fragment per image in the given list, handing each fragment
 * the category image resource, the image URLs and its own position.
 */
package com.elbedor.android.lib.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elbedor.android.lib.hub.entities.ImageObject;
import com.elbedor.android.lib.ui.fragments.PoiDetailImagePreviewFragment;

import java.util.ArrayList;

public class PoiDetailImagePreviewAdapter extends FragmentPagerAdapter {
    private ArrayList<ImageObject> mImages;
    private int mCatImageResId;

    public PoiDetailImagePreviewAdapter(FragmentManager fm, ArrayList<ImageObject> images, int catImageResId) {
        super(fm);
        mImages = images;
        mCatImageResId = catImageResId;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages. getItem reads the list without a null check, so it
        // relies on the pager asking only for positions below this count.
        return mImages != null ? mImages.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        ImageObject itm = mImages.get(position);
        String urlSmall = itm.getLargeImage();
        String urlLarge = itm.getLargeImage();
        PoiDetailImagePreviewFragment fragment = PoiDetailImagePreviewFragment.newInstance(mCatImageResId, urlSmall,urlLarge, position);
        return fragment;
    }

    public ArrayList<ImageObject> getImages() {
        return mImages;
    }
}
