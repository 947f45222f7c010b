/*
 * Lets a ListView show Chat messages, one item_message view per message. getView reuses the
 * recycled convertView when there is one and inflates only when it is null, then fills the sender,
 * message and date fields. Row ids are simply positions.
 */
package com.talladex.mshop.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talladex.mshop.R;
import com.talladex.mshop.model.Chat;
import com.talladex.mshop.utils.CommonUtils;

import java.util.ArrayList;

/**
 * Chat messages of an order's meetings, for a ListView.
 */
public class MessagesListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Chat> chatList;

    public MessagesListAdapter(Context context, ArrayList<Chat> chatList) {
        this.context = context;
        this.chatList = chatList;
    }

    @Override
    public int getCount() {
        return chatList.size();
    }

    @Override
    public Chat getItem(int position) {
        return chatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout is inflated only for a new row; recycled rows are refilled below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
        }
        // The sender and date fall back through isValidOrNAString, but the message text is set
        // exactly as received.
        Chat chat = getItem(position);
        ((TextView) convertView.findViewById(R.id.senderNameTv)).setText(CommonUtils.isValidOrNAString(chat.getSenderName()));
        ((TextView) convertView.findViewById(R.id.messageTv)).setText(chat.getMessage());
        ((TextView) convertView.findViewById(R.id.sentDateTv)).setText(CommonUtils.isValidOrNAString(chat.getSentDate()));
        return convertView;
    }
}
