/*
 * Adds local persistence to MapObject: the state a stored map object keeps in the content provider
 * table and the code to move it between a Cursor, ContentValues and a Parcel. Objects start from a
 * row, a parcel, a hub entity or plain values. persist stamps the dates, converts the fields with
 * getContentValues, which subclasses extend, and then updates the row at getContentUri or inserts
 * a new row and keeps the id it got back. localId chooses between update and insert, so an object
 * whose localId matches no row makes persist throw.
 */
package com.elbedor.android.lib.model.mapobject;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.support.annotation.Nullable;

import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.common.helpers.ParcelHelper;
import com.elbedor.android.lib.db.HubDescriptor;
import com.elbedor.android.lib.hub.entities.HubMapObject;

import java.util.Date;

public abstract class PersistableMapObject extends MapObject {
  
  private Integer modelVersion;
  
  private String userNote;
  
  /**
   * Row id in the local table; null until the object is inserted or read from a row.
   */
  private Long localId;
  
  /**
   * Null when the source carried none; it is written to ContentValues only when set.
   */
  private Long hubId;
  
  private boolean saved;
  
  private boolean deleted;
  
  /**
   * The three dates are null when unknown; in the table a null date is stored as 0.
   */
  private Date createDate;
  
  private Date modifyDate;
  
  private Date syncDate;
  
  /**
   * Every other persisted field keeps its default, so localId is null and the first persist
   * inserts.
   */
  protected PersistableMapObject(Integer modelVersion, String name, double lat, double lng,
      MapObjectType mapObjectType, MapObjectLoadingState loadingState) {
    super(name, lat, lng, mapObjectType, loadingState);
    this.modelVersion = modelVersion;
  }
  
  protected PersistableMapObject(Cursor c, MapObjectLoadingState loadingState) {
    super(c.getString(c.getColumnIndex("name")), 
        c.getDouble(c.getColumnIndex("latitude")), 
        c.getDouble(c.getColumnIndex("longitude")), 
        MapObjectType.fromOrdinal(c.getInt(c.getColumnIndex("mabObjType"))), loadingState);
    
    // A null column keeps modelVersion null instead of the 0 that getInt would return.
    modelVersion = c.isNull(c.getColumnIndex("modelVersion")) ? null : c.getInt(c.getColumnIndex("modelVersion"));
    
    loadFromLocalDb(c);
  }
  
  /**
   * Fields are read in exactly the order writeToParcel writes them after the MapObject part;
   * changing one side alone shifts every later value.
   */
  protected PersistableMapObject(Parcel p, MapObjectType mapObjectType) {
    super(p, mapObjectType);
    
    this.userNote = ParcelHelper.readStringFromParcel(p);
    this.localId = ParcelHelper.readLongFromParcel(p);
    this.hubId = ParcelHelper.readLongFromParcel(p);
    this.modelVersion = ParcelHelper.readIntFromParcel(p);
    // Each boolean travels as one byte, 1 meaning true.
    this.saved = (p.readByte() == 1);
    this.deleted = (p.readByte() == 1);
    
    Long createDateLong = ParcelHelper.readLongFromParcel(p);
    if (createDateLong != null) {
      this.createDate = new Date(createDateLong.longValue());
    }
    Long modifyDateLong = ParcelHelper.readLongFromParcel(p);
    if (modifyDateLong != null) {
      this.modifyDate = new Date(modifyDateLong.longValue());
    }
    Long syncDateLong = ParcelHelper.readLongFromParcel(p);
    if (syncDateLong != null) {
      this.syncDate = new Date(syncDateLong.longValue());
    }
  }
  
  /**
   * Only the hub id and model version come from the hub object; localId stays null, so persisting
   * it inserts a new row.
   */
  protected PersistableMapObject(HubMapObject hubMapObject,
      MapObjectType mapObjectType, MapObjectLoadingState loadingState) {
    super(hubMapObject.getName(), hubMapObject.getLat(), hubMapObject.getLng(), mapObjectType, loadingState);
    this.hubId = hubMapObject.getHubId();
    this.modelVersion = hubMapObject.getModelVersion();
  }
  
  /*============================================================================================*
   *                               persisting in the local database
   *============================================================================================*/

  protected void loadFromLocalDb(Cursor c) {
    this.userNote = c.getString(c.getColumnIndex("note"));
    this.localId = c.isNull(c.getColumnIndex("_id")) ? null : c.getLong(c.getColumnIndex("_id"));
    this.hubId = c.isNull(c.getColumnIndex("hubId")) ? null : c.getLong(c.getColumnIndex("hubId"));
    this.saved = (c.getInt(c.getColumnIndex("saved")) == 1);
    this.deleted = (c.getInt(c.getColumnIndex("deleted")) == 1);
    // 0 is the stored form of a null date, so a 0 read back becomes null again; a date of exactly
    // the epoch start also comes back as null.
    this.createDate = new Date(c.getLong(c.getColumnIndex("createDate")));
    if (createDate.getTime() == 0L) {
      this.createDate = null;
    }
    this.modifyDate = new Date(c.getLong(c.getColumnIndex("modifyDate")));
    if (modifyDate.getTime() == 0L) {
      this.modifyDate = null;
    }
    this.syncDate = new Date(c.getLong(c.getColumnIndex("syncDate")));
    if (syncDate.getTime() == 0L) {
      this.syncDate = null;
    }
  }

  @Nullable
  public final Uri getContentUri() {
    return (localId != null) ? HubDescriptor.MapObject.getContentUriForId(localId) : null;
  }

  protected ContentValues getContentValues() {
    ContentValues cv = new ContentValues();
    cv.put("name", getName());
    cv.put("latitude", getLat());
    cv.put("longitude", getLng());
    cv.put("note", userNote);
    cv.put("mabObjType", getMapObjectType().getType());
    cv.put("modelVersion", modelVersion);
    
    // Left out when null, so an update does not overwrite a stored hub id with null.
    if (hubId != null) {
      cv.put("hubId", hubId);
    }
    cv.put("saved", saved);
    cv.put("deleted", deleted);
    cv.put("createDate", (createDate != null) ? createDate.getTime() : 0L);
    cv.put("modifyDate", (modifyDate != null) ? modifyDate.getTime() : 0L);
    cv.put("syncDate", (syncDate != null) ? syncDate.getTime() : 0L);
    return cv;
  }
  
  @Override
  public final Uri persist(ContentResolver cr, boolean setSyncDate) {
    // One instant is used for every stamp: createDate is set only on the first persist, modifyDate
    // on each call, syncDate only when asked. For example, a first persist(cr, false) gives equal
    // create and modify dates and leaves syncDate null.
    final Date now = new Date();
    if (createDate == null) {
      createDate = now;
    }
    modifyDate = now;
    if (setSyncDate) {
      syncDate = now;
    }
    
    ContentValues cv = getContentValues();
    
    Uri contentURI = getContentUri();
    if (contentURI != null) {
      // update
      int affectedRows = cr.update(contentURI, cv, null, null);
      // Anything but one row, such as 0 when the row was deleted elsewhere, is treated as an
      // error.
      if (affectedRows != 1) {
        throw new RuntimeException("update affected " + affectedRows + " rows, expected 1");
      }
      
    } else {
      // insert
      contentURI = cr.insert(HubDescriptor.MapObject.CONTENT_URI, cv);
      if (contentURI != null) {
        // A returned Uri ending in /42 gives localId 42. If parsing fails or the Uri is null, only
        // a log entry is written and localId stays null, so the next persist inserts again.
        String localIdString = contentURI.getLastPathSegment();
        try {
          localId = Long.parseLong(localIdString);
        } catch (NumberFormatException e) {
          Logger.e("PersistableMapObject.persist", "could not read localId from contentURI", e);
        }
      } else {
        Logger.e("PersistableMapObject.persist", "got null Uri from ContentResolver.insert");
      }
    }
    return contentURI;
  }
  
  @Override
  public boolean isPersistable() {
    return true;
  }
  
  /*============================================================================================*
   *                                       getter and setter
   *============================================================================================*/

  @Override
  public void setSaved(boolean saved) {
    this.saved = saved;
  }
  
  @Override
  public void setUserNote(String userNote) {
    this.userNote = userNote;
  }
  
  @Override
  public String getUserNote() {
    return userNote;
  }
  
  @Override
  public Long getLocalId() {
    return localId;
  }
  
  @Override
  public Long getHubId() {
    return hubId;
  }
  
  @Override
  public Integer getModelVersion() {
    return modelVersion;
  }
  
  protected void internalSetModelVersion(Integer modelVersion) {
    this.modelVersion = modelVersion;
  }
  
  @Override
  public boolean isSaved() {
    return saved;
  }
  
  @Override
  public boolean isDeleted() {
    return deleted;
  }

  protected void setDeleted(boolean deleted) {
    this.deleted = deleted;
  }

  @Override
  public Date getCreateDate() {
    return createDate;
  }
  
  @Override
  public Date getModifyDate() {
    return modifyDate;
  }
  
  protected void setModifyDate(Date modifyDate) {
    this.modifyDate = modifyDate;
  }
  
  @Override
  public Date getSyncDate() {
    return syncDate;
  }
  
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    
    ParcelHelper.writeStringToParcel(dest, userNote);
    ParcelHelper.writeLongToParcel(dest, localId);
    ParcelHelper.writeLongToParcel(dest, hubId);
    ParcelHelper.writeIntToParcel(dest, modelVersion);
    // Must stay in step with the read order of the Parcel constructor.
    dest.writeByte((byte) (saved ? 1 : 0)); 
    dest.writeByte((byte) (deleted ? 1 : 0)); 
    ParcelHelper.writeLongToParcel(dest, (createDate != null) ? Long.valueOf(createDate.getTime()) : null);
    ParcelHelper.writeLongToParcel(dest, (modifyDate != null) ? Long.valueOf(modifyDate.getTime()) : null);
    ParcelHelper.writeLongToParcel(dest, (syncDate != null) ? Long.valueOf(syncDate.getTime()) : null);
  }
  
}
