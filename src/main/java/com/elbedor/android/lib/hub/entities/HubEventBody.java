/*
 * JSON body for one batch upload. uploadEvents adds one Event per stored event row in cursor order
 * and relies on that order to delete the same rows afterwards.
 */
package com.elbedor.android.lib.hub.entities;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Usage events of the userusageEvent and userusageEventAttribute tables, uploaded by upload/bin.
 */
public class HubEventBody {
    @Expose
    public List<Event> events = new ArrayList<>();

    public static class Event {
        @Expose
        public String uuid;
        @Expose
        public String eventName;
        @Expose
        public long eventTime;
        @Expose
        public String appPackageName;
        @Expose
        public int appVersionCode;
        /**
         * Filled from the attribute rows that share this event's uuid.
         */
        @Expose
        public Map<String, String> attributes = new HashMap<>();
    }
}
