/*
 * Parses a user/features reply: the inherited server timestamp plus the list of changed features.
 */
package com.elbedor.android.lib.hub.responses;

import com.elbedor.android.lib.hub.entities.HubUserFeature;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class GetUserFeaturesResponse extends TimestampResponse {
    @Expose
    private ArrayList<HubUserFeature> features;

    public ArrayList<HubUserFeature> getFeatures() {
        return features;
    }
}
