package com.talladex.mshop.model;

import com.android.volley.VolleyError;
import com.talladex.mshop.utils.Const;
import com.talladex.mshop.utils.NetworkErrorUtil;

/**
 * Pairs a numeric error code with a user-facing message.
 */
public class ErrorData {

    private int errorCode;
    private String errorMessage;

    /**
     * 151 with this message is also the fallback used by the Const.Type switch.
     */
    public ErrorData() {
        errorCode = 151;
        errorMessage = "Something went wrong. Try again later";
    }

    /**
     * 152 marks an error whose message the caller supplies.
     */
    public ErrorData(String errorMessage) {
        errorCode = 152;
        this.errorMessage = errorMessage;
    }

    /**
     * Both code and message are derived from the Volley error by NetworkErrorUtil.
     */
    public ErrorData(VolleyError error) {
        errorCode = NetworkErrorUtil.getErrorCode(error);
        errorMessage = NetworkErrorUtil.getMessage(error);
    }

    public ErrorData(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * A null errorType throws before the switch. Ordinal 0, and any ordinal above 23, fall to the
     * default 151. Inserting or reordering Const.Type constants silently changes which code each
     * one gets.
     */
    public ErrorData(Const.Type errorType) {
        // Cases follow the declaration order of Const.Type
        switch (errorType.ordinal()) {
            // Codes are not the ordinal plus a constant. For example, ordinal 13 maps to 121 and
            // ordinal 22 to 131.
            case 1:
                errorCode = 100;
                errorMessage = "PublishableKey not configured. Please set PublishableKey to proceed further. Refer to https://docs.hypertrack.com/sdks/android/setup.html#step-2-configure-the-sdk for more information.";
                break;
            case 2:
                errorCode = 102;
                errorMessage = "User not configured. Please set UserId to proceed further.";
                break;
            case 3:
                errorCode = 103;
                errorMessage = "Play Services not available. Please update play services to proceed further.";
                break;
            case 4:
                errorCode = 104;
                errorMessage = "Location Permissions not granted. Grant Location Permission to the app to proceed further.";
                break;
            case 5:
                errorCode = 105;
                errorMessage = "Location Settings not enabled. Enable Location Settings to proceed further.";
                break;
            case 6:
                errorCode = 106;
                errorMessage = "Location Settings enabled in LOW_ACCURACY mode. Enable them in HIGH_ACCURACY mode for better results.";
                break;
            // Ordinals 7 and 8 share code 107 and the same message.
            case 7:
            case 8:
                errorCode = 107;
                errorMessage = "Network Connection disabled. Please check your network connectivity and try again.";
                break;
            case 9:
                errorCode = 108;
                errorMessage = "Network Connection unstable or unavailable. Please check your network connectivity and try again.";
                break;
            case 10:
                errorCode = 110;
                errorMessage = "GoogleAPIClient connection failed. Please try again in some time.";
                break;
            case 11:
                errorCode = 111;
                errorMessage = "GoogleAPIClient connection suspended. Please try again in some time.";
                break;
            case 12:
                errorCode = 112;
                errorMessage = "Location Services change unavailable. Please check your settings and try again.";
                break;
            case 13:
                errorCode = 121;
                errorMessage = "Invalid Location received because of no GPS fix. Please try again in some time.";
                break;
            case 14:
                errorCode = 122;
                errorMessage = "Fetching current location timed out. Please try again in some time.";
                break;
            case 15:
                errorCode = 123;
                errorMessage = "Unable to fetch eta for your destination. Please try again.";
                break;
            case 16:
                errorCode = 125;
                errorMessage = "User is already being tracked. Stop tracking first to proceed further.";
                break;
            case 17:
                errorCode = 141;
                errorMessage = "Invalid ActionId parameter. Please try again with valid ActionIds.";
                break;
            // Ordinals 18 and 19 differ only in plural versus singular wording, with codes 146 and
            // 145.
            case 18:
                errorCode = 146;
                errorMessage = "Invalid ShortCode parameter. Please try again with valid ShortCodes.";
                break;
            case 19:
                errorCode = 145;
                errorMessage = "Invalid ShortCode parameter. Please try again with valid ShortCode.";
                break;
            case 20:
                errorCode = 143;
                errorMessage = "Invalid ActionId parameter. Please try again with valid ActionId.";
                break;
            case 21:
                errorCode = 144;
                errorMessage = "Invalid LookupId parameter. Please try again with valid LookupId.";
                break;
            case 22:
                errorCode = 131;
                errorMessage = "Complete action failed. Action Id cannot be empty. Please try again with a valid Action Id.";
                break;
            case 23:
                errorCode = 142;
                errorMessage = "ActionIds belong to different users. Please try again with valid ActionIds.";
                break;
            default:
                errorCode = 151;
                errorMessage = "Something went wrong. Try again later";
                break;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
