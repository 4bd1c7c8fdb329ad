/*
 * Binds a list of installed maps to RecyclerView rows, one per map, showing its localized name and
 * localized country name, and hands a tap on a row to the helper with the map now at that row. The
 * adapter reads the caller's list in place, so the caller owns it and must notify the adapter
 * after changing it.
 */
package com.elbedor.android.lib.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.maps.MapDownloadHelper;
import com.elbedor.android.lib.maps.model.DownloadedMap;

import java.util.List;

/**
 * Rows of installed maps (name and country); a tap goes to the helper.
 */
public class DownloadedMapsAdapter extends RecyclerView.Adapter<DownloadedMapsAdapter.ViewHolder> {

    private final List<DownloadedMap> maps;
    private final MapDownloadHelper helper;

    public DownloadedMapsAdapter(List<DownloadedMap> maps, boolean showActions, MapDownloadHelper helper) {
        // Kept by reference and not copied, so the caller's later edits show up at the next bind.
        this.maps = maps;
        this.helper = helper;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_downloaded_map, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DownloadedMap map = maps.get(position);
        holder.tvName.setText(map.getNameLocalized());
        holder.tvCountry.setText(map.getCountryNameLocalized());
    }

    @Override
    public int getItemCount() {
        return maps.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView tvName;
        final TextView tvCountry;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_map_name);
            tvCountry = (TextView) itemView.findViewById(R.id.tv_map_country);
            // The whole row is the click target, and the holder is its own listener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The map is looked up at click time by the holder's current adapter position, so a
            // row that moved since binding reports the map now at its place.
            helper.onMapClicked(maps.get(getAdapterPosition()));
        }
    }
}
