/*
 * Builds a place's boundary chain from a map's offline boundary index by following parent ids.
 * Each boundary's name is stored in the UI language and prepended, so the outermost ends up first.
 * The list is fixed after construction. getBoundaryDescription joins its two innermost non-empty
 * names, and the Parcel methods carry the names as a plain string list.
 */
package com.elbedor.android.lib.model.offline;

import android.os.Parcel;
import android.os.Parcelable;

import com.algolia.search.Index;
import com.elbedor.algolia.model.BoundaryIndexable;
import com.elbedor.android.lib.common.helpers.DeviceHelper;
import com.elbedor.android.lib.maps.PoiProvider;
import com.elbedor.android.lib.model.BoundaryHierarchy;

import java.util.ArrayList;
import java.util.List;

/**
 * The chain of boundaries of a place from a map's offline boundary index, outermost first, kept
 * as localized names.
 */
public class OfflineBoundaryHierarchy implements BoundaryHierarchy {

    private final List<String> names;

    public static final Parcelable.Creator<BoundaryHierarchy> CREATOR = new Parcelable.Creator<BoundaryHierarchy>() {
        public BoundaryHierarchy createFromParcel(Parcel p) {
            return new OfflineBoundaryHierarchy(p);
        }

        public BoundaryHierarchy[] newArray(int size) {
            // Math.max guards against a negative size, which would throw
            // NegativeArraySizeException.
            return new BoundaryHierarchy[Math.max(size, 0)];
        }
    };

    /** Walks up the parents in the map's boundary index; a parent that is not there ends the chain. */
    public OfflineBoundaryHierarchy(BoundaryIndexable boundary, int mapId) {
        names = new ArrayList<>();
        final Index<BoundaryIndexable> index = PoiProvider.getInstance().getAlgoliaBoundaryIndex(mapId);
        while (boundary != null) {
            // Adding at index 0 puts each parent before its child, so the starting boundary ends
            // up last.
            names.add(0, getLocalizedName(boundary));
            // The loop also ends when parentId is 0 or the map has no boundary index, since
            // boundary then becomes null.
            boundary = (boundary.parentId != 0 && index != null) ? index.getEntryByUID(Integer.toString(boundary.parentId)) : null;
        }
    }

    private OfflineBoundaryHierarchy(Parcel p) {
        names = new ArrayList<>();
        p.readStringList(names);
    }

    private static String getLocalizedName(BoundaryIndexable b) {
        final String localized;
        switch (DeviceHelper.getCurrentUILanguageConstant().getLang()) {
            case "de": localized = b.name_de; break;
            case "fr": localized = b.name_fr; break;
            case "es": localized = b.name_es; break;
            case "it": localized = b.name_it; break;
            default: localized = b.name_en;
        }
        // A null or empty translation falls back to the boundary's plain name. English and any
        // unlisted language use name_en.
        return (localized != null && localized.length() > 0) ? localized : b.name;
    }

    /** The two innermost names, innermost first, e.g. "Berlin, Germany". */
    @Override
    public String getBoundaryDescription() {
        final StringBuilder description = new StringBuilder();
        int found = 0;
        // Walks from the innermost end and skips null or empty names. For example, [Germany,
        // Berlin, Mitte] yields "Mitte, Berlin", and a list with only one usable name yields just
        // that name.
        for (int i = names.size() - 1; i >= 0 && found < 2; --i) {
            final String part = names.get(i);
            if (part == null || part.length() == 0) continue;
            // The post-increment adds a separator only before the second part.
            if (found++ > 0) description.append(", ");
            description.append(part);
        }
        return description.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(names);
    }
}
