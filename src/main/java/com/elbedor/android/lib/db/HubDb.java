/*
 * Static helpers over HubProvider's content URIs for saved places, user messages, tags and
 * features. Queries go through a ContentResolver, turn each cursor row into an entity and close
 * the cursor with try-with-resources; a null cursor gives an empty list or null. Writers update a
 * row when the entity already has a content URI. Otherwise they insert it and store the new row id
 * back into the entity, so later calls update the same row.
 */
package com.elbedor.android.lib.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import com.elbedor.algolia.model.MapObjectIndexable;
import com.elbedor.android.lib.hub.entities.HubTag;
import com.elbedor.android.lib.hub.entities.HubUserFeature;
import com.elbedor.android.lib.hub.entities.HubUserMessage;
import com.elbedor.android.lib.maps.DownloadedMap;
import com.elbedor.android.lib.maps.PoiProvider;
import com.elbedor.android.lib.model.mapobject.MapObject;
import com.elbedor.android.lib.model.mapobject.MapObjectFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the hub data (saves, messages, tags, features) through HubProvider.
 */
public final class HubDb {

    private HubDb() {
    }

    private static List<MapObject> queryMapObjects(ContentResolver cr, String selection, String... args) {
        List<MapObject> result = new ArrayList<>();
        // A null cursor, which ContentResolver.query may return, yields an empty list; rows the
        // factory turns into null are skipped.
        try (Cursor c = cr.query(HubDescriptor.MapObject.CONTENT_URI, null, selection, args, null)) {
            while (c != null && c.moveToNext()) {
                MapObject mo = MapObjectFactory.createFromCursor(c);
                if (mo != null) result.add(mo);
            }
        }
        return result;
    }

    /** Saved places; deleted ones only with includeDeleted. */
    public static List<MapObject> querySaves(ContentResolver cr, boolean includeDeleted) {
        return queryMapObjects(cr, includeDeleted ? "saved=1" : "saved=1 AND deleted=0");
    }

    /** Saved places per downloaded map they lie in; key -1 holds those outside every map. */
    public static Map<Integer, List<MapObject>> loadSavesPerMap(ContentResolver cr, boolean includeDeleted) {
        Map<Integer, List<MapObject>> result = new LinkedHashMap<>();
        for (MapObject mo : querySaves(cr, includeDeleted)) {
            // Copied into a new list, so adding the -1 key never touches the place's own list.
            List<Integer> mapIds = new ArrayList<>(mo.getDownloadedMapIds());
            if (mapIds.isEmpty()) mapIds.add(-1);
            // A place in several maps appears under each of their ids; keys keep the order in
            // which they first occur.
            for (Integer mapId : mapIds) {
                if (!result.containsKey(mapId)) result.put(mapId, new ArrayList<MapObject>());
                result.get(mapId).add(mo);
            }
        }
        return result;
    }

    public static MapObject queryMapObjectByLocalId(ContentResolver cr, long localId) {
        try (Cursor c = cr.query(HubDescriptor.MapObject.getContentUriForId(localId), null, null, null, null)) {
            // Null when the id has no row.
            return c != null && c.moveToFirst() ? MapObjectFactory.createFromCursor(c) : null;
        }
    }

    /** Refreshes the saved public places of a newly registered map from its offline index. */
    public static void updateDbPois(ContentResolver cr, DownloadedMap map) {
        // Only saves not marked deleted are refreshed, and of those only the public ones found in
        // this map's index.
        for (MapObject save : querySaves(cr, false)) {
            if (!save.isPublic()) continue;
            MapObjectIndexable indexed = PoiProvider.getInstance().getMapObjectIndexable(map.getMapId(), save.getUniqueId());
            if (indexed != null) {
                MapObjectFactory.createFromAlgolia(indexed, cr, map.getMapId()).persist(cr, false);
            }
        }
    }

    /** Newest first; a fresh mutable list. */
    public static List<HubUserMessage> queryAllUserMessages(ContentResolver cr, boolean excludeDeleted) {
        List<HubUserMessage> result = new ArrayList<>();
        try (Cursor c = cr.query(HubDescriptor.Message.CONTENT_URI, null, excludeDeleted ? "deleted=0" : null, null, "_id DESC")) {
            while (c != null && c.moveToNext()) result.add(new HubUserMessage(c));
        }
        return result;
    }

    /** Updates the stored row of the message (by local id, else by message id) or inserts it. */
    public static void insertOrUpdateUserMessage(ContentResolver cr, HubUserMessage msg, boolean setSyncDate) {
        // A message without a local row is first matched by message_id. A message already stored
        // by an earlier call then gets its row id and is updated rather than inserted twice.
        if (msg.getContentUri() == null) {
            try (Cursor c = cr.query(HubDescriptor.Message.CONTENT_URI, new String[]{"_id"}, "message_id=?",
                    new String[]{String.valueOf(msg.getMessageId())}, null)) {
                if (c != null && c.moveToFirst()) msg.setId(c.getLong(0));
            }
        }
        if (msg.getContentUri() != null) {
            // true asks getContentValues for update values; the insert below passes false.
            cr.update(msg.getContentUri(), msg.getContentValues(true, setSyncDate), null, null);
        } else {
            Uri uri = cr.insert(HubDescriptor.Message.CONTENT_URI, msg.getContentValues(false, setSyncDate));
            // Stores the new row id so the message now has a content URI.
            msg.setId(ContentUris.parseId(uri));
        }
    }

    private static List<HubTag> queryTags(ContentResolver cr, String selection, String... args) {
        List<HubTag> result = new ArrayList<>();
        try (Cursor c = cr.query(HubDescriptor.Tag.CONTENT_URI, HubDescriptor.Tag.PROJECTION_ALL, selection, args, null)) {
            while (c != null && c.moveToNext()) result.add(new HubTag(c));
        }
        return result;
    }

    public static List<HubTag> queryTags(ContentResolver cr, int type) {
        // Tags of one type, with deleted ones left out.
        return queryTags(cr, "type=? AND deleted=0", String.valueOf(type));
    }

    /** The destination tag (type 1) with this server tag id, or null. */
    public static HubTag queryDestinationTagById(ContentResolver cr, long tagId) {
        List<HubTag> tags = queryTags(cr, "type=1 AND deleted=0 AND tag_id=?", String.valueOf(tagId));
        // If several rows match, the first one returned is used.
        return tags.isEmpty() ? null : tags.get(0);
    }

    public static Map<String, HubUserFeature> queryUserFeatures(ContentResolver cr) {
        Map<String, HubUserFeature> result = new HashMap<>();
        try (Cursor c = cr.query(HubDescriptor.Feature.CONTENT_URI, HubDescriptor.Feature.PROJECTION_ALL, "deleted=0", null, null)) {
            while (c != null && c.moveToNext()) {
                HubUserFeature f = new HubUserFeature(c);
                // Keyed by feature key; a later row with the same key replaces the earlier one.
                result.put(f.getFeatureKey(), f);
            }
        }
        return result;
    }

    public static void insertOrUpdateUserFeature(ContentResolver cr, HubUserFeature feature, boolean setSyncDate) {
        // Unlike messages, there is no lookup by key: a feature without a content URI is always
        // inserted.
        if (feature.getContentUri() == null) {
            Uri uri = cr.insert(HubDescriptor.Feature.CONTENT_URI, feature.getContentValues(false, setSyncDate));
            feature.setId(ContentUris.parseId(uri));
        } else {
            cr.update(feature.getContentUri(), feature.getContentValues(true, setSyncDate), null, null);
        }
    }
}
