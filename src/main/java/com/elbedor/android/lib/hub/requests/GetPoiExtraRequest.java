/*
 * Builds a GET request for the extra data of one point of interest, addressed by its numeric id in
 * the path and parsed into a GetPoiExtraResponse.
 */
package com.elbedor.android.lib.hub.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.elbedor.android.lib.hub.responses.GetPoiExtraResponse;

public class GetPoiExtraRequest extends ElbedorHubRequest<GetPoiExtraResponse> {
    public GetPoiExtraRequest(long uniqueId, Response.Listener<GetPoiExtraResponse> listener, Response.ErrorListener errorListener) {
        // For id 42 the path is poi/42/extra; the three false flags go unchanged to the base
        // constructor.
        super(Request.Method.GET, "poi/"+uniqueId+"/extra", GetPoiExtraResponse.class, listener, errorListener, false, false, false);
    }
}
