/*
 * Shows each supplier of the shared list as an item_supplier row with name, short name and mobile
 * number, and forwards taps to the caller's ObjectViewClickListener. Rows are inflated once per
 * holder and filled on each bind. The Pair's Boolean tells the caller whether the row or its call
 * button was pressed.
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
import com.talladex.mshop.model.SuppliersListModule;
import com.talladex.mshop.utils.CommonUtils;

import java.util.ArrayList;

/**
 * Supplier search results. A row tap sends Pair(false, supplier) for the details screen, the call
 * button Pair(true, supplier) to call that supplier.
 */
public class SuppliersListAdapter extends RecyclerView.Adapter<SuppliersListAdapter.ViewHolder> {

    private Activity activity;
    /**
     * Same list object the caller passed; rows reflect its changes only after a notify call on
     * this adapter.
     */
    private ArrayList<SuppliersListModule> suppliersList;
    private ObjectViewClickListener objectViewClickListener;

    public SuppliersListAdapter(Activity activity, ArrayList<SuppliersListModule> suppliersList, ObjectViewClickListener objectViewClickListener) {
        this.activity = activity;
        this.suppliersList = suppliersList;
        this.objectViewClickListener = objectViewClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_supplier, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Read by position at bind time; a position outside the list would throw, which
        // RecyclerView avoids only while getItemCount matches the list.
        SuppliersListModule supplier = suppliersList.get(position);
        holder.supplierNameTv.setText(CommonUtils.isValidProfileValueOrNAString(supplier.getSupName()));
        holder.supplierShortNameTv.setText(CommonUtils.isValidProfileValueOrNAString(supplier.getSupShortName()));
        holder.supplierMobileTv.setText(CommonUtils.isValidProfileValueOrNAString(supplier.getSupMobileNumber()));
        // Both handlers are replaced on each bind so a recycled holder never keeps the lambda and
        // supplier of the row it showed before.
        holder.itemView.setOnClickListener(v -> objectViewClickListener.sendObject(new Pair<>(false, supplier)));
        holder.callSupplierBtn.setOnClickListener(v -> objectViewClickListener.sendObject(new Pair<>(true, supplier)));
    }

    @Override
    public int getItemCount() {
        return suppliersList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView supplierNameTv, supplierShortNameTv, supplierMobileTv;
        Button callSupplierBtn;

        ViewHolder(View itemView) {
            // The view lookups are done once here, so binding a row that scrolls into view only
            // sets text.
            super(itemView);
            supplierNameTv = itemView.findViewById(R.id.supplierNameTv);
            supplierShortNameTv = itemView.findViewById(R.id.supplierShortNameTv);
            supplierMobileTv = itemView.findViewById(R.id.supplierMobileTv);
            callSupplierBtn = itemView.findViewById(R.id.callSupplierBtn);
        }
    }
}
