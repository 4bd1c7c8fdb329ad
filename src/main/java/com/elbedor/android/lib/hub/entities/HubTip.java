/*
 * Holds one tip and its author as Gson parses them; only toString reads the fields back.
 */
package com.elbedor.android.lib.hub.entities;

import com.google.gson.annotations.Expose;

/**
 * A visitor's tip about a place, from poi/&lt;id&gt;/extra.
 */
public class HubTip {
    @Expose
    private String text;
    @Expose
    private String author;

    @Override
    public String toString() {
        return "HubTip{" + "text='" + text + '\'' + ", author='" + author + '\'' + '}';
    }
}
