/*
 * Records one usage event locally. persist writes an event row and one attribute row per tag,
 * linked by a random UUID. The hub sync's uploadEvents later reads them, sends them in one batch
 * and deletes both kinds of rows.
 */
package com.elbedor.android.lib.hub.entities;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.db.HubDescriptor.UserUsageEvent;
import com.elbedor.android.lib.db.HubDescriptor.UserUsageEventAttribute;

import java.util.Map;
import java.util.UUID;

/**
 * A usage event waiting in the hub database until the sync uploads it.
 */
public class HubEvent {

    private final String eventName;
    /**
     * Attribute names to values. It must not be null because persist iterates it, and an empty map
     * stores the event alone.
     */
    private final Map<String, String> tags;

    public HubEvent(String eventName, Map<String, String> tags) {
        this.eventName = eventName;
        this.tags = tags;
    }

    /** Stores the event and one attribute row per tag; the provider starts no sync for these. */
    public void persist(ContentResolver cr) {
        CityMaps2GoApplication app = CityMaps2GoApplication.get();
        // The UUID is the only link between the event and its attribute rows; uploadEvents queries
        // and deletes the attributes by it.
        String uuid = UUID.randomUUID().toString();
        // One timestamp serves as the event time and as every create and modify date written here.
        long now = System.currentTimeMillis();

        ContentValues event = new ContentValues();
        event.put(UserUsageEvent.Cols.UUID, uuid);
        event.put(UserUsageEvent.Cols.EVENT_NAME, eventName);
        event.put(UserUsageEvent.Cols.EVENT_TIME, now);
        event.put(UserUsageEvent.Cols.APP_PACKAGE_NAME, app.getAppPackageName());
        event.put(UserUsageEvent.Cols.APP_VERSION_CODE, app.getAppVersionCode());
        event.put(UserUsageEvent.Cols.CREATE_DATE, now);
        event.put(UserUsageEvent.Cols.MODIFY_DATE, now);
        // The sync date stays 0 because events are never marked synced: uploadEvents deletes them
        // instead.
        event.put(UserUsageEvent.Cols.SYNC_DATE, 0L);
        cr.insert(UserUsageEvent.CONTENT_URI, event);

        for (Map.Entry<String, String> tag : tags.entrySet()) {
            ContentValues attribute = new ContentValues();
            attribute.put(UserUsageEventAttribute.Cols.FK_EVENT_UUID, uuid);
            attribute.put(UserUsageEventAttribute.Cols.ATTRIBUTE_NAME, tag.getKey());
            attribute.put(UserUsageEventAttribute.Cols.ATTRIBUTE_VALUE, tag.getValue());
            attribute.put(UserUsageEventAttribute.Cols.CREATE_DATE, now);
            attribute.put(UserUsageEventAttribute.Cols.MODIFY_DATE, now);
            attribute.put(UserUsageEventAttribute.Cols.SYNC_DATE, 0L);
            cr.insert(UserUsageEventAttribute.CONTENT_URI, attribute);
        }
    }
}
