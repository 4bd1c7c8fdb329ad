/*
 * Builds a GET request for points of interest similar to the one with the given id, parsed into a
 * SimilarPoiResponse.
 */
package com.elbedor.android.lib.hub.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.elbedor.android.lib.hub.responses.SimilarPoiResponse;

public class SimilarPoiRequest extends ElbedorHubRequest<SimilarPoiResponse>  {
    public SimilarPoiRequest(long uniqueId, Response.Listener<SimilarPoiResponse> listener, Response.ErrorListener errorListener) {
        // For id 42 the path is poi/42/similar; the three trailing flags go unchanged to the base
        // constructor.
        super(Request.Method.GET, "poi/"+uniqueId+"/similar", SimilarPoiResponse.class, listener, errorListener,false,false,false);
    }
}
