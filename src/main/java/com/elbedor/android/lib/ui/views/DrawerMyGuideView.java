/*
 * Drawer row for one installed guide map, showing its name and country, an options icon, and a
 * status strip with a progress bar for the download, install, start and error states. setData
 * stores the map id and follows the replacement chain to find the map an update would fetch. It
 * then loads labels and sizes through updateViewData and applies a mode through setMode. Clicks on
 * the row, on either icon and on popup entries go to an optional MyGuideActionInterface listener.
 * Which entries appear depends on MapProvider's update and article state, the replacement map's
 * sizes and the support status.
 */
package com.elbedor.android.lib.ui.views;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.Const;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.exceptions.NotAvailableException;
import com.elbedor.android.lib.common.helpers.PreferenceHelper;
import com.elbedor.android.lib.common.helpers.StringHelper;
import com.elbedor.android.lib.maps.AvailableMap;
import com.elbedor.android.lib.maps.DownloadedMap;
import com.elbedor.android.lib.maps.MapProvider;

public class DrawerMyGuideView extends RelativeLayout implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Modes for setMode; a value outside 0 to 4 matches no case and leaves the views as they were.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_DOWNLOADING = 1;
    public static final int MODE_UNZIPPING = 2;
    public static final int MODE_STARTING = 3;
    public static final int MODE_ERROR = 4;

    /**
     * Receives the user's choices for this row; every callback carries the row's mapId as its
     * first argument.
     */
    public interface MyGuideActionInterface {
        void onMyGuideClicked(int mapId);
        void onMyGuideRemoved(int mapId);
        void onMyGuideRefreshed(int oldMapId, int newMapId, boolean reuseTiles, boolean includeWiki, boolean largeDownload);
        void onMyGuideDownloadArticles(int mapId, int replacementMapId);
        void onMyGuideDownloadCanceled(int mapId);
    }

    private Context context;
    private MyGuideActionInterface onGuideAction;
    private TextView tvTitle;
    private TextView tvCountry;
    private ImageView ivOptions;
    private ProgressBar pbDownload;
    private ImageView ivCancelDownload;
    private LinearLayout llStatus;
    private TextView tvStatus;
    /**
     * Id of the installed map shown; replacementMapId equals it when nothing newer replaces the
     * map.
     */
    private int mapId;
    /**
     * Sizes read from the replacement map in updateViewData; they price the update and article
     * menu entries and decide the large-download flag.
     */
    private long mapSize;
    private long wikiSize;
    private int replacementMapId;
    /**
     * Set in updateViewData, falling back to MAP_FULLY_SUPPORTED when the map has no downloaded
     * copy.
     */
    private Const.MapSupportStatus mapSupportStatus;

    /**
     * Rebuilt on every options click, so item visibility and titles reflect the state at that
     * moment.
     */
    PopupMenu popupMenu;
    MenuItem miUpdate;
    MenuItem miDownloadWiki;
    MenuItem miDelete;

    /**
     * Without a listener, the row's clicks and menu choices do nothing beyond opening the menu.
     */
    public DrawerMyGuideView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public DrawerMyGuideView(Context context, MyGuideActionInterface onGuideAction) {
        super(context);
        this.context = context;
        this.onGuideAction = onGuideAction;
        init();
    }

    private void init() {
        View.inflate(getContext(), R.layout.view_drawer_my_guide, this);

        tvTitle = (TextView) findViewById(R.id.drawer_tv_title);
        tvCountry = (TextView) findViewById(R.id.drawer_tv_country);
        ivOptions = (ImageView) findViewById(R.id.drawer_iv_options);
        pbDownload = (ProgressBar) findViewById(R.id.drawer_pb_download);
        ivCancelDownload = (ImageView) findViewById(R.id.drawer_iv_cancel_download);
        llStatus = (LinearLayout) findViewById(R.id.drawer_ll_status);
        tvStatus = (TextView) findViewById(R.id.drawer_tv_status);

        ivOptions.setOnClickListener(this);
        ivCancelDownload.setOnClickListener(this);
        // The whole row is a click target as well; onClick tells it apart from the two icons by
        // view id.
        setOnClickListener(this);
        setMode(MODE_NORMAL);
    }

    /**
     * mapId must be set before setMode, because shouldShowUpdate reads it. replacementMapId must
     * be resolved before updateViewData, which uses it for the sizes. setMode runs last, so the
     * mode decides whether the options icon shows.
     */
    public void setData(int mapId, int mode) {
        this.mapId = mapId;

        // try to find a map that may be new to use (if the given map was deprecated)
        MapProvider mapProvider = MapProvider.getInstance();
        AvailableMap avMap = null;
        try {
            avMap = mapProvider.getAvailableMap(mapId);
        } catch (NotAvailableException e) {
            // map not available: fall back to the given map id
        }
        // follow the chain of replacement maps
        while (avMap != null && avMap.getReplacedBy() != 0) {
            try {
                avMap = mapProvider.getAvailableMap(avMap.getReplacedBy());
            } catch (NotAvailableException e) {
                // replacement not available: keep the last known map
                break;
            }
        }
        this.replacementMapId = avMap != null ? avMap.getMapId() : mapId;

        updateViewData();
        setMode(mode);
    }

    public void setMode(int mode) {

        switch (mode) {
            case MODE_NORMAL:
                // In normal mode the options icon shows only when at least one menu entry would be
                // offered.
                ivOptions.setVisibility(shouldShowContextMenu() ? VISIBLE : GONE);
                llStatus.setVisibility(GONE);
                break;

            case MODE_DOWNLOADING:
                ivOptions.setVisibility(GONE);
                llStatus.setVisibility(VISIBLE);
                tvStatus.setText(getResources().getString(R.string.drawer_item_state_downloading));
                pbDownload.setVisibility(VISIBLE);
                // Starts as a determinate bar at 0, which updateDownloadProgress then advances.
                pbDownload.setIndeterminate(false);
                pbDownload.setProgress(0);
                break;

            case MODE_UNZIPPING:
                ivOptions.setVisibility(GONE);
                llStatus.setVisibility(VISIBLE);
                tvStatus.setText(getResources().getString(R.string.drawer_item_state_installing));
                pbDownload.setVisibility(VISIBLE);
                // Installing and starting report no measurable progress, so the bar runs
                // indeterminate.
                pbDownload.setIndeterminate(true);
                pbDownload.setProgress(0);
                break;

            case MODE_STARTING:
                ivOptions.setVisibility(GONE);
                llStatus.setVisibility(VISIBLE);
                tvStatus.setText(getResources().getString(R.string.drawer_item_state_starting));
                pbDownload.setVisibility(VISIBLE);
                pbDownload.setIndeterminate(true);
                pbDownload.setProgress(0);
                break;

            case MODE_ERROR:
                ivOptions.setVisibility(GONE);
                llStatus.setVisibility(VISIBLE);
                tvStatus.setText(getResources().getString(R.string.drawer_item_state_error));
                // Error mode hides the bar but keeps the status strip with the error text.
                pbDownload.setVisibility(GONE);
                break;
        }
    }

    private boolean shouldShowContextMenu() {
        return shouldShowDelete() || shouldShowUpdate() || shouldShowDownloadWiki();
    }

    private boolean shouldShowDelete() {
        // don't ever allow to remove the map in GuideApps
        return !CityMaps2GoApplication.get().isGuideApp();
    }

    private boolean shouldShowUpdate() {
        return MapProvider.getInstance().isMapUpdateAvailable(mapId);
    }

    private boolean shouldUpdateIncludeWiki() {
        // The update bundles articles only when the map-only preference is off, the replacement
        // map has articles, and articles are not yet installed for this map.
        return !PreferenceHelper.getInstance(getContext()).isDownloadMapOnlyEnabled() && wikiSize > 0 && !MapProvider.getInstance().isWikiAvailable(mapId);
    }

    private boolean shouldShowDownloadWiki() {
        // Offered only when articles exist but are missing, and only for statuses declared before
        // MAP_NOT_SUPPORTED in the enum.
        return !MapProvider.getInstance().isWikiAvailable(mapId) && wikiSize > 0 && mapSupportStatus.ordinal() < Const.MapSupportStatus.MAP_NOT_SUPPORTED.ordinal();
    }

    public void updateDownloadProgress(int progress) {
        // setMode resets the bar to 0 on every call, so the given progress must be applied after
        // it; repeated calls keep the row in downloading mode.
        setMode(MODE_DOWNLOADING);
        pbDownload.setIndeterminate(false);
        pbDownload.setProgress(progress);
    }

    @Override
    public void onClick(View v) {
        // For an unsupported map, a click anywhere on the row opens the menu instead of opening
        // the guide or cancelling; the menu is anchored to the options icon either way.
        if (v.getId() == R.id.drawer_iv_options || mapSupportStatus == Const.MapSupportStatus.MAP_NOT_SUPPORTED) {
            popupMenu = new PopupMenu(getContext(), ivOptions);
            popupMenu.inflate(R.menu.drawer_my_guide_options);

            miDelete = popupMenu.getMenu().findItem(R.id.context_delete);
            miDelete.setVisible(shouldShowDelete());

            miUpdate = popupMenu.getMenu().findItem(R.id.context_update);
            if(shouldShowUpdate()) {
                // With articles included, mapSize 40000000 plus wikiSize 10000000 puts the
                // formatted size of 50000000 in the title.
                long size = mapSize + (shouldUpdateIncludeWiki() ? wikiSize : 0);
                miUpdate.setTitle(getResources().getString(R.string.update) + " (" + StringHelper.formatFileSize(size) + ")");
                miUpdate.setVisible(true);
            } else {
                miUpdate.setVisible(false);
            }

            miDownloadWiki = popupMenu.getMenu().findItem(R.id.context_download_articles);
            if(shouldShowDownloadWiki()) {
                miDownloadWiki.setTitle(getResources().getString(R.string.download_articles) + " (" + StringHelper.formatFileSize(wikiSize) + ")");
                miDownloadWiki.setVisible(true);
            } else {
                miDownloadWiki.setVisible(false);
            }

            popupMenu.setOnMenuItemClickListener(this);
            popupMenu.show();
        } else if (v.getId() == R.id.drawer_iv_cancel_download) {
            if(onGuideAction != null) {
                onGuideAction.onMyGuideDownloadCanceled(mapId);
            }
        } else {
            if(onGuideAction != null) {
                onGuideAction.onMyGuideClicked(mapId);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // True tells PopupMenu the item was handled; unknown items return false.
        boolean result = true;
        if (menuItem.getItemId() == R.id.context_delete) {
            if(onGuideAction != null) {
                onGuideAction.onMyGuideRemoved(mapId);
            }
        } else if (menuItem.getItemId() == R.id.context_update) {
            if(onGuideAction != null) {
                if(shouldUpdateIncludeWiki()) {
                    // reuseTiles is passed as true on both paths; the last argument flags a large
                    // download when the combined size exceeds 157286400, so 100000000 + 60000000 =
                    // 160000000 gives true.
                    onGuideAction.onMyGuideRefreshed(mapId, replacementMapId, true, true, (mapSize + wikiSize) > 157286400L);
                } else {
                    // Without articles, only mapSize counts toward the large-download check.
                    onGuideAction.onMyGuideRefreshed(mapId, replacementMapId, true, false, mapSize > 157286400L);
                }
            }
        } else if (menuItem.getItemId() == R.id.context_download_articles) {
            if(onGuideAction != null) {
                onGuideAction.onMyGuideDownloadArticles(mapId, replacementMapId);
            }
        } else {
            result = false;
        }
        return result;
    }

    public int getMapId() {
        return mapId;
    }

    public void updateViewData() {
        try {
            MapProvider mapProvider = MapProvider.getInstance();

            // get map and dl map
            AvailableMap avMap = mapProvider.getAvailableMap(mapId);
            DownloadedMap dlMap = null;
            try {
                dlMap = mapProvider.getDownloadedMap(mapId);
            } catch (NotAvailableException e) {
                // downloaded map not available
            }

            // use the replacement map to calculate download sizes
            AvailableMap replAvMap = avMap;
            // Sizes come from the replacement map, because the update passes replacementMapId as
            // the new map; title and country still come from the installed map.
            if (replacementMapId != mapId) {
                try {
                    replAvMap = mapProvider.getAvailableMap(replacementMapId);
                } catch (NotAvailableException e) {
                    // keep the original map
                }
            }

            // update title / country
            tvTitle.setText(avMap.getIName());
            tvCountry.setText(avMap.getICountry());
            mapSize = replAvMap.getMapSize();
            wikiSize = replAvMap.getWikiSizeLocalized();

            // A map that has no downloaded copy counts as fully supported.
            mapSupportStatus = dlMap != null ? dlMap.getSupportStatus() : Const.MapSupportStatus.MAP_FULLY_SUPPORTED;

            // set picture
            switch(mapSupportStatus) {
                case MAP_NOT_SUPPORTED:
                    tvTitle.setEnabled(false);
                    tvCountry.setEnabled(false);
                    ivOptions.setImageResource(R.drawable.ic_action_update_deprecated);
                    break;
                case MAP_PARTIALLY_SUPPORTED:
                    tvTitle.setEnabled(true);
                    tvCountry.setEnabled(true);
                    ivOptions.setImageResource(R.drawable.ic_action_update_deprecated);
                    break;
                case MAP_UPDATE_AVAILABLE:
                    tvTitle.setEnabled(true);
                    tvCountry.setEnabled(true);
                    ivOptions.setImageResource(R.drawable.ic_action_update);
                    break;
                case MAP_FULLY_SUPPORTED:
                    tvTitle.setEnabled(true);
                    tvCountry.setEnabled(true);
                    ivOptions.setImageResource(R.drawable.ic_drawer_map_menu);
                    break;
            }

        } catch (NotAvailableException e) {
            // do nothing here
        }
        // Outside the try, so it runs even when the map lookup failed, using whatever sizes and
        // status were set before.
        ivOptions.setVisibility(shouldShowContextMenu() ? VISIBLE : GONE);
    }
}
