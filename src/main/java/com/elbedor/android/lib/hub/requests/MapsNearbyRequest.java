/*
 * Builds a POST request to the "map/nearby" endpoint that carries a latitude and longitude and
 * parses the reply as a MapsNearbyResponse for the given listener.
 */
package com.elbedor.android.lib.hub.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.annotations.Expose;
import com.elbedor.android.lib.hub.responses.MapsNearbyResponse;

public class MapsNearbyRequest extends ElbedorHubRequest<MapsNearbyResponse> {
	@Expose private double lat;
	@Expose private double lon;


	public MapsNearbyRequest(final double lat, final double lon,
			final Response.Listener<MapsNearbyResponse> listener, final Response.ErrorListener errorListener) {
		super(Request.Method.POST, "map/nearby", MapsNearbyResponse.class, listener, errorListener,
				false, false, false);
		
		this.lat = lat;
		this.lon = lon;
	}
	
}
