/*
 * Builds concrete MapObject instances from each source the app reads map objects from: local
 * database cursors, Algolia records, hub sync entities, plain coordinates and parcels. Cursor, hub
 * and parcel input carry a type ordinal that MapObject.MapObjectType.fromOrdinal turns into a
 * type. A switch on that type picks PublicPersistableMapObject, PrivatePersistableMapObject or
 * AddressMapObject, and an unmatched or unresolvable type yields null rather than an exception. As
 * a Parcelable.Creator it is also the CREATOR of PrivatePersistableMapObject, so unparcelling that
 * class goes through the type switch in createFromParcel.
 */
package com.elbedor.android.lib.model.mapobject;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.elbedor.algolia.model.MapObjectIndexable;
import com.elbedor.android.lib.hub.entities.HubMapObject;
import com.elbedor.android.lib.model.mapobject.onlinealgolia.OnlineAlgoliaMapObject;

import org.json.JSONException;

public class MapObjectFactory implements Parcelable.Creator<MapObject> {

  public static MapObject createFromCursor(Cursor c) {
    return createFromCursor(c, null);
  }
  
  /**
   * mapId may be null and is passed to the constructor unchanged. Only PUBLIC and PRIVATE rows are
   * built; any other stored type, including ADDR, returns null.
   */
  public static MapObject createFromCursor(Cursor c, Integer mapId) {
    MapObject.MapObjectType type = MapObject.MapObjectType.fromOrdinal(c.getInt(c.getColumnIndex("mabObjType")));
    if (type != null) {
      switch (type) {
        case PUBLIC:
          return new PublicPersistableMapObject(c, mapId);
        case PRIVATE:
          return new PrivatePersistableMapObject(c, mapId);
		default:
			return null;
      }
    }
    return null;
  }

  public static MapObject createFromAlgolia(MapObjectIndexable mapObjectIndexable, 
                                            ContentResolver contentResolver,
                                            final int mapId) {
    if (mapObjectIndexable == null) {
      return null;
    }
    return new PublicPersistableMapObject(mapObjectIndexable, contentResolver, mapId);
  }

  /**
   * A JSONException while reading the online record is printed and swallowed, so the caller gets
   * null instead of an exception.
   */
  public static MapObject createFromOnlineAlgolia(OnlineAlgoliaMapObject onlineAlgoliaMapObject, ContentResolver contentResolver) {
      PublicPersistableMapObject mapObject = null;
      try {
          mapObject = new PublicPersistableMapObject(onlineAlgoliaMapObject, contentResolver);
      } catch (JSONException e) {
          e.printStackTrace();
      }
      return mapObject;
  }

  /**
   * A user pin is a private object that is already marked saved but has no local row until it is
   * persisted.
   */
  public static MapObject createUserPin(String name, double lat, double lng) {
    return new PrivatePersistableMapObject(name, lat, lng);
  }
  
  public static MapObject createAddressMapObject(String name, double lat, double lng) {
    return new AddressMapObject(name, lat, lng);
  }
	
	/**
	 * Returns null for a null or invalid hub object, or for an unknown type ordinal. An explicit
	 * type ordinal wins; otherwise a publish flag of true means PUBLIC, and a null or false flag
	 * means PRIVATE.
	 */
	public static MapObject createFromHubMapObject(HubMapObject hubMapObject, ContentResolver contentResolver) {
		MapObject mapObject = null;
		if (hubMapObject != null && hubMapObject.isValid()) {
			MapObject.MapObjectType mot;
			Integer motOrdinal = hubMapObject.getMapObjectType();
			if (motOrdinal != null) {
				mot = MapObject.MapObjectType.fromOrdinal(motOrdinal);
			} else {
				Boolean publish = hubMapObject.getPublish();
				if (publish != null && publish) {
					mot = MapObject.MapObjectType.PUBLIC;
				} else {
					mot = MapObject.MapObjectType.PRIVATE;
				}
			}
			if (mot == null) {
				return null;
			}
			// PRIVATERATING goes to the private branch, but the PrivatePersistableMapObject hub
			// constructor fixes its type to PRIVATE, so the finer type is not kept on the result.
			switch (mot) {
				case PRIVATE:
				case PRIVATERATING:
					mapObject = new PrivatePersistableMapObject(hubMapObject);
					break;
				case PUBLIC:
				case ADDON:
				case USERPUBLIC:
					mapObject = new PublicPersistableMapObject(hubMapObject, contentResolver);
					break;
				case ADDR:
					mapObject = new AddressMapObject(hubMapObject);
					break;
				// Any other type leaves mapObject null.
				default:
					break;
			}
		}
		return mapObject;
	}
	
	@Override
	public MapObject createFromParcel(Parcel source) {
		// The first int of the parcel is taken as the type ordinal, so a parcel must begin with
		// it, followed by the fields the chosen constructor reads.
		MapObject.MapObjectType mapObjectType = MapObject.MapObjectType.fromOrdinal(source.readInt());
		if (mapObjectType != null) {
			switch (mapObjectType) {
			case PUBLIC:
				return new PublicPersistableMapObject(source);
			case PRIVATE:
				return new PrivatePersistableMapObject(source);
			case ADDR:
				return new AddressMapObject(source);
			default:
				return null;
			}
		}
		return null;
	}
	
	@Override
	public MapObject[] newArray(int size) {
		// A negative size gives an empty array instead of a NegativeArraySizeException.
		return new MapObject[Math.max(size, 0)];
	}

}
