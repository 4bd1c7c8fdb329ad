/*
 * Wraps a PublicPersistableMapObject and forwards its accessors, local lookup, persistence and
 * overlay creation to it, giving place screens a narrower API. Parcelling writes only the wrapped
 * object and reads it back through MapObjectFactory, cast to PublicPersistableMapObject, so the
 * two sides must stay in step.
 */
package com.elbedor.android.lib.poi.entities;

import android.content.ContentResolver;
import android.os.Parcel;
import android.os.Parcelable;

import com.elbedor.android.lib.model.mapobject.MapObjectFactory;
import com.elbedor.android.lib.model.mapobject.PublicPersistableMapObject;
import com.elbedor.android.lib.poi.Category;
import com.elbedor.android.maprenderergl.entities.Overlay;

/**
 * A public place, stored like any public map object (table mapObject).
 */
public class Place implements Parcelable {

    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel source) {
            // The cast assumes the parcel holds a public map object, as written by writeToParcel
            // below.
            return new Place((PublicPersistableMapObject) new MapObjectFactory().createFromParcel(source));
        }

        @Override
        public Place[] newArray(int size) {
            // Math.max keeps a negative size from throwing.
            return new Place[Math.max(size, 0)];
        }
    };

    private final PublicPersistableMapObject mapObject;

    public Place(PublicPersistableMapObject mapObject) {
        this.mapObject = mapObject;
    }

    public Long getUniqueId() {
        // A unique id of 0 or less, such as the 0 returned when none is stored, becomes null.
        return mapObject.getUniqueId() > 0 ? mapObject.getUniqueId() : null;
    }

    public double getLat() {
        return mapObject.getLat();
    }

    public double getLng() {
        return mapObject.getLng();
    }

    public String getLocalizedName() {
        return mapObject.getLocalizedName();
    }

    public String getLocationDescription() {
        return mapObject.getLocationDescription();
    }

    public String getLocalizedLocationDescription() {
        return mapObject.getLocalizedLocationDescription();
    }

    public String getLocationDescriptionGlobal() {
        return mapObject.getLocationDescriptionGlobal();
    }

    public Category getPrimaryCategory() {
        // The model category returned is cast to the place Category interface.
        return (Category) mapObject.getPrimaryCategory();
    }

    public String getDisplayCategoryName() {
        return getPrimaryCategory().getLocalizedName();
    }

    public boolean isSaved() {
        return mapObject.isSaved();
    }

    public boolean isSaved(ContentResolver cr) {
        // Refreshes from the database first. With no stored row this returns false without reading
        // the saved flag.
        return loadFromLocalDb(cr) && isSaved();
    }

    public boolean loadFromLocalDb(ContentResolver cr) {
        return mapObject.loadFromLocalDb(cr);
    }

    /** Stores the place locally (not as a save), so later lookups need no network. */
    public void persist(ContentResolver cr) {
        mapObject.persist(cr, false);
    }

    /** With caption set, the pin shows the place's name. */
    public Overlay toOverlay(int mapId, boolean caption) {
        Overlay overlay = mapObject.toOverlay(mapId);
        // Without caption, the overlay is returned exactly as mapObject built it.
        if (caption) {
            overlay.setCaption(getLocalizedName());
        }
        return overlay;
    }

    public PublicPersistableMapObject getMapObject() {
        return mapObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        mapObject.writeToParcel(dest, flags);
    }
}
