/*
 * Shows story places as list rows, taking localized texts from each HubStoryPlace and location and
 * saved state from the Place attached to it. getView fills a row, asks the shared image loader for
 * the cover and, when a cover arrives late, redraws the whole list so getView runs again. The save
 * icon leads to onSaveClicked, which opens an actions sheet for a place already saved or starts
 * AddToListActivity otherwise. refreshPoiData reloads every attached Place from the local database
 * and writes the saved count to preferences; it does not redraw rows itself.
 */
package com.elbedor.android.lib.ui.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.helpers.DeviceHelper;
import com.elbedor.android.lib.common.helpers.PreferenceHelper;
import com.elbedor.android.lib.hub.ElbedorImageLoader;
import com.elbedor.android.lib.hub.entities.HubMessage;
import com.elbedor.android.lib.hub.entities.HubStoryPlace;
import com.elbedor.android.lib.poi.entities.Place;
import com.elbedor.android.lib.ui.activities.AddToListActivity;
import com.elbedor.android.lib.ui.fragments.PlaceActionsSelectFragment;

import java.util.List;

public class PoiStoryAdapter extends ArrayAdapter<HubStoryPlace> {
    /**
     * Used to inflate rows, reach the content resolver and fragment manager, and start activities.
     */
    private FragmentActivity activity;
    /**
     * The same list handed to ArrayAdapter; getView reads it by position, and each entry needs its
     * Place set before it is shown.
     */
    private List<HubStoryPlace> storyPlaces;
    private HubMessage message;

    public PoiStoryAdapter(FragmentActivity activity, HubMessage message, List<HubStoryPlace> storyPlaces) {
        // getView is overridden and inflates its own layout, so the resource id passed here is
        // never used to build rows.
        super(activity, -1, storyPlaces);
        // Each new adapter clears the stored saved-discover flag in preferences.
        PreferenceHelper.getInstance(activity).setSavedDiscoverPoi(false);
        this.activity = activity;
        this.message = message;
        this.storyPlaces = storyPlaces;
    }
    
    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        HubStoryPlace hubStoryPlace = storyPlaces.get(position);
        View poiStoryView = convertView;
        final Place place = hubStoryPlace.getPlace();
        
        // A recycled row is reused as is, and every view in it is reassigned below so nothing from
        // the earlier item stays.
        if (null == poiStoryView) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            poiStoryView = inflater.inflate(R.layout.poi_story_item, null);
        }
        
        LinearLayout additional = (LinearLayout) poiStoryView.findViewById(R.id.poi_story_additional);
        RelativeLayout poi_story_header =  (RelativeLayout) poiStoryView.findViewById(R.id.poi_story_header);
        final TextView title = (TextView) poiStoryView.findViewById(R.id.poi_story_title);
        final TextView category = (TextView) poiStoryView.findViewById(R.id.poi_story_category);
        final TextView location = (TextView) poiStoryView.findViewById(R.id.poi_story_location);
        final ImageView ivSave = (ImageView) poiStoryView.findViewById(R.id.iv_poi_story_save);
        final TextView tip = (TextView) additional.findViewById(R.id.poi_story_tip);
        final TextView description = (TextView) additional.findViewById(R.id.poi_description);
        final ImageView iv = (ImageView) poi_story_header.findViewById(R.id.iv_poi_story_image);
        final ImageView ivPlaceholder = (ImageView) poi_story_header.findViewById(R.id.iv_poi_story_image_placeholder);

        // Each text getter picks German or English from the current device language, as
        // HubStoryPlace decides.
        title.setText(hubStoryPlace.getTitle(DeviceHelper.getCurrentLanguage()));
        category.setText(hubStoryPlace.getCategory(DeviceHelper.getCurrentLanguage()));
        location.setText(place.getLocationDescription());
        // The tip is wrapped in a bold label and italics; string concatenation turns a null tip
        // into the text "null".
        tip.setText(Html.fromHtml("<b>Atlasio Travel Tip: </b><i>"+hubStoryPlace.getTravelTip(DeviceHelper.getCurrentLanguage())+"</i>"));
        String localizedDescription = hubStoryPlace.getDescription(DeviceHelper.getCurrentLanguage());
        // A null description shows as empty text rather than being parsed as HTML.
        description.setText(localizedDescription != null ? Html.fromHtml(localizedDescription) : "");

        // The icon reflects the saved flag held in memory, which refreshPoiData reloads from the
        // database.
        ivSave.setImageResource(place.isSaved() ? R.drawable.ic_discover_saved : R.drawable.ic_discover_save);
        // The place rides on the icon's tag so the click handler reads the place bound to this row
        // now.
        ivSave.setTag(place);
        ivSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Place place = (Place) v.getTag();
                if (place != null) onSaveClicked(place);
            }
        });


        // The placeholder comes from the primary category; a Place without one would fail here.
        ivPlaceholder.setImageResource(place.getPrimaryCategory().getCategoryHeaderIconDrawableResourceId());
        if (hubStoryPlace.getImageUrl() != null) {
            // loadImage may return null when no bitmap is at hand yet, leaving the image empty
            // until the list is redrawn.
            iv.setImageBitmap(loadImage(hubStoryPlace.getImageUrl()));    
        } else {
            // A transparent drawable clears any cover left from a recycled row.
            iv.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        
        return poiStoryView;
    }
    
    /**
     * Returns the bitmap the loader's container holds at call time. The listener ignores immediate
     * responses, since getView already uses the returned bitmap then, and on a later non-null
     * bitmap calls notifyDataSetChanged so every visible row runs getView again and asks once
     * more.
     */
    private Bitmap loadImage(String imageUrl) {
        return ElbedorImageLoader.getInstance().get(imageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null && !isImmediate) {
                    notifyDataSetChanged();
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; the row keeps the empty image set in getView.
                Logger.v("PoiStoryAdapter.loadImage", "Image error");
            }
        }).getBitmap();
    }

    /**
     * Saved state is read afresh from the content resolver here rather than from the in-memory
     * flag used for the icon.
     */
    private void onSaveClicked(Place place) {
        if (activity != null) {
            if (place.isSaved(activity.getContentResolver())) {
                final PlaceActionsSelectFragment actionsSheet = PlaceActionsSelectFragment.newInstance(place, "discover_poistory");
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
                // "discover_poistory" source.
                Intent intent = AddToListActivity.getDefaultIntent(activity, place, message, "discover_poistory", null);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Reloads each attached Place from the local database and counts the saved ones; with three
     * places of which two are saved, 2 is stored. Callers redraw the list themselves to show the
     * new icons.
     */
    public void refreshPoiData(){
        int saveNumber=0;
        ContentResolver cr = activity.getContentResolver();
        for (HubStoryPlace storyPlace :  storyPlaces) {
            Place p = storyPlace.getPlace();
            p.loadFromLocalDb(cr);
            if(p.isSaved()){
                saveNumber++;
            }
        }
        PreferenceHelper.getInstance(activity).setNumberSavedDiscoverPoi(saveNumber);
    }
}
