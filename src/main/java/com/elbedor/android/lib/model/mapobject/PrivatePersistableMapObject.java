/*
 * A user-owned map object: editable and private, with an optional author id on top of the state
 * kept by PersistableMapObject. It can be built from a local row, a parcel, a hub entity or a name
 * and coordinates; the row, hub and coordinate constructors use loading state FULL. It adds
 * privateAuthorId to the ContentValues and to the parcel its parent writes, and reads it back in
 * the same order.
 */
package com.elbedor.android.lib.model.mapobject;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.elbedor.android.lib.common.helpers.ParcelHelper;
import com.elbedor.android.lib.db.OfflineCategorySingleton;
import com.elbedor.android.lib.hub.entities.HubMapObject;
import com.elbedor.android.lib.model.Category;
import com.elbedor.android.lib.model.offline.OfflineCategory;

import java.util.ArrayList;
import java.util.List;

public class PrivatePersistableMapObject extends PersistableMapObject {
	
	/**
	 * Unparcelling goes through MapObjectFactory, which picks the subclass from the leading type
	 * ordinal.
	 */
	public static final Parcelable.Creator<MapObject> CREATOR = new MapObjectFactory();
	
	private Long privateAuthorId;
	/**
	 * Built on first use by getCategories and then reused.
	 */
	private List<Category> categories = null; // cache member

  protected PrivatePersistableMapObject(Cursor c, Integer mapId) {
    super(c, MapObjectLoadingState.FULL);
    
    // A null column keeps the author id null, and the downloaded map id is set only when a mapId
    // is given.
    privateAuthorId = c.isNull(c.getColumnIndex("privateAuthorId")) ? null : c.getLong(c.getColumnIndex("privateAuthorId"));
    if (mapId != null) {
      internalSetDownloadedMapId(mapId);
    }
  }

  protected PrivatePersistableMapObject(Parcel p) {
    super(p, MapObjectType.PRIVATE);
    
    // Read after all parent fields because writeToParcel appends it last.
    privateAuthorId = ParcelHelper.readLongFromParcel(p);
  }

  protected PrivatePersistableMapObject(String name, double lat, double lng) {
    // Starts without a model version and is marked saved at once.
    super(null, name, lat, lng, MapObjectType.PRIVATE, MapObjectLoadingState.FULL);
    
    setSaved(true);
  }
  
  protected PrivatePersistableMapObject(HubMapObject hubMapObject) {
    // The type is always PRIVATE here; modifyDate and deleted are overwritten only when the hub
    // object supplies values.
    super(hubMapObject, MapObjectType.PRIVATE, MapObjectLoadingState.FULL);
    if (hubMapObject.getPrivateUpdated() != null) {
    	setModifyDate(hubMapObject.getPrivateUpdated());
    }
    
    if (hubMapObject.getPrivateDeleted() != null) {
    	setDeleted(hubMapObject.getPrivateDeleted().booleanValue());
    }
    
    privateAuthorId = hubMapObject.getPrivateAuthorId();
  }
  
  @Override
  protected ContentValues getContentValues() {
    ContentValues cv = super.getContentValues();
    
    cv.put("privateAuthorId", privateAuthorId);
    
    return cv;
  }
  
  
  /*============================================================================================*
   *                                       getter and setter
   *============================================================================================*/
  
  @Override
  public boolean isEditable() {
    return true;
  }
  
  @Override
  public boolean isPrivate() {
	  return true;
  }
  
  @Override
  public void setName(String name) {
    super.internalSetName(name);
  } 
  
  @Override
  public Long getPrivateAuthorId() {
    return privateAuthorId;
  }
  
  @Override
  public List<Category> getCategories() {
    // The list holds the single user pin category; the same list is returned on each call, so a
    // change made by one caller shows on later calls.
    if (categories == null) {
      categories = new ArrayList<>(1);
      // user pin category
      categories.add(OfflineCategorySingleton.getInstance().getCategory(OfflineCategory.OFFLINE_CATEGORY_USER_PIN));
    }
    return categories;
  }
  
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    
    // Appended after the parent fields, matching the Parcel constructor.
    ParcelHelper.writeLongToParcel(dest, privateAuthorId);
  }
  
}
