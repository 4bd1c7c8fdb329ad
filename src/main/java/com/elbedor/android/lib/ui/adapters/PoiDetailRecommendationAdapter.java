/*
 * Shows recommended POIs as RecyclerView rows with name, distance, category, save state and a
 * cover image. A row tap opens that POI's detail screen with a hop count one above the host's. A
 * save tap toggles and persists the saved flag, then reloads every listed POI from the local
 * database. Covers come through the application's shared Volley ImageLoader, and a cover that had
 * to be downloaded reports its row position to OnSetImageListener. Positions reach the tap
 * handlers as view tags set on each bind.
 */
package com.elbedor.android.lib.ui.adapters;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.helpers.FrameworkHelper;
import com.elbedor.android.lib.common.helpers.RuntimePermissionHelper;
import com.elbedor.android.lib.common.helpers.UnitHelper;
import com.elbedor.android.lib.common.location.LocationEngine;
import com.elbedor.android.lib.common.tracking.TrackingManager;
import com.elbedor.android.lib.model.Category;
import com.elbedor.android.lib.model.mapobject.MapObject;
import com.elbedor.android.lib.model.mapobject.MapObjectUtilities;
import com.elbedor.android.lib.ui.activities.PoiDetailActivity;

import java.util.List;

public class PoiDetailRecommendationAdapter extends RecyclerView.Adapter<PoiDetailRecommendationAdapter.ViewHolder>{
    List<MapObject> mMapObjects;
    /**
     * Must be an Activity: a row tap casts it to start the detail screen, and saving uses its
     * content resolver.
     */
    Context mContext;
    OnSetImageListener mOnSetImageListener;

    public PoiDetailRecommendationAdapter(Context context, List<MapObject> mapObjects, OnSetImageListener onSetImageListener) {
        this.mContext = context;
        this.mMapObjects = mapObjects;
        this.mOnSetImageListener = onSetImageListener;
    }

    @Override
    public PoiDetailRecommendationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poi_recommendation, null);
        PoiDetailRecommendationAdapter.ViewHolder viewHolder = new PoiDetailRecommendationAdapter.ViewHolder(view, new PoiDetailRecommendationAdapter.PoiClickListener() {
            @Override
            public void onItemClick(int position) {
                // The count is the host PoiDetailActivity's count plus one, or 0 plus one for
                // another context or a null count. A screen with no count opens the next with 1,
                // and one opened with 2 opens the next with 3.
                Integer numPoiRecommendationHops = null;
                if (mContext instanceof PoiDetailActivity) {
                    numPoiRecommendationHops = ((PoiDetailActivity) mContext).getNumPoiRecommendationHops();
                }
                if (numPoiRecommendationHops == null) {
                    numPoiRecommendationHops = 0;
                }
                numPoiRecommendationHops = numPoiRecommendationHops + 1;
                FrameworkHelper.startViewPoiDetailActivity((Activity)mContext, mMapObjects.get(position), "poi_screen_recommendation", numPoiRecommendationHops);
                TrackingManager.getInstance().tagEvent("poi_recommendation_open", new String[]{"num_hops", String.valueOf(numPoiRecommendationHops)});
            }

            @Override
            public void onSaveClick(int position, ImageView view) {
                onSaveClicked(mMapObjects.get(position), view);
            }
        });
        return  viewHolder;
    }

    @Override
    public void onBindViewHolder(PoiDetailRecommendationAdapter.ViewHolder holder, int position) {
        MapObject poi = mMapObjects.get(position);
        holder.tvName.setText(poi.getLocalizedName());
        holder.tvDistance.setText(getFormattedDistance(poi));

        // Holders are reused across positions, so the tags the tap handler reads are reset on
        // every bind.
        holder.llItem.setTag(position);
        holder.ivSave.setTag(position);
        if (poi.isSaved()) {
            holder.ivSave.setImageResource(R.drawable.ic_discover_saved);
        } else {
            holder.ivSave.setImageResource(R.drawable.ic_discover_save);
        }
        Category category = poi.getPrimaryCategory();
        holder.tvCategory.setText(category.getLocalizedName());
        // The placeholder goes in first, so a recycled holder does not keep the previous POI's
        // cover.
        holder.ivCover.setImageResource(category.getPhotoPlaceholderDrawableResourceId());
        String url = String.format("http://bitmap.elbedor.com/poi/%1d/320x240?returnCrop=yes", poi.getUniqueId());
        // Volley's two-argument get in loadImage caches under a maximum size of 0 by 0, so this
        // check uses the same key.
        boolean isCached = CityMaps2GoApplication.get().getImageLoader().isCached(url, 0, 0);
        if (isCached) {
            holder.ivCover.setImageBitmap(loadImage(url, position, isCached));
        } else {
            // On a miss the row keeps the placeholder; once the listener's host rebinds it, the
            // check above hits.
            loadImage(url, position, isCached);
        }
    }

    @Override
    public int getItemCount() {
        return mMapObjects.size();
    }

    /**
     * Returns the bitmap the container holds right away, which is null on a miss. isCached is
     * captured so the answer to a cached request does not notify the host, which would rebind the
     * row and ask again.
     */
    private Bitmap loadImage(String url, final int position, final boolean isCached) {
        ImageLoader.ImageContainer img = CityMaps2GoApplication.get().getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // On a miss Volley first answers at once with no bitmap; only the later call
                // carrying one counts.
                if (response.getBitmap() != null) {
                    Logger.v("PoiDetailRecommendationAdapter#loadImage", "Image loaded: " + isCached);
                    if (mOnSetImageListener != null && !isCached) {
                        mOnSetImageListener.onCoverSetImage(position);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.v("PoiDetailRecommendationAdapter#loadImage", "Image error");
            }
        });
        return img.getBitmap();
    }

    /**
     * Finds the row's views once and routes taps on the row body and on the save icon to one
     * listener, told apart by view id.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        LinearLayout llItem;
        ImageView ivCover;
        TextView tvCategory;
        TextView tvName;
        ImageView ivSave;
        TextView tvDistance;
        PoiClickListener mListener;


        public ViewHolder(View itemView, PoiClickListener listener) {
            super(itemView);
            mListener = listener;
            llItem = (LinearLayout) itemView.findViewById(R.id.ll_item);
            ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
            tvCategory = (TextView) itemView.findViewById(R.id.tv_category);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            ivSave = (ImageView) itemView.findViewById(R.id.iv_save);
            tvDistance = (TextView) itemView.findViewById(R.id.tv_distance);

            llItem.setOnClickListener(this);
            ivSave.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ll_item) {
                mListener.onItemClick((int) v.getTag());
            } else if (v.getId() == R.id.iv_save) {
                mListener.onSaveClick((int) v.getTag(), (ImageView)v);
            }
        }
    }

    public interface PoiClickListener {
        void onItemClick(int position);
        void onSaveClick(int position, ImageView view);
    }

    public interface OnSetImageListener {
        void onCoverSetImage(int position);
    }


    /**
     * The flag is written before the list reloads from the database, so the icon and the event
     * below follow the stored state. The tapped view is updated directly, and only saving is
     * tracked.
     */
    private void onSaveClicked(MapObject mapObject, ImageView view) {
        mapObject.setSaved(!mapObject.isSaved());
        mapObject.persist(mContext.getContentResolver(), false);

        refreshPoiData();

        if (mapObject.isSaved()) {
            view.setImageResource(R.drawable.ic_discover_saved);
            MapObjectUtilities.tagSaveEvent(mapObject, "poi_screen_recommendations", null);
        } else {
            view.setImageResource(R.drawable.ic_discover_save);
        }
    }

    /**
     * Reloads each listed POI in place; no row is rebound or notified here.
     */
    public void refreshPoiData() {
        final ContentResolver cr = mContext.getContentResolver();

        for (final MapObject poi : mMapObjects) {
            poi.loadFromLocalDb(cr);
        }
    }

    /**
     * Returns null, which leaves the label empty, when location permission is off. Otherwise it
     * formats the distance from the location LocationEngine returns for 900000L.
     */
    private String getFormattedDistance(MapObject mapObject) {
        String formattedDistance = null;
        if (RuntimePermissionHelper.getInstance(mContext).isLocationPermissionEnabled()) {
            final Location location = LocationEngine.getInstance(mContext).getRecentLocation(900000L);
            formattedDistance = UnitHelper.getFormattedDistance(mContext, mapObject.getDistance(location));
        }
        return formattedDistance;
    }

}
