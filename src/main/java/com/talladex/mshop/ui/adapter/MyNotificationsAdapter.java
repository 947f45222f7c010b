/*
 * Binds each NotificationsModule of the signed-in user to an item_notification row showing its
 * text and date. Unlike the queue adapter, a tap passes the NotificationsModule itself to the
 * ObjectViewClickListener, not a Pair, so the listener must cast it accordingly. The list is the
 * caller's own, so the caller must notify the adapter after changing it.
 */
package com.talladex.mshop.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talladex.mshop.R;
import com.talladex.mshop.interfaces.ObjectViewClickListener;
import com.talladex.mshop.model.NotificationsModule;
import com.talladex.mshop.utils.CommonUtils;

import java.util.ArrayList;

/**
 * The signed-in user's notifications. A row tap sends the notification itself.
 */
public class MyNotificationsAdapter extends RecyclerView.Adapter<MyNotificationsAdapter.ViewHolder> {

    private Activity activity;
    /**
     * The caller's list itself; getItemCount follows its size.
     */
    private ArrayList<NotificationsModule> notificationsList;
    private ObjectViewClickListener objectViewClickListener;

    public MyNotificationsAdapter(Activity activity, ArrayList<NotificationsModule> notificationsList, ObjectViewClickListener objectViewClickListener) {
        this.activity = activity;
        this.notificationsList = notificationsList;
        this.objectViewClickListener = objectViewClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        NotificationsModule notification = notificationsList.get(position);
        holder.notificationTv.setText(CommonUtils.isValidOrNAString(notification.getNotification()));
        // The date is displayed as the raw created_on string, with no parsing or formatting.
        holder.notificationDateTv.setText(CommonUtils.isValidOrNAString(notification.getCreatedOn()));
        // Rebinding replaces the listener, so a recycled row reports its current notification.
        holder.itemView.setOnClickListener(v -> objectViewClickListener.sendObject(notification));
    }

    @Override
    public int getItemCount() {
        return notificationsList.size();
    }

    /**
     * The class is static so it holds no adapter reference, and the two TextViews are found once
     * per holder.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView notificationTv, notificationDateTv;

        ViewHolder(View itemView) {
            super(itemView);
            notificationTv = itemView.findViewById(R.id.notificationTv);
            notificationDateTv = itemView.findViewById(R.id.notificationDateTv);
        }
    }
}
