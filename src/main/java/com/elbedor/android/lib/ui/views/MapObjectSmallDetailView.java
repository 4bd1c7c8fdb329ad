/*
 * Shows a compact bar for one selected map object with its name, distance, category and icon, plus
 * a button that saves or unsaves it. showMapObjectInfo fills the views and, for objects with a hub
 * id, registers a content observer on the object's local row. When that row changes, or a save
 * toggle is persisted, reloadMapObject reloads the object from the local database and calls
 * showMapObjectInfo again, which unregisters the observer before registering it anew. A local
 * broadcast receiver, registered only while the bar is attached to a window, refreshes the
 * distance text on location updates. hideMapObjectInfo hides the bar, stops the observer and
 * clears the selection.
 */
package com.elbedor.android.lib.ui.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.helpers.RuntimePermissionHelper;
import com.elbedor.android.lib.common.helpers.StringHelper;
import com.elbedor.android.lib.common.helpers.UnitHelper;
import com.elbedor.android.lib.common.location.LocationEngine;
import com.elbedor.android.lib.db.HubDescriptor;
import com.elbedor.android.lib.model.mapobject.MapObject;
import com.elbedor.android.lib.model.mapobject.MapObjectUtilities;

public class MapObjectSmallDetailView extends LinearLayout implements View.OnClickListener {


    private TextView tvMapObjectTitle;
    private TextView tvMapObjectSub;
    private ImageView ivMapObjectIcon;
    private LinearLayout llBtnSave;
    private View vMapObjectDivider;

    private TextView tvSave;
    private MapObject selectedMapObject;

    private View.OnClickListener mClickListener;
    private View.OnClickListener mHideClickListener;

    public MapObjectSmallDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public MapObjectSmallDetailView(Context context) {
        super(context);
        init();
    }

    private void init()
    {
        // Inflating with this view as the root adds the layout's children to this LinearLayout, so
        // the findViewById calls below must come after it.
        View.inflate(getContext(), R.layout.view_map_object_small_detail, this);

        tvMapObjectTitle = (TextView) findViewById(R.id.tvMapObjectTitle);
        tvMapObjectSub = (TextView) findViewById(R.id.tvMapObjectSub);
        ivMapObjectIcon = (ImageView) findViewById(R.id.ivMapObjectIcon);
        llBtnSave = (LinearLayout) findViewById(R.id.llBtnSave);
        vMapObjectDivider = findViewById(R.id.vMapObjectDivider);
        tvSave = (TextView) findViewById(R.id.tvBtnSaveTitle);

        // Taps on the bar reach the detail listener only while an object is selected and a
        // listener is set, so taps on an empty bar are ignored.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedMapObject != null && mClickListener != null) {
                    mClickListener.onClick(v);
                }
            }
        });
        // The save button is routed through this class's own onClick, which checks the view id.
        llBtnSave.setOnClickListener(this);
    }

    /**
     * The receiver is registered while the bar is in a window, so a discarded bar is released and
     * one shown again is updated again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("location_update");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver,
                intentFilter);
    }

    @Override
    protected void onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        super.onDetachedFromWindow();
    }

    public void hideMapObjectInfo()
    {
        setVisibility(View.GONE);
        // Unregistering here keeps row changes from reloading and refilling a bar that is hidden
        // and has no selection.
        getContext().getContentResolver().unregisterContentObserver(observer);
        selectedMapObject = null;
    }

    public void showMapObjectInfo(MapObject mapObject)
    {
        // mapObject must not be null, because its id is read before anything else.
        Logger.i("MapObjectSmallDetailView.showMapObjectInfo", "mapObject id: " +mapObject.getUniqueId());
        // The same observer may still be watching the previous object's URI, so it is removed
        // before the new selection is bound.
        getContext().getContentResolver().unregisterContentObserver(observer);
        Logger.i("MapObjectSmallDetailView.showMapObjectInfo", "unregister Observer");
        selectedMapObject = mapObject;
        tvMapObjectTitle.setText(selectedMapObject.getLocalizedName());
        setSaveSelected(selectedMapObject.isSaved());

        // Without location permission the subtitle shows the category alone.
        if (RuntimePermissionHelper.getInstance(getContext()).isLocationPermissionEnabled()) {
            updateMapObjectDistace(
                    LocationEngine.getInstance(getContext()).getRecentLocation(900000)
            );
        } else {
            updateMapObjectDistace(null);
        }
        // User pins get the default icon; public objects replace it with their category's
        // saved-place drawable when saved, or the generic POI pin when not.
        ivMapObjectIcon.setImageResource(R.drawable.ic_userpin_selected);
        if(selectedMapObject.getMapObjectType().equals(MapObject.MapObjectType.PUBLIC)) {
            if(selectedMapObject.isSaved()) {
                ivMapObjectIcon.setImageResource(selectedMapObject.getPrimaryCategory().getSavedPlaceDrawableResourceId());
            } else {
                ivMapObjectIcon.setImageResource(R.drawable.ic_poipin_selected);
            }
        }

        // hide button if neither removing nor adding is possible
        if(!selectedMapObject.isPersistable() && !selectedMapObject.isSaved()) {
            llBtnSave.setVisibility(View.GONE);
            vMapObjectDivider.setVisibility(View.GONE);
        } else {
            llBtnSave.setVisibility(View.VISIBLE);
            vMapObjectDivider.setVisibility(View.VISIBLE);
        }

        // The bar becomes visible before the observer is registered, so a change notification can
        // only refresh a bar that is already shown.
        setVisibility(View.VISIBLE);
        // Objects without a hub id are displayed but never watched, so their bar does not follow
        // database changes.
        if(selectedMapObject != null && selectedMapObject.getHubId() != null) {
            getContext().getContentResolver().registerContentObserver(HubDescriptor.MapObject.getContentUriForId(selectedMapObject.getLocalId()), true, observer);
            Logger.i("MapObjectSmallDetailView.showMapObjectInfo", "register Observer for id: " +selectedMapObject.getLocalId());
        }
    }

    public void reloadMapObject()
    {
        if(selectedMapObject != null) {
            // The fields are refreshed from the local database first, and showMapObjectInfo then
            // redraws the bar and re-registers the observer for the same object.
            selectedMapObject.loadFromLocalDb(getContext().getContentResolver());
            showMapObjectInfo(selectedMapObject);
        }

    }

    public MapObject getSelectedMapObject()
    {
        return selectedMapObject;
    }

    public void setOnDetailClickListener(OnClickListener clickListener) {
        mClickListener = clickListener;
    }
    public void setOnHideClickListener(OnClickListener clickListener) {
        mHideClickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.llBtnSave) {
            onSaveButtonClick();
        }
    }

    private void onSaveButtonClick() {
        if (selectedMapObject != null) {
            // selected is the new saved state, the inverse of the current one.
            boolean selected = !selectedMapObject.isSaved();

            selectedMapObject.setSaved(selected);
            // The bar is reloaded only when persist returns a URI.
            Uri uri = selectedMapObject.persist(getContext().getContentResolver(), false);
            if (uri != null) {
                reloadMapObject();
            }

            if (selected) {
                // Only saving is tagged, with the bubble as its source; unsaving records nothing.
                MapObjectUtilities.tagSaveEvent(selectedMapObject, "on_map_name_bubble", null);
            }

            // Unsaving a non-public object asks the hide listener to dismiss the bar, passing the
            // save button as the clicked view; public objects stay shown.
            if(!selected && !selectedMapObject.isPublic() && mHideClickListener != null) {
                mHideClickListener.onClick(llBtnSave);
            }
        }
    }

    /**
     * The Handler is created while the view is being constructed, so change callbacks run on that
     * thread's looper. Both onChange overloads reload, so the result is the same whichever one the
     * platform calls.
     */
    private ContentObserver observer = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            Logger.i("MapObjectSmallDetailView.reloadMapObject_tmp","selfChange: " +selfChange);
            reloadMapObject();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            Logger.i("MapObjectSmallDetailView.reloadMapObject_tmp","selfChange: " +selfChange +", uri: " +uri);
            reloadMapObject();
        }
    };


    /**
     * The selected state drives the button's look and switches its label between remove and add.
     */
    private void setSaveSelected(boolean selected) {
        llBtnSave.setSelected(selected);
        tvSave.setText(selected ? R.string.remove_save : R.string.add_save);
    }

    /**
     * A null location is allowed; for example, a formatted distance of "350 m" with category
     * "Museum" gives "350 m - Museum", while an empty distance leaves just "Museum".
     */
    private void updateMapObjectDistace(Location  currentCenter) {
        if(selectedMapObject != null) {
            String distance = UnitHelper.getFormattedDistance(getContext(), selectedMapObject.getDistance(currentCenter));
            if(StringHelper.isEmpty(distance)) {
                tvMapObjectSub.setText(getCategoryName());
            } else {
                tvMapObjectSub.setText(distance + " - " + getCategoryName());
            }
        }

    }

    private String getCategoryName() {
        // With nothing selected this yields an empty string instead of dereferencing a null
        // object.
        return selectedMapObject != null ? selectedMapObject.getPrimaryCategory().getLocalizedName() : "";
    }

    /**
     * Updates arriving without location permission are ignored, so the subtitle keeps whatever
     * text it showed before.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("location_update")) {
                if (RuntimePermissionHelper.getInstance(getContext()).isLocationPermissionEnabled()) {
                    updateMapObjectDistace(LocationEngine.getInstance(getContext()).getRecentLocation(900000L));
                }
            }
        }};
}
