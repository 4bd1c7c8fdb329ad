package com.elbedor.android.lib.hub.entities;

import com.google.gson.annotations.Expose;

/**
 * The user's choice of one interest tag (tag.selected).
 */
public class HubUserTag {
    @Expose
    private Long tagId;
    @Expose
    private Boolean selected;

    public HubUserTag() {
    }

    public HubUserTag(long tagId, boolean selected) {
        this.tagId = tagId;
        this.selected = selected;
    }

    public Long getTagId() {
        return tagId;
    }

    public Boolean getSelected() {
        return selected;
    }
}
