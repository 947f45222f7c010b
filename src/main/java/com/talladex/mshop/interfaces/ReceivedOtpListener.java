/*
 * Callback that receives a one-time password as a plain string.
 */
package com.talladex.mshop.interfaces;

public interface ReceivedOtpListener {

    void onReceivedOtp(String otp);
}
