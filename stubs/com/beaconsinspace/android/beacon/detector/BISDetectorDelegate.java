// Stand-in for the Beacons-in-Space SDK's detector callbacks (no detector is created in the app).
package com.beaconsinspace.android.beacon.detector;

public interface BISDetectorDelegate {
    void onBISError(int errorCode, String errorMessage);

    void didEnterBISRegion(String beaconId);

    void didExitBISRegion(String beaconId);
}
