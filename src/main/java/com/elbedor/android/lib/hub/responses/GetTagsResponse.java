/*
 * Holds the tags returned by tag/get together with the fields inherited from TimestampResponse.
 */
package com.elbedor.android.lib.hub.responses;

import com.google.gson.annotations.Expose;
import com.elbedor.android.lib.hub.entities.HubTag;

import java.util.ArrayList;

public class GetTagsResponse extends TimestampResponse {

    /**
     * Null if the reply carried no tags field.
     */
    @Expose
    private ArrayList<HubTag> tags;

    public ArrayList<HubTag> getTags() {
        return this.tags;
    }
    public void setTags(ArrayList<HubTag> tags) {
        this.tags = tags;
    }

    @Override
    public String toString() {
        return "GetTagsResponse{" +
                "tags=" + tags +
                '}';
    }
}
