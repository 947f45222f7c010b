/*
 * Carries an integer error code and a user-facing message for failed operations. The constructors
 * fill both from one of five sources: a generic fallback (151), a caller's message (152), a Volley
 * error via NetworkErrorUtil, explicit values, or a Const.Type looked up in a switch table. There
 * are no setters, so the values are fixed once construction ends.
 */
package com.talladex.mshop.model;

import com.android.volley.VolleyError;
import com.talladex.mshop.utils.Const;
import com.talladex.mshop.utils.NetworkErrorUtil;

public class ErrorData {

    /**
     * The codes used below fall into groups: 100–112 for setup, location and network; 121–125 for
     * location fixes, ETA and tracking; 131 and 141–146 for action, lookup and short-code ids;
     * 151–152 for generic failures.
     */
    private int errorCode;
    private String errorMessage;

    /**
     * This fallback matches the switch default, so new ErrorData() and an unmapped Const.Type give
     * the same code and message.
     */
    public ErrorData() {
        errorCode = 151;
        errorMessage = "Something went wrong. Try again later";
    }

    /**
     * Code 152 marks free text from the caller; the message is not checked, so it may be null.
     */
    public ErrorData(String errorMessage) {
        errorCode = 152;
        this.errorMessage = errorMessage;
    }

    /**
     * NetworkErrorUtil derives both values from the Volley error and decides how each network
     * failure maps to a code.
     */
    public ErrorData(VolleyError error) {
        errorCode = NetworkErrorUtil.getErrorCode(error);
        errorMessage = NetworkErrorUtil.getMessage(error);
    }

    /**
     * Takes both values as given with no range check, so any int can appear as the code.
     */
    public ErrorData(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * A null errorType throws before the switch. UNKNOWN_ERROR falls to the default 151.
     */
    public ErrorData(Const.Type errorType) {
        // Each recognised type sets a fixed pair; for example, NETWORK_UNAVAILABLE gives 108 with
        // the unstable-network message, and LOCATION_SETTINGS_LOW_ACCURACY gives 106. Codes do not
        // follow case order (INVALID_ACTION_ID is 143 after 145, EMPTY_ACTION_ID is 131), so look
        // values up by case, not by position.
        switch (errorType) {
            case PUBLISHABLE_KEY_NOT_CONFIGURED:
                errorCode = 100;
                errorMessage = "PublishableKey not configured. Please set PublishableKey to proceed further. Refer to https://docs.hypertrack.com/sdks/android/setup.html#step-2-configure-the-sdk for more information.";
                break;
            case USER_ID_NOT_CONFIGURED:
                errorCode = 102;
                errorMessage = "User not configured. Please set UserId to proceed further.";
                break;
            case PLAY_SERVICES_UNAVAILABLE:
                errorCode = 103;
                errorMessage = "Play Services not available. Please update play services to proceed further.";
                break;
            case PERMISSIONS_NOT_GRANTED:
                errorCode = 104;
                errorMessage = "Location Permissions not granted. Grant Location Permission to the app to proceed further.";
                break;
            case LOCATION_SETTINGS_DISABLED:
                errorCode = 105;
                errorMessage = "Location Settings not enabled. Enable Location Settings to proceed further.";
                break;
            case LOCATION_SETTINGS_LOW_ACCURACY:
                errorCode = 106;
                errorMessage = "Location Settings enabled in LOW_ACCURACY mode. Enable them in HIGH_ACCURACY mode for better results.";
                break;
            // NETWORK_CONNECTIVITY_ERROR and NETWORK_DISABLED share code 107 and the same message.
            case NETWORK_CONNECTIVITY_ERROR:
            case NETWORK_DISABLED:
                errorCode = 107;
                errorMessage = "Network Connection disabled. Please check your network connectivity and try again.";
                break;
            case NETWORK_UNAVAILABLE:
                errorCode = 108;
                errorMessage = "Network Connection unstable or unavailable. Please check your network connectivity and try again.";
                break;
            case GOOGLE_API_CLIENT_CONN_FAILED:
                errorCode = 110;
                errorMessage = "GoogleAPIClient connection failed. Please try again in some time.";
                break;
            case GOOGLE_API_CLIENT_CONN_SUSPENDED:
                errorCode = 111;
                errorMessage = "GoogleAPIClient connection suspended. Please try again in some time.";
                break;
            case LOCATION_SETTINGS_CHANGE_UNAVAILABLE:
                errorCode = 112;
                errorMessage = "Location Services change unavailable. Please check your settings and try again.";
                break;
            case INVALID_LOCATION_RECEIVED:
                errorCode = 121;
                errorMessage = "Invalid Location received because of no GPS fix. Please try again in some time.";
                break;
            case FETCH_LOCATION_TIMED_OUT:
                errorCode = 122;
                errorMessage = "Fetching current location timed out. Please try again in some time.";
                break;
            case INVALID_ETA:
                errorCode = 123;
                errorMessage = "Unable to fetch eta for your destination. Please try again.";
                break;
            case USER_ALREADY_TRACKED:
                errorCode = 125;
                errorMessage = "User is already being tracked. Stop tracking first to proceed further.";
                break;
            case INVALID_ACTION_IDS:
                errorCode = 141;
                errorMessage = "Invalid ActionId parameter. Please try again with valid ActionIds.";
                break;
            // INVALID_SHORT_CODES and INVALID_SHORT_CODE differ only in plural versus singular
            // wording, with codes 146 and 145.
            case INVALID_SHORT_CODES:
                errorCode = 146;
                errorMessage = "Invalid ShortCode parameter. Please try again with valid ShortCodes.";
                break;
            case INVALID_SHORT_CODE:
                errorCode = 145;
                errorMessage = "Invalid ShortCode parameter. Please try again with valid ShortCode.";
                break;
            case INVALID_ACTION_ID:
                errorCode = 143;
                errorMessage = "Invalid ActionId parameter. Please try again with valid ActionId.";
                break;
            case INVALID_LOOKUP_ID:
                errorCode = 144;
                errorMessage = "Invalid LookupId parameter. Please try again with valid LookupId.";
                break;
            case EMPTY_ACTION_ID:
                errorCode = 131;
                errorMessage = "Complete action failed. Action Id cannot be empty. Please try again with a valid Action Id.";
                break;
            case ACTION_IDS_DIFFERENT_USERS:
                errorCode = 142;
                errorMessage = "ActionIds belong to different users. Please try again with valid ActionIds.";
                break;
            // Any constant without its own case lands here with the same values as the no-argument
            // constructor.
            default:
                errorCode = 151;
                errorMessage = "Something went wrong. Try again later";
                break;
        }
    }

    /**
     * Only the constructors write the fields, so the getters return what construction chose.
     */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
