package com.talladex.mshop.utils;

import com.android.volley.VolleyError;
import com.talladex.mshop.network.ShowVolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Code and message of a failed request. The message is the server's own one when its reply
 * carries "error_description" or "message"; otherwise ShowVolleyError's text for the error type.
 */
public class NetworkErrorUtil {

    /**
     * The HTTP status, or 151 (ErrorData's "something went wrong") when no reply arrived.
     */
    public static int getErrorCode(VolleyError error) {
        return error.networkResponse != null ? error.networkResponse.statusCode : 151;
    }

    public static String getMessage(VolleyError error) {
        if (error.networkResponse != null && error.networkResponse.data != null) {
            try {
                JSONObject reply = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
                String message = reply.optString("error_description", reply.optString("message"));
                if (CommonUtils.isValidString(message)) {
                    return message;
                }
            } catch (JSONException ignored) {
                // Not a JSON reply: fall back to the generic text
            }
        }
        return ShowVolleyError.getInstance().getProcessForError(error);
    }
}
