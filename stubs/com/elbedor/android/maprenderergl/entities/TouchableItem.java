// Stand-in for the native map renderer's tapped item (not served): a POI of a map, or an overlay pin.
package com.elbedor.android.maprenderergl.entities;

public class TouchableItem {
    private final Integer mapID, pinLabel;
    private final long id;

    public TouchableItem(int mapID, long id) {
        this.mapID = mapID;
        this.id = id;
        this.pinLabel = null;
    }

    public TouchableItem(int pinLabel) {
        this.mapID = null;
        this.id = 0;
        this.pinLabel = pinLabel;
    }

    public boolean hasID() { return mapID != null; }
    public int getMapID() { return mapID; }
    public long getId() { return id; }
    public boolean hasPinLabel() { return pinLabel != null; }
    public int getPinLabel() { return pinLabel; }

    @Override
    public String toString() {
        return hasID() ? "TouchableItem [mapID=" + mapID + ", id=" + id + "]" : "TouchableItem [pinLabel=" + pinLabel + "]";
    }
}
