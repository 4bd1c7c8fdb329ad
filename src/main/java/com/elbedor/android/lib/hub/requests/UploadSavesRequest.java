/*
 * Posts a list of changed save rows to user/saves as {"saves":[…]}, with each map serialized key
 * by key.
 */
package com.elbedor.android.lib.hub.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.elbedor.android.lib.hub.responses.EmptyHubResponse;
import com.google.gson.annotations.Expose;

import java.util.List;
import java.util.Map;

/** Uploads the changed rows of saved places and user pins. */
public class UploadSavesRequest extends ElbedorHubRequest<EmptyHubResponse> {
    @Expose
    public List<Map<String, Object>> saves;

    public UploadSavesRequest(List<Map<String, Object>> saves, Response.Listener<EmptyHubResponse> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, "user/saves", EmptyHubResponse.class, listener, errorListener);
        // The list is held by reference, so changes made to it before the body is built are sent
        // as well.
        this.saves = saves;
    }
}
