/*
 * Builds a GET request for the user's messages after a given timestamp, parsed into a
 * GetUserMessagesResponse, which carries TimestampResponse's fields.
 */
package com.elbedor.android.lib.hub.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.elbedor.android.lib.hub.responses.GetUserMessagesResponse;

public class GetUserMessagesRequest extends ElbedorHubRequest<GetUserMessagesResponse> {
    public GetUserMessagesRequest(long sinceTimestamp, Response.Listener<GetUserMessagesResponse> listener, Response.ErrorListener errorListener) {
        // A value of 1500 produces user/messages?sinceTimestamp=1500; negative values keep their
        // minus sign.
        super(Request.Method.GET, "user/messages?sinceTimestamp="+sinceTimestamp, GetUserMessagesResponse.class, listener, errorListener);
    }
}
