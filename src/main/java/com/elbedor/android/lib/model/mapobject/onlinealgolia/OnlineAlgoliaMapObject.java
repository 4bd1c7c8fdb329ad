/*
 * Holds one online search hit as raw, unparsed JSON text. PublicPersistableMapObject parses it
 * when building a place and throws JSONException if the text is malformed.
 */
package com.elbedor.android.lib.model.mapobject.onlinealgolia;

/**
 * One hit of the online search index, kept as its JSON text (keys as in the hub's place JSON:
 * uniqueId, name, latitude, longitude, categoryId, categoryIds, name_EN, ...).
 */
public class OnlineAlgoliaMapObject {

    private final String json;

    public OnlineAlgoliaMapObject(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
