/*
 * Records how long a Discover message stays open and reports a Discover_message_closed tracking
 * event when the fragment is destroyed. The owner passes in the message and its list position
 * through the setters. onCreate stamps the open time, and onDestroy stamps the close time and then
 * builds the event. The event's parameters depend on the message type and draw on save counters
 * from PreferenceHelper and on destination tags read from HubDb.
 */
package com.elbedor.android.lib.ui.fragments.supertypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.common.helpers.PreferenceHelper;
import com.elbedor.android.lib.common.tracking.TrackingManager;
import com.elbedor.android.lib.db.HubDb;
import com.elbedor.android.lib.hub.entities.HubTag;
import com.elbedor.android.lib.hub.entities.HubUserMessage;

public class UlmDiscoverFragment extends UlmFragment {

    private static final String CLASS_NAME = "UlmDiscoverFragment";
    /**
     * Kept from onAttach and used in closedMessage for preferences and the content resolver;
     * onDestroy runs before onDetach, so it is still set there.
     */
    Context mContext;

    /**
     * While null, no event is sent on destroy, so setMessage must run before the fragment is
     * destroyed for the message to be reported.
     */
    HubUserMessage message;
    int position = 0;
    /**
     * Millisecond timestamps from System.currentTimeMillis; closeTime minus openTime is the
     * reported reading time.
     */
    long openTime = 0;
    long closeTime = 0;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        Logger.v(CLASS_NAME, "onAttach()");
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(CLASS_NAME, "onCreate().message: " + message);
        openTime = System.currentTimeMillis();
        // A retained instance is not recreated on configuration changes, so onCreate and onDestroy
        // run once and the reading time spans the whole stay, even across a rotation.
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.v(CLASS_NAME, "onViewCreated().message: " + message);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.v(CLASS_NAME, "onDetach()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(CLASS_NAME, "onDestroy()");
        // closeTime must be stamped before closedMessage, which subtracts openTime from it; opened
        // at 10000 and closed at 25000 gives a reading time of 15000.
        closeTime = System.currentTimeMillis();
        closedMessage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.v(CLASS_NAME, "onDestroyView()");
    }

    public void setMessage(HubUserMessage message) {
        this.message = message;
    }

    public void setMessagePosition(int position) {
        this.position = position;
    }

    private void closedMessage() {
        Logger.v(CLASS_NAME, "closedMessage().message: " + message + ", position: " + position);

        if (message != null) {
            String[] params;
            long dest_tag = 0;
            // Stored first-save time minus the open time; a stored time from before opening gives
            // a negative value, which the next line clamps to 0, so 4000 - 9000 = -5000 is
            // reported as 0.
            long firstSaveTime = PreferenceHelper.getInstance(mContext).getFirstSavedDiscoverPoi() - openTime;
            if(firstSaveTime < 0) firstSaveTime = 0;
            int saveNumber = PreferenceHelper.getInstance(mContext).getNumberSavedDiscoverPoi();
            if (message.getTagIds() != null) {
                // Every tag that resolves overwrites dest_tag, so the last match wins; with no tag
                // ids or no matches it stays 0.
                for (Long tagId : message.getTagIds()) {
                    HubTag tag = HubDb.queryDestinationTagById(mContext.getContentResolver(), tagId);
                    if (tag != null) {
                        dest_tag = tag.getTagId();
                    }
                }
            }


            Logger.d("DISCOVER_LOCALYTICS", "LOCALYTICS_EVENT_NAME_DISCOVER_MESSAGE_CLOSED");
            Logger.v("DISCOVER_LOCALYTICS", "dest tag: " + message.getTagIds() + ", " + "msg id: " + message.getMessageId()
                    + ", " + "msg name: " + message.getTitle_en() + ", " + "msg type: " + message.getType());
            Logger.v("DISCOVER_LOCALYTICS", "reading time: " + (closeTime - openTime) + ", " + "firstSaveTime: " + firstSaveTime + ", "
                    + "saveNumber: " + saveNumber);


            // Types 1, 2 and 8 get the full set, including destination tag and both save metrics;
            // the later branches report fewer fields.
            if (message.getType().intValue() == 2 ||
                    message.getType().intValue() == 1 ||
                    message.getType().intValue() == 8) {
                // The array alternates parameter name and value.
                params = new String[]{"destination_tag", String.valueOf(dest_tag),
                        "message_id", String.valueOf(message.getMessageId()),
                        "message_name", String.valueOf(message.getTitle_en()),
                        "message_type", String.valueOf(message.getType()),
                        "list_position", String.valueOf(position),
                        "time_spent_reading_discover_message", String.valueOf(closeTime - openTime),
                        "time_spent_reading_until_first_save", String.valueOf(firstSaveTime),
                        "number_of_saves_created_from_message", String.valueOf(saveNumber)};
                TrackingManager.getInstance().tagEvent("Discover_message_closed", params);
            } else if (message.getType().intValue() == 7) {
                // Type 7 keeps the destination tag and reading time but drops the first-save time
                // and save count.
                params = new String[]{"destination_tag", String.valueOf(dest_tag),
                        "message_id", String.valueOf(message.getMessageId()),
                        "message_name", String.valueOf(message.getTitle_en()),
                        "message_type", String.valueOf(message.getType()),
                        "list_position", String.valueOf(position),
                        "time_spent_reading_discover_message", String.valueOf(closeTime - openTime)};
                TrackingManager.getInstance().tagEvent("Discover_message_closed", params);
            } else if (message.getType().intValue() == 5 || message.getType().intValue() == 3) {
                // Types 3 and 5 also drop the destination tag.
                params = new String[]{"message_id", String.valueOf(message.getMessageId()),
                        "message_name", String.valueOf(message.getTitle_en()),
                        "message_type", String.valueOf(message.getType()),
                        "list_position", String.valueOf(position),
                        "time_spent_reading_discover_message", String.valueOf(closeTime - openTime)};
                TrackingManager.getInstance().tagEvent("Discover_message_closed", params);
            } else {
                // Any other type reports only id, name, type and list position, with no reading
                // time.
                params = new String[]{"message_id", String.valueOf(message.getMessageId()),
                        "message_name", String.valueOf(message.getTitle_en()),
                        "message_type", String.valueOf(message.getType()),
                        "list_position", String.valueOf(position)};
                TrackingManager.getInstance().tagEvent("Discover_message_closed", params);
            }
        }
    }
}
