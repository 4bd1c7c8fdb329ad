package com.elbedor.android.lib.poi.entities;

import android.content.ContentResolver;
import android.database.Cursor;

import com.elbedor.android.lib.db.HubDescriptor;
import com.elbedor.android.lib.hub.entities.HubPlace;
import com.elbedor.android.lib.model.mapobject.MapObject;
import com.elbedor.android.lib.model.mapobject.MapObjectFactory;
import com.elbedor.android.lib.model.mapobject.PublicPersistableMapObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PlaceFactory {

    private PlaceFactory() {
    }

    private static List<Place> query(ContentResolver cr, String selection, String... args) {
        List<Place> places = new ArrayList<>();
        try (Cursor c = cr.query(HubDescriptor.MapObject.CONTENT_URI, null,
                "mabObjType=0 AND deleted=0 AND " + selection, args, null)) {
            while (c != null && c.moveToNext()) {
                places.add(new Place((PublicPersistableMapObject) MapObjectFactory.createFromCursor(c)));
            }
        }
        return places;
    }

    public static Place queryByUniqueId(ContentResolver cr, long uniqueId) {
        List<Place> places = query(cr, "uniqueId=?", String.valueOf(uniqueId));
        return places.isEmpty() ? null : places.get(0);
    }

    public static Collection<Place> querySaved(ContentResolver cr) {
        return query(cr, "saved=1");
    }

    public static Place createFromHubPlace(HubPlace hubPlace, ContentResolver cr) {
        MapObject mapObject = MapObjectFactory.createFromHubMapObject(hubPlace, cr);
        return mapObject instanceof PublicPersistableMapObject ? new Place((PublicPersistableMapObject) mapObject) : null;
    }
}
