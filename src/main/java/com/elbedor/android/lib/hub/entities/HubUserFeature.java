/*
 * Represents one user feature, a key with an optional number and string value, that moves between
 * a local database row and JSON. The Cursor constructor reads a row. getContentValues writes the
 * values back with modify, create and sync timestamps, depending on whether the row is being
 * inserted, updated or marked as synced. Only the key and the two values carry @Expose. The row id
 * and the deleted flag are local. getContentUri gives a row URI only once the id is positive.
 */
package com.elbedor.android.lib.hub.entities;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.elbedor.android.lib.db.HubDescriptor;

public class HubUserFeature {

    /**
     * Local row id. It stays 0 until it is read from a cursor or set with setId.
     */
    private long id;

    /**
     * Stored in the row as 1 or 0 rather than by removing the row.
     */
    private boolean deleted;

    @Expose
    String featureKey;

    @Expose
    Long numberValue;

    @Expose
    String stringValue;

    public HubUserFeature() {
    }

    public HubUserFeature(String featureKey) {
        this(featureKey, null, null);
    }

    public HubUserFeature(String featureKey, Long numberValue) {
        this(featureKey, numberValue, null);
    }

    public HubUserFeature(String featureKey, String stringValue) {
        this(featureKey, null, stringValue);
    }

    public HubUserFeature(String featureKey, Long numberValue, String stringValue) {
        this.featureKey = featureKey;
        this.numberValue = numberValue;
        this.stringValue = stringValue;
    }

    /**
     * Reads the row the cursor currently points at. For the key, the two values and deleted, a SQL
     * NULL column leaves the field at its default (null or false). "_id" is read without a null
     * check.
     */
    public HubUserFeature(Cursor cursor) {
        int idx = cursor.getColumnIndex("_id");
        this.id = cursor.getLong(idx);
        idx = cursor.getColumnIndex("key");
        if (!cursor.isNull(idx)) {
            this.featureKey = cursor.getString(idx);
        }
        idx = cursor.getColumnIndex("numberValue");
        if (!cursor.isNull(idx)) {
            this.numberValue = cursor.getLong(idx);
        }
        idx = cursor.getColumnIndex("stringValue");
        if (!cursor.isNull(idx)) {
            this.stringValue = cursor.getString(idx);
        }
        idx = cursor.getColumnIndex("deleted");
        if (!cursor.isNull(idx)) {
            this.deleted = cursor.getInt(idx) != 0;
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getFeatureKey() {
        return featureKey;
    }

    public void setFeatureKey(String featureKey) {
        this.featureKey = featureKey;
    }

    public Long getNumberValue() {
        return numberValue;
    }

    public void setNumberValue(Long numberValue) {
        this.numberValue = numberValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    /**
     * Returns null for an id of 0 or less, which means the object has no row yet.
     */
    public Uri getContentUri() {
        return (this.id > 0 ? HubDescriptor.Feature.getContentUriForId(this.id) : null);
    }

    /**
     * modifyDate is always now. Insert with no sync (false, false) also writes createDate = now
     * and syncDate = 0. Insert that is synced (false, true) writes syncDate = 0 and then
     * overwrites it with now. Update (true, false) leaves out createDate and syncDate, so the
     * stored values remain. All timestamps in one call share the same now value.
     */
    public ContentValues getContentValues(boolean forUpdate, boolean setSyncDate) {
        long now = System.currentTimeMillis();
        ContentValues cv = new ContentValues();
        cv.put("key", this.featureKey);
        cv.put("numberValue", this.numberValue);
        cv.put("stringValue", this.stringValue);
        cv.put("deleted", this.deleted ? 1 : 0);
        cv.put("modifyDate", now);
        if (!forUpdate) {
            cv.put("createDate", now);
            cv.put("syncDate", 0);
        }
        if (setSyncDate) {
            cv.put("syncDate", now);
        }
        return cv;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HubUserFeature that = (HubUserFeature) o;

        if (deleted != that.deleted) return false;
        if (id != that.id) return false;
        // featureKey is dereferenced here and in hashCode, so it must be set before either method
        // is used.
        if (!featureKey.equals(that.featureKey)) return false;
        if (numberValue != null ? !numberValue.equals(that.numberValue) : that.numberValue != null)
            return false;
        return !(stringValue != null ? !stringValue.equals(that.stringValue) : that.stringValue != null);

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves; for example, id 5
        // gives 5. It then mixes in the other fields that equals compares.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (deleted ? 1 : 0);
        result = 31 * result + featureKey.hashCode();
        result = 31 * result + (numberValue != null ? numberValue.hashCode() : 0);
        result = 31 * result + (stringValue != null ? stringValue.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "HubUserFeature{" +
                "id=" + id +
                ", deleted=" + deleted +
                ", featureKey='" + featureKey + '\'' +
                ", numberValue=" + numberValue +
                ", stringValue='" + stringValue + '\'' +
                '}';
    }
}
