/*
 * Builds a GET request to user/tag with no parameters and parses the reply into a
 * GetUserTagsResponse holding the user's tags.
 */
package com.elbedor.android.lib.hub.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.elbedor.android.lib.hub.responses.GetUserTagsResponse;

public class GetUserTagsRequest extends ElbedorHubRequest<GetUserTagsResponse> {
    public GetUserTagsRequest(Response.Listener<GetUserTagsResponse> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, "user/tag", GetUserTagsResponse.class, listener, errorListener);
    }
}
