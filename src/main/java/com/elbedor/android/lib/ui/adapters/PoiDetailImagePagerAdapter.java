/*
 * Backs a ViewPager with ImageViews created on demand, one per image, each filled asynchronously
 * from the image's large-image URL through the application's Volley ImageLoader. Each page's view
 * is also its key object, so isViewFromObject compares identity and destroyItem removes that same
 * view from the container.
 */
package com.elbedor.android.lib.ui.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.hub.entities.ImageObject;

import java.util.ArrayList;

/**
 * One full-screen page per image.
 */
public class PoiDetailImagePagerAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList<ImageObject> images;

    public PoiDetailImagePagerAdapter(Context ctx, ArrayList<ImageObject> images) {
        this.context = ctx;
        this.images = images;
    }

    @Override
    public int getCount() {
        // A null image list gives no pages.
        return images != null ? images.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        CityMaps2GoApplication.get().getImageLoader().get(images.get(position).getLargeImage(), new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley can call back at once with no bitmap while the request is still in
                // flight; the null check skips that call and waits for the one that brings the
                // loaded image.
                if (response.getBitmap() != null) iv.setImageBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("PoiDetailImagePagerAdapter.instantiateItem", error);
            }
        });
        // The pager expects instantiateItem to add the page to the container itself.
        container.addView(iv);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
