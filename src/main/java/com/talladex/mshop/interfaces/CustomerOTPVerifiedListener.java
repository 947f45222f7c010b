/*
 * Result of a customer's OTP check, with the OTP that was entered.
 */
package com.talladex.mshop.interfaces;

public interface CustomerOTPVerifiedListener {

    void isVerifiedCustomer(boolean isVerified, String otp);
}
