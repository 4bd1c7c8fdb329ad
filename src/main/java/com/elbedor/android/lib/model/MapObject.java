/*
 * A place on a map, such as a user pin, a POI, an address or a wiki entry, stored as a row in the
 * hub database and passed between components as a Parcelable. It holds the ids of its related Poi,
 * WikipediaEntry and AddressLocation and loads them on first use through PoiProvider against its
 * best-matching downloaded map, caching each result in a field. The best map is chosen from the
 * downloaded maps covering its coordinates, preferring the map it was created with. The Cursor
 * constructor and getContentValues map the persisted fields to hub columns. writeToParcel and the
 * Parcel constructor carry only those persisted fields, in the same order.
 */
package com.elbedor.android.lib.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.elbedor.android.lib.common.exceptions.NotAvailableException;
import com.elbedor.android.lib.common.exceptions.ElbedorException;
import com.elbedor.android.lib.common.helpers.LegacyHelper;
import com.elbedor.android.lib.db.HubDescriptor;
import com.elbedor.android.lib.maps.DownloadedMap;
import com.elbedor.android.lib.maps.MapProvider;
import com.elbedor.android.lib.maps.PinsLayer;
import com.elbedor.android.lib.maps.Poi;
import com.elbedor.android.lib.maps.PoiProvider;
import com.elbedor.android.maprenderergl.entities.Overlay;

import java.util.ArrayList;
import java.util.Calendar;

public class MapObject implements Parcelable {

    /**
     * Hub row id; stays 0 until set, and getContentUri returns null unless it is positive.
     */
    private long id;
    private long hubId;
    private String name;
    private double latitude;
    private double longitude;
    /**
     * For poiId, wikiId and addressId a value of 0 means no linked object; the lazy getters only
     * look one up when the id is positive.
     */
    private long poiId;
    private long wikiId;
    private long addressId;
    private boolean saved;

    /**
     * Map the object was created in, preferred by getBestMatchingMapId when it covers the
     * coordinates; dlMapId caches the chosen map and stays 0 until one is found.
     */
    private int currentMapId;
    private int dlMapId;
    private ArrayList<Integer> dlMapIds;

    /**
     * Caches filled by the lazy getters; they are neither stored in the database nor written to a
     * Parcel.
     */
    private Poi poiObj;
    private WikipediaEntry wikiObj;
    private AddressLocation addressObj;
    private DownloadedMap dlMapObj;


	public MapObject(int dlMapId, String name, double latitude, double longitude, boolean saved) {
		super();
		this.currentMapId = dlMapId;
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.saved = saved;
	}

    public MapObject(int dlMapId, String name, double latitude, double longitude, boolean saved, long poiId) {
        this(dlMapId, name, latitude, longitude, saved);
        this.poiId = poiId;
    }

	/**
	 * The name comes from the POI, is replaced by the address label when an address is given, and
	 * falls back to the wiki name only if it is still null. For example, a POI named "Cafe" with
	 * an address labelled "Main St 5" gets "Main St 5". A null address label leaves the name null,
	 * and then the wiki name is used. The poi argument must not be null, because its name and
	 * coordinates are read directly.
	 */
	public MapObject(int dlMapId, Poi poi, AddressLocation address, WikipediaEntry wiki, boolean saved) {
		super();
        this.currentMapId = dlMapId;

        this.name = poi.getIName();
        this.latitude = poi.getLatitude();
        this.longitude = poi.getLongitude();
        this.saved = saved;

        this.poiId = poi.getId();
        poiObj = poi;

        if (address != null) {
            this.addressId = address.getRowId();
            this.addressObj = address;
            this.name = address.getLabel();
        }

        if (wiki != null) {
            this.wikiId = wiki.getId();
            this.wikiObj = wiki;
            if (this.name == null) this.name = wiki.getIName(true);
        }
	}

    /**
     * Expects the cursor to be positioned on a hub row; saved is true only for the stored integer
     * 1.
     */
    public MapObject(Cursor c, int dlMapId) {
        currentMapId = dlMapId;

        id = c.getLong(c.getColumnIndex("_id"));
        hubId = c.getLong(c.getColumnIndex("hubId"));

        setName(c.getString(c.getColumnIndex("name")));
        setLatitude(c.getDouble(c.getColumnIndex("latitude")));
        setLongitude(c.getDouble(c.getColumnIndex("longitude")));

        poiId = c.getLong(c.getColumnIndex("poiId"));
        wikiId = c.getLong(c.getColumnIndex("wikiId"));
        addressId = c.getLong(c.getColumnIndex("addressId"));

        setSaved(c.getInt(c.getColumnIndex("saved")) == 1);
    }

    /**
     * An insert stamps createDate and modifyDate, deleted = 0 and syncDate = 0. An update writes
     * only modifyDate and the deleted flag, so createDate and syncDate keep their stored values.
     * id is never included.
     */
    public ContentValues getContentValues(boolean isUpdate, boolean isDeleted) {
        ContentValues values = new ContentValues();

        values.put("hubId", hubId);
        values.put("name", name);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("poiId", poiId);
        values.put("wikiId", wikiId);
        values.put("addressId", addressId);
        values.put("saved", saved ? 1 : 0);

        if (isUpdate) {
            values.put("modifyDate", Calendar.getInstance().getTimeInMillis());
            values.put("deleted", isDeleted ? 1 : 0);
        } else {
            values.put("createDate", Calendar.getInstance().getTimeInMillis());
            values.put("modifyDate", Calendar.getInstance().getTimeInMillis());
            values.put("deleted", 0);
            values.put("syncDate", 0);
        }

        return values;
    }

    public Overlay toOverlay() {
        Overlay overlay = new Overlay();
        // Type choice: no POI gives USERPIN, a POI with a type gives that type's overlay type, and
        // a POI whose type is null gives POIPIN; getPoi() may trigger a lookup here.
        if (getPoi() == null) overlay.setType(Overlay.Type.USERPIN);
        else if (getPoi() != null && getPoi().getType() != null)  overlay.setType(getPoi().getType().getOverlayType());
        else overlay.setType(Overlay.Type.POIPIN);
        overlay.setId(getId());
        overlay.setMapID(getBestMatchingMapId());
        // A fresh label is requested on every call, so repeated calls give overlays with different
        // labels.
        overlay.setLabel(PinsLayer.getNewLabel());
        overlay.setName(name);
        overlay.setLat(latitude);
        overlay.setLng(longitude);

        return overlay;
    }

    /**
     * Get point of this object.
     * @return GeoPoint of this object
     */
    public GeoPoint getPoint() {
        return new GeoPoint(latitude, longitude);
    }

    public Uri getContentUri() {
        return id > 0 ? HubDescriptor.MapObject.getContentUriForId(id) : null;
    }

    /**
     * When no map is cached, the maps covering the stored coordinates are fetched. currentMapId is
     * used if it is among them; otherwise the first one is used. For example, covering maps [12,
     * 7] with currentMapId 7 give 7, and with currentMapId 3 give 12. If no map covers the point,
     * the result stays 0 and the next call tries again.
     */
    public int getBestMatchingMapId() {
        if (dlMapId <= 0) {
            getMapIds();
            if (dlMapIds != null && dlMapIds.size() > 0) {
                if (dlMapIds.contains(currentMapId)) dlMapId = currentMapId;
                else dlMapId = dlMapIds.get(0);
            }
        }
        return dlMapId;
    }

    public ArrayList<Integer> getMapIds() {
        // Recomputed whenever the list is null or empty, so a location with no downloaded map is
        // queried again on each call.
        if (dlMapIds == null || dlMapIds.size() == 0) dlMapIds = MapProvider.getInstance().getDownloadedMapIdsAt(latitude, longitude);
        return dlMapIds;

    }

    public DownloadedMap getMap() {
        int bestMapId = getBestMatchingMapId();
        // A NotAvailableException leaves dlMapObj null, so the lookup is retried on the next call.
        if (bestMapId > 0 && dlMapObj == null) {
            try {
                dlMapObj = MapProvider.getInstance().getDownloadedMap(bestMapId);
            } catch (NotAvailableException e) {
                // nothing to do here
            }
        }
        return dlMapObj;
    }

    public Poi getPoi() {
        // Lookup failures are swallowed and return null; because poiObj stays null, a later call
        // retries the lookup.
        if (poiId > 0 && poiObj == null) {
            try {
                poiObj = PoiProvider.getInstance().getPoi(getBestMatchingMapId(), poiId);
            } catch (NotAvailableException e) {
            } catch (ElbedorException e) {
            }
        }
        return poiObj;
    }

    public WikipediaEntry getWikipediaEntry() {
        if (wikiId > 0 && wikiObj == null) {
            try {
                wikiObj = PoiProvider.getInstance().getWikipediaEntry(getBestMatchingMapId(), wikiId, null);
            } catch (NotAvailableException e) {
            } catch (ElbedorException e) {
            }
        }
        return wikiObj;
    }

    public String getWikipediaEntryUri() {
        return getWikipediaEntry() == null || getBestMatchingMapId() <= 0 ? null : getWikipediaEntry().getIUri(getBestMatchingMapId());
    }

    public AddressLocation getAddressLocation() {
        if (addressId > 0 && addressObj == null) {
            try {
                // The address lookup passes getPoi(), which may load the POI first.
                addressObj = PoiProvider.getInstance().getAddress(getBestMatchingMapId(), getPoi(), addressId);
            } catch (NotAvailableException e) {
            } catch (ElbedorException e) {
            }
        }
        return addressObj;
    }

    public double getDistance(Location fromLocation) {
        GeoPoint fromPoint;
        if (fromLocation != null) {
            fromPoint = new GeoPoint(fromLocation);
        } else {
            fromPoint = new GeoPoint(0, 0);
        }
        // Exactly (0, 0) is treated as unknown: a null location, or one at latitude 0 and
        // longitude 0, returns -1. The distance uses the stored coordinates through getPoint, not
        // the address coordinates.
        return fromPoint.getLatitude() == 0 && fromPoint.getLongitude() == 0 ? -1 : PoiProvider.getDistance(getPoint(), fromPoint);
    }

	// GETTER and SETTER

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * @return The name of the point, poi label or address label.
	 */
	public String getName() {
		// When LegacyHelper reports that the stored name is outdated, the field takes the POI name
		// if the POI loads, so getDatabaseName and later saves use it. The returned value prefers
		// the POI name whenever a POI is available.
		if (LegacyHelper.checkIfNameNeedsUpdateInHubDB(this)) this.name = getPoi() != null ? getPoi().getIName() : this.name;
		return getPoi() != null ? getPoi().getIName() : this.name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getDatabaseName() {
	    return name;
	}

    public double getMapObjectLatitude() {
        return latitude;
    }

    public double getMapObjectLongitude() {
        return longitude;
    }

    /**
     * The latitude of the point. This is either the latitude of the address or the stored latitude.
     * @return Latitude
     */
	public double getLatitude() {
        // Address coordinates take precedence here, while getPoint, getMapIds, toOverlay and
        // getMapObjectLatitude use the stored field.
        AddressLocation address = getAddressLocation();
        return address != null ? address.getLatitude() : latitude;
	}

    /**
     * The longitude of the point. This is either the longitude of the address or the stored longitude.
     * @return Longitude
     */
	public double getLongitude() {
        AddressLocation address = getAddressLocation();
        return address != null ? address.getLongitude() : longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

    public boolean isSaved() {
		return saved;
	}

	public long getPoiId() {
		return poiId;
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
	}

    /**
     * Replaces both the id and the cached entry; a null entry with a positive id makes
     * getWikipediaEntry look it up later.
     */
    public void setWiki(long wikiId, WikipediaEntry wikipediaEntry) {
        this.wikiId = wikiId;
        wikiObj = wikipediaEntry;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. currentMapId, dlMapId and the
     * cached objects are not carried, so the copy starts with currentMapId 0 and resolves its map
     * from the coordinates.
     */
    protected MapObject(Parcel in) {
        id = in.readLong();
        hubId = in.readLong();
        name = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        poiId = in.readLong();
        wikiId = in.readLong();
        addressId = in.readLong();
        saved = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(hubId);
        dest.writeString(name);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeLong(poiId);
        dest.writeLong(wikiId);
        dest.writeLong(addressId);
        // saved travels as byte 1 or 0 and is read back as true for any non-zero byte.
        dest.writeByte((byte) (saved ? 1 : 0));
    }

    public static final Parcelable.Creator<MapObject> CREATOR = new Parcelable.Creator<MapObject>() {
        @Override
        public MapObject createFromParcel(Parcel in) {
            return new MapObject(in);
        }

        @Override
        public MapObject[] newArray(int size) {
            return new MapObject[size];
        }
    };

    @Override
    public String toString() {
        // dlMapId is shown as cached and reads 0 if getBestMatchingMapId has not resolved it yet.
        return "MapObject{" +
                "id=" + id +
                ", hubId=" + hubId +
                ", name='" + name + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", poiId=" + poiId +
                ", wikiId=" + wikiId +
                ", addressId=" + addressId +
                ", saved=" + saved +
                ", dlMapId=" + dlMapId +
                '}';
    }
}
