/*
 * Represents one online POI category row read from a database Cursor, linked to a parent category
 * that OnlineCategorySingleton supplies when the row is read. Singular and plural names are chosen
 * by the current UI language, with English as the fallback. The type checks (hotel, wiki, subway
 * entrance, road) walk up the parent chain and compare the text ids. The drawable and colour
 * lookups use the legacy oldCategoryId of the nearest category on the chain that has one, and the
 * overlay type uses the root's. Each derived value is computed lazily on first use and then kept
 * in a field of the instance.
 */
package com.elbedor.android.lib.model.online;

import android.database.Cursor;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.helpers.DeviceHelper;
import com.elbedor.android.lib.common.helpers.ResourcesHelper;
import com.elbedor.android.lib.db.OnlineCategorySingleton;
import com.elbedor.android.lib.maps.PoiProvider;
import com.elbedor.android.lib.model.Category;
import com.elbedor.android.maprenderergl.entities.Overlay;

import java.util.HashSet;

public class OnlineCategory implements com.elbedor.android.lib.poi.Category {

    /**
     * Text id from the category_id column, compared against the id constants in the type checks.
     */
    private String categoryId;
    private int categoryLevel;
    private String nameEn;
    private String nameDe;
    private String nameFr;
    private String nameEs;
    private String nameIt;
    private String nameEnPlural;
    private String nameDePlural;
    private String nameFrPlural;
    private String nameEsPlural;
    private String nameItPlural;
    /**
     * Nullable legacy numeric id. It keys the ResourcesHelper and PoiProvider lookups and the
     * overlay mapping.
     */
    private Integer oldCategoryId;
    private Integer sortOrder;
    /**
     * Set once in the constructor and not changed afterwards; null for a category without a
     * parent.
     */
    private OnlineCategory parentCategory;

    public static final String ONLINE_CATEGORY_ARTS_AND_ENTERTAINMENT = "4d4b7104d754a06370d81259";
    public static final String ONLINE_CATEGORY_FOOD = "4d4b7105d754a06374d81259";
    public static final String ONLINE_CATEGORY_PROFESSIONAL_AND_OTHER_PLACES = "4d4b7105d754a06375d81259";
    public static final String ONLINE_CATEGORY_NIGHTLIFE_SPOT = "4d4b7105d754a06376d81259";
    public static final String ONLINE_CATEGORY_OUTDOOR_AND_RECREATION = "4d4b7105d754a06377d81259";
    /**
     * Ids used by the type checks below, each compared with the categoryId of this category and of
     * its ancestors.
     */
    public static final String ONLINE_CATEGORY_ID_HOTEL = "4bf58dd8d48988d1fa93_ulm";
    public static final String ONLINE_CATEGORY_WIKI = "11e5a4515752569e6911_ulm";
    public static final String ONLINE_CATEGORY_SUBWAY_ENTRANCE = "11e59799a357ba6625bc_ulm";
    /**
     * Several ids count as a road, so isRoadCategory tests membership in this set instead of a
     * single equality.
     */
    public static final HashSet<String> ONLINE_CATEGORIES_ROAD = new HashSet<>();

    static {
        ONLINE_CATEGORIES_ROAD.add("11e5970053b26a957c97_ulm");
        ONLINE_CATEGORIES_ROAD.add("11e5a891eb8cfada3614_ulm");
        ONLINE_CATEGORIES_ROAD.add("4bf58dd8d48988d1f993_ulm");
    }

    /**
     * Lazy caches: a null name means not yet resolved, and a null Boolean means the ancestor walk
     * has not run yet.
     */
    private String localizedName = null;
    private String localizedPluralName = null;
    private Boolean isHotelCategory = null;
    private Boolean isWikiCategory = null;
    private Boolean isSubwayEntranceCategory = null;
    private Boolean isRoadCategory = null;

    /**
     * Zero means not yet resolved, since 0 is never a valid Android resource id. Each getter stops
     * its walk as soon as its field becomes non-zero.
     */
    private int photoPlaceholderDrawableResourceId = 0;
    private int categoryIconDrawableResourceId = 0;
    private int newCategoryIconDrawableResourceId = 0;
    private int savedPlaceDrawableResourceId = 0;
    private int colorResourceId = 0;
    Overlay.Type overlayType = null;

    public OnlineCategory(Cursor c, OnlineCategorySingleton manager) {
        // Columns are read by name, so the column order of the query does not matter.
        this.categoryId = c.getString(c.getColumnIndex("category_id"));
        this.categoryLevel = c.getInt(c.getColumnIndex("category_level"));
        this.nameEn = c.getString(c.getColumnIndex("name_en"));
        this.nameDe = c.getString(c.getColumnIndex("name_de"));
        this.nameFr = c.getString(c.getColumnIndex("name_fr"));
        this.nameEs = c.getString(c.getColumnIndex("name_es"));
        this.nameIt = c.getString(c.getColumnIndex("name_it"));
        this.nameEnPlural = c.getString(c.getColumnIndex("name_en_plural"));
        this.nameDePlural = c.getString(c.getColumnIndex("name_de_plural"));
        this.nameFrPlural = c.getString(c.getColumnIndex("name_fr_plural"));
        this.nameEsPlural = c.getString(c.getColumnIndex("name_es_plural"));
        this.nameItPlural = c.getString(c.getColumnIndex("name_it_plural"));
        int oldCategoryIdColIndex = c.getColumnIndex("old_category_id");
        // The isNull checks keep a SQL NULL as a null Integer rather than a number, so later code
        // can tell a missing id from a real one.
        if (!c.isNull(oldCategoryIdColIndex)) {
            this.oldCategoryId = c.getInt(oldCategoryIdColIndex);
        }
        int sortOrderColIndex = c.getColumnIndex("sort_order");
        if (!c.isNull(sortOrderColIndex)) {
            this.sortOrder = c.getInt(sortOrderColIndex);
        }
        // The parent is whatever the manager returns for parent_category_id at this moment, and
        // that link is then fixed for the life of the object.
        this.parentCategory = manager.getCategory(c.getString(c.getColumnIndex("parent_category_id")));
    }

    public String getCategoryId() {
        return categoryId;
    }

    public int getCategoryLevel() {
        return categoryLevel;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getNameDe() {
        return nameDe;
    }

    public String getNameFr() {
        return nameFr;
    }

    public String getNameEs() {
        return nameEs;
    }

    public String getNameIt() {
        return nameIt;
    }

    public String getNameEnPlural() {
        return nameEnPlural;
    }

    public String getNameDePlural() {
        return nameDePlural;
    }

    public String getNameFrPlural() {
        return nameFrPlural;
    }

    public String getNameEsPlural() {
        return nameEsPlural;
    }

    public String getNameItPlural() {
        return nameItPlural;
    }

    public Integer getOldCategoryId() {
        return oldCategoryId;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    @Override
    public String getLocalizedName() {
        // Resolved once per instance, and unknown UI languages fall back to English. If the chosen
        // column is null, the cache stays null and the switch runs again on the next call.
        if (localizedName == null) {
            switch (DeviceHelper.getCurrentUILanguageConstant().getUiLang()) {
                case "en": {
                    localizedName = getNameEn();
                    break;
                }
                case "de": {
                    localizedName = getNameDe();
                    break;
                }
                case "fr": {
                    localizedName = getNameFr();
                    break;
                }
                case "es": {
                    localizedName = getNameEs();
                    break;
                }
                case "it": {
                    localizedName = getNameIt();
                    break;
                }
                default: {
                    localizedName = getNameEn();
                    break;
                }
            }
        }
        return localizedName;
    }

    @Override
    public String getLocalizedPluralName() {
        // Same rule as getLocalizedName, but over the plural columns.
        if (localizedPluralName == null) {
            switch (DeviceHelper.getCurrentUILanguageConstant().getUiLang()) {
                case "en": {
                    localizedPluralName = getNameEnPlural();
                    break;
                }
                case "de": {
                    localizedPluralName = getNameDePlural();
                    break;
                }
                case "fr": {
                    localizedPluralName = getNameFrPlural();
                    break;
                }
                case "es": {
                    localizedPluralName = getNameEsPlural();
                    break;
                }
                case "it": {
                    localizedPluralName = getNameItPlural();
                    break;
                }
                default: {
                    localizedPluralName = getNameEnPlural();
                    break;
                }
            }
        }
        return localizedPluralName;
    }

    @Override
    public String getCategoryIdString() {
        return this.categoryId;
    }

    @Override
    public OnlineCategory getParentCategory() {
        return parentCategory;
    }

    @Override
    public String getTrackingName() {
        // Always the English name, whatever the UI language.
        return this.nameEn;
    }

    @Override
    public boolean isHotelCategory() {
        // The Boolean is set to false before the walk, so a negative result is cached as well. The
        // walk checks this category first, then each parent up to the root, and stops at the first
        // match. For example, a category whose grandparent carries the hotel id returns true after
        // three steps.
        if (isHotelCategory == null) {
            isHotelCategory = false;
            OnlineCategory cat = this;
            while (!isHotelCategory && cat != null) {
                if (ONLINE_CATEGORY_ID_HOTEL.equals(cat.categoryId)) {
                    isHotelCategory = true;
                }
                cat = cat.getParentCategory();
            }
        }
        return isHotelCategory;
    }

    @Override
    public boolean isWikiCategory() {
        // Same ancestor walk and caching as isHotelCategory, using the wiki id.
        if (isWikiCategory == null) {
            isWikiCategory = false;
            OnlineCategory cat = this;
            while (!isWikiCategory && cat != null) {
                if (ONLINE_CATEGORY_WIKI.equals(cat.categoryId)) {
                    isWikiCategory = true;
                }
                cat = cat.getParentCategory();
            }
        }
        return isWikiCategory;
    }

    @Override
    public boolean isSubwayEntranceCategory() {
        // Same ancestor walk and caching as isHotelCategory, using the subway entrance id.
        if (isSubwayEntranceCategory == null) {
            isSubwayEntranceCategory = false;
            OnlineCategory cat = this;
            while (!isSubwayEntranceCategory && cat != null) {
                if (ONLINE_CATEGORY_SUBWAY_ENTRANCE.equals(cat.categoryId)) {
                    isSubwayEntranceCategory = true;
                }
                cat = cat.getParentCategory();
            }
        }
        return isSubwayEntranceCategory;
    }

    @Override
    public boolean isRoadCategory() {
        // Same ancestor walk, but any of the road ids in the set counts as a match.
        if (isRoadCategory == null) {
            isRoadCategory = false;
            OnlineCategory cat = this;
            while (!isRoadCategory && cat != null) {
                if (ONLINE_CATEGORIES_ROAD.contains(cat.categoryId)) {
                    isRoadCategory = true;
                }
                cat = cat.getParentCategory();
            }
        }
        return isRoadCategory;
    }

    @Override
    public int getLevel() {
        return getCategoryLevel();
    }

    @Override
    public int getPhotoPlaceholderDrawableResourceId() {
        // Takes the first category toward the root that has an oldCategoryId and whose header
        // lookup returns non-zero. A category whose lookup gives 0 does not stop the walk. If
        // nothing matches, the generic header placeholder is used, so after the first call the
        // result is never 0.
        if (photoPlaceholderDrawableResourceId == 0) {
            OnlineCategory cat = this;
            while (photoPlaceholderDrawableResourceId == 0 && cat != null) {
                if (cat.oldCategoryId != null) {
                    photoPlaceholderDrawableResourceId = ResourcesHelper.getPoiCategoryHeaderResource(cat.oldCategoryId);
                }
                cat = cat.getParentCategory();
            }
            if (photoPlaceholderDrawableResourceId == 0) {
                photoPlaceholderDrawableResourceId = R.drawable.mapcat_header_placeholder;
            }
        }
        return photoPlaceholderDrawableResourceId;
    }

    @Override
    public int getCategoryIconDrawableResourceId() {
        // There is no outer check here. The loop condition on the field acts as the cache: once
        // the field is non-zero, the walk is skipped and the stored value is returned.
        OnlineCategory cat = this;
        while (categoryIconDrawableResourceId == 0 && cat != null) {
            if (cat.oldCategoryId != null) {
                categoryIconDrawableResourceId = PoiProvider.getInstance().getCategoryImage(cat.oldCategoryId);
            }
            cat = cat.getParentCategory();
        }
        if (categoryIconDrawableResourceId == 0) {
            categoryIconDrawableResourceId = R.drawable.mapcat_placeholder;
        }
        return categoryIconDrawableResourceId;
    }

    @Override
    public int getNewCategoryIconDrawableResourceId() {
        // Same pattern as the category icon, using PoiProvider's new-style image and ic_cat30 as
        // the fallback.
        OnlineCategory cat = this;
        while (newCategoryIconDrawableResourceId == 0 && cat != null) {
            if (cat.oldCategoryId != null) {
                newCategoryIconDrawableResourceId = PoiProvider.getInstance().getNewCategoryImage(cat.oldCategoryId);
            }
            cat = cat.getParentCategory();
        }
        if (newCategoryIconDrawableResourceId == 0) {
            newCategoryIconDrawableResourceId = R.drawable.ic_cat30;
        }
        return newCategoryIconDrawableResourceId;
    }

    @Override
    public int getSavedPlaceDrawableResourceId() {
        // Same pattern, using the pin resource from ResourcesHelper and the selected user pin as
        // the fallback.
        OnlineCategory cat = this;
        while (savedPlaceDrawableResourceId == 0 && cat != null) {
            if (cat.oldCategoryId != null) {
                savedPlaceDrawableResourceId = ResourcesHelper.getPoiCategoryPinResource(cat.oldCategoryId);
            }
            cat = cat.getParentCategory();
        }
        if (savedPlaceDrawableResourceId == 0) {
            savedPlaceDrawableResourceId = R.drawable.ic_userpin_selected;
        }
        return savedPlaceDrawableResourceId;
    }

    @Override
    public int getColorResourceId() {
        // Same pattern, using the category colour from ResourcesHelper and the default white
        // colour as the fallback.
        OnlineCategory cat = this;
        while (colorResourceId == 0 && cat != null) {
            if (cat.oldCategoryId != null) {
                colorResourceId = ResourcesHelper.getPoiCategoryColor(cat.oldCategoryId);
            }
            cat = cat.getParentCategory();
        }
        if (colorResourceId == 0) {
            colorResourceId = R.color.color_default_white;
        }
        return colorResourceId;
    }

    @Override
    public Overlay.Type getOverlayType() {
        if (overlayType == null) {
            // Climbs to the root, meaning the category with no parent; only the root's
            // oldCategoryId decides the overlay type.
            OnlineCategory topLevelCategory = this;
            while (true) {
                OnlineCategory parent = topLevelCategory.getParentCategory();
                if (parent != null) {
                    topLevelCategory = parent;
                } else {
                    break;
                }
            }
            // For example, a category whose root has old id 3 gets POISAVE_CAT_03. A root id with
            // no case, such as 11, gets USERPIN, and a root with no old id gets POIPIN.
            if (topLevelCategory.oldCategoryId != null) {
                switch (topLevelCategory.oldCategoryId) {
                    case 1:
                        overlayType = Overlay.Type.POISAVE_CAT_01;
                        break;
                    case 2:
                        overlayType = Overlay.Type.POISAVE_CAT_02;
                        break;
                    case 3:
                        overlayType = Overlay.Type.POISAVE_CAT_03;
                        break;
                    case 4:
                        overlayType = Overlay.Type.POISAVE_CAT_04;
                        break;
                    case 5:
                        overlayType = Overlay.Type.POISAVE_CAT_05;
                        break;
                    case 6:
                        overlayType = Overlay.Type.POISAVE_CAT_06;
                        break;
                    case 7:
                        overlayType = Overlay.Type.POISAVE_CAT_07;
                        break;
                    case 8:
                        overlayType = Overlay.Type.POISAVE_CAT_08;
                        break;
                    case 9:
                        overlayType = Overlay.Type.POISAVE_CAT_09;
                        break;
                    case 10:
                        overlayType = Overlay.Type.POISAVE_CAT_10;
                        break;
                    case 14:
                        overlayType = Overlay.Type.POISAVE_CAT_14;
                        break;
                    case 15:
                        overlayType = Overlay.Type.POISAVE_CAT_15;
                        break;
                    case 16:
                        overlayType = Overlay.Type.POISAVE_CAT_16;
                        break;
                    case 20100:
                        overlayType = Overlay.Type.POISAVE_CAT_20100;
                        break;
                    default:
                        overlayType = Overlay.Type.USERPIN;
                        break;
                }
            } else {
                overlayType = Overlay.Type.POIPIN;
            }
        }
        return overlayType;
    }
}
