/*
 * Carries one tag between three forms: the hub's JSON, filled by Gson through the @Expose fields;
 * a database row, read by the Cursor constructor; and ContentValues written back by
 * getContentValues. queryDestinationTagByMapId finds a map's destination tag by matching the map
 * id against image_name, and getName picks the name for the device's language with English as the
 * fallback.
 */
package com.elbedor.android.lib.hub.entities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.elbedor.android.lib.common.Language;
import com.elbedor.android.lib.common.helpers.DeviceHelper;
import com.elbedor.android.lib.db.HubDescriptor;
import com.google.gson.annotations.Expose;

/**
 * A row of table tag and an element of tag/get: type 1 is a destination, type 2 an interest.
 * A destination tag's imageName is the id of its map (its image is the map's image).
 */
public class HubTag {
    @Expose
    private Long tagId;
    @Expose
    private Integer type;
    @Expose
    private String imageName;
    @Expose
    private String name_en;
    @Expose
    private String name_de;
    @Expose
    private String name_es;
    @Expose
    private String name_fr;
    @Expose
    private String name_it;
    @Expose
    private Boolean deleted;

    public HubTag() {
    }

    public HubTag(Cursor c) {
        // Each column is looked up by name, so the order of the projection does not matter, but
        // every listed column must be present in the cursor.
        tagId = c.getLong(c.getColumnIndex(HubDescriptor.Tag.Cols.TAG_ID));
        type = c.getInt(c.getColumnIndex(HubDescriptor.Tag.Cols.TYPE));
        imageName = c.getString(c.getColumnIndex(HubDescriptor.Tag.Cols.IMAGE_NAME));
        name_en = c.getString(c.getColumnIndex(HubDescriptor.Tag.Cols.NAME_EN));
        name_de = c.getString(c.getColumnIndex(HubDescriptor.Tag.Cols.NAME_DE));
        name_es = c.getString(c.getColumnIndex(HubDescriptor.Tag.Cols.NAME_ES));
        name_fr = c.getString(c.getColumnIndex(HubDescriptor.Tag.Cols.NAME_FR));
        name_it = c.getString(c.getColumnIndex(HubDescriptor.Tag.Cols.NAME_IT));
        // Any nonzero value counts as deleted.
        deleted = c.getInt(c.getColumnIndex(HubDescriptor.Tag.Cols.DELETED)) != 0;
    }

    public static HubTag queryDestinationTagByMapId(ContentResolver cr, int mapId) {
        // The map id is compared as text against image_name: mapId 42 matches the row whose
        // image_name is "42". Only live (deleted = 0) destination tags (type 1) qualify.
        Cursor c = cr.query(HubDescriptor.Tag.CONTENT_URI, HubDescriptor.Tag.PROJECTION_ALL,
                "type = 1 AND deleted = 0 AND image_name = ?", new String[]{String.valueOf(mapId)}, null);
        if (c == null) {
            return null;
        }
        // When several rows match, only the first is used; the cursor is closed before returning.
        HubTag tag = c.moveToFirst() ? new HubTag(c) : null;
        c.close();
        return tag;
    }

    /** The server's tag id, as sent in IAmOnLocationRequest. */
    public long getId() {
        return tagId;
    }

    public long getTagId() {
        return tagId;
    }

    public String getName() {
        return getName(DeviceHelper.getCurrentLanguage());
    }

    /** The name in the language, or the English one when that is missing. */
    public String getName(Language language) {
        String name;
        // A language outside these four, English included, leaves name null, so the English name
        // is returned. For "fr" with name_fr null, name_en is returned as well.
        switch (language.getUiLang()) {
            case "de": name = name_de; break;
            case "es": name = name_es; break;
            case "fr": name = name_fr; break;
            case "it": name = name_it; break;
            default: name = null;
        }
        return name != null ? name : name_en;
    }

    /** The columns the hub sends, stored as synced at now. */
    public ContentValues getContentValues(long now) {
        ContentValues cv = new ContentValues();
        cv.put(HubDescriptor.Tag.Cols.TAG_ID, tagId);
        cv.put(HubDescriptor.Tag.Cols.TYPE, type);
        cv.put(HubDescriptor.Tag.Cols.IMAGE_NAME, imageName);
        cv.put(HubDescriptor.Tag.Cols.NAME_EN, name_en);
        cv.put(HubDescriptor.Tag.Cols.NAME_DE, name_de);
        cv.put(HubDescriptor.Tag.Cols.NAME_ES, name_es);
        cv.put(HubDescriptor.Tag.Cols.NAME_FR, name_fr);
        cv.put(HubDescriptor.Tag.Cols.NAME_IT, name_it);
        // A deleted flag that was never set, as when the hub leaves it out, is stored as 0.
        cv.put(HubDescriptor.Tag.Cols.DELETED, Boolean.TRUE.equals(deleted) ? 1 : 0);
        // Both dates get the same value, so a freshly synced row reads as unmodified since its
        // sync.
        cv.put(HubDescriptor.Tag.Cols.MODIFY_DATE, now);
        cv.put(HubDescriptor.Tag.Cols.SYNC_DATE, now);
        return cv;
    }

    @Override
    public String toString() {
        return "HubTag{" + "tagId=" + tagId + ", type=" + type + ", name_en='" + name_en + '\'' + '}';
    }
}
