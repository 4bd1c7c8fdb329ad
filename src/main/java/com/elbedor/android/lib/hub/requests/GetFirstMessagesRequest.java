/*
 * Builds a GET call to user/getfirstmessages that has no request parameters of its own and whose
 * parsed result is an EmptyHubResponse passed to the Volley listener.
 */
package com.elbedor.android.lib.hub.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.elbedor.android.lib.hub.responses.EmptyHubResponse;

public class GetFirstMessagesRequest extends ElbedorHubRequest<EmptyHubResponse> {
    public GetFirstMessagesRequest(Response.Listener<EmptyHubResponse> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, "user/getfirstmessages", EmptyHubResponse.class, listener, errorListener);
    }
}
