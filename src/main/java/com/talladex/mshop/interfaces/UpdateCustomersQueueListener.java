/*
 * Callback with no arguments, signalling that the customer queue should refresh.
 */
package com.talladex.mshop.interfaces;

public interface UpdateCustomersQueueListener {

    void updateCustomersQueue();
}
