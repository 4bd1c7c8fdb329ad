/*
 * Keeps the drawer's rows in step with MapProvider's downloaded maps and with a sparse array of
 * running download tasks keyed by each row's map id. refresh rebuilds every row. It marks rows
 * that have a task as downloading and activates the selected one, and it runs on resume and after
 * every change. Row actions arrive through MyGuideActionInterface. Update and article downloads
 * create a DownloadTask, which reports progress to the row it finds by map id. When the task
 * finishes or is cancelled, it drops itself from the array and rebuilds the rows.
 */
package com.elbedor.android.lib.ui.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.exceptions.NotAvailableException;
import com.elbedor.android.lib.common.helpers.FileHelper;
import com.elbedor.android.lib.hub.ElbedorHub;
import com.elbedor.android.lib.maps.AvailableMap;
import com.elbedor.android.lib.maps.MapProvider;
import com.elbedor.android.lib.ui.activities.MapActivity;
import com.elbedor.android.lib.ui.activities.supertypes.LaunchActivity;
import com.elbedor.android.lib.ui.fragments.supertypes.UlmFragment;
import com.elbedor.android.lib.ui.views.DrawerMyGuideView;

import java.util.concurrent.CancellationException;

/**
 * The map screen's drawer: one row per downloaded guide. A tap shows the guide on the map; delete
 * removes it from the device; update and article download fetch zips from the download host and
 * install them, while the row shows the progress and offers cancel.
 */
public class DrawerFragment extends UlmFragment implements DrawerMyGuideView.MyGuideActionInterface {

    private LinearLayout llGuides;
    /**
     * Map id of the activated row, kept here so that refresh can apply it again to the rows it
     * creates.
     */
    private int selectedMapId;
    /** Running downloads by the map id of their row. */
    private final SparseArray<DownloadTask> downloads = new SparseArray<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_drawer, container, false);
        llGuides = (LinearLayout) view.findViewById(R.id.drawer_ll_guides);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    public void refresh() {
        // A task can finish after the fragment has left its activity, and then there is nothing to
        // build rows with.
        if (getActivity() == null) return;
        // Rows are rebuilt from scratch, so any row state not kept in this fragment, such as the
        // progress percent or the error mode, is lost on every refresh.
        llGuides.removeAllViews();
        for (int mapId : MapProvider.getInstance().getDownloadedMapIds()) {
            final DrawerMyGuideView row = new DrawerMyGuideView(getActivity(), this);
            row.setData(mapId, DrawerMyGuideView.MODE_NORMAL);
            // A running task survives the rebuild through the downloads array, so its new row gets
            // the downloading mode back, and the next progress update fills in the percent again.
            if (downloads.get(mapId) != null) row.setMode(DrawerMyGuideView.MODE_DOWNLOADING);
            row.setBackgroundResource(R.drawable.bg_drawer_row);
            row.setActivated(mapId == selectedMapId);
            llGuides.addView(row);
        }
    }

    public void setSelectedMapId(int mapId) {
        selectedMapId = mapId;
        // Updates the rows that exist in place instead of rebuilding them.
        for (int i = 0; i < llGuides.getChildCount(); i++) {
            final DrawerMyGuideView row = (DrawerMyGuideView) llGuides.getChildAt(i);
            row.setActivated(row.getMapId() == mapId);
        }
    }

    @Override
    public void onMyGuideClicked(int mapId) {
        // Starts the map activity focused on the map, then closes the drawer; the cast requires
        // the host to be MapActivity.
        startActivity(new Intent(getActivity(), MapActivity.class).setAction(ElbedorMapFragment.ACTION_VIEWMAP)
                .putExtra("EXTRA_FOCUS_MAP_ID", mapId));
        ((MapActivity) getActivity()).closeDrawer();
    }

    @Override
    public void onMyGuideRemoved(int mapId) {
        try {
            // A NotAvailableException is only logged, and the rows are rebuilt either way.
            MapProvider.getInstance().deleteDownloadedMap(mapId);
        } catch (NotAvailableException e) {
            Logger.w("DrawerFragment.onMyGuideRemoved", e);
        }
        refresh();
    }

    @Override
    public void onMyGuideRefreshed(int oldMapId, int newMapId, boolean reuseTiles, boolean includeWiki, boolean largeDownload) {
        // An update downloads newMapId and installs it while the row keeps oldMapId; the articles
        // come too only when includeWiki is set.
        download(oldMapId, newMapId, true, includeWiki);
    }

    @Override
    public void onMyGuideDownloadArticles(int mapId, int replacementMapId) {
        // Articles only: the map flag is false, and both the row and the download use mapId.
        download(mapId, mapId, false, true);
    }

    /** A running download stops and puts its row back in onCancelled; a failed one at once. */
    @Override
    public void onMyGuideDownloadCanceled(int mapId) {
        final DownloadTask task = downloads.get(mapId);
        // cancel(false) does not interrupt the thread; the task notices at its next onProgress
        // callback.
        if (task != null) task.cancel(false); else refresh();
    }

    private void download(int rowMapId, int mapId, boolean map, boolean wiki) {
        final DownloadTask task = new DownloadTask(rowMapId, mapId, map, wiki);
        // The task is registered before refresh runs, so the rebuilt row already shows the
        // downloading mode.
        downloads.put(rowMapId, task);
        task.execute();
        refresh();
    }

    /**
     * Linear search over the current rows; it returns null when no row has that id, for example
     * after the map was deleted.
     */
    private DrawerMyGuideView row(int mapId) {
        for (int i = 0; i < llGuides.getChildCount(); i++) {
            final DrawerMyGuideView row = (DrawerMyGuideView) llGuides.getChildAt(i);
            if (row.getMapId() == mapId) return row;
        }
        return null;
    }

    /**
     * Downloads map mapId (installed as MapProvider.copyGuideAppMapIfNecessary installs one, in
     * place of the row's map) and/or its articles in the UI language, as zips named after the
     * catalogue, and starts the articles' normalization.
     */
    private class DownloadTask extends AsyncTask<Void, Integer, Boolean> implements FileHelper.DownloadListener {
        private final int rowMapId, mapId;
        private final boolean map, wiki;

        DownloadTask(int rowMapId, int mapId, boolean map, boolean wiki) {
            this.rowMapId = rowMapId;
            this.mapId = mapId;
            this.map = map;
            this.wiki = wiki;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            final MapProvider mapProvider = MapProvider.getInstance();
            try {
                // The map is installed before the articles, so in a task with both, the articles
                // start only after the map is set up; any exception ends the task with false.
                if (map) {
                    final AvailableMap avMap = mapProvider.getAvailableMap(mapId);
                    // The zip name is the prefix, an underscore and the version; for example,
                    // prefix p and version 7 give p_7.zip.
                    install(avMap.getFileNamePrefix() + "_" + avMap.getVersion(), mapProvider.getLocalMapDirectoryPath());
                    mapProvider.onMapSetupSuccess(avMap);
                    // The row's old map is deleted only after the new one is set up, so a failed
                    // update leaves the old map installed.
                    if (mapId != rowMapId) mapProvider.deleteDownloadedMap(rowMapId);
                }
                if (wiki) {
                    install(MapProvider.getWikiFileName(null, mapId), mapProvider.getLocalWikiDirectoryPath());
                    LaunchActivity.rerunNormalizeTaskWhenDone = true;
                    LaunchActivity.startNormalizeTask(false);
                }
                return true;
            } catch (Exception e) {
                Logger.w("DrawerFragment.DownloadTask", e);
                return false;
            }
        }

        /** Downloads name.zip into dir and unzips it there; the zip is deleted however that ends. */
        private void install(String name, String dir) throws Exception {
            final String zip = name + ".zip";
            try {
                // Download progress goes to this task's onProgress, which can abort the download.
                FileHelper.downloadFile(ElbedorHub.serverUrl("https://download.example/v5_android/" + zip), dir, zip, this);
                // -1 tells onProgressUpdate to switch the row to the unzipping mode.
                publishProgress(-1);
                FileHelper.unZip(dir + zip, dir);
            } finally {
                // Runs after success, failure and cancel alike. dir is used as a plain prefix, so
                // it must end with a path separator.
                FileHelper.delete(dir + zip);
            }
        }

        @Override
        public void onProgress(long done, long total) {
            // The throw unwinds out of downloadFile and install, so the zip is deleted, and ends
            // in doInBackground's catch.
            if (isCancelled()) throw new CancellationException();
            // An unknown total of 0 or less is skipped. The long multiplication comes first; for
            // example, done 3000000 of total 12000000 gives 100 * 3000000 / 12000000 = 25.
            if (total > 0) publishProgress((int) (100 * done / total));
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the UI thread; the row may be gone after a refresh, and then the update is
            // dropped.
            final DrawerMyGuideView row = row(rowMapId);
            if (row == null) return;
            if (progress[0] < 0) row.setMode(DrawerMyGuideView.MODE_UNZIPPING); else row.updateDownloadProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            // The task is removed before refresh so that the rebuilt row leaves the downloading
            // mode. The error mode is set on the new row afterwards, because refresh would erase
            // it.
            downloads.remove(rowMapId);
            refresh();
            final DrawerMyGuideView row = row(rowMapId);
            if (!ok && row != null) row.setMode(DrawerMyGuideView.MODE_ERROR);
        }

        @Override
        protected void onCancelled() {
            // Reached instead of onPostExecute after cancel; the rebuild puts the row back in its
            // normal mode.
            downloads.remove(rowMapId);
            refresh();
        }
    }
}
