/*
 * Holds the similar points of interest returned for one id, exposed through a getter and a setter.
 */
package com.elbedor.android.lib.hub.responses;

import com.google.gson.annotations.Expose;
import com.elbedor.android.lib.hub.entities.HubMapObject;

import java.util.List;

public class SimilarPoiResponse extends ElbedorHubResponse {
    /**
     * Package-private, unlike the other response fields; null when the reply has no pois.
     */
    @Expose
    List<HubMapObject> pois;

    public List<HubMapObject> getPois() {
        return pois;
    }

    public void setPois(List<HubMapObject> pois) {
        this.pois = pois;
    }

    @Override
    public String toString() {
        return "SimilarPoiResponse{" +
                "pois=" + pois +
                '}';
    }
}
