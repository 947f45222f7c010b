/*
 * Turns raw server replies (JSON strings, plus one payment-result Bundle) into a success flag and
 * a value the caller can act on, returned as an Android Pair or Kotlin Triple. Most methods build
 * an org.json JSONObject, gate on one or more keys using CommonUtils checks, and either read
 * fields directly or hand a sub-array to Gson for model lists. The login, user, supplier, customer
 * and supplier-check parsers write what they find into the PreferenceHelper singleton, and the
 * payment Bundle parser reads the running order id back from it. A JSONException is caught in most
 * methods and turned into a false flag with a fallback message. The list parsers for queues,
 * orders and video orders report true even when nothing was parsed.
 */
package com.talladex.mshop.parse;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.talladex.mshop.R;
import com.talladex.mshop.app.AppController;
import com.talladex.mshop.model.CustDetailsWithOrderNum;
import com.talladex.mshop.model.CustomersQueueListModel;
import com.talladex.mshop.model.MeetingSession;
import com.talladex.mshop.model.NotificationsModule;
import com.talladex.mshop.model.OrderDetailsModel;
import com.talladex.mshop.model.SuppliersListModule;
import com.talladex.mshop.model.VideoOrders;
import com.talladex.mshop.utils.CommonUtils;
import com.talladex.mshop.utils.Const;
import com.talladex.mshop.utils.PreferenceHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import kotlin.Triple;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purpose - Parse the all response comes from server.
 */
public class Parse {
    /**
     * Used only to resolve string resources for failure and success messages in the auth, user and
     * supplier parsers; the queue insert parser takes its context from AppController instead.
     */
    Context context;

    /**
     * Keeps the context for later resource lookups and does no other setup, so any context able to
     * resolve the app's string resources is enough.
     */
    public Parse(Context context) {
        this.context = context;
    }

    /**
     * Parse the auth token response and store it to the session manager
     *
     * @param response- Auth login type response
     */
    public Pair<Boolean, String> parseAuthTokenResponse(String response) {
        // The only assignment before a return is the success text, so on every path reaching the
        // fallback below this is still empty and the localized failure string is always used.
        String message = "";

        try {
            JSONObject loginRes = new JSONObject(response);

            // The token, type, refresh token, expiry and scope are written before the authorities
            // check, so a reply with an access token but no or empty "authorities" array leaves
            // those values stored yet still returns false.
            if (CommonUtils.isValidJsonObjectKey(loginRes, "access_token")) {
                PreferenceHelper.getInstance().setToken(loginRes.optString("access_token"));
                PreferenceHelper.getInstance().setTokenType(loginRes.optString("token_type"));
                PreferenceHelper.getInstance().setRefreshToken(loginRes.optString("refresh_token"));
                // optLong yields 0 when "expires_in" is absent or not numeric, so a missing expiry
                // is stored as zero.
                PreferenceHelper.getInstance().setTokenExpireIn(loginRes.optLong("expires_in"));
                PreferenceHelper.getInstance().setScope(loginRes.optString("scope"));
                JSONArray authoritiesJsonArray = loginRes.optJSONArray("authorities");
                if (authoritiesJsonArray != null && authoritiesJsonArray.length() > 0) {
                    // Only the first authority is kept; if element 0 is not a JSON object
                    // getJSONObject throws, the catch runs, and the method returns false after the
                    // tokens are already stored.
                    PreferenceHelper.getInstance().setAuthorityRole(authoritiesJsonArray.getJSONObject(0).optString("authority"));
                    message = "Login successfully granted";
                    return new Pair<>(true, message);
                }
            }
        } catch (JSONException e) {
            // Swallowed after printing; control falls through to the localized failure message.
            e.printStackTrace();
        }
        if (!CommonUtils.isValidString(message)) {
            message = context.getString(R.string.login_faield_please_try_again);
        }
        return new Pair<>(false, message);
    }

    /**
     * Parse the user details response and store it to the session manager.
     *
     * @param response - User object response
     */
    public Pair<Boolean, String> parseGetUserDetails(String response) {
        String message = "";

        try {
            JSONObject userJsonObj = new JSONObject(response);

            // Accepts a user only when "id" passes the key check, is a nonzero int and
            // "is_deleted" reads as 0; an absent "is_deleted" also reads as 0, so it is accepted.
            // Example: {"id":5,"is_deleted":1} returns false with the failure string.
            if (CommonUtils.isValidJsonObjectKey(userJsonObj, "id")
                    && userJsonObj.optInt("id") != 0 && userJsonObj.optInt("is_deleted") == 0) {

                // Mixes getString and optString: sup_id, phone number and customer id default to
                // empty when absent, but id, email, login name, user name and login location must
                // exist; a missing one throws partway through, leaving the earlier values written
                // while the method returns false.
                PreferenceHelper.getInstance().setUserId(userJsonObj.getString("id"));

                PreferenceHelper.getInstance().setSupId(userJsonObj.optString("sup_id"));
                PreferenceHelper.getInstance().setUserPhoneNumber(userJsonObj.optString("user_phone_number"));
                PreferenceHelper.getInstance().setCustomerId(userJsonObj.optString("customer_id"));
                PreferenceHelper.getInstance().setUserEmailId(userJsonObj.getString("user_email_id"));
                PreferenceHelper.getInstance().setLoggedUserName(userJsonObj.getString("user_login_name"));

                PreferenceHelper.getInstance().setUserName(userJsonObj.getString("user_name"));
                PreferenceHelper.getInstance().setUserLocation(userJsonObj.getString("login_location"));

                // Success text comes from resources here, unlike the literal used by the auth
                // token parser.
                message = this.context.getString(R.string.login_successfully_granted);
                return new Pair<>(true, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!CommonUtils.isValidString(message)) {
            message = this.context.getString(R.string.login_faield_please_try_again);
        }

        return new Pair<>(false, message);
    }

    /**
     * Parse the supplier details response and store it to the session manager.
     *
     * @param response - Supplier object response
     */
    public Pair<Boolean, String> parseSupplierDetails(String response) {
        String message = "";
        try {
            JSONObject supplierJsonObj = new JSONObject(response);
            // "sup_name" alone gates the write; every field is read with optString, so any missing
            // supplier field is stored as an empty string rather than failing the parse.
            if (CommonUtils.isValidJsonObjectKey(supplierJsonObj, "sup_name")) {
                PreferenceHelper.getInstance().setSupCustomUrl(supplierJsonObj.optString("supplier_custom_url"));
                PreferenceHelper.getInstance().setSupName(supplierJsonObj.optString("sup_name"));
                PreferenceHelper.getInstance().setSupShortName(supplierJsonObj.optString("sup_short_name"));
                PreferenceHelper.getInstance().setLandLineNumber(supplierJsonObj.optString("sup_ll_number"));
                PreferenceHelper.getInstance().setGstNo(supplierJsonObj.optString("sup_gst_no"));
                PreferenceHelper.getInstance().setPanNo(supplierJsonObj.optString("sup_pan_no"));
                PreferenceHelper.getInstance().setCoieNo(supplierJsonObj.optString("sup_coie_no"));
                message = "Supplier Details found";
                return new Pair<>(true, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!CommonUtils.isValidString(message)) {
            // Reached on a missing sup_name or unparsable body; the message is always empty here,
            // so the resource string is always used.
            message = context.getString(R.string.supplier_details_not_found);
        }
        return new Pair<>(false, message);
    }

    /**
     * Convert JSON string to object using Gson.
     *
     * @param response - resonse comes from server.
     */
    public Pair<Boolean, ArrayList<SuppliersListModule>> parseSuppliersList(String response) {
        // The empty list is replaced by Gson's result; Gson returns null for an empty body, so the
        // second element can be null while the flag is always true.
        ArrayList<SuppliersListModule> suppliersList = new ArrayList<>();

        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type at runtime so Gson
        // builds SuppliersListModule elements instead of generic maps.
        Type type = new TypeToken<ArrayList<SuppliersListModule>>() {
        }.getType();
        // There is no try block here, and Gson reports malformed JSON with its own unchecked
        // exception, so a bad body propagates to the caller instead of producing a false flag.
        suppliersList = gson.fromJson(response, type);

        return new Pair<>(true, suppliersList);
    }

    /**
     * Convert JSON string to object using Gson.
     *
     * @param response - resonse comes from server.
     */
    public Pair<Boolean, SuppliersListModule> parseSupplierDetails2(String response) {
        // Same pattern as the list variant but for one object; the flag is always true and the
        // object may be null when Gson returns null.
        SuppliersListModule supplierObj = new SuppliersListModule();

        Gson gson = new Gson();
        Type type = new TypeToken<SuppliersListModule>() {
        }.getType();
        supplierObj = gson.fromJson(response, type);

        return new Pair<>(true, supplierObj);
    }

    /**
     * Parse the InsertIntoQueue details response.
     *
     * @param response - User object response
     */
    public Triple<Boolean, String, String> parseInsertIntoQueue(String response) {
        // On success the second element is the "id" and the third the "queueid"; on failure the
        // second element carries a failure message and the third stays empty. Example:
        // {"queueid":"Q7","id":"12"} gives (true, "12", "Q7").
        boolean result = false;
        String id = "";
        String queueId = "";

        try {
            JSONObject responseJson = new JSONObject(response);

            // Only "queueid" gates success; "id" is read with optString and can be empty even on
            // success.
            if (CommonUtils.isValidJsonObjectKey(responseJson, "queueid")) {

                id = responseJson.optString("id");

                queueId = responseJson.optString("queueid");

                result = true;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!result) {
            // Overwrites id with a message taken through the application-wide context rather than
            // the context field.
            id = AppController.getContext().getString(R.string.failed_to_add_into_the_queue);
        }
        return new Triple<>(result, id, queueId);
    }

    /**
     * Parse the update PingDetails details response.
     *
     * @param response - User object response
     */
    public Triple<Boolean, String, String> parseUpdatePingDetails(String response) {
        // Three outcomes: status true gives (true, "", meetingCode); a "status" key that passes
        // the check but is false gives (false, id, ""); no usable status or a parse error gives
        // (false, "", "").
        String id = "";
        String meetingCode = "";

        try {
            JSONObject responseJson = new JSONObject(response);

            if (CommonUtils.isValidJsonObjectKey(responseJson, "status") && responseJson.optBoolean("status")) {

                meetingCode = responseJson.optString("meetingCode");

                return new Triple<>(true, "", meetingCode);
            } else if (CommonUtils.isValidJsonObjectKey(responseJson, "status")) {
                id = responseJson.optString("id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new Triple<>(false, id, "");
    }

    /**
     * No gate key: any JSON object is accepted, with phone number optional and mail, address and
     * name required; a missing required field throws after earlier values are already stored and
     * returns false. The message is empty in both outcomes.
     */
    public Pair<Boolean, String> parseCustomerDetails(String response) {
        try {
            JSONObject customerJsonObj = new JSONObject(response);
            PreferenceHelper.getInstance().setUserPhoneNumber(customerJsonObj.optString("cus_phone_number"));
            PreferenceHelper.getInstance().setUserEmailId(customerJsonObj.getString("cus_mail_id"));
            PreferenceHelper.getInstance().setUserAddress(customerJsonObj.getString("cus_address"));
            PreferenceHelper.getInstance().setUserName(customerJsonObj.getString("cus_name"));
            return new Pair<>(true, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new Pair<>(false, "");
    }

    /**
     * Always returns null.
     */
    public Pair<Boolean, ArrayList<CustomersQueueListModel>> parseUpdateQueueData(String response) {
        return null;
    }

    /**
     * Convert JSON string to object using Gson.
     *
     * @param response - resonse comes from server.
     */
    public Pair<Boolean, ArrayList<CustomersQueueListModel>> parseCustomersQueueList(String response) {
        // result only decides whether Gson runs; the returned flag is always true, so callers tell
        // failure from an empty queue only by the list contents.
        boolean result = false;

        ArrayList<CustomersQueueListModel> customersQueueList = new ArrayList<>();

        try {

            // Default for the case where Gson does not run; it keeps the variable valid but only
            // the parsed "list" array is ever handed to Gson.
            String customersQueueListStr = "[]";

            JSONObject responseJson = new JSONObject(response);

            if (CommonUtils.isValidJsonObjectKey(responseJson, "status") && responseJson.optBoolean("status")) {
                if (CommonUtils.isValidJsonObjectKey(responseJson, "list")) {
                    // getJSONArray throws if "list" is present but not an array; the catch then
                    // leaves the empty list in place.
                    customersQueueListStr = responseJson.getJSONArray("list").toString();
                    result = true;
                }

            }

            if (result) {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<CustomersQueueListModel>>() {
                }.getType();
                customersQueueList = gson.fromJson(customersQueueListStr, type);
            }
        } catch (JSONException e) {
            // Falls back to an empty list
        }

        // Flag is hard-coded true regardless of the status check.
        return new Pair<>(true, customersQueueList);
    }

    /**
     * Parse the inserted order details response.
     *
     * @param response - User object response
     */
    public Pair<Boolean, String> parseOrderInsertedDetails(String response) {
        // Returns the server's "orderNumber" only when "status" is boolean true; optString makes a
        // missing number an empty string even on success.
        String orderNumber = "";

        try {
            JSONObject customerOrderJson = new JSONObject(response);

            if (CommonUtils.isValidJsonObjectKey(customerOrderJson, "status")
                    && customerOrderJson.optBoolean("status")) {
                orderNumber = customerOrderJson.optString("orderNumber");
                return new Pair<>(true, orderNumber);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new Pair<>(false, "");
    }

    /**
     * Convert JSON string to object using Gson.
     *
     * @param response - resonse comes from server.
     */
    public Pair<Boolean, ArrayList<OrderDetailsModel>> parseOrderDetails(String response) {
        // Same flow as the customer queue parser: "status" true plus a "list" array yields the
        // parsed orders, anything else leaves the list empty, and the flag is true in every case.
        boolean result = false;
        ArrayList<OrderDetailsModel> orderDetailsList = new ArrayList<>();

        try {

            String orderDetailsListStr = "[]";

            JSONObject customerOrdersListJson = new JSONObject(response);

            if (CommonUtils.isValidJsonObjectKey(customerOrdersListJson, "status") && customerOrdersListJson.optBoolean("status")) {
                if (CommonUtils.isValidJsonObjectKey(customerOrdersListJson, "list")) {
                    // A "list" that is not an array throws here and the catch keeps the empty
                    // list.
                    orderDetailsListStr = customerOrdersListJson.getJSONArray("list").toString();
                    result = true;
                }

            }

            if (result) {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<OrderDetailsModel>>() {
                }.getType();

                orderDetailsList = gson.fromJson(orderDetailsListStr, type);
            }
        } catch (JSONException e) {
            // Falls back to an empty list
        }

        return new Pair<>(true, orderDetailsList);
    }

    /**
     * Parse the mobile login response.
     *
     * @param response - User object response
     */
    public Boolean parseLoginMobileDetails(String response) {
        // Returns a boxed Boolean that is true only when "status" passes the key check and reads
        // as true; any parse error or other status gives false.
        try {
            JSONObject responseJson = new JSONObject(response);

            if (CommonUtils.isValidJsonObjectKey(responseJson, "status") && responseJson.optBoolean("status")) {

                return true;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Parse the InsertCustomer details response.
     *
     * @param response - User object response
     */
    public Pair<Boolean, String> parseInsertCustomerDetails(String response) {

        try {
            JSONObject responseJson = new JSONObject(response);

            // The new customer id is read with optString, so a successful reply without "id" still
            // returns true with an empty string.
            if (CommonUtils.isValidJsonObjectKey(responseJson, "status") && responseJson.optBoolean("status")) {

                return new Pair<>(true, responseJson.optString("id"));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new Pair<>(false, "");
    }

    /**
     * Parse the UpdateCustomer details response.
     *
     * @param response - User object response
     */
    public Pair<Boolean, String> parseUpdateCustomerDetails(String response) {

        try {
            JSONObject responseJson = new JSONObject(response);

            // Same rule as the insert parser: success hinges on "status" alone and the id may be
            // empty.
            if (CommonUtils.isValidJsonObjectKey(responseJson, "status") && responseJson.optBoolean("status")) {

                return new Pair<>(true, responseJson.optString("id"));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new Pair<>(false, "");
    }

    /**
     * Parse the issue token response.
     *
     * @param response - User object response
     */
    public Pair<Boolean, String> parseIssueToken(String response) {

        try {
            JSONObject responseJson = new JSONObject(response);

            // org.json's optInt also converts numeric strings, so {"code":"200","token":"abc"}
            // succeeds with "abc"; a missing code reads as 0 and fails.
            if (CommonUtils.isValidJsonObjectKey(responseJson, "code") && responseJson.optInt("code") == 200) {

                return new Pair<>(true, responseJson.optString("token"));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A code other than 200 or a body that fails to parse is a failure.
        return new Pair<>(false, "");
    }

    /**
     * Parse the update call status response.
     *
     * @param response - User object response
     */
    public Pair<Boolean, String> parseUpdateCallStatus(String response) {
        // Ignores the response entirely and always reports success with an empty message.
        return new Pair<>(true, "");
    }

    /**
     * The reply counts as successful when a "url" key passes the check; that URL is returned as
     * the second element, otherwise an empty string.
     */
    public Pair<Boolean, String> parseMakeOrderDetails(String response) {

        try {
            JSONObject responseJson = new JSONObject(response);

            if (CommonUtils.isValidJsonObjectKey(responseJson, "url")) {

                return new Pair<>(true, responseJson.optString("url"));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new Pair<>(false, "");
    }

    /**
     * Needs "success" true and a "meetingSessions" key; the flag is set before the array is read,
     * so a "meetingSessions" value that is not an array throws into the catch and the method
     * returns true with an empty list.
     */
    public Pair<Boolean, ArrayList<MeetingSession>> parseChatDetails(String response) {
        ArrayList<MeetingSession> meetingSessionList = new ArrayList<>();
        boolean result = false;

        try {
            JSONObject responseJson = new JSONObject(response);

            if (CommonUtils.isValidJsonObjectKey(responseJson, "success") && responseJson.optBoolean("success")
                    && CommonUtils.isValidJsonObjectKey(responseJson, "meetingSessions")) {
                result = true;
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<MeetingSession>>() {
                }.getType();
                meetingSessionList = gson.fromJson(responseJson.getJSONArray("meetingSessions").toString(), type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new Pair<>(result, meetingSessionList);
    }

    /**
     * Returns (true, supplier id, shop name) when the supplier exists, otherwise (false, "Supplier
     * is not found", ""); the shop name is empty when no nested "supplier" object is present.
     */
    public Triple<Boolean, String, String> parseCheckSupplierBeforeQueue(String response) {
        String shopName = "";

        try {
            JSONObject responseJson = new JSONObject(response);

            // Continues only when the "message" key fails the CommonUtils check and its text is
            // not "Not found" (case-insensitive); optString yields empty for an absent key, which
            // is never equal to "Not found".
            if (!CommonUtils.isValidJsonObjectKey(responseJson, "message") && !responseJson.optString("message").equalsIgnoreCase("Not found")) {

                // A non-empty "id" is what marks the supplier as found; without it the method
                // falls to the failure result.
                if (CommonUtils.isValidString(responseJson.optString("id"))) {

                    //Find Supplier name also
                    if (CommonUtils.isValidJsonObjectKey(responseJson, "supplier")) {
                        // If "supplier" is not a JSON object this throws, the catch runs and the
                        // whole call fails even though an id was found.
                        JSONObject supplierJson = responseJson.getJSONObject("supplier");
                        shopName = supplierJson.optString("shopname");
                        // Stores the supplier's sup_name for later screens; it is written only
                        // when the nested supplier object is present.
                        PreferenceHelper.getInstance().setRunningSupplierName(supplierJson.optString("sup_name"));
                    }
                    return new Triple<>(true, responseJson.optString("id"), shopName);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new Triple<>(false, "Supplier is not found", "");
    }

    /**
     * Requires "status" true and a "list" key; as in the chat parser the flag is set before the
     * array is read, so a non-array "list" returns true with an empty list.
     */
    public Pair<Boolean, ArrayList<NotificationsModule>> parseGetNotifications(String response) {
        boolean result = false;
        ArrayList<NotificationsModule> notificationsList = new ArrayList<>();

        try {
            JSONObject responseJson = new JSONObject(response);
            if (CommonUtils.isValidJsonObjectKey(responseJson, "status") && responseJson.optBoolean("status") && CommonUtils.isValidJsonObjectKey(responseJson, "list")) {
                result = true;

                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<NotificationsModule>>() {
                }.getType();
                notificationsList = gson.fromJson(responseJson.getJSONArray("list").toString(), type);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new Pair<>(result, notificationsList);
    }

    public Pair<Boolean, String> parsePaymentStatus(String response) {
        // Default message returned with false when "status" or "txStatus" fail the key check, when
        // the status is "PENDING", or when parsing fails.
        String message = "Transaction details not found, Please check in order details for more information.";

        try {
            JSONObject responseJson = new JSONObject(response);
            if (CommonUtils.isValidJsonObjectKey(responseJson, "status") && CommonUtils.isValidJsonObjectKey(responseJson, "txStatus")) {
                // A PENDING transaction skips every branch and falls through to the false result
                // with the default message, unlike the Bundle parser which reports PENDING as its
                // own case.
                if (!"PENDING".equals(responseJson.getString("txStatus"))) {
                    if (CommonUtils.isValidString(responseJson.getString("txStatus")) && "SUCCESS".equals(responseJson.getString("txStatus"))) {
                        // An absent "txMsg" reads as empty and gives the default message.
                        message = CommonUtils.isValidValueOrDefinedString(responseJson.optString("txMsg"), "Payment is done successfully");

                        // Any success text containing "100" is replaced by the fixed success
                        // message. Example: txMsg "Txn 100 ok" becomes "Payment is done
                        // successfully".
                        if (message.contains("100")) {
                            message = "Payment is done successfully";
                        }

                        return new Pair<>(true, message);
                    } else if (CommonUtils.isValidString(responseJson.getString("txStatus")) && "CANCELLED".equals(responseJson.getString("txStatus"))) {
                        // Each non-pending status returns true with a status-specific default
                        // message, meaning the status was read, not that the payment went through.
                        message = "Transaction is cancelled";
                        // The server text in "txMsg" replaces the default only when this combined
                        // key and string check passes; otherwise the fixed cancelled text stays.
                        if (CommonUtils.isValidJsonObjectKey(responseJson, "txMsg") && CommonUtils.isValidString("txMsg")) {
                            message = responseJson.getString("txMsg");
                        }
                        return new Pair<>(true, message);
                    } else if (CommonUtils.isValidString(responseJson.getString("txStatus")) && "FLAGGED".equals(responseJson.getString("txStatus"))) {
                        // FLAGGED uses a longer default that points the user to order details.
                        message = "Transaction is flagged, Please check in order details for more information.";
                        if (CommonUtils.isValidJsonObjectKey(responseJson, "txMsg") && CommonUtils.isValidString("txMsg")) {
                            message = responseJson.getString("txMsg");
                        }
                        return new Pair<>(true, message);
                    } else if (CommonUtils.isValidString(responseJson.getString("txStatus")) && "FAILED".equals(responseJson.getString("txStatus"))) {
                        // FAILED branch follows the same pattern with its own default text.
                        message = "Transaction is failed";
                        if (CommonUtils.isValidJsonObjectKey(responseJson, "txMsg") && CommonUtils.isValidString("txMsg")) {
                            message = responseJson.getString("txMsg");
                        }
                        return new Pair<>(true, message);
                    } else if (CommonUtils.isValidString(responseJson.getString("txStatus")) && "CANCELLED".equals(responseJson.getString("txStatus"))) {
                        message = "Transaction is cancelled";
                        if (CommonUtils.isValidJsonObjectKey(responseJson, "txMsg") && CommonUtils.isValidString("txMsg")) {
                            message = responseJson.getString("txMsg");
                        }
                        return new Pair<>(true, message);
                    } else {
                        // Any other non-empty txStatus, such as an unrecognised value, returns
                        // true with the generic failure text or the server's "txMsg".
                        message = "Transaction is failed, Please check in order details for more information.";
                        if (CommonUtils.isValidJsonObjectKey(responseJson, "txMsg") && CommonUtils.isValidString("txMsg")) {
                            message = responseJson.getString("txMsg");
                        }
                        return new Pair<>(true, message);
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new Pair<>(false, message);
    }

    public Pair<Boolean, String> parseDeletedOrderDetails(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            if (CommonUtils.isValidJsonObjectKey(responseJson, "status") && responseJson.optBoolean("status")) {
                return new Pair<>(true, "Order deleted successfully");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new Pair<>(false, "Failed to delete video shopping details");
    }

    public Pair<Boolean, CustDetailsWithOrderNum> parseCustDetailsWithOrderNum(String response) {
        boolean result = false;
        // The empty model is returned unchanged with false whenever the checks fail or parsing
        // throws.
        CustDetailsWithOrderNum custDetailsWithOrderNum =  new CustDetailsWithOrderNum();

        try {
            JSONObject responseJson = new JSONObject(response);
            // All three keys must pass the check and none of order number, amount or payment URL
            // may equal "n/a" (any case) or "-1". Example: amount "-1" gives (false, empty model)
            // even when the URL and order number are valid.
            if (CommonUtils.isValidJsonObjectKey(responseJson, "amount")
                    && CommonUtils.isValidJsonObjectKey(responseJson, "paymentUrl")
                    && CommonUtils.isValidJsonObjectKey(responseJson, Const.Params.order_number)
                    && !responseJson.optString(Const.Params.order_number).equalsIgnoreCase("n/a")
                    && !responseJson.optString("amount").equalsIgnoreCase("n/a")
                    && !responseJson.optString(Const.Params.order_number).equalsIgnoreCase("-1")
                    && !responseJson.optString("amount").equalsIgnoreCase("-1")
                    && !responseJson.optString("paymentUrl").equalsIgnoreCase("n/a")
                    && !responseJson.optString("paymentUrl").equalsIgnoreCase("-1")) {
                result = true;
                Gson gson = new Gson();
                Type type = new TypeToken<CustDetailsWithOrderNum>() {
                }.getType();
                // Gson maps the whole response body, not only the three checked keys, into the
                // model.
                custDetailsWithOrderNum = gson.fromJson(response, type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new Pair<>(result, custDetailsWithOrderNum);
    }

    /**
     * Success requires "status" to be exactly the string "OK" (case-sensitive) and a "cftoken"
     * key; a boolean status reads as "true" through optString and fails.
     */
    public Pair<Boolean, String> parseTokenOrderDetails(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            if (CommonUtils.isValidJsonObjectKey(responseJson, "status") && responseJson.optString("status").equals("OK")
                    && CommonUtils.isValidJsonObjectKey(responseJson, "cftoken")) {
                return new Pair<>(true, responseJson.getString("cftoken"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new Pair<>(false, "");
    }

    /**
     * Convert JSON string to object using Gson.
     *
     * @param response - resonse comes from server.
     */
    public Pair<Boolean, ArrayList<VideoOrders>> parseVideoOrderDetails(String response) {
        // Same flow as the other list parsers: "status" true plus a "list" array gives the parsed
        // video orders, anything else an empty list, and the flag is always true.
        boolean result = false;
        ArrayList<VideoOrders> videoOrdersList = new ArrayList<>();

        try {

            String videoOrderListStr = "[]";

            JSONObject responseJson = new JSONObject(response);

            if (CommonUtils.isValidJsonObjectKey(responseJson, "status") && responseJson.optBoolean("status")) {
                if (CommonUtils.isValidJsonObjectKey(responseJson, "list")) {
                    // A "list" that is not an array throws here, leaving the empty list and the
                    // true flag.
                    videoOrderListStr = responseJson.getJSONArray("list").toString();
                    result = true;
                }
            }

            if (result) {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayList<VideoOrders>>() {
                }.getType();

                videoOrdersList = gson.fromJson(videoOrderListStr, type);
            }
        } catch (JSONException e) {
            // Falls back to an empty list
        }

        return new Pair<>(true, videoOrdersList);
    }

    /**
     * Success is decided only by "status" being true; both outcomes carry fixed text and no server
     * message.
     */
    public Pair<Boolean, String> parseUpdateOrderDetails(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            if (CommonUtils.isValidJsonObjectKey(responseJson, "status") && responseJson.optBoolean("status")) {
                return new Pair<>(true, "Order updated successfully");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new Pair<>(false, "Order updated failed");
    }

    public Pair<Boolean, String> parseRegistrationResult(String response) {
        // Starts null so the fallback below can detect that no server message was read.
        String message = null;

        try {
            JSONObject responseJson = new JSONObject(response);
            if (CommonUtils.isValidJsonObjectKey(responseJson, "message")) {
                message = responseJson.optString("message");
            }

            // Success needs "status" true and the server message equal, ignoring case, to
            // "Supplier added successfully"; the caller then gets the app's own success text
            // instead of the server's.
            if (CommonUtils.isValidJsonObjectKey(responseJson, "status") && responseJson.optBoolean("status")
                    && CommonUtils.isValidString(message) && "Supplier added successfully".equalsIgnoreCase(message)) {
                return new Pair<>(true, "Supplier registration is done successfully");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On failure the server message is preferred. Example: status true with message "Email
        // already used" returns (false, "Email already used"); with no message the generic failure
        // text is used.
        message = !CommonUtils.isValidString(message) ? "Failed supplier register, Please verify all details and try again." : message;
        return new Pair<>(false, message);
    }

    public Pair<Boolean, String> parsePOCRegistrationResult(String response) {
        // Starts as an empty string, not null, so the equalsIgnoreCase call below always has a
        // non-null receiver even when no message was read.
        String message = "";

        try {
            JSONObject responseJson = new JSONObject(response);
            if (CommonUtils.isValidJsonObjectKey(responseJson, "message")) {
                message = responseJson.optString("message");
            }

            // Same rule as the supplier registration parser but matching "Supplier Poc added
            // successfully"; the success text returned is the same as for supplier registration.
            if (CommonUtils.isValidJsonObjectKey(responseJson, "status") && responseJson.optBoolean("status")
                    && message.equalsIgnoreCase("Supplier Poc added successfully")) {
                return new Pair<>(true, "Supplier registration is done successfully");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message = !CommonUtils.isValidString(message) ? "Failed supplier register, Please verify all details and try again." : message;
        return new Pair<>(false, message);
    }

    public Pair<Boolean, String> parseForgotPass(String response) {
        String message = null;

        try {
            JSONObject responseJson = new JSONObject(response);
            if (CommonUtils.isValidJsonObjectKey(responseJson, "message")) {
                message = responseJson.optString("message");
            }

            // Success is keyed on "success", not "status"; the server message is returned when
            // valid, otherwise a default OTP confirmation.
            if (CommonUtils.isValidJsonObjectKey(responseJson, "success") && responseJson.optBoolean("success")) {
                message = !CommonUtils.isValidString(message) ? "OTP sent to the your registered Mobile Number" : message;
                return new Pair<>(true, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Failure also prefers the server message, falling back to a fixed not-found text.
        message = !CommonUtils.isValidString(message) ? "Failed to find supplier details" : message;
        return new Pair<>(false, message);
    }

    public Pair<Boolean, String> parseResetPass(String response) {
        String message = null;

        try {
            JSONObject responseJson = new JSONObject(response);
            if (CommonUtils.isValidJsonObjectKey(responseJson, "message")) {
                message = responseJson.optString("message");
            }

            // Mirrors the forgot-password parser with password-change defaults for success and
            // failure.
            if (CommonUtils.isValidJsonObjectKey(responseJson, "success") && responseJson.optBoolean("success")) {
                message = !CommonUtils.isValidString(message) ? "Successfully changed your password" : message;
                return new Pair<>(true, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message = !CommonUtils.isValidString(message) ? "Failed to change your password" : message;
        return new Pair<>(false, message);
    }

    public Pair<Boolean, String> parseUpdatedOrderIdStatus(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            // Same logic and messages as the order update parser above.
            if (CommonUtils.isValidJsonObjectKey(responseJson, "status") && responseJson.optBoolean("status")) {
                return new Pair<>(true, "Order updated successfully");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new Pair<>(false, "Order updated failed");

    }

    /**
     * Reads the payment result Bundle; every branch returns true, so the flag only says a result
     * was read, and the third element is the running order id already held in PreferenceHelper,
     * which this method does not set.
     */
    public Triple<Boolean, String, String> parsePaymentBundle(Bundle response) {
        String message;

        // Bundle.getString returns null for an absent key, and "SUCCESS".equals(null) is false, so
        // a missing txStatus skips every named branch and ends in the final else.
        if (CommonUtils.isValidString(response.getString("txStatus")) && "SUCCESS".equals(response.getString("txStatus"))) {
            message = CommonUtils.isValidValueOrDefinedString(response.getString("txMsg"), "Payment is done successfully");
            // As in the JSON payment parser, a success message containing "100" is replaced by the
            // fixed success text.
            if (message.contains("100")) {
                message = "Payment is done successfully";
            }

            return new Triple<>(true, message, PreferenceHelper.getInstance().getRunningOrderId());
        } else if (CommonUtils.isValidString(response.getString("txStatus")) && "CANCELLED".equals(response.getString("txStatus"))) {
            message = "Transaction is cancelled";
            if (response.containsKey("txMsg") && CommonUtils.isValidString(response.getString("txMsg"))) {
                message = response.getString("txMsg");
            }
            return new Triple<>(true, message, PreferenceHelper.getInstance().getRunningOrderId());
        } else if (CommonUtils.isValidString(response.getString("txStatus")) && "PENDING".equals(response.getString("txStatus"))) {
            // Unlike the JSON payment parser, PENDING is reported here as its own status with a
            // pending message.
            message = "Transaction is pending";
            if (response.containsKey("txMsg") && CommonUtils.isValidString(response.getString("txMsg"))) {
                message = response.getString("txMsg");
            }
            return new Triple<>(true, message, PreferenceHelper.getInstance().getRunningOrderId());
        } else if (CommonUtils.isValidString(response.getString("txStatus")) && "FAILED".equals(response.getString("txStatus"))) {
            message = "Transaction is failed";
            if (response.containsKey("txMsg") && CommonUtils.isValidString(response.getString("txMsg"))) {
                message = response.getString("txMsg");
            }
            return new Triple<>(true, message, PreferenceHelper.getInstance().getRunningOrderId());
        } else if (CommonUtils.isValidString(response.getString("txStatus")) && "FLAGGED".equals(response.getString("txStatus"))) {
            message = "Transaction is flagged";
            if (response.containsKey("txMsg") && CommonUtils.isValidString(response.getString("txMsg"))) {
                message = response.getString("txMsg");
            }
            return new Triple<>(true, message, PreferenceHelper.getInstance().getRunningOrderId());
        }else {
            // Catch-all for an absent or unrecognised txStatus; the server's "txMsg" still
            // replaces the default when present and valid.
            message = "Transaction is failed, Please contact with supplier for more information";
            if (response.containsKey("txMsg") && CommonUtils.isValidString(response.getString("txMsg"))) {
                message = response.getString("txMsg");
            }
            return new Triple<>(true, message, PreferenceHelper.getInstance().getRunningOrderId());
        }
    }

}
