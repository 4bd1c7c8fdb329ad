/*
 * Builds a POST to user/tag that uploads the given user tags, held in an exposed field, and
 * expects an EmptyHubResponse.
 */
package com.elbedor.android.lib.hub.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.elbedor.android.lib.hub.entities.HubUserTag;
import com.elbedor.android.lib.hub.responses.EmptyHubResponse;

import java.util.List;

public class UploadTagsRequest extends ElbedorHubRequest<EmptyHubResponse> {
    @Expose
    public List<HubUserTag> tags;

    public UploadTagsRequest(List<HubUserTag> tags, Response.Listener<EmptyHubResponse> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, "user/tag", EmptyHubResponse.class, listener, errorListener);
        // Stored by reference, not copied, so later changes the caller makes to the list show up
        // in this request's tags.
        this.tags = tags;
    }
}
