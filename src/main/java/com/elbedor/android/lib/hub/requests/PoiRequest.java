package com.elbedor.android.lib.hub.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.elbedor.android.lib.hub.ElbedorHub;
import com.elbedor.android.lib.hub.entities.HubPlace;

import java.util.HashMap;
import java.util.Map;

public class PoiRequest extends ElbedorHubRequest<HubPlace> {

    private boolean requestFeatured;

    public PoiRequest(long uniquePlaceId, boolean requestFeatured, Response.Listener<HubPlace> listener, Response.ErrorListener errorListener) {
        // The path is "poi/" plus the id, for example poi/42 for id 42.
        super(ElbedorHub.Service.POI, Request.Method.GET, "poi/" + uniquePlaceId, HubPlace.class, listener, errorListener, false, false, false);
        this.requestFeatured = requestFeatured;
    }

    @Override
    protected Map<String, String> getGetParams() {
        // The base class may return null, so a map is created only when a parameter has to be
        // added. Otherwise the base result, null included, is returned unchanged.
        Map<String,String> result = super.getGetParams();
        if(requestFeatured){
            if(result == null){
                result = new HashMap<>();
            }
            result.put("returnFeaturedPoi", "yes");
        }

        return result;
    }
}
