package com.talladex.mshop.interfaces;

/**
 * Reply of a BasicPresenter call: the reply body on success, else the failure message.
 */
public interface BasicListener {

    void isSuccess(int requestCode, boolean isSuccess, String response);
}
