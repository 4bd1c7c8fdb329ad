/*
 * Builds a GET request for tags changed after a given timestamp, parsed into a GetTagsResponse.
 */
package com.elbedor.android.lib.hub.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.elbedor.android.lib.hub.responses.GetTagsResponse;

public class GetTagsRequest extends ElbedorHubRequest<GetTagsResponse> {
    public GetTagsRequest(long sinceTimestamp, Response.Listener<GetTagsResponse> listener, Response.ErrorListener errorListener) {
        // The timestamp is appended as a query parameter, so 1500 gives
        // tag/get?sinceTimestamp=1500 and 0 sends sinceTimestamp=0.
        super(Request.Method.GET, "tag/get?sinceTimestamp="+sinceTimestamp, GetTagsResponse.class, listener, errorListener, false, false, false);
    }
}
