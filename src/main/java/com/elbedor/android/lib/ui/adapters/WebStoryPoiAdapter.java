/*
 * Feeds a RecyclerView with the places of a web story, one row each with name, location, category,
 * a category placeholder icon, a large cover image and a save icon. onBindViewHolder stores the
 * row position in the tags of the row frame and the save icon; each ViewHolder passes that
 * position to a WebStoryClickListener made in onCreateViewHolder, which looks the place up in the
 * adapter's list. A row click opens the place screen when the host is DiscoverActivity, and a save
 * click opens an actions sheet or AddToListActivity. refreshPoiData reloads every place from the
 * local database and writes the saved count to preferences.
 */
package com.elbedor.android.lib.ui.adapters;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.helpers.PreferenceHelper;
import com.elbedor.android.lib.hub.ElbedorImageLoader;
import com.elbedor.android.lib.hub.entities.HubMessage;
import com.elbedor.android.lib.poi.entities.Place;
import com.elbedor.android.lib.ui.activities.AddToListActivity;
import com.elbedor.android.lib.ui.activities.DiscoverActivity;
import com.elbedor.android.lib.ui.fragments.PlaceActionsSelectFragment;

import java.util.List;

public class WebStoryPoiAdapter extends RecyclerView.Adapter<WebStoryPoiAdapter.ViewHolder> {
    private FragmentActivity activity;
    /**
     * Read by position in binding and in click callbacks; it must not be null, as getItemCount
     * calls size on it.
     */
    private List<Place> pois;
    private HubMessage message;
    

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvTitle;
        TextView tvCategory;
        TextView tvCity;
        ImageView ivCover;
        ImageView ivCoverPlaceholder;
        ImageView ivSave;
        FrameLayout flItem;

        /**
         * Supplied by onCreateViewHolder, so each holder's clicks are resolved against the
         * adapter's list.
         */
        WebStoryClickListener mListener;

        public ViewHolder(View itemLayoutView, WebStoryClickListener listener) {
            super(itemLayoutView);
            mListener = listener;

            ivCover = (ImageView) itemLayoutView.findViewById(R.id.iv_webstory_cover_image);
            ivCoverPlaceholder = (ImageView) itemLayoutView.findViewById(R.id.iv_webstory_cover_image_placeholder);
            flItem = (FrameLayout) itemLayoutView.findViewById(R.id.poi_item);
            tvTitle = (TextView) itemLayoutView.findViewById(R.id.tv_webstory_item_title);
            tvCategory = (TextView) itemLayoutView.findViewById(R.id.tv_webstory_item_category);
            tvCity = (TextView) itemLayoutView.findViewById(R.id.tv_webstory_item_city);
            ivSave = (ImageView) itemLayoutView.findViewById(R.id.iv_webstory_item_save);

            // Both views share onClick, which tells them apart by view id.
            flItem.setOnClickListener(this);
            ivSave.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position is stored as the view's tag in onBindViewHolder.
            if (v.getId() == R.id.poi_item) {
                mListener.onItemClick((int) v.getTag());
            } else if (v.getId() == R.id.iv_webstory_item_save) {
                mListener.onSaveClick((int) v.getTag(), (ImageView) v);
            }
        }
    }
    
    interface WebStoryClickListener {
        void onItemClick(int position);
        void onSaveClick(int position, ImageView view);
    }

    public WebStoryPoiAdapter(FragmentActivity activity, HubMessage message, List<Place> pois) {
        // Each new adapter clears the stored saved-discover flag in preferences.
        PreferenceHelper.getInstance(activity).setSavedDiscoverPoi(false);
        this.activity = activity;
        this.message = message;
        this.pois = pois;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.webstory_poi_item, parent, false);
        // One listener per holder; it reads the place at click time, so a list changed after
        // creation is seen.
        return new ViewHolder(view, new WebStoryClickListener() {
            @Override
            public void onItemClick(int position) {
                // In any other activity a row click does nothing.
                if (activity instanceof DiscoverActivity) {
                    ((DiscoverActivity) activity).launchPlaceScreen(pois.get(position), message);
                }
            }

            @Override
            public void onSaveClick(int position, ImageView view) {
                onSaveClicked(pois.get(position));
            }
        });
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Place place = pois.get(position);
        // String.valueOf renders a null name or location as the text "null".
        holder.tvTitle.setText(String.valueOf(place.getLocalizedName()));
        holder.tvCity.setText(String.valueOf(place.getLocationDescription()));
        holder.tvCategory.setText(place.getDisplayCategoryName());
        // The placeholder comes from the primary category; a Place without one would fail here.
        holder.ivCoverPlaceholder.setImageResource(place.getPrimaryCategory().getCategoryHeaderIconDrawableResourceId());
        // Clears any cover left from a recycled row before fetchPoiImages sets this place's image.
        holder.ivCover.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The icon reflects the saved flag held in memory, which refreshPoiData reloads from the
        // database.
        holder.ivSave.setImageResource(place.isSaved() ? R.drawable.ic_discover_saved : R.drawable.ic_discover_save);
        holder.flItem.setTag(position);
        holder.ivSave.setTag(position);
        // Runs after the tags are set, since it replaces the cover view's tag with the place id.
        fetchPoiImages(holder.ivCover, place.getUniqueId());
    }
    
    @Override
    public int getItemCount() {
        return pois.size();
    }
    
    private void fetchPoiImages(final ImageView view, final Long placeUniqueId) {
        // The view's tag names the place it shows now, so a late cover of a place the recycled
        // view showed before is dropped.
        view.setTag(placeUniqueId);
        // A null id leaves the tag null and the cover transparent.
        if (placeUniqueId != null) {
            // The bitmap the loader's container holds at call time is set at once; it may be null,
            // which leaves the view without a bitmap until the listener delivers one.
            view.setImageBitmap(ElbedorImageLoader.getInstance().getCoverImage(placeUniqueId, ElbedorImageLoader.Size.LARGE, true, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // equals compares the boxed id with the tag by value; once the view is rebound
                    // to another place the ids differ and the bitmap is dropped.
                    if (response.getBitmap() != null && placeUniqueId.equals(view.getTag())) {
                        view.setImageBitmap(response.getBitmap());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.v("WebStory.loadImage", "Image error");
                }
            }).getBitmap());
        }
    }

    private void onSaveClicked(Place place) {
        if (activity != null) {
            // Saved state is read afresh from the content resolver here rather than from the
            // in-memory flag used for the icon.
            if (place.isSaved(activity.getContentResolver())) {
                final PlaceActionsSelectFragment actionsSheet = PlaceActionsSelectFragment.newInstance(place, "discover_webstory");
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                actionsSheet.show(fragmentManager, actionsSheet.getTag());
                // Running pending transactions makes the sheet's show take effect now, so
                // getDialog returns the dialog before the dismiss listener is attached.
                fragmentManager.executePendingTransactions();
                actionsSheet.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Once the sheet closes, every row is rebound.
                        notifyDataSetChanged();
                    }
                });
            } else {
                // A place not yet saved goes to AddToListActivity with the story message and the
                // "discover_webstory" source.
                Intent intent = AddToListActivity.getDefaultIntent(activity, place, message, "discover_webstory", null);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Reloads each place from the local database and counts the saved ones; with five places of
     * which one is saved, 1 is stored. Rows are not redrawn here, so callers refresh the list to
     * show the new icons.
     */
    public void refreshPoiData(){
        int saveNumber=0;
        ContentResolver cr = activity.getContentResolver();
        for (Place poi :  pois) {
            poi.loadFromLocalDb(cr);
            if(poi.isSaved()){
                saveNumber++;
            }
        }
        PreferenceHelper.getInstance(activity).setNumberSavedDiscoverPoi(saveNumber);
    }

}
