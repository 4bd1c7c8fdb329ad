/*
 * Holds the user-changed state of one message, keyed by its id, for Gson to serialize through
 * @Expose.
 */
package com.elbedor.android.lib.hub.entities;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class HubUserMessageUpload {

    @Expose
    private Long messageId;

    @Expose
    private Boolean liked;

    @Expose
    private Boolean opened;

    @Expose
    private Date openedOn;

    @Expose
    private Boolean deleted;

    public HubUserMessageUpload() {
    }

    /**
     * Copies the five values from msg as they are, including nulls.
     */
    public HubUserMessageUpload(HubUserMessage msg) {
        this.messageId = msg.getMessageId();
        this.liked = msg.getLiked();
        this.opened = msg.getOpened();
        this.openedOn = msg.getOpenedOn();
        this.deleted = msg.getDeleted();
    }

}
