package com.talladex.mshop.interfaces;

/**
 * Answer of the app dialogs of DialogManger. onSuccess gets the positive button's action text.
 */
public interface AlertDialogListener {

    void onSuccess(String action);

    void onFailure();

    void onError();
}
