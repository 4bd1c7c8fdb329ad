// Stand-in for the native map renderer's map descriptor (not served).
package com.elbedor.android.maprenderergl.entities;

import java.io.File;

public class Map {
    public enum LanguageStyle { LANGUAGE_STYLE_LOCALIZED, LANGUAGE_STYLE_BOTH }

    private int mapID;
    private File ulmbin;
    private LanguageStyle languageStyle;
    private Stylesheet style;

    public void setMapID(int mapID) { this.mapID = mapID; }
    public int getMapID() { return mapID; }
    public void setUlmbin(File ulmbin) { this.ulmbin = ulmbin; }
    public File getUlmbin() { return ulmbin; }
    public void setLanguageStyle(LanguageStyle languageStyle) { this.languageStyle = languageStyle; }
    public void setStyle(Stylesheet style) { this.style = style; }
    public Stylesheet getStyle() { return style; }

    @Override
    public String toString() {
        return "Map [mapID=" + mapID + ", ulmbin=" + ulmbin + ", languageStyle=" + languageStyle + ", style=" + style + "]";
    }
}
