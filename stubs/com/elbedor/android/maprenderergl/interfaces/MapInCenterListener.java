// Stand-in for the native map renderer's listener interface of the same name (not served).
package com.elbedor.android.maprenderergl.interfaces;

public interface MapInCenterListener {
    void onMapInCenterChanged(int newMapID, int oldMapID);
}
