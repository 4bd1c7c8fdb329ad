/*
 * Holds the nearby maps returned by the hub and lets several responses be combined into one list.
 */
package com.elbedor.android.lib.hub.responses;

import com.google.gson.annotations.Expose;
import com.elbedor.android.lib.hub.entities.HubNearbyMap;

import java.util.ArrayList;

public class MapsNearbyResponse extends ElbedorHubResponse {
	@Expose private ArrayList<HubNearbyMap> nearbyMaps;

	@Override
    public void mergeWith(final ElbedorHubResponse otherResponse) {
    	// Responses of any other type are ignored, and a null list on the other side leaves this
    	// one unchanged.
    	if (otherResponse instanceof MapsNearbyResponse) {
    		final MapsNearbyResponse castedResponse = (MapsNearbyResponse)otherResponse;
    		if (castedResponse.nearbyMaps != null) {
	    		if (this.nearbyMaps != null) {
	    			this.nearbyMaps.addAll(castedResponse.nearbyMaps);
	    		}
	    		else {
	    			// Takes the other response's list object itself, so later merges into this
	    			// response also add to that list.
	    			this.nearbyMaps = castedResponse.nearbyMaps;
	    		}
    		}
    	}
    }
	
	public ArrayList<HubNearbyMap> getNearbyMaps() {
		return nearbyMaps;
	}

	@Override
	public String toString() {
		return "MapsNearbyResponse{" +
				"nearbyMaps=" + nearbyMaps +
				'}';
	}
}
