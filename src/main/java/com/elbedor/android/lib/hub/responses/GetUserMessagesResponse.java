/*
 * Holds the user messages returned since a timestamp, inheriting TimestampResponse's fields
 * alongside the message list.
 */
package com.elbedor.android.lib.hub.responses;

import com.google.gson.annotations.Expose;
import com.elbedor.android.lib.hub.entities.HubUserMessage;

import java.util.ArrayList;

public class GetUserMessagesResponse extends TimestampResponse {
    /**
     * Null when the reply omits messages; callers should check before iterating.
     */
    @Expose
    private ArrayList<HubUserMessage> messages;

    public ArrayList<HubUserMessage> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<HubUserMessage> messages) {
        this.messages = messages;
    }

    @Override
    public String toString() {
        return "GetUserMessagesResponse{" +
                "messages=" + messages +
                '}';
    }
}
