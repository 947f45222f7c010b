/*
 * Binds each order in the shared list to an item_my_order row and reports taps to the caller's
 * ObjectViewClickListener as a Pair whose Boolean tells the row from its chat button. RecyclerView
 * calls onCreateViewHolder to inflate a row and cache its views in ViewHolder. It then calls
 * onBindViewHolder for each position to fill the texts and attach both click handlers, and uses
 * getItemCount to size the list.
 */
package com.talladex.mshop.ui.adapter;

import android.app.Activity;
import android.text.Html;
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
import com.talladex.mshop.model.OrderDetailsModel;
import com.talladex.mshop.utils.CommonUtils;

import java.util.ArrayList;

/**
 * The signed-in user's orders. A row tap sends Pair(false, order) for the order details, the chat
 * button Pair(true, order) for the order's chat history.
 */
public class MyOrderOrderAdapter extends RecyclerView.Adapter<MyOrderOrderAdapter.ViewHolder> {

    private Activity activity;
    /**
     * This is the caller's list object, held by reference and not copied, so after changing it the
     * caller must call one of the adapter's notify methods or the rows and item count go stale.
     */
    private ArrayList<OrderDetailsModel> ordersList;
    private ObjectViewClickListener objectViewClickListener;

    public MyOrderOrderAdapter(Activity activity, ArrayList<OrderDetailsModel> ordersList, ObjectViewClickListener objectViewClickListener) {
        this.activity = activity;
        this.ordersList = ordersList;
        this.objectViewClickListener = objectViewClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the layout's own size parameters are applied.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_my_order, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OrderDetailsModel order = ordersList.get(position);
        holder.orderNumberTv.setText(CommonUtils.isValidProfileValueOrNAString(order.getOrderNumber()));
        holder.orderDateTv.setText(CommonUtils.isValidOrNAString(CommonUtils.getDateFromMills(order.getOrderDate())));
        holder.orderAmountTv.setText(String.format("₹%s", CommonUtils.isValidProfileValueOrNAString(String.valueOf(order.getTotalAmount()))));
        holder.orderDescriptionTv.setText(Html.fromHtml(CommonUtils.isValidProfileValueOrNAString(order.getOrderDescription())));
        holder.orderStatusTv.setText(CommonUtils.isValidOrNAString(order.getTxStatus()));
        // Listeners are set on every bind because holders are recycled across positions; each
        // lambda captures this bind's order, so a tap reports the order now shown, not the one the
        // holder first held.
        holder.itemView.setOnClickListener(v -> objectViewClickListener.sendObject(new Pair<>(false, order)));
        holder.chatHistoryBtn.setOnClickListener(v -> objectViewClickListener.sendObject(new Pair<>(true, order)));
    }

    @Override
    public int getItemCount() {
        return ordersList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView orderNumberTv, orderDateTv, orderAmountTv, orderDescriptionTv, orderStatusTv;
        Button chatHistoryBtn;

        ViewHolder(View itemView) {
            super(itemView);
            orderNumberTv = itemView.findViewById(R.id.orderNumberTv);
            orderDateTv = itemView.findViewById(R.id.orderDateTv);
            orderAmountTv = itemView.findViewById(R.id.orderAmountTv);
            orderDescriptionTv = itemView.findViewById(R.id.orderDescriptionTv);
            orderStatusTv = itemView.findViewById(R.id.orderStatusTv);
            chatHistoryBtn = itemView.findViewById(R.id.chatHistoryBtn);
        }
    }
}
