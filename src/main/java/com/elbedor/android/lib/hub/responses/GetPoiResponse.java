/*
 * Holds the points of interest returned by poi/data. After parsing, postProcessParsing lets each
 * HubMapObject parse its meta data with the supplied Gson, so that step has to run before callers
 * read those objects.
 */
package com.elbedor.android.lib.hub.responses;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.elbedor.android.lib.hub.entities.HubMapObject;

import java.util.ArrayList;

public class GetPoiResponse extends ElbedorHubResponse {
    @Expose
    private ArrayList<HubMapObject> pois;



    public ArrayList<HubMapObject> getPois() {
        return pois;
    }

    public void setPois(ArrayList<HubMapObject> pois) {
        this.pois = pois;
    }

    @Override
    public void postProcessParsing(Gson gson) {
        if (pois != null) {
            for (HubMapObject poi : pois) {
                poi.parseMeta(gson);
            }
        }
    }

    @Override
    public String toString() {
        return "GetPoiStoriesResponse{" +
                "pois=" + pois +
                '}';
    }

}
