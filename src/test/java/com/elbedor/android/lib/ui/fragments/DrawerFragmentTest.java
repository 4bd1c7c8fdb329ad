package com.elbedor.android.lib.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.maps.MapProvider;
import com.elbedor.android.lib.maps.TestMaps;
import com.elbedor.android.lib.ui.activities.MapActivity;
import com.elbedor.android.lib.ui.views.DrawerMyGuideView;
import com.elbedor.android.maprenderergl.MapRendererGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DrawerFragmentTest {

    @Test
    public void drawerListsTheGuidesAndDeleteRemovesOneEverywhere() throws Exception {
        TestMaps.install("original", 0);
        final MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        final LinearLayout rows = (LinearLayout) activity.findViewById(R.id.drawer_ll_guides);
        assertEquals(1, rows.getChildCount());
        final DrawerMyGuideView row = (DrawerMyGuideView) rows.getChildAt(0);
        assertEquals("Vienna", ((TextView) row.findViewById(R.id.drawer_tv_title)).getText().toString());
        assertEquals(TestMaps.VIENNA, MapRendererGL.getInstance().getMapIdAt(TestMaps.LAT, TestMaps.LNG));

        row.onMenuItemClick(new RoboMenuItem(R.id.context_delete));
        assertEquals(0, rows.getChildCount());
        assertTrue(MapProvider.getInstance().getDownloadedMapIds().isEmpty());
        assertEquals(0, MapRendererGL.getInstance().getMapIdAt(TestMaps.LAT, TestMaps.LNG));
        assertFalse(new File(MapProvider.getInstance().getLocalMapDirectoryPath(), "vienna_7.ulmdb").exists());
    }
}
