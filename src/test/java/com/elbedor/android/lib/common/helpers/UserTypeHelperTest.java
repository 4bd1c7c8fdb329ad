/*
 * Checks how UserTypeHelper assigns user groups. A new user is placed in group C and that group is
 * saved in PreferenceHelper, while a group already saved there is kept. It also checks how an ad
 * position maps to an ad index and then to a placement name, and the placement id for each group.
 */
package com.elbedor.android.lib.common.helpers;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserTypeHelperTest {
    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // UserTypeHelper's singleton field is named mInstance, which freshSingletons handles as a
        // special case.
        UnlockHelperTest.freshSingletons(UserTypeHelper.class);
    }

    @Test
    public void aNewUserGetsGroupCAndItsAdSlots() {
        final UserTypeHelper userType = UserTypeHelper.getInstance(app);
        assertEquals("C", userType.getUserType());
        assertEquals("C", PreferenceHelper.getInstance(app).getUserType());
        // For group C, positions 2 and 3 resolve to the placements discover_2 and discover_3.
        assertEquals("discover_2", userType.getPlacementByAdIndex(userType.getAdIndexByUserType(2)));
        assertEquals("discover_3", userType.getPlacementByAdIndex(userType.getAdIndexByUserType(3)));
        assertEquals("YOUR_PLACEMENT_ID_C", userType.getPlacementIdByUserType(userType.getUserType()));
    }

    @Test
    public void aStoredGroupIsKept() {
        // Saved before getInstance so the new helper reads group A. For A, position 5 maps to
        // index 1, and group D has no placement id.
        PreferenceHelper.getInstance(app).setUserType("A");
        final UserTypeHelper userType = UserTypeHelper.getInstance(app);
        assertEquals("A", userType.getUserType());
        assertEquals(1, userType.getAdIndexByUserType(5));
        assertEquals("", userType.getPlacementIdByUserType("D"));
    }
}
