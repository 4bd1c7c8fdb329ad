/*
 * Lists saved-place maps in a RecyclerView, one row per map, with its name, a pluralized count and
 * a cover photo taken from one of the map's saved POIs. The context must be a
 * SavesWorldwideActivity, which supplies each map's POIs. tryCounts holds, per row, the index of
 * the POI whose photo is tried. A failed download moves that index on and tries again, and a photo
 * that arrives later is reported through OnSaveListCoverImageListener so the host can rebind the
 * row. Row taps reach OnSaveListClickListener with the position tagged on the row.
 */
package com.elbedor.android.lib.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.model.mapobject.MapObject;
import com.elbedor.android.lib.ui.activities.SavesWorldwideActivity;
import com.elbedor.android.lib.ui.fragments.SavesWorldwideFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SavesListWorldwideAdapter extends RecyclerView.Adapter<SavesListWorldwideAdapter.ViewHolder> {

    private Context mContext;
    private List<SavesWorldwideFragment.SavesMapData> items;
    /**
     * Entry i is the index into map i's POI list whose photo row i tries. It only grows until the
     * list is replaced, and a successful cover leaves it where it is, so a rebind asks for the
     * same POI again.
     */
    private List<Integer> tryCounts;

    OnSaveListClickListener onSaveListClickListener;
    OnSaveListCoverImageListener onSaveListCoverImageListener;

    public SavesListWorldwideAdapter(final Context context, final List<SavesWorldwideFragment.SavesMapData> items, OnSaveListClickListener onSaveListClickListener, OnSaveListCoverImageListener onSaveListCoverImageListener) {
        mContext = context;
        this.items = items;
        this.onSaveListClickListener = onSaveListClickListener;
        this.onSaveListCoverImageListener = onSaveListCoverImageListener;

        tryCounts = new ArrayList<>();
        // items must not be null here: one 0 is added per map, so every row starts with its first
        // POI.
        for (int i = 0; i < items.size(); i++) {
            tryCounts.add(0);
        }
    }

    /**
     * Sends no change notification, so the rows change only when the caller notifies.
     */
    public void setSavesList(final List<SavesWorldwideFragment.SavesMapData> items) {
        this.items = items;
        // Every row of the new list starts again with its first POI.
        tryCounts = new ArrayList<>(Collections.nCopies(items.size(), 0));
    }

    public SavesWorldwideFragment.SavesMapData getItem(final int position) {
        return items.get(position);
    }

    @Override
    public SavesListWorldwideAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row gets the parent's layout
        // params and the RecyclerView adds it itself.
        View saves = LayoutInflater.from(mContext).inflate(R.layout.item_list_saves_worldwide, parent, false);
        SavesListWorldwideAdapter.ViewHolder viewHolder = new SavesListWorldwideAdapter.ViewHolder(saves, new SavesListWorldwideAdapter.OnSaveListClickListener() {
            @Override
            public void onItemClick(int position) {
                if (onSaveListClickListener != null) {
                    onSaveListClickListener.onItemClick(position);
                }
            }
        });
        return  viewHolder;
    }

    @Override
    public void onBindViewHolder(SavesListWorldwideAdapter.ViewHolder holder, final int position) {
        SavesWorldwideFragment.SavesMapData save = items.get(position);
        holder.rlItem.setTag(position);
        holder.tvName.setText(save.getName());
        // getQuantityString picks the plural form from the count and also formats the count into
        // it, so a count of 1 and a count of 3 use different strings.
        holder.tvCount.setText(mContext.getResources().getQuantityString(R.plurals.saved_places, save.getCount(), save.getCount()));
        // The background colour shows while the image loads, and stays when a map has no POIs or
        // none of their images load. The cover of the row's previous map is cleared.
        holder.ivCover.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_poi_accommodation_cover));
        holder.ivCover.setImageDrawable(null);
        // The cast throws ClassCastException if the adapter runs under any other context.
        final List<MapObject> pois = ((SavesWorldwideActivity)mContext).getSavesForMapId(save.getMapId());
        if (pois != null && pois.size() > 0) {
            // With a try index of 2 for this row, the third POI's photo is asked for.
            String url = String.format("http://bitmap.elbedor.com/poi/%1d/640x480?returnCrop=yes", pois.get(tryCounts.get(position)).getUniqueId());
            boolean isCached = CityMaps2GoApplication.get().getImageLoader().isCached(url, 0, 0);
            // On a hit loadImage returns the bitmap at once. On a miss the row shows the
            // background colour until the listener's host rebinds it.
            if (isCached) {
                holder.ivCover.setImageBitmap(loadImage(url, position, pois));
            } else {
                loadImage(url, position, pois);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private OnSaveListClickListener listener;

        public RelativeLayout rlItem;
        public ImageView ivCover;
        public TextView tvName;
        public TextView tvCount;

        public ViewHolder(View view, OnSaveListClickListener listener) {
            super(view);
            this.listener = listener;
            rlItem = (RelativeLayout) view.findViewById(R.id.rl_item);
            ivCover = (ImageView) view.findViewById(R.id.item_list_saves_worldwide_iv_cover);
            tvName = (TextView) view.findViewById(R.id.item_list_saves_worldwide_tv_name);
            tvCount = (TextView) view.findViewById(R.id.item_list_saves_worldwide_tv_count);
            rlItem.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick((int)v.getTag());
            }
        }
    }

    public interface OnSaveListClickListener {
        void onItemClick(int position);
    }

    public interface OnSaveListCoverImageListener {
        void onImageLoaded(int position);
    }

    /**
     * Returns the bitmap the container holds at once, which is null on a miss. pois and position
     * are captured so every retry walks the same POI list for the same row.
     */
    private Bitmap loadImage(String url, final int position, final List<MapObject> pois) {

        ImageLoader.ImageContainer img = CityMaps2GoApplication.get().getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // The loader can call back with no bitmap before the download ends. Only a real
                // bitmap that arrives later is reported, so the host can rebind the row; a cached
                // one is set by onBindViewHolder itself.
                if (response.getBitmap() != null && !isImmediate) {
                    Logger.v("SavesListWorldwideAdapter#loadImage", "Image loaded");

                    // Called without a null check, so the cover listener given to the constructor
                    // must not be null.
                    onSaveListCoverImageListener.onImageLoaded(position);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.v("SavesListWorldwideAdapter#loadImage", "Image error");

                // fall back to the image of the next saved POI of this map
                int newTryCount = tryCounts.get(position) + 1;
                // Stops after the last POI: with 3 POIs the row tries indexes 0, 1 and 2, and an
                // error at 2 leaves it with the background colour.
                if (newTryCount < pois.size()) {
                    tryCounts.set(position, newTryCount);
                    String url = String.format("http://bitmap.elbedor.com/poi/%1d/640x480?returnCrop=yes", pois.get(tryCounts.get(position)).getUniqueId());
                    // Asked for once Volley has delivered this error to every row: the same URL
                    // asked for during the delivery would join the batch being delivered.
                    new Handler().post(() -> loadImage(url, position, pois));
                }
            }
        });
        return img.getBitmap();
    }
}
