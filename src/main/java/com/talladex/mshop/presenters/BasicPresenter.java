package com.talladex.mshop.presenters;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talladex.mshop.interfaces.AsyncTaskCompleteListener;
import com.talladex.mshop.interfaces.BasicListener;
import com.talladex.mshop.network.HttpRequester;
import com.talladex.mshop.utils.CommonUtils;
import com.talladex.mshop.utils.Const;
import com.talladex.mshop.utils.NetworkErrorUtil;
import com.talladex.mshop.utils.PreferenceHelper;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends every backend request of the app through HttpRequester, one call per request code, and
 * hands each reply to the listener as isSuccess(code, true, body), or isSuccess(code, false,
 * message) on failure. Calls after sign-in carry the stored access token.
 */
public class BasicPresenter implements AsyncTaskCompleteListener {

    private final Context context;
    private final BasicListener basicListener;

    public BasicPresenter(Context context, BasicListener basicListener) {
        this.context = context;
        this.basicListener = basicListener;
    }

    /**
     * 1: user name and password for an access token.
     */
    public void callAuthToken(String userName, String password) {
        requestToken(1, Const.Params.grant_type, "password", Const.Params.username, userName, Const.Params.password, password);
    }

    /**
     * 2: a new access token for the stored refresh token.
     */
    public void callRefreshToken() {
        requestToken(2, Const.Params.grant_type, "refresh_token",
                Const.Params.refresh_token, PreferenceHelper.getInstance().getRefreshToken());
    }

    public void callGetUserDetails(String loginName, String loginLocation) {
        get(3, Const.Urls.GET_USER_DETAILS, Const.Params.user_login_name, loginName, Const.Params.login_location, loginLocation);
    }

    public void callGetSupplierDetails(String supId) {
        get(4, Const.Urls.GET_SUPPLIER_DETAILS, Const.Params.sup_id, supId);
    }

    /**
     * 5: 1 marks the signed-in user active, 0 inactive.
     */
    public void callUserIsLoggedIn(int isActive) {
        post(5, Const.Urls.UPDATE_USER_LOGIN_STATUS, Const.Params.is_active, String.valueOf(isActive));
    }

    public void callGetSuppliers(String searchText) {
        get(6, Const.Urls.GET_SUPPLIERS, Const.Params.search, searchText);
    }

    public void callInsertCustomerIntoQueue(JSONObject queueDetails) {
        postJson(7, Const.Urls.INSERT_CUSTOMER_INTO_QUEUE, queueDetails);
    }

    public void callUpdateQueueTime(String queueId) {
        post(8, Const.Urls.UPDATE_QUEUE_TIME, Const.Params.queueid, queueId);
    }

    public void callGetCustomerDetails(String customerId) {
        get(9, Const.Urls.GET_CUSTOMER_DETAILS, Const.Params.customer_id, customerId);
    }

    public void callGetSupplierQueueData(String supId) {
        get(10, Const.Urls.GET_SUPPLIER_QUEUE_DATA, Const.Params.sup_id, supId);
    }

    /**
     * 11: the supplier takes this queue entry.
     */
    public void callUpdateQueueData(String queueEntryId) {
        post(11, Const.Urls.UPDATE_QUEUE_DATA, Const.Params.queue_id, queueEntryId);
    }

    public void callInsertOrderDetails(JSONObject orderDetails) {
        postJson(12, Const.Urls.INSERT_ORDER_DETAILS, orderDetails);
    }

    /**
     * 13: orders of a supplier or customer id, dates as yyyy-MM-dd.
     */
    public void callGetOrderDetails(String id, String fromDate, String toDate) {
        get(13, Const.Urls.GET_ORDER_DETAILS, Const.Params.id, id, Const.Params.from_date, fromDate, Const.Params.to_date, toDate);
    }

    public void callForRequestOtp(String phone) {
        post(14, Const.Urls.REQUEST_OTP, Const.Params.phone, phone);
    }

    public void callLoginMobile(String otp, String phone) {
        post(15, Const.Urls.LOGIN_MOBILE, Const.Params.otp, otp, Const.Params.phone, phone);
    }

    public void callInsertGuestUserDetails(String name, String email, String phone, String address, String id) {
        post(16, Const.Urls.INSERT_GUEST_USER_DETAILS, Const.Params.name, name, Const.Params.email, email,
                Const.Params.phone, phone, Const.Params.address, address, Const.Params.id, id);
    }

    public void callIssueTokeWebHook(JSONObject tokenRequest) {
        postJson(17, Const.Urls.ISSUE_TOKEN_WEBHOOK, tokenRequest);
    }

    public void callForUpdateCallStatus(String queueId) {
        post(18, Const.Urls.UPDATE_CALL_STATUS, Const.Params.queueid, queueId);
    }

    public void callMakePayment(JSONObject orderDetails) {
        postJson(19, Const.Urls.MAKE_PAYMENT, orderDetails);
    }

    public void callGetMeetingChatDetails(String meetingId) {
        get(20, Const.Urls.GET_MEETING_CHAT_DETAILS, Const.Params.meeting_id, meetingId);
    }

    /**
     * 21: the supplier behind a shop name or phone number, before recording a video for it.
     */
    public void callCheckSupplierBeforeQueue(String supPhoneOrShop) {
        get(21, Const.Urls.CHECK_SUPPLIER, Const.Params.shop, supPhoneOrShop);
    }

    public void callInsertFcmToken(JSONObject tokenDetails) {
        postJson(22, Const.Urls.INSERT_FCM_TOKEN, tokenDetails);
    }

    /**
     * 23: userType is "supplier" or "customer", saying whose id this is.
     */
    public void callGetNotifications(String id, String userType) {
        get(23, Const.Urls.GET_NOTIFICATIONS, Const.Params.id, id, Const.Params.type, userType);
    }

    public void callGetPaymentStatus(String orderNumber) {
        get(24, Const.Urls.GET_PAYMENT_STATUS, Const.Params.order_no, orderNumber);
    }

    public void callGetCustomerDetailsWithOrderNum(String customerId) {
        get(25, Const.Urls.GET_CUSTOMER_DETAILS_WITH_ORDER_NUM, Const.Params.customer_id, customerId);
    }

    /**
     * 26: the payment gateway's token for paying an order: orderId (the order number),
     * orderAmount and orderCurrency.
     */
    public void callGetPaymentToken(JSONObject orderDetails) {
        postJson(26, Const.Urls.GET_PAYMENT_TOKEN, orderDetails);
    }

    /**
     * 27: "n/a" leaves that detail as it is.
     */
    public void callUpdateGuestUserdetails(String customerId, String name, String mail, String phone, String address) {
        post(27, Const.Urls.UPDATE_GUEST_USER_DETAILS, Const.Params.customer_id, customerId, Const.Params.name, name,
                Const.Params.mail, mail, Const.Params.phone, phone, Const.Params.address, address);
    }

    public void callGetSupVideoDetails(String supId, String fromDate, String toDate) {
        get(29, Const.Urls.GET_SUP_VIDEO_DETAILS, Const.Params.sup_id, supId, Const.Params.from_date, fromDate,
                Const.Params.to_date, toDate);
    }

    /**
     * 30: marks the video order processed.
     */
    public void callUpdateViOrderDetails(String videoOrderId) {
        post(30, Const.Urls.UPDATE_VIDEO_ORDER, Const.Params.id, videoOrderId);
    }

    public void callDeleteViOrderDetails(String videoOrderId) {
        post(31, Const.Urls.DELETE_VIDEO_ORDER, Const.Params.id, videoOrderId);
    }

    public void callRegisterSupplier(JSONObject supplierDetails) {
        postJson(32, Const.Urls.REGISTER_SUPPLIER, supplierDetails);
    }

    public void callInsertPocSupplier(JSONObject pocDetails) {
        postJson(33, Const.Urls.INSERT_POC_SUPPLIER, pocDetails);
    }

    public void callForgotPassword(String userName) {
        post(34, Const.Urls.FORGOT_PASSWORD, Const.Params.user_name, userName);
    }

    public void callResetPassword(String userName, String otp, String password) {
        post(35, Const.Urls.RESET_PASSWORD, Const.Params.user_name, userName, Const.Params.otp, otp,
                Const.Params.password, password);
    }

    /**
     * 36: the video order gets the order made from it.
     */
    public void callUpdateViOrderId(String videoOrderId, String orderNumber) {
        post(36, Const.Urls.UPDATE_VIDEO_ORDER_ID, Const.Params.id, videoOrderId, Const.Params.order_no, orderNumber);
    }

    /**
     * Token requests carry the client's Basic auth instead of an access token, and go without a
     * context so that their own 400/401 never starts another token refresh.
     */
    private void requestToken(int code, String... keyValues) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", CommonUtils.encodeClientIDAndSecret());
        new HttpRequester(null, Request.Method.POST, params(Const.Urls.AUTH_TOKEN, keyValues), headers, code, this);
    }

    private void get(int code, String url, String... keyValues) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (int i = 0; i < keyValues.length; i += 2) {
            builder.appendQueryParameter(keyValues[i], keyValues[i + 1]);
        }
        // Non-null headers make HttpRequester send the GET as a string request, so any reply
        // (a JSON array too) reaches the listener as it came.
        new HttpRequester(context, Request.Method.GET, params(builder.build().toString()), authHeaders(), code, this);
    }

    private void post(int code, String url, String... keyValues) {
        new HttpRequester(context, Request.Method.POST, params(url, keyValues), authHeaders(), code, this);
    }

    private void postJson(int code, String url, JSONObject body) {
        new HttpRequester(context, Request.Method.POST, params(url), authHeaders(), body, code, this);
    }

    private Map<String, String> params(String url, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        params.put("url", url);
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    private Map<String, String> authHeaders() {
        Map<String, String> headers = new HashMap<>();
        String token = PreferenceHelper.getInstance().getToken();
        if (CommonUtils.isValidString(token)) {
            headers.put("Authorization", "Bearer " + token);
        }
        return headers;
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode, String tag) {
        basicListener.isSuccess(serviceCode, true, response);
    }

    /**
     * A refused refresh (400/401) is reported as "sessionExpired", which RefreshTokenService
     * reads as the end of the session; every other failure as a readable message.
     */
    @Override
    public void onError(int serviceCode, String tag, VolleyError error) {
        if (serviceCode == 2 && error.networkResponse != null
                && (error.networkResponse.statusCode == HttpURLConnection.HTTP_BAD_REQUEST
                || error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)) {
            basicListener.isSuccess(serviceCode, false, "sessionExpired");
        } else {
            basicListener.isSuccess(serviceCode, false, NetworkErrorUtil.getMessage(error));
        }
    }
}
