/*
 * Holds one message's content: an English and a German title and text, a header image URL and the
 * points of interest attached to the message. Getters and setters expose each field, and
 * getMessagetitle and getText pick the German or English variant from a language code. Only the
 * story list appears in toString.
 */
package com.elbedor.android.lib.hub.responses;

import com.google.gson.annotations.Expose;
import com.elbedor.android.lib.hub.entities.HubPoiStory;

import java.util.ArrayList;
import java.util.Locale;

public class GetPoiStoriesResponse extends ElbedorHubResponse {
    /**
     * Titles and texts come in one field per language; only German and English are stored.
     */
    @Expose
    private String messageTitle_en;
    @Expose
    private String messageTitle_de;
    @Expose
    private String text_en;
    @Expose
    private String text_de;
    @Expose
    private String headerImageUrl;
    @Expose
    private ArrayList<HubPoiStory> pois;

    public String getMessageTitle_en() {
        return messageTitle_en;
    }

    public void setMessageTitle_en(String messageTitle_en) {
        this.messageTitle_en = messageTitle_en;
    }

    public String getMessageTitle_de() {
        return messageTitle_de;
    }

    public void setMessageTitle_de(String messageTitle_de) {
        this.messageTitle_de = messageTitle_de;
    }

    public String getText_en() {
        return text_en;
    }

    public void setText_en(String text_en) {
        this.text_en = text_en;
    }

    public String getText_de() {
        return text_de;
    }

    public void setText_de(String text_de) {
        this.text_de = text_de;
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public void setHeaderImageUrl(String headerImageUrl) {
        this.headerImageUrl = headerImageUrl;
    }

    /**
     * language must not be null; "de" or "DE" returns the German title, and any other code, such
     * as "fr", returns the English one.
     */
    public String getMessagetitle(String language) {
        if (language.equalsIgnoreCase(Locale.GERMAN.getLanguage())) {
            return getMessageTitle_de();
        } else {
            return getMessageTitle_en();
        }
    }

    /**
     * Same choice as getMessagetitle: "de" in any letter case gives German text, everything else
     * gives English.
     */
    public String getText(String language) {
        if (language.equalsIgnoreCase(Locale.GERMAN.getLanguage())) {
            return getText_de();
        } else {
            return getText_en();
        }
    }

    public ArrayList<HubPoiStory> getPois() {
        return pois;
    }

    public void setPois(ArrayList<HubPoiStory> pois) {
        this.pois = pois;
    }

    /**
     * Only the story list is printed, not titles, texts or the image URL.
     */
    @Override
    public String toString() {
        return "GetPoiStoriesResponse{" +
                "pois=" + pois +
                '}';
    }
}
