/*
 * Holds a message id and a position in the fragment arguments, and on create loads the HubMessage
 * with that local id through the content resolver into a field that subclasses read.
 */
package com.elbedor.android.lib.ui.fragments.supertypes;

import android.os.Bundle;

import com.elbedor.android.lib.hub.entities.HubMessage;

/**
 * Base class of the story fragments: loads the stored message named in its arguments.
 */
public class DiscoverStoryFragment extends ElbedorFragment {

    private static final String ARG_MESSAGE_ID = "message_id";
    private static final String ARG_POSITION = "position";

    protected HubMessage message;

    /**
     * Static and taking parameters, so this overloads Fragment.getArguments() rather than
     * overriding it.
     */
    protected static Bundle getArguments(long messageId, int position) {
        Bundle args = new Bundle();
        args.putLong(ARG_MESSAGE_ID, messageId);
        args.putInt(ARG_POSITION, position);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded in onCreate, so message is set before any subclass's onCreateView runs.
        message = HubMessage.queryByLocalId(getContext().getContentResolver(), getArguments().getLong(ARG_MESSAGE_ID));
    }
}
