/*
 * Builds a GET request for the content of one message, with the message id in the path, parsed
 * into a GetPoiStoriesResponse.
 */
package com.elbedor.android.lib.hub.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.elbedor.android.lib.hub.responses.GetPoiStoriesResponse;

public class GetPoiStoriesRequest extends ElbedorHubRequest<GetPoiStoriesResponse> {
    public GetPoiStoriesRequest(Response.Listener<GetPoiStoriesResponse> listener, Response.ErrorListener errorListener, Long messageId) {
        // messageId must not be null because toString() is called on it; an id of 7 yields
        // message/7/content.
        super(Request.Method.GET, "message/" + messageId.toString() + "/content", GetPoiStoriesResponse.class, listener, errorListener);
    }
}
