/*
 * Shows the user's stored hub messages in a RecyclerView, marks each unseen one as seen with a
 * tracking event, and appends a tutorial entry, inserting a native-ad placeholder when upsell
 * applies. onAttach must run first, because it stores the context and click listener that
 * onCreateView, initDiscoverList and the receiver rely on. A local broadcast receiver, registered
 * in onCreateView and unregistered in onDestroyView, rebuilds the list from the database when new
 * messages arrive, holding the same fragment lock as the initial build. When the database holds no
 * messages, fetchFirstMessages asks the hub for starter messages, tracked by a persisted state and
 * a process-wide flag.
 */
package com.elbedor.android.lib.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elbedor.android.lib.CityMaps2GoApplication;
import com.elbedor.android.lib.Logger;
import com.elbedor.android.lib.R;
import com.elbedor.android.lib.common.helpers.DeviceHelper;
import com.elbedor.android.lib.common.helpers.PreferenceHelper;
import com.elbedor.android.lib.common.helpers.UnlockHelper;
import com.elbedor.android.lib.common.helpers.UserTypeHelper;
import com.elbedor.android.lib.common.tracking.TrackingManager;
import com.elbedor.android.lib.db.HubDb;
import com.elbedor.android.lib.hub.ElbedorHub;
import com.elbedor.android.lib.hub.entities.HubTag;
import com.elbedor.android.lib.hub.entities.HubUserMessage;
import com.elbedor.android.lib.hub.requests.GetFirstMessagesRequest;
import com.elbedor.android.lib.hub.responses.EmptyHubResponse;
import com.elbedor.android.lib.ui.activities.DiscoverActivity;
import com.elbedor.android.lib.ui.adapters.DiscoverAdapter;
import com.elbedor.android.lib.ui.fragments.supertypes.UlmFragment;
import com.elbedor.android.lib.ui.views.FacebookNativeAdsView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DiscoverFragment extends UlmFragment implements DiscoverAdapter.OnDiscoverClickListener {

    private ViewGroup mRootView;
    /**
     * Set in onAttach; while it is null the lists come back empty and no receiver is registered.
     */
    private Context ctx;
    OnDiscoverItemClickListener onDiscoverItemClickListener;
    private RecyclerView mDiscoverList;
    private DiscoverAdapter mDiscoverListAdapter;

    FacebookNativeAdsView adView;
    String userType;
    /**
     * List position of the ad placeholder, also passed to the ad view so the adapter can match the
     * two.
     */
    int adIndex;

    /**
     * Values of the persisted first-messages state read and written through PreferenceHelper.
     */
    private final static int FIRST_MESSAGE_NO = 0;
    private final static int FIRST_MESSAGE_TRY = 1;
    private final static int FIRST_MESSAGE_GET = 2;

    // Set while this process has a first-messages request in flight.
    private static boolean firstMessagesInFlight = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registration and the unregister call in onDestroyView use the same ctx check, so they
        // stay paired.
        if (ctx != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.elbedor.android.citymaps2go.NEW_DISCOVER_MESSAGES");
            LocalBroadcastManager.getInstance(ctx).registerReceiver(mNewMessagesReceiver, intentFilter);
        }
        // Same monitor as the receiver, so a broadcast rebuild cannot swap the adapter's list
        // while the adapter is being built.
        synchronized (DiscoverFragment.this) {
            mRootView = (RelativeLayout) inflater.inflate(R.layout.fragment_discover, null);

            Toolbar toolbar = (Toolbar) mRootView.findViewById(R.id.discover_toolbar);
            ((DiscoverActivity) ctx).setSupportActionBar(toolbar);
            ((DiscoverActivity) ctx).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((DiscoverActivity) ctx).getSupportActionBar().setTitle(getResources().getString(R.string.discover_title));

            // Building the list can also mark messages seen, send tracking events and start the
            // first-messages fetch.
            List<HubUserMessage> messageList = initDiscoverList();
            if (showAdView()) {
                // The index is derived from the list size, which already counts the tutorial
                // entry; List.add throws if it falls outside 0..size, and entries from that index
                // on shift down by one.
                adIndex = UserTypeHelper.getInstance(ctx).getAdIndexByUserType(messageList.size());
                // placeholder entry at the ad position (type 9)
                messageList.add(adIndex, new HubUserMessage(9));
                // The ad view gets the same index as the placeholder and starts loading before the
                // adapter is created.
                adView = new FacebookNativeAdsView(ctx, UserTypeHelper.getInstance(ctx).getUserType(), adIndex);
                adView.addNativeAd();
                mDiscoverListAdapter = new DiscoverAdapter(ctx, messageList, initTagList(), this, adView);
            } else {
                mDiscoverListAdapter = new DiscoverAdapter(ctx, messageList, initTagList(), this);
            }
            mDiscoverList = (RecyclerView) mRootView.findViewById(R.id.rv_discover_message_list);
            mDiscoverList.setLayoutManager(new LinearLayoutManager(ctx));
            mDiscoverList.setAdapter(mDiscoverListAdapter);
            return mRootView;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ctx = context;

        try {
            // The host activity must implement the listener; a failed cast is rethrown with a
            // message naming the missing interface.
            this.onDiscoverItemClickListener = (OnDiscoverItemClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnDiscoverItemClickListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewCompat.requestApplyInsets(mRootView);
    }

    private boolean showAdView() {
        // Ads appear only when attached, when the app allows upsell, and when the user currently
        // has limitations.
        return ctx != null && CityMaps2GoApplication.get().isUpsellPossible() && UnlockHelper.getInstance(ctx).currentlyHasLimitations();
    }

    /**
     * The stored state moves NO -> TRY -> GET. A request fires only from NO, or from a TRY left by
     * a process that ended before the answer. TRY blocks repeat requests while one is in flight.
     * An error resets to NO so the next empty list retries. GET stops fetching for good.
     */
    private void fetchFirstMessages() {
        Logger.v("fetchFirstMessages", "first message fetching state: " + PreferenceHelper.getInstance(DiscoverFragment.this.ctx).getFirstMessagesState());
        // Example: stored TRY with the flag false means an earlier process fired and ended, so the
        // request fires again; TRY with the flag true means a request from this process is
        // pending, so nothing happens.
        if (PreferenceHelper.getInstance(DiscoverFragment.this.ctx).getFirstMessagesState() == FIRST_MESSAGE_NO
                || (PreferenceHelper.getInstance(DiscoverFragment.this.ctx).getFirstMessagesState() == FIRST_MESSAGE_TRY && !firstMessagesInFlight)) {
            // Flag and state are set before the query, so an empty-list rebuild from the receiver
            // meanwhile does not fire a second request.
            firstMessagesInFlight = true;
            PreferenceHelper.getInstance(DiscoverFragment.this.ctx).setFirstMessagesState(FIRST_MESSAGE_TRY);
            Logger.v("fetchFirstMessages", "request fired: " + PreferenceHelper.getInstance(DiscoverFragment.this.ctx).getFirstMessagesState());
            ElbedorHub.getInstance().query(new GetFirstMessagesRequest(new Response.Listener<EmptyHubResponse>() {
                @Override
                public void onResponse(EmptyHubResponse response) {
                    Logger.v("fetchFirstMessages", "response");
                    firstMessagesInFlight = false;
                    // A sync is requested on success so the newly created messages reach the local
                    // database.
                    ElbedorHub.getInstance().requestSync();
                    PreferenceHelper.getInstance(DiscoverFragment.this.ctx).setFirstMessagesState(FIRST_MESSAGE_GET);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    firstMessagesInFlight = false;
                    PreferenceHelper.getInstance(DiscoverFragment.this.ctx).setFirstMessagesState(FIRST_MESSAGE_NO);
                    Logger.v("fetchFirstMessages", error.toString());
                }
            }));
        }
    }

    /**
     * Returns the stored messages plus a trailing tutorial entry, e.g. three stored messages give
     * four entries; with ctx null the list is empty and has no tutorial.
     */
    private List<HubUserMessage> initDiscoverList() {

        List<HubUserMessage> messageList;

        if (ctx == null) {
            messageList = new ArrayList<>();
        } else {
            ContentResolver contentResolver = ctx.getContentResolver();
            messageList = HubDb.queryAllUserMessages(contentResolver, true);
            Logger.v("fetchFirstMessages", "Discover message number: " + messageList.size());
            // Checked before the tutorial is appended, so only stored messages count; an empty
            // database still yields a one-entry list.
            if (messageList.size() == 0) {
                fetchFirstMessages();
            }

            // One timestamp is shared by every message marked seen in this pass.
            long currentTime = System.currentTimeMillis();
            for (HubUserMessage msg : messageList) {
                if (!msg.isSeen()) {
                    // set seen_on for every message that is not seen yet
                    msg.setSeenOn(new Date(currentTime));
                    HubDb.insertOrUpdateUserMessage(contentResolver, msg, false);
                    // Ends as the id of the last tag in the message that resolves to a destination
                    // tag, or 0 when none does, e.g. tags [7, 12] where only 12 resolves give 12.
                    long dest_tag = 0;
                    if(msg.getTagIds() != null){
                        for(Long tagId: msg.getTagIds()){
                            HubTag tag = HubDb.queryDestinationTagById(ctx.getContentResolver(), tagId);
                            if(tag != null){
                                dest_tag = tag.getTagId();
                            }
                        }
                    }
                    Logger.d("DISCOVER_LOCALYTICS", "LOCALYTICS_EVENT_NAME_DISCOVER_MESSAGE_RECEIVED");
                    Logger.v("DISCOVER_LOCALYTICS", "dest tag: " + msg.getTagIds() + ", msg id: " + msg.getMessageId() + ", msg name: " + msg.getTitle_en() + ", msg type: " + msg.getType());
                    Logger.v("DISCOVER_LOCALYTICS", "trigger id: " + msg.getTriggerId());
                    // Stays empty when the message has no trigger id; ids other than 1, 2 and 4,
                    // such as 3, map to unspecified_trigger.
                    String trigger = "";
                    if(msg.getTriggerId() != null){
                        if(msg.getTriggerId() == 1){
                            trigger = "normal";
                        } else if (msg.getTriggerId() == 2) {
                            trigger = "i_am_on_map";
                        } else if (msg.getTriggerId() == 4) {
                            trigger = "default_message";
                        } else {
                            trigger = "unspecified_trigger";
                        }
                    }
                    // Attributes are passed as alternating key and value strings.
                    TrackingManager.getInstance().tagEvent("Discover_message_received", new String[]{"destination_tag", String.valueOf(dest_tag), "delivery_trigger", trigger, "message_id",  String.valueOf(msg.getMessageId()), "message_name", String.valueOf(msg.getTitle_en()), "message_type", String.valueOf(msg.getType())});
                }
            }

            // set dummy tutorial message
            HubUserMessage tutorialMessage = new HubUserMessage(5);
            // Appended after the seen-marking loop, so it is never stored or tracked and always
            // sits last.
            tutorialMessage.setTitle_en("Tutorial Story");
            messageList.add(tutorialMessage);
        }

        return messageList;
    }


    /**
     * Maps each tag id to its name in the device language; a repeated id keeps the last name read.
     */
    private HashMap<Long, String> initTagList() {

        HashMap<Long, String> tagList;

        if (ctx == null) {
            tagList = new HashMap<>();
        } else {
            tagList = new HashMap<>();
            ContentResolver contentResolver = ctx.getContentResolver();
            List<HubTag> tmpTagList = HubDb.queryTags(contentResolver, 1);
            for (HubTag tag : tmpTagList) {
                tagList.put(tag.getTagId(), tag.getName(DeviceHelper.getCurrentLanguage()));
            }
        }

        return tagList;
    }

    @Override
    public void onDestroyView() {
        Logger.d("DiscoverFragment", "onDestroyView()");
        // The ad is released and the reference cleared before the view goes away.
        if (adView != null) {
            adView.removeNativeAd();
            adView = null;
        }
        super.onDestroyView();
        if (ctx != null) {
            LocalBroadcastManager.getInstance(ctx).unregisterReceiver(mNewMessagesReceiver);
        }
    }

    /**
     * Each matching broadcast re-reads the database through initDiscoverList, so newly arrived
     * messages are also marked seen and tracked; nothing happens before the adapter exists.
     */
    private BroadcastReceiver mNewMessagesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.elbedor.android.citymaps2go.NEW_DISCOVER_MESSAGES".equals(intent.getAction())) {
                synchronized (DiscoverFragment.this) {
                    if (mDiscoverListAdapter != null) {
                        mDiscoverListAdapter.setMessageList(initDiscoverList());
                        mDiscoverListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Implemented by the host activity, which onAttach checks, and called for every tapped message
     * that exists.
     */
    public interface OnDiscoverItemClickListener {
        public void onDiscoverItemClick(HubUserMessage message, int position);
    }

    @Override
    public void onItemClick(int position) {
        HubUserMessage message = mDiscoverListAdapter.getMessage(position);
        if (message != null) {
            // Only types 1, 2, 7 and 8 get an opened date, and only the first time; other types,
            // such as the tutorial entry, go to the listener unchanged.
            if (!message.getOpened() && (message.getType().equals(1) || message.getType().equals(2) || message.getType().equals(7) || message.getType().equals(8))) {
                message.setOpenedOn(new Date());
                // Writes through the application's content resolver, then redraws so the opened
                // state shows.
                HubDb.insertOrUpdateUserMessage(CityMaps2GoApplication.get().getContentResolver(), message, false);
                mDiscoverListAdapter.notifyDataSetChanged();
            }
            onDiscoverItemClickListener.onDiscoverItemClick(message, position);
        }
    }

    @Override
    public void onDeleteClick(int position) {
        // Removal is left entirely to the adapter.
        mDiscoverListAdapter.deleteMessage(position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
