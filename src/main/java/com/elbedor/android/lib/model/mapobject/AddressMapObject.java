/*
 * Map object of type ADDR. It can be built from a parcel, from a name and coordinates, or from a
 * hub object's name and coordinates; the last two are marked fully loaded. Its category list is
 * built on first request and holds only the offline addresses category.
 */
package com.elbedor.android.lib.model.mapobject;

import android.os.Parcel;
import android.os.Parcelable;

import com.elbedor.android.lib.db.OfflineCategorySingleton;
import com.elbedor.android.lib.hub.entities.HubMapObject;
import com.elbedor.android.lib.model.Category;
import com.elbedor.android.lib.model.offline.OfflineCategory;

import java.util.ArrayList;
import java.util.List;

public class AddressMapObject extends MapObject {

    /**
     * Unparceling is handed to MapObjectFactory, which produces MapObject instances.
     */
    public static final Parcelable.Creator<MapObject> CREATOR = new MapObjectFactory();

    protected AddressMapObject(Parcel parcel) {
        super(parcel, MapObjectType.ADDR);
    }

    protected AddressMapObject(String name, double lat, double lng) {
        super(name, lat, lng, MapObjectType.ADDR, MapObjectLoadingState.FULL);
    }

    protected AddressMapObject(HubMapObject hubMapObject) {
        super(hubMapObject.getName(), hubMapObject.getLat(), hubMapObject.getLng(), MapObjectType.ADDR, MapObjectLoadingState.FULL);
    }

    /**
     * Filled once and then reused, so every call returns the same list instance and changes made
     * by one caller persist.
     */
    private List<Category> categories = null;
    @Override
    public List<Category> getCategories() {
        if (categories == null){
            categories = new ArrayList<Category>(1);
            // addresses always use the offline category with id 15
            categories.add(OfflineCategorySingleton.getInstance().getCategory(OfflineCategory.OFFLINE_CATEGORY_ID_ADDRESSES));
        }
        return categories;
    }

    /**
     * Only the superclass state is written. The cached categories are not parceled and are rebuilt
     * on first request after unparceling.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

}
