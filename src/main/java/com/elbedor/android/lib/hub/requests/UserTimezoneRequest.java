/*
 * Builds a POST to user/timezone that reports the user's GMT offset, held in an exposed field, and
 * expects an EmptyHubResponse.
 */
package com.elbedor.android.lib.hub.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.elbedor.android.lib.hub.responses.EmptyHubResponse;

public class UserTimezoneRequest extends ElbedorHubRequest<EmptyHubResponse> {
    /**
     * Kept as a double, so fractional offsets are carried as given.
     */
    @Expose
    public double gmtOffset;

    public UserTimezoneRequest(double gmtOffset, Response.Listener<EmptyHubResponse> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, "user/timezone", EmptyHubResponse.class, listener, errorListener);
        this.gmtOffset = gmtOffset;
    }
}
