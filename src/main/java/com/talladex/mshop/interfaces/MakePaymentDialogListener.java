/*
 * Callback with no arguments telling its implementer that a payment should be made.
 */
package com.talladex.mshop.interfaces;

public interface MakePaymentDialogListener {

    void onMakePayment();
}
