/*
 * Binds each CustomersQueueListModel of the supplier's queue to an item_customer_queue row showing
 * name, phone and address. Each bind attaches two listeners that report the bound entry to the
 * ObjectViewClickListener as a Pair, whose Boolean says which control was used. The adapter keeps
 * the caller's list itself, so any change to it shows only after the caller notifies the adapter.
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
import com.talladex.mshop.model.CustomersQueueListModel;
import com.talladex.mshop.utils.CommonUtils;

import java.util.ArrayList;

/**
 * The supplier's customer queue. A row tap sends Pair(false, entry) for the customer details, the
 * connect button Pair(true, entry) to start the call with that customer.
 */
public class CustomersQueueListAdapter extends RecyclerView.Adapter<CustomersQueueListAdapter.ViewHolder> {

    private Activity activity;
    /**
     * This is the caller's list object, not a copy; its size drives getItemCount.
     */
    private ArrayList<CustomersQueueListModel> customersQueueList;
    /**
     * Receives a Pair of a Boolean and an entry here, not the bare entry.
     */
    private ObjectViewClickListener objectViewClickListener;

    public CustomersQueueListAdapter(Activity activity, ArrayList<CustomersQueueListModel> customersQueueList, ObjectViewClickListener objectViewClickListener) {
        this.activity = activity;
        this.customersQueueList = customersQueueList;
        this.objectViewClickListener = objectViewClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only for layout parameters.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_customer_queue, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CustomersQueueListModel customer = customersQueueList.get(position);
        holder.customerNameTv.setText(CommonUtils.isValidProfileValueOrNAString(customer.getCustomerName()));
        holder.customerPhoneTv.setText(CommonUtils.isValidProfileValueOrNAString(customer.getCustomerPhone()));
        // Shows the customer_adress field, not the address field that the in-call order form uses.
        holder.customerAddressTv.setText(CommonUtils.isValidProfileValueOrNAString(customer.getCustomerAdress()));
        // Listeners are set again on every bind, so a recycled holder reports the entry it now
        // shows, not the one it showed before.
        holder.itemView.setOnClickListener(v -> objectViewClickListener.sendObject(new Pair<>(false, customer)));
        holder.connectCustomerBtn.setOnClickListener(v -> objectViewClickListener.sendObject(new Pair<>(true, customer)));
    }

    @Override
    public int getItemCount() {
        return customersQueueList.size();
    }

    /**
     * The class is static so it holds no adapter reference, and its views are looked up once per
     * holder rather than on every bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView customerNameTv, customerPhoneTv, customerAddressTv;
        Button connectCustomerBtn;

        ViewHolder(View itemView) {
            super(itemView);
            customerNameTv = itemView.findViewById(R.id.customerNameTv);
            customerPhoneTv = itemView.findViewById(R.id.customerPhoneTv);
            customerAddressTv = itemView.findViewById(R.id.customerAddressTv);
            connectCustomerBtn = itemView.findViewById(R.id.connectCustomerBtn);
        }
    }
}
