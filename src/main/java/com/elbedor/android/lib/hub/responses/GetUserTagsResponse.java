/*
 * Holds the user's tags returned by user/tag, with a read-only getter and a toString that prints
 * the list.
 */
package com.elbedor.android.lib.hub.responses;

import com.google.gson.annotations.Expose;
import com.elbedor.android.lib.hub.entities.HubUserTag;

import java.util.ArrayList;

public class GetUserTagsResponse extends ElbedorHubResponse {
    @Expose
    private ArrayList<HubUserTag> tags;

    public ArrayList<HubUserTag> getTags() {
        return this.tags;
    }


    @Override
    public String toString() {
        return "GetUserTagsResponse{" +
                "tags=" + tags +
                '}';
    }
}
