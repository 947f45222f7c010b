/*
 * Callback reporting a total count, flagged as online shop or not.
 */
package com.talladex.mshop.interfaces;

public interface UpdateTotalCountListener {

    void updateTotalCount(boolean isOnlineShop, int totalCount);
}
