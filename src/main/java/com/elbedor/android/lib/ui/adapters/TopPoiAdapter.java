/*
 * Feeds a RecyclerView with one header row at position 0 followed by one row per place, so place
 * positions are shifted by one. The first constructor takes a TopPoiListener that may fill or
 * remove the header and receives the clicked Place; the second takes an OnTopPoiListener that
 * receives adapter positions for clicks and late thumbnails. The place list stays null until
 * setItems, so until then only the header shows and addItems does nothing. Binding a place row
 * shows its category icon, then swaps in a cover thumbnail from the shared image loader.
 */
package com.elbedor.android.lib.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.hub.ElbedorImageLoader;
import com.elbedor.android.lib.poi.entities.Place;

import java.util.List;

public class TopPoiAdapter extends RecyclerView.Adapter<TopPoiAdapter.ViewHolder> {
    /**
     * Set only by the first constructor; the second leaves it null, so the header keeps its
     * inflated layout and onPlaceClick never fires.
     */
    private TopPoiListener listener;
    /**
     * Null until setItems; the list passed in is kept by reference, so addItems appends to the
     * caller's list.
     */
    private List<Place> places;
    /**
     * Shown only when a place has neither a localized nor a global location description.
     */
    private String fallbackLocationText;
    /**
     * Set only by the second constructor.
     */
    private OnTopPoiListener onTopPoiListener;

    /** Positions are adapter positions, the header included. */
    public interface OnTopPoiListener {
        void onItemClick(int position);
        void onRefreshImage(int position);
    }
    
    /**
     * onCreateHeaderView may fill the inflated header, or throw UnsupportedOperationException to
     * have an empty Space used in its place; onPlaceClick only receives a non-null Place.
     */
    public interface TopPoiListener {
        @SuppressWarnings("SameReturnValue")
        void onCreateHeaderView(View view) throws UnsupportedOperationException;        
        void onPlaceClick(@NonNull Place clickedPlace);
    }
    
    /**
     * The ordinals serve as RecyclerView view types; fromOrdinal maps them back, and any int
     * outside 0 and 1 would throw ArrayIndexOutOfBoundsException.
     */
    private enum ViewType {
        HEADER, ITEM;
        
        private static ViewType fromOrdinal(int ordinal) {
            return values()[ordinal];
        }
    }

    /**
     * The private constructor limits subclasses to the holders nested in this adapter.
     */
    public static abstract class ViewHolder extends RecyclerView.ViewHolder {
        private ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class HeaderViewHolder extends ViewHolder {
        private HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
    
    /**
     * Not static, so clicks can reach the adapter's listeners and getItem.
     */
    private class ItemViewHolder extends ViewHolder implements View.OnClickListener {
        private LinearLayout llItemView;
        private TextView tvTitle;
        private TextView tvCategory;
        private TextView tvLocation;
        private ImageView ivPoiImage;

        private ItemViewHolder(View itemView) {
            super(itemView);
            llItemView = (LinearLayout) itemView.findViewById(R.id.ll_item_view);
            tvTitle = (TextView) itemView.findViewById(R.id.top_poi_title);
            tvCategory = (TextView) itemView.findViewById(R.id.top_poi_category);
            tvLocation = (TextView) itemView.findViewById(R.id.top_poi_location);
            ivPoiImage = (ImageView) itemView.findViewById(R.id.iv_top_poi_image);
            llItemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Both listeners may be called for one click; OnTopPoiListener gets the raw adapter
            // position, header included, while getItem maps it to a place and yields null for the
            // header.
            if (onTopPoiListener != null) {
                onTopPoiListener.onItemClick(getAdapterPosition());
            }
            if (listener != null) {
                Place place = getItem(getAdapterPosition());
                if (place != null) {
                    listener.onPlaceClick(place);
                }
            }
        }
    }

    public TopPoiAdapter(String fallbackLocationText, TopPoiListener listener) {
        this.listener = listener;
        // With no places, getItemCount is 1 and only the header row exists.
        this.places = null;
        this.fallbackLocationText = fallbackLocationText;
    }

    public TopPoiAdapter(Context context, String fallbackLocationText, OnTopPoiListener listener) {
        // Delegates with a null TopPoiListener, so only the OnTopPoiListener receives clicks.
        this(fallbackLocationText, null);
        this.onTopPoiListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ViewType.HEADER.ordinal() : ViewType.ITEM.ordinal();
    }

    @Override
    public int getItemCount() {
        // The header always counts as one row; three places give a count of 4.
        return places != null ?  places.size() + 1 : 1;
    }
    
    // Position 0 is the header, so places are shifted by one.
    public Place getItem(int position) {
        // Position 1 maps to places[0] and position 3 to places[2]; position 0 or a null list
        // gives null.
        return position != 0 && places != null ? places.get(position-1) : null;
    }
    
    public void setItems(List<Place> pois) {
        this.places = pois;
        // Every row, the header included, is rebound.
        notifyDataSetChanged();
    }
    
    public void addItems(List<Place> pois) {
        // Before setItems this call is ignored, since there is no list to append to.
        if (this.places != null) {
            this.places.addAll(pois);
            notifyDataSetChanged();
        }
    }

    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context ctx = parent.getContext();
        ViewHolder holder = null;
        ViewType type = ViewType.fromOrdinal(viewType);
        
        switch (type) {
            case HEADER:
                // Inflated against the parent for its layout params but not attached, as
                // RecyclerView attaches holders itself.
                View v = LayoutInflater.from(ctx).inflate(R.layout.view_top_places_ads, parent, false);
                if (listener != null) {
                    try {
                        listener.onCreateHeaderView(v);
                    } catch (UnsupportedOperationException e) {
                        // The Space takes the header's place, so the header row shows nothing.
                        v = new Space(ctx);
                    }
                }
                
                holder = new HeaderViewHolder(v);
                break;
            
            case ITEM:
                View view = LayoutInflater.from(ctx).inflate(R.layout.top_poi_item, parent, false);
                holder = new ItemViewHolder(view);
                break;
        
            // The enum has only HEADER and ITEM, so this branch is not reached and holder is never
            // left null.
            default:
                break;
        }
        
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Header holders have nothing to bind.
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            Place place = getItem(position);
            
            if (place != null) {
                itemViewHolder.tvTitle.setText(place.getLocalizedName());
                itemViewHolder.tvCategory.setVisibility(View.VISIBLE);
                itemViewHolder.tvCategory.setText(place.getDisplayCategoryName());
                // Picks the localized location description, else the global one, else the fallback
                // text; the descriptions are uppercased but the fallback is shown as given, so
                // "Berlin" becomes "BERLIN".
                String locationText = fallbackLocationText;
                String locationDescription = place.getLocalizedLocationDescription();
                if (locationDescription != null) {
                    locationText = locationDescription.toUpperCase();
                } else {
                    locationDescription = place.getLocationDescriptionGlobal();
                    if (locationDescription != null) {
                        locationText = locationDescription.toUpperCase();
                    }    
                }
                itemViewHolder.tvLocation.setText(locationText);
                // Category icon with CENTER_INSIDE is shown until a thumbnail arrives, which also
                // resets a scale type left by a recycled row.
                itemViewHolder.ivPoiImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                itemViewHolder.ivPoiImage.setImageResource(place.getPrimaryCategory().getCategoryIconDrawableResourceId());

                // Captures the bound position for the image callback, which may run after the
                // holder has been reused.
                final int listPosition = position;
                final Long uniqueId = place.getUniqueId();
                // A null or zero id skips loading, so the category icon stays.
                if (uniqueId != null && uniqueId != 0) {
                    ElbedorImageLoader.getInstance().getCoverImage(uniqueId, ElbedorImageLoader.Size.THUMB, true, new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            Bitmap bitmap = response.getBitmap();
                            if (bitmap != null) {
                                // An immediate bitmap is drawn into the holder at once with
                                // CENTER_CROP. A later one is not drawn into a holder that may
                                // show another place by then; the row at the captured position is
                                // rebound instead, through OnTopPoiListener when present or
                                // notifyItemChanged otherwise.
                                if (isImmediate) {
                                    itemViewHolder.ivPoiImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    itemViewHolder.ivPoiImage.setImageBitmap(response.getBitmap());
                                } else if (onTopPoiListener != null) {
                                    onTopPoiListener.onRefreshImage(listPosition);
                                } else {
                                    notifyItemChanged(listPosition);
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.d("TopPoiAdapter.onErrorResponse", error);
                        }
                    });
                }

                itemViewHolder.llItemView.setTag(position);
            }
        }
    }
}
