/*
 * Posts the user's location to user/location in one of two forms: coordinates or a tag id. Only
 * the fields set by the chosen constructor are filled; the others stay null, and Gson's default
 * settings leave nulls out of the body.
 */
package com.elbedor.android.lib.hub.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.elbedor.android.lib.hub.responses.EmptyHubResponse;
import com.google.gson.annotations.Expose;

/**
 * Tells the hub where the user is, by a point or by a destination tag, so it can queue the
 * messages of that place for the next sync.
 */
public class IAmOnLocationRequest extends ElbedorHubRequest<EmptyHubResponse> {
    @Expose
    private Double lat;
    @Expose
    private Double lng;
    @Expose
    private Long tagId;

    /**
     * The body becomes {"lat":…,"lng":…} with no tagId key.
     */
    public IAmOnLocationRequest(double lat, double lng, Response.Listener<EmptyHubResponse> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, "user/location", EmptyHubResponse.class, listener, errorListener);
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * The body becomes only {"tagId":…}; a tag's getId gives the value to pass.
     */
    public IAmOnLocationRequest(long tagId, Response.Listener<EmptyHubResponse> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, "user/location", EmptyHubResponse.class, listener, errorListener);
        this.tagId = tagId;
    }
}
