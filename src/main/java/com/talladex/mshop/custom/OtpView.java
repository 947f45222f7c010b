package com.talladex.mshop.custom;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Digits-only field for a one-time password. The completion listener gets the code as soon as
 * all OTP_LENGTH digits are entered, whether typed or set from code.
 */
public class OtpView extends AppCompatEditText {

    public static final int OTP_LENGTH = 6;
    private OnOtpCompletionListener otpCompletionListener;

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(OTP_LENGTH)});
    }

    public void setOtpCompletionListener(OnOtpCompletionListener otpCompletionListener) {
        this.otpCompletionListener = otpCompletionListener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The TextView constructor sets the text before the listener exists.
        if (otpCompletionListener != null && text.length() == OTP_LENGTH) {
            otpCompletionListener.onOtpCompleted(text.toString());
        }
    }

    public interface OnOtpCompletionListener {
        void onOtpCompleted(String otp);
    }
}
