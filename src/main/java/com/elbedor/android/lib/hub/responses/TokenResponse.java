/*
 * Parses a token reply into its access token and refresh token strings.
 */
package com.elbedor.android.lib.hub.responses;

import com.google.gson.annotations.Expose;

public class TokenResponse extends ElbedorHubResponse {
    @Expose
    private String accessToken;
    @Expose
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
