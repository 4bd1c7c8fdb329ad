/*
 * The display side of a pins layer: it shows a set of overlays and may move the map to them,
 * computes the camera that fits a latitude and longitude box, and moves the map to a given camera.
 */
package com.elbedor.android.lib.ui.interfaces;

import com.elbedor.android.maprenderergl.entities.CamProperties;
import com.elbedor.android.maprenderergl.entities.Overlay;

import java.util.Collection;

/**
 * Shows what a pins layer computes: the pins, and the camera that fits them.
 */
public interface OverlayDisplay {
    void displayOverlays(Collection<Overlay> overlays, boolean moveMapToShowOverlays);

    /** Blocking; may return null. */
    CamProperties getCamPropertiesForRectangle(double minLat, double maxLat, double minLng, double maxLng);

    void displayMap(CamProperties camProperties);
}
