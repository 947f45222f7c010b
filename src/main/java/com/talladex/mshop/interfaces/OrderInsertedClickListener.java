/*
 * Callback that receives an inserted order's JSON and order number.
 */
package com.talladex.mshop.interfaces;

import org.json.JSONObject;

public interface OrderInsertedClickListener {

    void orderInserted(JSONObject jsonObject, String orderNumber);
}
