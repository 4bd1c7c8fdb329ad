/*
 * Models one node of a category tree up to three levels deep, built either from explicit values or
 * from a database cursor row that carries the columns of all three levels. Parents of level 2 and
 * 3 nodes are looked up through the category manager, so a parent must already be loadable there
 * when its child is built. Type checks, drawable and color resources and the overlay type are all
 * derived by walking from this node up through its parents and are cached in fields after the
 * first call.
 */
package com.elbedor.android.lib.model.offline;

import android.database.Cursor;
import android.graphics.Color;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.helpers.ResourcesHelper;
import com.elbedor.android.lib.db.OfflineCategorySingleton;
import com.elbedor.android.lib.maps.PoiProvider;
import com.elbedor.android.lib.model.Category;
import com.elbedor.android.maprenderergl.entities.Overlay;

import java.util.HashSet;

public class OfflineCategory implements com.elbedor.android.lib.poi.Category {
	public static final int OFFLINE_CATEGORY_NIGHTLIFE_SPOT = 7;
	public static final int OFFLINE_CATEGORY_FOOD = 2;
	public static final int OFFLINE_CATEGORY_ARTS_AND_ENTERTAINMENT = 9;
	public static final int OFFLINE_CATEGORY_OUTDOOR_AND_RECREATION = 4;
	public static final int OFFLINE_CATEGORY_PROFESSIONAL_AND_OTHER_PLACES = 10;
	public static final int OFFLINE_CATEGORY_WIKI = 20100;
	public static final int OFFLINE_CATEGORY_SUBWAY_ENTRANCE = 1954;
	public static final int OFFLINE_CATEGORY_ID_ACCOMMODATION = 14;
	public static final int OFFLINE_CATEGORY_ID_ADDRESSES = 15;
	public static final int OFFLINE_CATEGORY_USER_PIN = 100001;

	/**
	 * Road categories are matched by membership of any node in the parent chain in this set, not
	 * by a single id; the set is filled once when the class loads.
	 */
	public static final HashSet<Integer> OFFLINE_CATEGORIES_ROAD = new HashSet<Integer>();
	static {
		OFFLINE_CATEGORIES_ROAD.add(1275);
		OFFLINE_CATEGORIES_ROAD.add(1279);
		OFFLINE_CATEGORIES_ROAD.add(1281);
		OFFLINE_CATEGORIES_ROAD.add(1285);
		OFFLINE_CATEGORIES_ROAD.add(1286);
	}

	private int categoryId;
	private String name;
	private String namePlural;
	private int sortOrder;
	private boolean hideFromList;
	private boolean forceOwnCategory;
	private Integer color;
	private OfflineCategory parentCategory;
	private int level;

	/**
	 * A null Boolean means the check has not run yet, and a resource id of 0 means it has not been
	 * resolved; each getter fills its field on first use.
	 */
	private Boolean isHotelCategory = null;
	private Boolean isWikiCategory = null;
	private Boolean isSubwayEntranceCategory = null;
	private Boolean isRoadCategory = null;
	private int photoPlaceholderDrawableResourceId = 0;
	private int categoryIconDrawableResourceId = 0;
	private int newCategoryIconDrawableResourceId = 0;
	private int savedPlaceDrawableResourceId = 0;
	private int colorResourceId = 0;
	Overlay.Type overlayType = null;
	
	/**
	 * Takes the parent and level as given and does not check that they agree with each other.
	 */
	public OfflineCategory(int categoryId, String name, String namePlural, int sortOrder, boolean hideFromList, boolean forceOwnCategory, Integer color, int level, OfflineCategory parentCategory) {
		this.categoryId = categoryId;
		this.name = name;
		this.namePlural = namePlural;
		this.sortOrder = sortOrder;
		this.hideFromList = hideFromList;
		this.forceOwnCategory = forceOwnCategory;
		this.color = color;
		this.level = level;
		this.parentCategory = parentCategory;
	}

	/**
	 * Works out which level this id is by comparing it with the row's cat1_id and cat2_id; any
	 * other id is treated as level 3. For example, with cat1_id=2, cat2_id=50 and categoryId=50,
	 * the node gets level 2, the cat2 columns and parent getCategory(2).
	 */
	public OfflineCategory(int categoryId, Cursor cat, OfflineCategorySingleton categoryManager) {
		this.categoryId = categoryId;
		int cat1_id = cat.getInt(cat.getColumnIndex("cat1_id"));
		int cat2_id = cat.getInt(cat.getColumnIndex("cat2_id"));

		if (categoryId == cat1_id) {
			this.name = cat.getString(cat.getColumnIndex("cat1"));
			this.namePlural = cat.getString(cat.getColumnIndex("cat1_plural"));
			this.sortOrder = cat.getInt(cat.getColumnIndex("cat1_sort_order"));
			this.hideFromList = cat.getInt(cat.getColumnIndex("cat1_do_not_show_in_list")) == 1;
			this.forceOwnCategory = cat.getInt(cat.getColumnIndex("cat1_force_own_category")) == 1;
			int red = cat.getColumnIndex("cat1_red");	
			int green = cat.getColumnIndex("cat1_green");
			int blue = cat.getColumnIndex("cat1_blue");
			int alpha = cat.getColumnIndex("cat1_alpha");
			// A color is set only for level 1 and only when all four channel columns are non-null;
			// Color.argb takes alpha first, so the column order here matters.
			if (!cat.isNull(red) && !cat.isNull(green) && !cat.isNull(blue) && !cat.isNull(alpha)) {
				this.color = Color.argb(cat.getInt(alpha), cat.getInt(red), cat.getInt(green), cat.getInt(blue));
			} else {
				this.color = null;
			}
			this.level = 1;
			this.parentCategory = null;
		} else if (categoryId == cat2_id){
			this.name = cat.getString(cat.getColumnIndex("cat2"));
			this.namePlural = cat.getString(cat.getColumnIndex("cat2_plural"));
			this.sortOrder = cat.getInt(cat.getColumnIndex("cat2_sort_order"));
			this.hideFromList = cat.getInt(cat.getColumnIndex("cat2_do_not_show_in_list")) == 1;
			this.forceOwnCategory = cat.getInt(cat.getColumnIndex("cat2_force_own_category")) == 1;
			this.color = null;
			this.level = 2;
			// The assert only runs when assertions are enabled, so a missing parent otherwise
			// leaves parentCategory null and the node looks like a root to every chain walk.
			this.parentCategory = categoryManager.getCategory(cat1_id);
			assert this.parentCategory != null;
		} else { // category == cat3_id
			this.name = cat.getString(cat.getColumnIndex("cat3"));
			this.namePlural = cat.getString(cat.getColumnIndex("cat3_plural"));
			// Level 3 data comes from unprefixed column names, unlike the cat1 and cat2 branches.
			this.sortOrder = cat.getInt(cat.getColumnIndex("sort_order"));
			this.hideFromList = cat.getInt(cat.getColumnIndex("do_not_show_in_list")) == 1;
			this.forceOwnCategory = cat.getInt(cat.getColumnIndex("force_own_category")) == 1;
			this.color = null;
			this.level = 3;
			this.parentCategory = categoryManager.getCategory(cat2_id);
			assert this.parentCategory != null;
		}
	}

	public int getCategoryId() {
		return categoryId;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public boolean isHideFromList() {
		return hideFromList;
	}

	public boolean isForceOwnCategory() {
		return forceOwnCategory;
	}
	/**
	 * Returns null for every level 2 and 3 node and for a level 1 node with any missing channel.
	 */
	public Integer getColor() {
		return color;
	}

	@Override
	public String getCategoryIdString() {
		return String.valueOf(categoryId);
	}

	@Override
	public OfflineCategory getParentCategory() {
		return parentCategory;
	}

	@Override
	public String getLocalizedName() {
		return name;
	}

	/**
	 * Uses the same numeric id string as getCategoryIdString.
	 */
	@Override
	public String getTrackingName() {
		return String.valueOf(categoryId);
	}

	@Override
	public String getLocalizedPluralName() {
		return namePlural;
	}

	@Override
	public boolean isHotelCategory() {
		// Checks this node and then each ancestor, and stops at the first match. For example, a
		// level 3 node whose level 1 ancestor has id 14 returns true. The result is stored, so
		// later calls skip the walk.
		if (isHotelCategory == null) {
			isHotelCategory = false;
			for (OfflineCategory cat = this; !isHotelCategory && cat != null; cat = cat.getParentCategory()) {
				if (cat.categoryId == OFFLINE_CATEGORY_ID_ACCOMMODATION) {
					isHotelCategory = true;
				}
			}
		}
		return isHotelCategory;
	}

	@Override
	public boolean isWikiCategory() {
		if (isWikiCategory == null) {
			isWikiCategory = false;
			for (OfflineCategory cat = this; !isWikiCategory && cat != null; cat = cat.getParentCategory()) {
				if (cat.categoryId == OFFLINE_CATEGORY_WIKI) {
					isWikiCategory = true;
				}
			}
		}
		return isWikiCategory;
	}

	@Override
	public boolean isSubwayEntranceCategory() {
		if (isSubwayEntranceCategory == null) {
			isSubwayEntranceCategory = false;
			for (OfflineCategory cat = this; !isSubwayEntranceCategory && cat != null; cat = cat.getParentCategory()) {
				if (cat.categoryId == OFFLINE_CATEGORY_SUBWAY_ENTRANCE) {
					isSubwayEntranceCategory = true;
				}
			}
		}
		return isSubwayEntranceCategory;
	}

	@Override
	public boolean isRoadCategory() {
		if (isRoadCategory == null) {
			isRoadCategory = false;
			for (OfflineCategory cat = this; !isRoadCategory && cat != null; cat = cat.getParentCategory()) {
				// The boxed id is checked against the road set at each level, so a road id
				// anywhere above this node also marks it as road.
				if (OfflineCategory.OFFLINE_CATEGORIES_ROAD.contains(cat.categoryId)) {
					isRoadCategory = true;
				}
			}
		}
		return isRoadCategory;
	}

	@Override
	public int getLevel() {
		return level;
	}

	@Override
	public int getPhotoPlaceholderDrawableResourceId() {
		// Takes the header resource of the nearest node, starting with itself, that has a non-zero
		// one. If none has one, the generic placeholder is used. Because that fallback is
		// non-zero, the walk happens only on the first call.
		if (photoPlaceholderDrawableResourceId == 0) {
			for (OfflineCategory cat = this; photoPlaceholderDrawableResourceId == 0 && cat != null; cat = cat.getParentCategory()) {
				photoPlaceholderDrawableResourceId = ResourcesHelper.getPoiCategoryHeaderResource(cat.categoryId);
			}
			if (photoPlaceholderDrawableResourceId == 0) {
				photoPlaceholderDrawableResourceId = R.drawable.mapcat_header_placeholder;
			}
		}
		return photoPlaceholderDrawableResourceId;
	}

	@Override
	public int getCategoryIconDrawableResourceId() {
		// There is no outer guard because the loop condition already checks the cached field: once
		// the field is non-zero the loop body never runs, so PoiProvider is queried only on the
		// first call.
		for (OfflineCategory cat = this; categoryIconDrawableResourceId == 0 && cat != null; cat = cat.getParentCategory()) {
			categoryIconDrawableResourceId = PoiProvider.getInstance().getCategoryImage(cat.categoryId);
		}
		if (categoryIconDrawableResourceId == 0) {
			categoryIconDrawableResourceId = R.drawable.mapcat_placeholder;
		}
		return categoryIconDrawableResourceId;
	}

	@Override
	public int getNewCategoryIconDrawableResourceId() {
		// Same nearest-ancestor lookup as the category icon, but through the new image set and
		// with its own fallback drawable.
		for (OfflineCategory cat = this; newCategoryIconDrawableResourceId == 0 && cat != null; cat = cat.getParentCategory()) {
			newCategoryIconDrawableResourceId = PoiProvider.getInstance().getNewCategoryImage(cat.categoryId);
		}
		if (newCategoryIconDrawableResourceId == 0) {
			newCategoryIconDrawableResourceId = R.drawable.ic_cat30;
		}
		return newCategoryIconDrawableResourceId;
	}
	
	@Override
	public int getSavedPlaceDrawableResourceId() {
		// Resolves the pin drawable from this node upward, falling back to the selected user pin
		// when no level maps to one.
		for (OfflineCategory cat = this; savedPlaceDrawableResourceId == 0 && cat != null; cat = cat.getParentCategory()) {
			savedPlaceDrawableResourceId = ResourcesHelper.getPoiCategoryPinResource(cat.categoryId);
		}
		if (savedPlaceDrawableResourceId == 0) {
			savedPlaceDrawableResourceId = R.drawable.ic_userpin_selected;
		}
		return savedPlaceDrawableResourceId;
	}

	@Override
	public int getColorResourceId() {
		// Resolves a color resource from this node upward and defaults to white, so the result is
		// never 0.
		for (OfflineCategory cat = this; colorResourceId == 0 && cat != null; cat = cat.getParentCategory()) {
			colorResourceId = ResourcesHelper.getPoiCategoryColor(cat.categoryId);
		}
		if (colorResourceId == 0) {
			colorResourceId = R.color.color_default_white;
		}
		return colorResourceId;
	}
	
	@Override
	public Overlay.Type getOverlayType() {
		if (overlayType == null) {
			// The overlay depends only on the root of the chain, so every node first climbs parent
			// links until it reaches a node with no parent.
			OfflineCategory topLevelCategory = this;
			OfflineCategory parent = null;
			while ((parent = topLevelCategory.getParentCategory()) != null) {
				topLevelCategory = parent;
			}
			// Root ids that have no case here, including ids 11 to 13 and the subway and user pin
			// ids, fall through to USERPIN.
			switch (topLevelCategory.categoryId) {
			case 1 : overlayType = Overlay.Type.POISAVE_CAT_01; break;
			case 2 : overlayType = Overlay.Type.POISAVE_CAT_02; break;
			case 3 : overlayType = Overlay.Type.POISAVE_CAT_03; break;
			case 4 : overlayType = Overlay.Type.POISAVE_CAT_04; break;
			case 5 : overlayType = Overlay.Type.POISAVE_CAT_05; break;
			case 6 : overlayType = Overlay.Type.POISAVE_CAT_06; break;
			case 7 : overlayType = Overlay.Type.POISAVE_CAT_07; break;
			case 8 : overlayType = Overlay.Type.POISAVE_CAT_08; break;
			case 9 : overlayType = Overlay.Type.POISAVE_CAT_09; break;
			case 10 : overlayType = Overlay.Type.POISAVE_CAT_10; break;
			case 14 : overlayType = Overlay.Type.POISAVE_CAT_14; break;
			case 15 : overlayType = Overlay.Type.POISAVE_CAT_15; break;
			case 16 : overlayType = Overlay.Type.POISAVE_CAT_16; break;
			case 20100 : overlayType = Overlay.Type.POISAVE_CAT_20100; break;
			default : overlayType = Overlay.Type.USERPIN;
			}
		}
		return overlayType;
	}
}
