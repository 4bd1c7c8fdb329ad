/*
 * Holds a story's place as Gson parses it, with German and English text per field; only the unique
 * id is read back in code.
 */
package com.elbedor.android.lib.hub.entities;

import com.google.gson.annotations.Expose;

/**
 * A place of a story (message/&lt;id&gt;/content), with the keys of HubStoryPlace.
 */
public class HubPoiStory {
    @Expose
    private Long uniqueId;
    /**
     * Each field has a _de and an _en variant, and the JSON keys must match these names exactly
     * because Gson binds by field name.
     */
    @Expose
    private String title_de, title_en, category_de, category_en, travelTip_de, travelTip_en, description_de, description_en;
    @Expose
    private String imageUrl;

    public Long getUniqueId() {
        return uniqueId;
    }

    @Override
    public String toString() {
        return "HubPoiStory{" + "uniqueId=" + uniqueId + ", title_en='" + title_en + '\'' + '}';
    }
}
