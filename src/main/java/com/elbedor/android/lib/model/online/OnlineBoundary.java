/*
 * Holds one named administrative boundary: an id, an optional level, a default name and five
 * per-language names. It is filled through Gson's @Expose fields or rebuilt from a Parcel. The
 * Parcel constructor and writeToParcel must keep the same field order. The nullable level and
 * names go through ParcelHelper so that null survives the round trip. getLocalizedName picks the
 * name for the current UI language and caches it in the instance.
 */
package com.elbedor.android.lib.model.online;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.elbedor.android.lib.common.helpers.DeviceHelper;
import com.elbedor.android.lib.common.helpers.ParcelHelper;

public class OnlineBoundary implements Parcelable {


    @Expose
    private int boundary_id;
    @Expose
    private Integer level;
    @Expose
    private String name;
    @Expose
    private String name_en;
    @Expose
    private String name_de;
    @Expose
    private String name_fr;
    @Expose
    private String name_es;
    @Expose
    private String name_it;

    /**
     * Cache for getLocalizedName, where null means not yet resolved. It is not parcelled, so an
     * object rebuilt from a Parcel resolves it again.
     */
    private String localizedName = null;

    public static final Parcelable.Creator<OnlineBoundary> CREATOR = new Parcelable.Creator<OnlineBoundary>() {
        public OnlineBoundary createFromParcel(Parcel p) {
            return new OnlineBoundary(p);
        }

        public OnlineBoundary[] newArray(int size) {
            // Clamps a negative size to zero, since a negative array length would throw
            // NegativeArraySizeException.
            return new OnlineBoundary[Math.max(size, 0)];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes: the id as a plain int, then level, name and
     * the five language names.
     */
    private OnlineBoundary(Parcel p) {
        this.boundary_id = p.readInt();
        this.level = ParcelHelper.readIntFromParcel(p);
        this.name = ParcelHelper.readStringFromParcel(p);
        this.name_en = ParcelHelper.readStringFromParcel(p);
        this.name_de = ParcelHelper.readStringFromParcel(p);
        this.name_fr = ParcelHelper.readStringFromParcel(p);
        this.name_es = ParcelHelper.readStringFromParcel(p);
        this.name_it = ParcelHelper.readStringFromParcel(p);
    }

    public int getBoundary_id() {
        return boundary_id;
    }

    public Integer getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getName_en() {
        return name_en;
    }

    public String getName_de() {
        return name_de;
    }

    public String getName_fr() {
        return name_fr;
    }

    public String getName_es() {
        return name_es;
    }

    public String getName_it() {
        return name_it;
    }

    public String getLocalizedName() {
        String localizedCandidate = null;
        // Resolved only once, so a UI language change after the first call does not change the
        // result. For a language outside the five cases, such as "nl", no branch matches, the
        // candidate stays null and the default name is used.
        if (localizedName == null) {
            switch (DeviceHelper.getCurrentUILanguageConstant().getUiLang()) {
                case "en": {
                    localizedCandidate = getName_en();
                    break;
                }
                case "de": {
                    localizedCandidate = getName_de();
                    break;
                }
                case "fr": {
                    localizedCandidate = getName_fr();
                    break;
                }
                case "es": {
                    localizedCandidate = getName_es();
                    break;
                }
                case "it": {
                    localizedCandidate = getName_it();
                    break;
                }
            }
            if (localizedCandidate != null) {
                localizedName = localizedCandidate;
            } else {
                // Also taken when the matching language column is null. If the default name is
                // null too, the cache stays null and the lookup repeats on the next call.
                localizedName = getName();
            }
        }
        return localizedName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.boundary_id);
        ParcelHelper.writeIntToParcel(dest, level);
        ParcelHelper.writeStringToParcel(dest, name);
        ParcelHelper.writeStringToParcel(dest, name_en);
        ParcelHelper.writeStringToParcel(dest, name_de);
        ParcelHelper.writeStringToParcel(dest, name_fr);
        ParcelHelper.writeStringToParcel(dest, name_es);
        ParcelHelper.writeStringToParcel(dest, name_it);
    }
}
