/*
 * Orders map objects for list display by name, by distance or by relevance, as chosen by the
 * SortBy passed in. Distance sorts ascending and relevance sorts by wiki score descending; in both
 * cases negative values go to the end.
 */
package com.elbedor.android.lib.maps;

import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.model.mapobject.MapObject;

import java.util.Comparator;

public class PoiComparator implements Comparator<MapObject> {

    private PoiProvider.SortBy by;

    public PoiComparator(PoiProvider.SortBy by) {
        super();
        this.by = by;
    }

    @Override
    public int compare(MapObject lhs, MapObject rhs) {

        // Relevance reuses the distance logic by swapping operands: ldist gets the rhs score and
        // rdist gets the lhs score, so ascending order of these values is descending order of
        // scores. Example: lhs 0.8 and rhs 0.3 give ldist 0.3 < rdist 0.8, so the result is -1 and
        // lhs comes first.
        if (by == PoiProvider.SortBy.DISTANCE || by == PoiProvider.SortBy.RELEVANCE) {
            double rdist, ldist;
            if (by == PoiProvider.SortBy.DISTANCE) {
                rdist = rhs.getDistance();
                ldist = lhs.getDistance();
            } else {
                Float rhsWikiScore = rhs.getWikiScore();
                Float lhsWikiScore = lhs.getWikiScore();

                // A missing score on either side makes the pair compare as equal, after logging
                // which side is missing.
                if ((rhsWikiScore == null) || (lhsWikiScore == null)) {
                    if (rhsWikiScore == null) {
                        Logger.e("PoiComparater.compare", "wikipediaEntry was null for rhs:" + rhs.getUniqueId());
                    }
                    if (lhsWikiScore == null) {
                        Logger.e("PoiComparater.compare", "wikipediaEntry was null for lhs:" + lhs.getUniqueId());
                    }
                    return 0;
                }
                // higher score sorts first
                ldist = rhs.getWikiScore();
                rdist = lhs.getWikiScore();
            }
            if (ldist == rdist) {
                return 0;
            }
            // Under relevance, rdist holds the lhs score, so in both modes this check asks whether
            // lhs is negative and places it after rhs.
            if ((by == PoiProvider.SortBy.RELEVANCE ? rdist : ldist) < 0) // smaller zero are always last in the list
            {
                return 1;
            }
            if ((by == PoiProvider.SortBy.RELEVANCE ? ldist : rdist) < 0) {
                return -1;
            }
            if (ldist > rdist) {
                return 1;
            }
            if (ldist < rdist) {
                return -1;
            }
            return 0;
        } else if (by == PoiProvider.SortBy.NAME) {
            String lname = lhs.getLocalizedName();
            String rname = rhs.getLocalizedName();
            // Plain String.compareTo, which compares by char value and is case-sensitive.
            return lname.compareTo(rname);
        } else {
            // Also reached when by is null.
            throw new RuntimeException("missing sortby argument");
        }

    }

}
