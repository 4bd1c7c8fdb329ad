/*
 * Wraps an ordered list of OnlineBoundary entries and turns it into a short place description. It
 * carries the list through a Parcel as a count followed by each entry. getBoundaryDescription
 * reads the list from its end, so the last entries are treated as the most specific.
 */
package com.elbedor.android.lib.model.online;

import android.os.Parcel;
import android.os.Parcelable;

import com.elbedor.android.lib.common.helpers.ParcelHelper;
import com.elbedor.android.lib.model.BoundaryHierarchy;

import java.util.ArrayList;
import java.util.List;

public class OnlineBoundaryHierarchy implements BoundaryHierarchy {

    private List<OnlineBoundary> boundaries;

    public static final Parcelable.Creator<BoundaryHierarchy> CREATOR = new Parcelable.Creator<BoundaryHierarchy>() {
        public BoundaryHierarchy createFromParcel(Parcel p) {
            return new OnlineBoundaryHierarchy(p);
        }

        public BoundaryHierarchy[] newArray(int size) {
            return new BoundaryHierarchy[Math.max(size, 0)];
        }
    };

    public OnlineBoundaryHierarchy(List<OnlineBoundary> boundaries) {
        // Keeps the given list itself rather than a copy, so later changes to that list show
        // through here.
        this.boundaries = boundaries;
    }

    public OnlineBoundaryHierarchy(OnlineBoundary... boundaries) {
        this.boundaries = new ArrayList<OnlineBoundary>(boundaries.length);
        for (OnlineBoundary onlineBoundary : boundaries) {
            this.boundaries.add(onlineBoundary);
        }
    }

    private OnlineBoundaryHierarchy(Parcel p) {
        // The count that writeToParcel writes first tells how many entries follow.
        final int numBoundaries = p.readInt();
        this.boundaries = new ArrayList<OnlineBoundary>(numBoundaries);
        for (int i = 0 ; i < numBoundaries ; i++) {
            this.boundaries.add(ParcelHelper.readParcelableFromParcel(p, OnlineBoundary.class.getClassLoader()));
        }
    }

    @Override
    public String getBoundaryDescription() {
        String name = "";
        int found = 0;
        // Walks from the end and stops after two usable names, skipping null entries and null or
        // empty names. For example, [Italy, Lazio, Rome] gives "Rome, Lazio"; if Rome's name is
        // empty it gives "Lazio, Italy"; an empty list gives "".
        for (int i = boundaries.size() - 1; i >= 0 && found < 2; --i) {
            OnlineBoundary b = boundaries.get(i);
            String part;
            if (b != null) {
                part = b.getLocalizedName();
            } else {
                part = null;
            }
            if ((part == null) || (part.length() == 0)) {
                continue;
            }
            if (found == 0) {
                name = part;
            } else {
                name = name + ", " + part;
            }
            ++found;
        }
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(boundaries.size());
        for (OnlineBoundary b : boundaries) {
            ParcelHelper.writeParcelableToParcel(dest, b, flags);
        }
    }
}
