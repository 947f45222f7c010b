/*
 * Turns a Volley request failure into a message for the user. Missing connectivity, as reported by
 * InternetConnectionDetector, takes precedence over the error type. After that, NoConnectionError,
 * TimeoutError and ServerError each get their own text. Any other error, including null, gets a
 * generic retry message. One lazily created instance serves all callers.
 */
package com.talladex.mshop.network;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class ShowVolleyError {

    private static ShowVolleyError showVolleyError;

    public static ShowVolleyError getInstance()
    {
        if (showVolleyError == null)
        {
            showVolleyError = new ShowVolleyError();
        }
        return showVolleyError;
    }
    public String getProcessForError(VolleyError volleyError)
    {
        if (!InternetConnectionDetector.getInstance().isInternetAvailable())
        {
            return "Mshop requires a working internet connection.Please check your internet";
        }
        else
            {
                if (volleyError instanceof NoConnectionError)
                    {
                    return "Please use active internet connection and try again...";
                } else if (volleyError instanceof TimeoutError) {
                    return "Timeout error,Please try again...";
                } else if (volleyError instanceof ServerError) {
                    return "Server error,Please try again...";
                } else
                    return "Unable to process, Please try again...";

        }

    }
}
