/*
 * Maps screen-level names onto hub provider URIs, so observers need not know the table
 * descriptors.
 */
package com.elbedor.android.lib.hub.database;

import android.net.Uri;

import com.elbedor.android.lib.db.HubDescriptor;

/**
 * URIs of the hub data that screens observe.
 */
public final class HubContract {

    private HubContract() {
    }

    /** The places in the user's lists: the saved map objects. */
    public static final class ListPlaces {
        public static Uri getContentUri() {
            return HubDescriptor.MapObject.CONTENT_URI;
        }
    }
}
