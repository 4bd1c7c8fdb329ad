/*
 * Adds the reply's server timestamp, which is null when the reply has none.
 */
package com.elbedor.android.lib.hub.responses;

import com.google.gson.annotations.Expose;

/**
 * Carries the server time of the reply, the next sinceTimestamp of a download.
 */
public class TimestampResponse extends ElbedorHubResponse {
    @Expose
    private Long timestamp;

    public Long getTimestamp() {
        return timestamp;
    }
}
