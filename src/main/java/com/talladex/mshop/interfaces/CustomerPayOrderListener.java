/*
 * Passes on an order to pay, then the payment's status, message and order number.
 */
package com.talladex.mshop.interfaces;

import com.talladex.mshop.model.CustDetailsWithOrderNum;

public interface CustomerPayOrderListener {

    void customerPayOrder(CustDetailsWithOrderNum custDetailsWithOrderNum);

    void customerPayOrderStatus(Boolean status, String message, String orderNumber);
}
