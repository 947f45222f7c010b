/*
 * Lists video orders from the shared list as item_video_order rows showing customer name, phone
 * and a processed or not-processed label. Each bind computes the processed flag from the order's
 * isordercreated value and uses it for the label and for hiding the process button. It also wires
 * four click targets, each sending a Pair of an Integer action and the order to
 * ObjectViewClickListener.
 */
package com.talladex.mshop.ui.adapter;

import android.app.Activity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talladex.mshop.R;
import com.talladex.mshop.interfaces.ObjectViewClickListener;
import com.talladex.mshop.model.VideoOrders;
import com.talladex.mshop.utils.CommonUtils;

import java.util.ArrayList;

/**
 * The supplier's recorded video orders. Sends Pair(action, video order): 1 plays the video (row tap
 * or play button), 2 deletes it, 3 marks it processed. Processed orders have no process button.
 */
public class VideoShopOrderAdapter extends RecyclerView.Adapter<VideoShopOrderAdapter.ViewHolder> {

    private Activity activity;
    private ArrayList<VideoOrders> videoOrdersList;
    private ObjectViewClickListener objectViewClickListener;

    public VideoShopOrderAdapter(Activity activity, ArrayList<VideoOrders> videoOrdersList, ObjectViewClickListener objectViewClickListener) {
        this.activity = activity;
        this.videoOrdersList = videoOrdersList;
        this.objectViewClickListener = objectViewClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_video_order, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VideoOrders videoOrder = videoOrdersList.get(position);
        // The constant is the receiver of equals, so the value is compared without unboxing; only
        // 1 counts as processed, and 0, 2 or any other value shows not processed and keeps the
        // process button.
        boolean isProcessed = Integer.valueOf(1).equals(videoOrder.getIsordercreated());
        holder.customerNameTv.setText(CommonUtils.isValidProfileValueOrNAString(videoOrder.getCustomerName()));
        holder.customerPhoneTv.setText(CommonUtils.isValidProfileValueOrNAString(videoOrder.getCustomerPhone()));
        // setText(int) takes a string resource id, so the label comes from the app's string
        // resources rather than fixed text.
        holder.videoOrderStatusTv.setText(isProcessed ? R.string.adapter_processed : R.string.adapter_not_processed);
        // Visibility is set in both branches because a recycled holder may come from a processed
        // row whose button is gone; setting only GONE would leave the button missing on
        // unprocessed rows.
        holder.processVideoBtn.setVisibility(isProcessed ? View.GONE : View.VISIBLE);
        // Row tap and play button send the same action 1, so the caller cannot tell them apart.
        holder.itemView.setOnClickListener(v -> objectViewClickListener.sendObject(new Pair<>(1, videoOrder)));
        holder.playVideoBtn.setOnClickListener(v -> objectViewClickListener.sendObject(new Pair<>(1, videoOrder)));
        holder.deleteVideoBtn.setOnClickListener(v -> objectViewClickListener.sendObject(new Pair<>(2, videoOrder)));
        holder.processVideoBtn.setOnClickListener(v -> objectViewClickListener.sendObject(new Pair<>(3, videoOrder)));
    }

    @Override
    public int getItemCount() {
        return videoOrdersList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView customerNameTv, customerPhoneTv, videoOrderStatusTv;
        Button playVideoBtn, deleteVideoBtn, processVideoBtn;

        ViewHolder(View itemView) {
            super(itemView);
            customerNameTv = itemView.findViewById(R.id.customerNameTv);
            customerPhoneTv = itemView.findViewById(R.id.customerPhoneTv);
            videoOrderStatusTv = itemView.findViewById(R.id.videoOrderStatusTv);
            playVideoBtn = itemView.findViewById(R.id.playVideoBtn);
            deleteVideoBtn = itemView.findViewById(R.id.deleteVideoBtn);
            processVideoBtn = itemView.findViewById(R.id.processVideoBtn);
        }
    }
}
