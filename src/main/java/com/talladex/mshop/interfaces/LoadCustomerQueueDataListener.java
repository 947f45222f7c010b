/*
 * Delivers a loaded customer queue as a list of CustomersQueueListModel entries.
 */
package com.talladex.mshop.interfaces;

import com.talladex.mshop.model.CustomersQueueListModel;

import java.util.ArrayList;

public interface LoadCustomerQueueDataListener {

    void customersQueData(ArrayList<CustomersQueueListModel> customersQueueListModels);
}
