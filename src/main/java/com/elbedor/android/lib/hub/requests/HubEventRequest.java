/*
 * Sends one event to upload/bin as encrypted text and expects a TimestampResponse back. The
 * constructor turns the HubEventBody into JSON with the inherited gson, encrypts it with
 * CryptorHelper and Base64-encodes the result. getBody then sends that stored string instead of
 * the default body.
 */
package com.elbedor.android.lib.hub.requests;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.elbedor.android.lib.common.helpers.CryptorHelper;
import com.elbedor.android.lib.hub.entities.HubEventBody;
import com.elbedor.android.lib.hub.responses.TimestampResponse;

import java.nio.charset.Charset;

public class HubEventRequest extends ElbedorHubRequest<TimestampResponse> {
    private String encryptedString;
    public HubEventRequest(HubEventBody hubEvent, Response.Listener<TimestampResponse> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, "upload/bin", TimestampResponse.class, listener, errorListener);
        String json = gson.toJson(hubEvent);
        // Done once at construction, so a retry sends the same bytes; trim drops the trailing line
        // break Base64.DEFAULT adds, while its inner line breaks remain.
        encryptedString = Base64.encodeToString(CryptorHelper.encrypt(json), Base64.DEFAULT).trim();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return encryptedString.getBytes(Charset.forName("UTF-8"));
    }
}
