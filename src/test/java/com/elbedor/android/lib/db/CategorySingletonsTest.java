/*
 * Checks the category lookups used for POIs. OfflineCategorySingleton resolves numeric ids, using
 * data that PoiProvider.init loads, and OnlineCategorySingleton resolves string ids. Each gives a
 * localized name, a parent chain, a level, an overlay type, and colour and drawable resources. The
 * offline pizzeria and the online pizza category share overlay type 02 and saved-place pin 2.
 * Categories without their own styling fall back to default colours and a placeholder icon.
 */
package com.elbedor.android.lib.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.maps.PoiProvider;
import com.elbedor.android.lib.model.offline.OfflineCategory;
import com.elbedor.android.lib.model.online.OnlineCategory;
import com.elbedor.android.maprenderergl.entities.Overlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategorySingletonsTest {

    @Test
    public void offlineCategoriesResolveNamesParentsAndIcons() {
        // The offline singleton needs the POI data loaded first, and the online test below does
        // not call this.
        PoiProvider.init(RuntimeEnvironment.getApplication());
        OfflineCategory pizzeria = OfflineCategorySingleton.getInstance().getCategory(20101);
        assertEquals("Pizzeria", pizzeria.getLocalizedName());
        // Two parent steps reach the top category, which matches level 3.
        assertEquals("Food & Drink", pizzeria.getParentCategory().getParentCategory().getLocalizedName());
        assertEquals(3, pizzeria.getLevel());
        assertEquals(Overlay.Type.POISAVE_CAT_02, pizzeria.getOverlayType());
        assertEquals(R.color.color_cat_2, pizzeria.getColorResourceId());
        assertEquals(R.drawable.ic_userpin_2, pizzeria.getSavedPlaceDrawableResourceId());
        assertEquals(R.drawable.mapcat_2, pizzeria.getCategoryIconDrawableResourceId());

        OfflineCategory bar = OfflineCategorySingleton.getInstance().getCategory(70101);
        // Category 70101 gets the default white colour and the placeholder icon instead of a
        // numbered style.
        assertEquals(R.color.color_default_white, bar.getColorResourceId());
        assertEquals(R.drawable.mapcat_placeholder, bar.getCategoryIconDrawableResourceId());
        // Particular ids carry the subway-entrance and road flags, and id 100001 maps to the
        // USERPIN overlay.
        assertTrue(OfflineCategorySingleton.getInstance().getCategory(1954).isSubwayEntranceCategory());
        assertTrue(OfflineCategorySingleton.getInstance().getCategory(1275).isRoadCategory());
        assertEquals(Overlay.Type.USERPIN, OfflineCategorySingleton.getInstance().getCategory(100001).getOverlayType());
    }

    @Test
    public void onlineCategoriesResolveNamesParentsAndTopLevelList() {
        OnlineCategorySingleton online = OnlineCategorySingleton.getInstance();
        OnlineCategory pizza = online.getCategory("4bf58dd8d48988d1ca941735");
        assertEquals("Food", pizza.getParentCategory().getLocalizedName());
        assertEquals(Overlay.Type.POISAVE_CAT_02, pizza.getOverlayType());
        assertEquals(R.drawable.ic_userpin_2, pizza.getSavedPlaceDrawableResourceId());
        // The hotel constant resolves to a category flagged as hotel, with overlay type 16.
        OnlineCategory hotel = online.getCategory(OnlineCategory.ONLINE_CATEGORY_ID_HOTEL);
        assertTrue(hotel.isHotelCategory());
        assertEquals(Overlay.Type.POISAVE_CAT_16, hotel.getOverlayType());
        // A null id gives null rather than throwing.
        assertNull(online.getCategory(null));
        // Four top-level categories are displayed, with Food first.
        assertEquals(4, online.getDisplayedTopLevelCategories().size());
        assertEquals("Food", online.getDisplayedTopLevelCategories().get(0).getLocalizedName());
    }
}
