/*
 * Builds a POST to user/messages/update that uploads the user's messages. Each HubUserMessage
 * passed in is wrapped as a HubUserMessageUpload and collected in the messages list, which is the
 * request's exposed payload field.
 */
package com.elbedor.android.lib.hub.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.elbedor.android.lib.hub.entities.HubUserMessage;
import com.elbedor.android.lib.hub.entities.HubUserMessageUpload;
import com.elbedor.android.lib.hub.responses.EmptyHubResponse;

import java.util.ArrayList;
import java.util.List;

public class UploadMessagesRequest extends ElbedorHubRequest<EmptyHubResponse> {
    @Expose
    public List<HubUserMessageUpload> messages = new ArrayList<>();
    public UploadMessagesRequest(List<HubUserMessage> hubUserMessages, Response.Listener<EmptyHubResponse> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, "user/messages/update", EmptyHubResponse.class, listener, errorListener);
        // Keeps the input order; a null list throws NullPointerException here.
        for (HubUserMessage msg : hubUserMessages) {
            messages.add(new HubUserMessageUpload(msg));
        }
    }
}
