/*
 * Asks the hub for the user's features changed since a given timestamp and parses the reply into a
 * GetUserFeaturesResponse.
 */
package com.elbedor.android.lib.hub.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.elbedor.android.lib.hub.responses.GetUserFeaturesResponse;

public class GetUserFeaturesRequest extends ElbedorHubRequest<GetUserFeaturesResponse> {
    public GetUserFeaturesRequest(long sinceTimestamp, Response.Listener<GetUserFeaturesResponse> listener, Response.ErrorListener errorListener) {
        // The timestamp is already in the path's query, so any getGetParams entries would be
        // appended after it with '&'. The request is authenticated and not cached.
        super(Request.Method.GET, "user/features?sinceTimestamp=" + sinceTimestamp, GetUserFeaturesResponse.class, listener, errorListener);
    }
}
