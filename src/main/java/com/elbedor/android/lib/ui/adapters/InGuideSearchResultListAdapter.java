/*
 * Feeds a ListView with search hits, one row per map object showing its localized name, the
 * localized name of its primary category and its distance as formatted by UnitHelper. setItems
 * replaces the contents with a copy of the given list, and addItems appends to it; both refresh
 * the list. getView reuses a recycled row when it is given one.
 */
package com.elbedor.android.lib.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.helpers.UnitHelper;
import com.elbedor.android.lib.model.mapobject.MapObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of search hits: name, category and distance from the searched point.
 */
public class InGuideSearchResultListAdapter extends BaseAdapter {

    private final Context context;
    private List<MapObject> items = new ArrayList<>();

    public InGuideSearchResultListAdapter(Context ctx) {
        this.context = ctx;
    }

    public void setItems(List<MapObject> items) {
        // The list is copied so that later changes to the caller's list don't alter the rows, and
        // null clears the adapter.
        this.items = items != null ? new ArrayList<>(items) : new ArrayList<MapObject>();
        notifyDataSetChanged();
    }

    public void addItems(List<MapObject> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * This returns the adapter's own list, so changes made through it appear only after the next
     * notifyDataSetChanged.
     */
    public List<MapObject> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MapObject getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setItems.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            // A new row is inflated only when there is no row to recycle, and attachToRoot is
            // false because the ListView adds the row itself.
            v = LayoutInflater.from(context).inflate(R.layout.listitem_search_result, parent, false);
        }
        MapObject mo = items.get(position);
        ((TextView) v.findViewById(R.id.tv_name)).setText(mo.getLocalizedName());
        ((TextView) v.findViewById(R.id.tv_category)).setText(mo.getPrimaryCategory().getLocalizedName());
        ((TextView) v.findViewById(R.id.tv_distance)).setText(UnitHelper.getFormattedDistance(context, mo.getDistance()));
        return v;
    }
}
