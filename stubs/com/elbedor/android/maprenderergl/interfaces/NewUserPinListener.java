// Stand-in for the native map renderer's listener interface of the same name (not served).
package com.elbedor.android.maprenderergl.interfaces;

import com.elbedor.android.maprenderergl.entities.GeoPoint;

public interface NewUserPinListener {
    void onNewUserPinCreated(GeoPoint geoPoint);
}
