/*
 * Builds the GET request to oauth/token and decides which stored token, if any, goes into its
 * Authorization header. The constructor records a TokenType. The overridden addAuthorizationHeader
 * reads it and takes the access or refresh token from hub. NONE leaves the header map untouched.
 */
package com.elbedor.android.lib.hub.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.elbedor.android.lib.common.helpers.StringHelper;
import com.elbedor.android.lib.hub.responses.TokenResponse;

import java.util.Map;

public class TokenRequest extends ElbedorHubRequest<TokenResponse> {
    /**
     * Read only by addAuthorizationHeader; must be non-null by then, since a switch on a null enum
     * throws NullPointerException.
     */
    TokenType tokenTypeToInclude = null;

    public TokenRequest(TokenType tokenType, Response.Listener<TokenResponse> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, "oauth/token", TokenResponse.class, listener, errorListener, true, false, false);
        tokenTypeToInclude = tokenType;
    }

    @Override
    protected void addAuthorizationHeader(Map<String, String> params) throws AuthFailureError {
        String authToken = null;
        switch (tokenTypeToInclude) {
            case ACCESS:
                authToken = hub.getAccessToken();
                break;
            case REFRESH:
                authToken = hub.getRefreshToken();
                break;
            default:
                // no token requested, so no header is added
                return;
        }
        // An empty or missing token fails the request with AuthFailureError instead of sending a
        // header without a value.
        if (StringHelper.isEmpty(authToken)) {
            throw new AuthFailureError("Could not get an auth token");
        }
        // The same Refresh scheme is used for both token types, so token abc gives the header
        // value "Refresh abc".
        params.put("Authorization", String.format("Refresh %1$s", authToken));
    }

    public enum TokenType {
        ACCESS, REFRESH, NONE
    }
}
