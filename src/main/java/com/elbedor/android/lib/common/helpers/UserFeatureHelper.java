/*
 * Keeps an in-memory map from feature key to user feature, loaded from HubDb, and writes every
 * change through to HubDb so that the map and the stored records stay in step. Deletion is a flag
 * written like any other update. Objects handed out by get are the cached ones, so changing them
 * changes the cache.
 */
package com.elbedor.android.lib.common.helpers;

import android.content.ContentResolver;
import android.content.Context;

import com.elbedor.android.lib.db.HubDb;
import com.elbedor.android.lib.hub.entities.HubUserFeature;

import java.util.Map;

public class UserFeatureHelper {

    private static UserFeatureHelper instance;

    private ContentResolver resolver;
    private Map<String, HubUserFeature> features;

    public static UserFeatureHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new UserFeatureHelper(ctx);
        }
        return instance;
    }

    private UserFeatureHelper(Context ctx) {
        this.resolver = ctx.getContentResolver();
        refresh();
    }

    /**
     * An id of 0 is treated as unset; copying the cached entry's id lets a freshly built feature
     * for a known key carry the same id as the stored one.
     */
    private void updateId(HubUserFeature uf) {
        if (uf.getId() == 0) {
            HubUserFeature cached = features.get(uf.getFeatureKey());
            if (cached != null) {
                uf.setId(cached.getId());
            }
        }
    }

    /**
     * Replaces the whole map with what HubDb currently returns.
     */
    public synchronized void refresh() {
        features = HubDb.queryUserFeatures(resolver);
    }

    public synchronized void insertOrUpdate(HubUserFeature userFeature) {
        updateId(userFeature);
        // A feature already flagged as deleted is routed to delete, so it leaves the map instead
        // of being cached.
        if (userFeature.isDeleted()) {
            delete(userFeature);
        } else {
            features.put(userFeature.getFeatureKey(), userFeature);
            HubDb.insertOrUpdateUserFeature(resolver, userFeature, false);
        }
    }

    public synchronized void delete(String featureKey) {
        HubUserFeature uf = features.get(featureKey);
        if (uf != null) {
            delete(uf);
        }
    }

    public synchronized void delete(HubUserFeature userFeature) {
        updateId(userFeature);
        // The feature is dropped from the map, but it is written with its deleted flag set rather
        // than being removed from storage here.
        features.remove(userFeature.getFeatureKey());
        userFeature.setDeleted(true);
        HubDb.insertOrUpdateUserFeature(resolver, userFeature, false);
    }

    public synchronized HubUserFeature get(String featureKey) {
        return features.get(featureKey);
    }

    /**
     * Counts any cached entry, whatever its values.
     */
    public synchronized boolean has(String featureKey) {
        return features.containsKey(featureKey);
    }
}
