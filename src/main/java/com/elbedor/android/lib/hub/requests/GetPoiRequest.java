/*
 * Builds a POST to poi/data that asks for several points of interest at once, keeping the
 * requested ids on the request and parsing the reply into a GetPoiResponse.
 */
package com.elbedor.android.lib.hub.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.elbedor.android.lib.hub.responses.GetPoiResponse;

import java.util.List;

public class GetPoiRequest extends ElbedorHubRequest<GetPoiResponse> {
    @Expose
    public List<Long> uniqueIds;

    public GetPoiRequest(List<Long> uniqueIds, Response.Listener<GetPoiResponse> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, "poi/data", GetPoiResponse.class, listener, errorListener);
        this.uniqueIds = uniqueIds;
    }
}
