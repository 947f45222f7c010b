package com.talladex.mshop.interfaces;

import com.android.volley.VolleyError;

/**
 * Result of one HttpRequester call, tagged by its service code.
 */
public interface AsyncTaskCompleteListener {

    void onTaskCompleted(String response, int serviceCode, String tag);

    void onError(int serviceCode, String tag, VolleyError error);
}
