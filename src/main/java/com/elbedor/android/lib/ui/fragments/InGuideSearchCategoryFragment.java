/*
 * Lists the top-level POI categories from OnlineCategorySingleton inside InGuideSearchActivity,
 * which is the only host the code supports because it casts to it. Tapping a row sends a tracking
 * event and passes that category to the activity as the search query, and any scroll state change
 * closes the keyboard. The fragment keeps the same list the adapter shows, so click positions map
 * straight to categories.
 */
package com.elbedor.android.lib.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.tracking.TrackingManager;
import com.elbedor.android.lib.db.OnlineCategorySingleton;
import com.elbedor.android.lib.model.Category;
import com.elbedor.android.lib.ui.activities.InGuideSearchActivity;
import com.elbedor.android.lib.ui.fragments.supertypes.UlmFragment;

import java.util.List;

public class InGuideSearchCategoryFragment extends UlmFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener{

	private List<Category> poiCategories;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.v("InGuideSearchCategoryFragment.onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.v("InGuideSearchCategoryFragment.onCreateView");

		View view = inflater.inflate(R.layout.fragment_inguide_search_list, container, false);
		ListView listView = (ListView) view.findViewById(R.id.list);
		RelativeLayout rlEmpty = (RelativeLayout) view.findViewById(R.id.empty);
		// The empty layout is shown whenever the adapter reports zero categories.
		listView.setEmptyView(rlEmpty);

        // Kept in a field so onItemClick resolves a position against the same list the adapter
        // displays.
        poiCategories = OnlineCategorySingleton.getInstance().getDisplayedTopLevelCategories();
		CategoryAdapter adapter = new CategoryAdapter(getActivity(), R.layout.listitem_poi_category, R.id.poi_category_tv, poiCategories);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

		return view;
	}


	/**
	 * Reads counts, items and row contents from its own reference to the list it was given.
	 */
	private class CategoryAdapter extends ArrayAdapter<Category> {
		private List<Category> items;

		public CategoryAdapter(Context context, int resource, int textViewResourceId, List<Category> items) {
			super(context, resource, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Category getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handler works by position and ignores the id.
			return 0;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
            // A new row is inflated once with a holder stored as its tag; recycled rows reuse that
            // holder instead of looking their views up again.
            if (v == null) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.listitem_poi_category, null);
                ViewHolder holder = new ViewHolder();
                holder.tvTitle = (TextView) v.findViewById(R.id.poi_category_tv);
                holder.ivIcon = (ImageView) v.findViewById(R.id.poi_category_iv);
                v.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) v.getTag();

            Category category = items.get(position);
            holder.tvTitle.setText(category.getLocalizedName());
            holder.ivIcon.setImageResource(category.getCategoryIconDrawableResourceId());

			return v;
		}

        class ViewHolder {
            public ImageView ivIcon;
            public TextView tvTitle;
        }

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes poiCategories directly, which matches the row because the adapter shows
		// the same list.
		TrackingManager.getInstance().tagEvent("In_map_search_shortcut",
				new String[]{"map_id", String.valueOf(((InGuideSearchActivity) getActivity()).getMapId()),
						"shortcut_type", "top_category_cell",
						"search_term", poiCategories.get(position).getLocalizedName()}
		);
		((InGuideSearchActivity) getActivity()).setCategoryForQuery(poiCategories.get(position));
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The activity can be gone when a scroll callback arrives, so the keyboard is closed only
		// while attached.
		if (getActivity() != null) {
			((InGuideSearchActivity) getActivity()).closeKeyboard();
		}
	}

}
