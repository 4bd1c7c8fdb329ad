/*
 * Reads one message row by its local id through the content resolver and adds two helpers to what
 * HubUserMessage already parses from that row: a copied list of unique ids and a lookup of the
 * first destination tag among the message's tags.
 */
package com.elbedor.android.lib.hub.entities;

import android.content.ContentResolver;
import android.database.Cursor;

import com.elbedor.android.lib.db.HubDb;
import com.elbedor.android.lib.db.HubDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * One stored Discover story: the same row of table message as HubUserMessage, read by local id.
 */
public class HubMessage extends HubUserMessage {

    public HubMessage(Cursor c) {
        super(c);
    }

    public static HubMessage queryByLocalId(ContentResolver cr, long localId) {
        // The try-with-resources block closes the cursor on every path, and a null resource is
        // allowed there; a null cursor and an empty result both give null.
        try (Cursor c = cr.query(HubDescriptor.Message.getContentUriForId(localId), null, null, null, null)) {
            return c != null && c.moveToFirst() ? new HubMessage(c) : null;
        }
    }

    @Override
    public ArrayList<Long> getUniqueIds() {
        List<Long> ids = super.getUniqueIds();
        // A fresh ArrayList, so a caller that changes it leaves the message's own list untouched;
        // a null list stays null.
        return ids == null ? null : new ArrayList<>(ids);
    }

    /** The first of the message's tags that is a destination tag, or null. */
    public HubTag getFirstDesinationTag(ContentResolver cr) {
        if (getTagIds() != null) {
            // Tags are tried in list order, one query each: for tagIds [4, 9] where only 9 is a
            // destination, the tag of 9 is returned; null ids are skipped without a query.
            for (Long tagId : getTagIds()) {
                HubTag tag = tagId == null ? null : HubDb.queryDestinationTagById(cr, tagId);
                if (tag != null) {
                    return tag;
                }
            }
        }
        return null;
    }
}
