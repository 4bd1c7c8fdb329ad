package com.elbedor.android.lib.hub.responses;

/**
 * Reply of calls that only confirm; the JSON is an empty object.
 */
public class EmptyHubResponse extends ElbedorHubResponse {
}
