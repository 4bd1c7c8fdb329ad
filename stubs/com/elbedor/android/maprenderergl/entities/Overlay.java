// Stand-in for the native map renderer's pin description (com.elbedor.android.maprenderergl), which
// cannot be had: a plain value object with the members the app calls.
package com.elbedor.android.maprenderergl.entities;

public class Overlay {

    public enum Type {
        POIPIN, USERPIN, POISAVE_CAT_01, POISAVE_CAT_02, POISAVE_CAT_03, POISAVE_CAT_04, POISAVE_CAT_05,
        POISAVE_CAT_06, POISAVE_CAT_07, POISAVE_CAT_08, POISAVE_CAT_09, POISAVE_CAT_10, POISAVE_CAT_14,
        POISAVE_CAT_15, POISAVE_CAT_16, POISAVE_CAT_20100
    }

    private Type type;
    private long id;
    private int mapID;
    private long addressID;
    private int label;
    private double lat;
    private double lng;
    private String caption;
    private String name;
    private boolean grouped;
    private boolean selected;
    private boolean clickable = true;

    public Type getType() { return type; }
    public void setType(Type type) { this.type = type; }
    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public int getMapID() { return mapID; }
    public void setMapID(int mapID) { this.mapID = mapID; }
    public long getAddressID() { return addressID; }
    public void setAddressID(long addressID) { this.addressID = addressID; }
    public int getLabel() { return label; }
    public void setLabel(int label) { this.label = label; }
    public double getLat() { return lat; }
    public void setLat(double lat) { this.lat = lat; }
    public double getLng() { return lng; }
    public void setLng(double lng) { this.lng = lng; }
    public String getCaption() { return caption; }
    public void setCaption(String caption) { this.caption = caption; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isGrouped() { return grouped; }
    public void setGrouped(boolean grouped) { this.grouped = grouped; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public boolean isClickable() { return clickable; }
}
