/*
 * Assigns the user an ad test group letter, persisted through PreferenceHelper, and maps the group
 * and a list position to an ad index, and each index to a placement name. The group is read once
 * when the singleton is built. A missing value makes the user "C", and that value is saved so it
 * stays fixed on later starts.
 */
package com.elbedor.android.lib.common.helpers;

import android.content.Context;

public class UserTypeHelper
{

    private static UserTypeHelper mInstance = null;

    /**
     * The two ad index values; getPlacementByAdIndex maps each one to a placement name.
     */
    private static final int AD_INDEX_AB = 1;
    private static final int AD_INDEX_C = 2;

    private PreferenceHelper sharedPref;
    private String userType ="";

    private UserTypeHelper(Context context)
    {
        this.sharedPref = PreferenceHelper.getInstance(context);
        setUserType();
    }

    public static  UserTypeHelper getInstance(Context c)
    {
        if (mInstance == null)
        {
            mInstance = new UserTypeHelper(c);
        }
        return mInstance;
    }

    private void setUserType()
    {
        // An empty stored value means no group has been assigned yet.
        if(!sharedPref.getUserType().isEmpty())
        {
            userType =  sharedPref.getUserType();
        }
        else
        {
            // every new user is assigned to group C
            userType = "C";
            sharedPref.setUserType(userType);
        }
    }

    public String getUserType()
    {
        return userType;
    }

    /**
     * Only group "C" at a position above 2 gets AD_INDEX_C; e.g. "C" at 3 gives 2, while "C" at 2
     * or "A" at 5 gives 1.
     */
    public int getAdIndexByUserType(int position)
    {
        if ( userType.equals("C") && position > 2) {
            return AD_INDEX_C;
        } else {
            return AD_INDEX_AB;
        }
     }

    /**
     * Reads the group from the argument, not from the stored field; any other letter gives an
     * empty string.
     */
    public String getPlacementIdByUserType(String userType )
    {
        String placementId = "";
        switch(userType)
        {
            case "A":
                placementId = "YOUR_PLACEMENT_ID_A";
                break;
            case "B":
                placementId = "YOUR_PLACEMENT_ID_B";
                break;
            case "C":
                placementId = "YOUR_PLACEMENT_ID_C";
                break;
        }
        return placementId;
    }

    public String getPlacementByAdIndex( int adIndex)
    {
        // An index other than the two constants gives an empty string.
        String placement ="";
        switch(adIndex)
        {
            case AD_INDEX_AB:
                placement = "discover_2";
                break;
            case AD_INDEX_C:
                placement = "discover_3";
                break;
        }
        return placement;
    }
}
