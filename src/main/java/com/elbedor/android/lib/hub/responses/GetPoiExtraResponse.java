/*
 * Holds the tips returned for one point of interest, read through a getter and shown by toString.
 */
package com.elbedor.android.lib.hub.responses;

import com.google.gson.annotations.Expose;
import com.elbedor.android.lib.hub.entities.HubTip;

import java.util.ArrayList;

public class GetPoiExtraResponse extends ElbedorHubResponse {
    @Expose
    private ArrayList<HubTip> tips;

    /**
     * Null when the reply had no tips field.
     */
    public ArrayList<HubTip> getTips() {
        return tips;
    }

    @Override
    public String toString() {
        return "GetPoiExtraResponse{" +
                "tips=" + tips +
                '}';
    }
}
