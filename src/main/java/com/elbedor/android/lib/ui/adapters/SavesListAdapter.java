/*
 * Shows the user's saved POIs in a ListView, filling each row with category icon, cover image,
 * score, title, category, price level, distance and location. Rows are recycled through a
 * ViewHolder kept in the view's tag. The adapter reads its own items list rather than the
 * superclass's storage. remove and addItem edit that list in place and notify, and updateSaves
 * swaps it for another. Covers come from the application's Volley ImageLoader, and each finished
 * download refreshes the whole list.
 */
package com.elbedor.android.lib.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.helpers.RuntimePermissionHelper;
import com.elbedor.android.lib.common.helpers.StringHelper;
import com.elbedor.android.lib.common.helpers.UnitHelper;
import com.elbedor.android.lib.common.helpers.UserFeatureHelper;
import com.elbedor.android.lib.common.location.LocationEngine;
import com.elbedor.android.lib.model.Category;
import com.elbedor.android.lib.model.mapobject.MapObject;

import java.util.List;

public class SavesListAdapter extends ArrayAdapter<MapObject> {
	
	private Context mContext;
	/**
	 * getCount, getItem, getItemId and getView read this field, not the superclass's storage.
	 */
	private List<MapObject> items;
	
	public SavesListAdapter(final Context context, final List<MapObject> items) {
		// Both resource ids are 0 because getView inflates its own layout.
		super(context, 0, 0, items);
        this.mContext = context;
        this.items = items;
	}
	
	@Override
	public int getCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

	@Override
    public MapObject getItem(final int position) {
        return items.get(position);
    }
	
	@Override
    public void remove(final MapObject item) {
		items.remove(item);
        // Unlike remove(int), this invalidates the data set rather than reporting a change.
        this.notifyDataSetInvalidated();
    }
	
	public void remove(final int position) {
		items.remove(position);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Undoes remove(int): removing index 2 and then calling addItem(2, save) restores the old
	 * order, provided nothing else changed the list in between.
	 */
	public void addItem(final int lastDeletedPosition, final MapObject lastDeletedSave) {
		this.items.add(lastDeletedPosition, lastDeletedSave);
		this.notifyDataSetChanged();
	}
	
	@Override
	public long getItemId(final int position) {
		final MapObject save = this.items.get(position);
		final Long localId = save.getLocalId();
		if (localId != null) {
			return localId;
		} else {
			return 0;
		}
	}
	
	/**
	 * Takes the new list by reference and notifies at once.
	 */
	public void updateSaves(final List<MapObject> visibleSaves) {
		this.items = visibleSaves;
		this.notifyDataSetChanged();
	}
	
	@Override
    public View getView(
    		final int position,
    		View v,
    		final ViewGroup parent) {
        
        // A new row is inflated and its views looked up once; a recycled row brings its holder in
        // the tag.
        if (v == null) {
            final LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.item_list_save, null);
            final ViewHolder holder = new ViewHolder();
            holder.ivCategory = (ImageView) v.findViewById(R.id.iv_save_list_category);
            holder.ivImage = (ImageView) v.findViewById(R.id.iv_save_list_image);
            holder.tvScore = (TextView) v.findViewById(R.id.item_list_tv_score);
            holder.tvTitle = (TextView) v.findViewById(R.id.item_list_save_tv_title);
            holder.tvCategory = (TextView) v.findViewById(R.id.item_list_save_tv_category);
            holder.tvPriceLevel = (TextView) v.findViewById(R.id.item_list_save_tv_price_level);
            holder.tvDistance = (TextView) v.findViewById(R.id.item_list_save_tv_distance);
            holder.tvLocation = (TextView) v.findViewById(R.id.item_list_save_tv_location);
            v.setTag(holder);
        }
        final ViewHolder holder = (ViewHolder) v.getTag();
        
        final MapObject save = this.items.get(position);
        
        final Category category = save.getPrimaryCategory();
        holder.ivCategory.setImageResource(category.getNewCategoryIconDrawableResourceId());
		// Cleared first so a recycled row does not show another save's cover while this one is
		// fetched.
		holder.ivImage.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
		String url = String.format("http://bitmap.elbedor.com/poi/%1d/160x120?returnCrop=yes", save.getUniqueId());

		// On a cache hit the bitmap is set now. Otherwise the download's callback refreshes the
		// list, and the next getView finds the image cached. The immediate answer of a cache hit
		// refreshes nothing, or every getView would refresh the list again.
		boolean isCached = CityMaps2GoApplication.get().getImageLoader().isCached(url, 0, 0);
		if (isCached) {
			holder.ivImage.setImageBitmap(loadImage(url));
		} else {
			loadImage(url);
		}
		
		
		Float score;
		// The booking score wins when the POI has a booking and the user lacks the
		// HIDE_BOOKING_COM feature; the badge colour shows which source is used.
		if (save.hasBooking() && !UserFeatureHelper.getInstance(mContext).has("HIDE_BOOKING_COM")) {
			score = save.getBookingReviewsScore();
			holder.tvScore.setBackgroundColor(mContext.getResources().getColor(R.color.color_poi_blue));
		} else {
			score = save.getScore();
			holder.tvScore.setBackgroundColor(mContext.getResources().getColor(R.color.color_poi_score));
		}
		// A null, zero or negative score hides the badge.
		if (score != null && score > 0) {
			holder.tvScore.setText(StringHelper.formatToOneDecimalPlace(score));
			holder.tvScore.setVisibility(View.VISIBLE);
		} else {
			holder.tvScore.setVisibility(View.GONE);
		}
        holder.tvTitle.setText(save.getLocalizedName());
        holder.tvCategory.setText(category.getLocalizedName());
        
        final Integer price = save.getPriceLevel();
        // The label is an em dash followed by the level label; a null or zero level hides it.
        if (price != null && price > 0) {
            holder.tvPriceLevel.setText(Html.fromHtml("&#8212; " + UnitHelper.getPriceLevelLabel(price)));
			holder.tvPriceLevel.setVisibility(View.VISIBLE);
        } else {
			holder.tvPriceLevel.setVisibility(View.GONE);
        }
        
        Location location = null;
        // Without location permission location stays null, so no distance is computed.
        if (RuntimePermissionHelper.getInstance(getContext()).isLocationPermissionEnabled()) {
            location = LocationEngine.getInstance(this.getContext()).getRecentLocation(900000L);
        }

        // The distance gets a trailing " - " to separate it from the location text. Without a
        // location or a distance text the label is hidden.
        holder.tvDistance.setVisibility(View.GONE);
        if (location!=null){
            final String distanceStr = UnitHelper.getFormattedDistance(getContext(), save.getDistance(location));
            if (!distanceStr.equals("")) {
                holder.tvDistance.setVisibility(View.VISIBLE);
                holder.tvDistance.setText(distanceStr + " - ");
            }
        }
        
        final String locationLabel = save.getLocalizedLocationDescription();
        // An empty location description empties the label.
        if (StringHelper.isNotEmpty(locationLabel)) {
        	holder.tvLocation.setText(locationLabel);
        } else {
        	holder.tvLocation.setText("");
        }

        return v;
    }
	
	/**
	 * Returns the bitmap the loader holds now, which is null on a miss. Errors are only logged, so
	 * that row keeps its transparent image and the next getView asks again.
	 */
	private Bitmap loadImage(String url) {

		ImageLoader.ImageContainer img = CityMaps2GoApplication.get().getImageLoader().get(url, new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null && !isImmediate) {
					Logger.v("SavesListAdapter#loadImage", "Image loaded");
					SavesListAdapter.this.notifyDataSetChanged();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.v("SavesListAdapter#loadImage", "Image error");
			}
		});
		return img.getBitmap();
	}

/**
 * One per row view, kept as its tag so recycled rows skip the lookups.
 */
class ViewHolder {
	public ImageView ivCategory;
	public ImageView ivImage;
	public TextView tvScore;
	public TextView tvTitle;
	public TextView tvCategory;
	public TextView tvPriceLevel;
	public TextView tvDistance;
	public TextView tvLocation;
}


}
