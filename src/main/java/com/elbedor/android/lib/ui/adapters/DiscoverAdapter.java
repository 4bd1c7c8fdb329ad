package com.elbedor.android.lib.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbedor.android.lib.R;
import com.elbedor.android.lib.db.HubDb;
import com.elbedor.android.lib.hub.entities.HubUserMessage;
import com.elbedor.android.lib.ui.views.FacebookNativeAdsView;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of the Discover list: stored messages, the tutorial entry (type 5) and, with an ad view,
 * the ad row at the placeholder (type 9).
 */
public class DiscoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnDiscoverClickListener {
        void onItemClick(int position);
        void onDeleteClick(int position);
    }

    private static final int TYPE_TUTORIAL = 5;
    private static final int TYPE_AD = 9;

    private final Context ctx;
    private List<HubUserMessage> messages;
    private final HashMap<Long, String> tagNames;
    private final OnDiscoverClickListener listener;
    private final FacebookNativeAdsView adView;
    private int adIndex = -1;

    public DiscoverAdapter(Context ctx, List<HubUserMessage> messages, HashMap<Long, String> tagNames, OnDiscoverClickListener listener) {
        this(ctx, messages, tagNames, listener, null);
    }

    public DiscoverAdapter(Context ctx, List<HubUserMessage> messages, HashMap<Long, String> tagNames, OnDiscoverClickListener listener, FacebookNativeAdsView adView) {
        this.ctx = ctx;
        this.tagNames = tagNames;
        this.listener = listener;
        this.adView = adView;
        for (int i = 0; i < messages.size(); i++) {
            if (Integer.valueOf(TYPE_AD).equals(messages.get(i).getType())) adIndex = i;
        }
        this.messages = messages;
    }

    /** A new list gets the ad placeholder again at the ad's index. */
    public void setMessageList(List<HubUserMessage> messages) {
        if (adView != null && adIndex >= 0 && adIndex <= messages.size()) {
            messages.add(adIndex, new HubUserMessage(TYPE_AD));
        }
        this.messages = messages;
    }

    /** null for the ad row and for positions out of the list. */
    public HubUserMessage getMessage(int position) {
        if (position < 0 || position >= messages.size()) return null;
        HubUserMessage message = messages.get(position);
        return Integer.valueOf(TYPE_AD).equals(message.getType()) ? null : message;
    }

    /** Marks a stored message deleted and removes its row. */
    public void deleteMessage(int position) {
        HubUserMessage message = getMessage(position);
        if (message != null && message.getId() > 0) {
            message.setDeleted(true);
            HubDb.insertOrUpdateUserMessage(ctx.getContentResolver(), message, false);
            messages.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return Integer.valueOf(TYPE_AD).equals(messages.get(position).getType()) ? TYPE_AD : 0;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD && adView != null) {
            if (adView.getParent() != null) ((ViewGroup) adView.getParent()).removeView(adView);
            return new RecyclerView.ViewHolder(adView) {};
        }
        if (viewType == TYPE_AD) {
            return new RecyclerView.ViewHolder(new View(ctx)) {};
        }
        return new MessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover_message, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof MessageHolder)) return;
        MessageHolder h = (MessageHolder) holder;
        HubUserMessage message = messages.get(position);
        h.tvTitle.setText(message.getTitle());
        h.tvSubTitle.setText(message.getSubTitle());
        String tag = null;
        if (message.getTagIds() != null) {
            for (Long tagId : message.getTagIds()) {
                tag = tagNames.get(tagId);
                if (tag != null) break;
            }
        }
        h.tvTag.setText(tag);
        h.tvDelete.setVisibility(message.getId() > 0 && !Integer.valueOf(TYPE_TUTORIAL).equals(message.getType()) ? View.VISIBLE : View.GONE);
    }

    private class MessageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView tvTitle, tvSubTitle, tvTag, tvDelete;

        MessageHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_discover_item_title);
            tvSubTitle = (TextView) itemView.findViewById(R.id.tv_discover_item_subtitle);
            tvTag = (TextView) itemView.findViewById(R.id.tv_discover_item_tag);
            tvDelete = (TextView) itemView.findViewById(R.id.tv_discover_item_delete);
            itemView.setOnClickListener(this);
            tvDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == tvDelete) {
                listener.onDeleteClick(getAdapterPosition());
            } else {
                listener.onItemClick(getAdapterPosition());
            }
        }
    }
}
