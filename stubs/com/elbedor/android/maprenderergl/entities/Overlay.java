// Stand-in for the native map renderer's pin description (not served).
package com.elbedor.android.maprenderergl.entities;

public class Overlay {
    public enum Type {
        POIPIN, USERPIN, POISAVE_CAT_01, POISAVE_CAT_02, POISAVE_CAT_03, POISAVE_CAT_04, POISAVE_CAT_05,
        POISAVE_CAT_06, POISAVE_CAT_07, POISAVE_CAT_08, POISAVE_CAT_09, POISAVE_CAT_10, POISAVE_CAT_14,
        POISAVE_CAT_15, POISAVE_CAT_16, POISAVE_CAT_20100
    }

    private Type type;
    private long id, addressID;
    private int mapID, label;
    private double lat, lng;
    private String caption, name;
    private boolean grouped, selected;

    public void setType(Type type) { this.type = type; }
    public Type getType() { return type; }
    public void setId(long id) { this.id = id; }
    public long getId() { return id; }
    public void setMapID(int mapID) { this.mapID = mapID; }
    public int getMapID() { return mapID; }
    public void setAddressID(long addressID) { this.addressID = addressID; }
    public void setLabel(int label) { this.label = label; }
    public int getLabel() { return label; }
    public void setLat(double lat) { this.lat = lat; }
    public double getLat() { return lat; }
    public void setLng(double lng) { this.lng = lng; }
    public double getLng() { return lng; }
    public void setCaption(String caption) { this.caption = caption; }
    public String getCaption() { return caption; }
    public void setName(String name) { this.name = name; }
    public String getName() { return name; }
    public void setGrouped(boolean grouped) { this.grouped = grouped; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public boolean isSelected() { return selected; }
    public boolean isClickable() { return true; }

    @Override
    public String toString() {
        return "Overlay [type=" + type + ", id=" + id + ", mapID=" + mapID + ", label=" + label + ", lat=" + lat + ", lng=" + lng
                + ", name=" + name + ", caption=" + caption + ", grouped=" + grouped + ", selected=" + selected + "]";
    }
}
