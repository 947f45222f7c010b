/*
 * Holds the string constants the network code builds requests from: endpoint addresses, request
 * and reply key names, and an error type enum. Every endpoint except the conference host is
 * derived from BASE_URL by appending a path. Changing that one value therefore moves them all,
 * while the conference host must be changed on its own.
 */
package com.talladex.mshop.utils;

/**
 * Backend addresses, request parameter names and error types shared by the app.
 */
public class Const {

    /**
     * The nested static classes keep the constants grouped as Const.Urls.X and Const.Params.X;
     * none of them holds state.
     */
    public static class Urls {
        /**
         * The trailing slash is needed: each endpoint below is BASE_URL followed directly by a
         * bare path such as getsuppliers, so dropping the slash would join the last segment and
         * the path into one word.
         */
        public static final String BASE_URL = "http://localhost:9191/api/";
        /**
         * Conference server; a meeting's link is this URL, a slash and the meeting code.
         */
        public static final String VIDEO_HOST_URL = "http://localhost:9191/meet";
        /**
         * Uploaded videos are played from here, as extension folder then file name.
         */
        public static final String VIDEO_STREAM_URL = BASE_URL + "videos/";
        /**
         * These are compile-time constant expressions, so their values are inlined into the
         * classes that use them; a change here needs those classes rebuilt too.
         */
        public static final String UPLOAD_FILE = BASE_URL + "uploadfile";

        /**
         * Endpoint paths are lowercase with no separators and are sent exactly as written, so a
         * typo here shows up only as a failed request at run time.
         */
        public static final String AUTH_TOKEN = BASE_URL + "oauth/token";
        public static final String GET_USER_DETAILS = BASE_URL + "getuserdetails";
        public static final String GET_SUPPLIER_DETAILS = BASE_URL + "getsupplierdetails";
        public static final String UPDATE_USER_LOGIN_STATUS = BASE_URL + "updateuserloginstatus";
        public static final String GET_SUPPLIERS = BASE_URL + "getsuppliers";
        public static final String INSERT_CUSTOMER_INTO_QUEUE = BASE_URL + "insertcustomerintoqueue";
        public static final String UPDATE_QUEUE_TIME = BASE_URL + "updatequeuetime";
        public static final String GET_CUSTOMER_DETAILS = BASE_URL + "getcustomerdetails";
        public static final String GET_SUPPLIER_QUEUE_DATA = BASE_URL + "getsupplierqueuedata";
        public static final String UPDATE_QUEUE_DATA = BASE_URL + "updatequeuedata";
        public static final String INSERT_ORDER_DETAILS = BASE_URL + "insertorderdetails";
        public static final String GET_ORDER_DETAILS = BASE_URL + "getorderdetails";
        public static final String REQUEST_OTP = BASE_URL + "requestotp";
        public static final String LOGIN_MOBILE = BASE_URL + "loginmobile";
        public static final String INSERT_GUEST_USER_DETAILS = BASE_URL + "insertguestuserdetails";
        public static final String ISSUE_TOKEN_WEBHOOK = BASE_URL + "issuetokenwebhook";
        public static final String UPDATE_CALL_STATUS = BASE_URL + "updatecallstatus";
        public static final String MAKE_PAYMENT = BASE_URL + "makepayment";
        public static final String GET_MEETING_CHAT_DETAILS = BASE_URL + "getmeetingchatdetails";
        public static final String CHECK_SUPPLIER = BASE_URL + "checksupplier";
        public static final String INSERT_FCM_TOKEN = BASE_URL + "insertfcmtoken";
        public static final String GET_NOTIFICATIONS = BASE_URL + "getnotifications";
        public static final String GET_PAYMENT_STATUS = BASE_URL + "getpaymentstatus";
        public static final String GET_CUSTOMER_DETAILS_WITH_ORDER_NUM = BASE_URL + "getcustomerdetailswithordernum";
        public static final String GET_PAYMENT_TOKEN = BASE_URL + "getpaymenttoken";
        public static final String UPDATE_GUEST_USER_DETAILS = BASE_URL + "updateguestuserdetails";
        public static final String GET_SUP_VIDEO_DETAILS = BASE_URL + "getsupvideodetails";
        public static final String UPDATE_VIDEO_ORDER = BASE_URL + "updatevideoorder";
        public static final String DELETE_VIDEO_ORDER = BASE_URL + "deletevideoorder";
        public static final String REGISTER_SUPPLIER = BASE_URL + "registersupplier";
        public static final String INSERT_POC_SUPPLIER = BASE_URL + "insertpocsupplier";
        public static final String FORGOT_PASSWORD = BASE_URL + "forgotpassword";
        public static final String RESET_PASSWORD = BASE_URL + "resetpassword";
        public static final String UPDATE_VIDEO_ORDER_ID = BASE_URL + "updatevideoorderid";
    }

    /**
     * Key names sent in or read from request and reply bodies; each field's value, not its name,
     * is what goes over the wire.
     */
    public static class Params {
        /**
         * Key of the order number in the customer's order reply, as the model reads it.
         */
        public static final String order_number = "ordernumber";

        /**
         * These four values match the standard OAuth 2.0 token request parameter names, fitting
         * the AUTH_TOKEN path.
         */
        public static final String grant_type = "grant_type";
        public static final String username = "username";
        public static final String password = "password";
        public static final String refresh_token = "refresh_token";
        public static final String user_login_name = "user_login_name";
        public static final String login_location = "login_location";
        public static final String is_active = "is_active";
        public static final String sup_id = "sup_id";
        public static final String customer_id = "customer_id";
        public static final String search = "search";
        /**
         * queueid and queue_id are different keys with different values; use the one the matching
         * endpoint expects, since they are not interchangeable.
         */
        public static final String queueid = "queueid";
        public static final String queue_id = "queue_id";
        public static final String id = "id";
        public static final String type = "type";
        public static final String from_date = "from_date";
        public static final String to_date = "to_date";
        public static final String phone = "phone";
        public static final String otp = "otp";
        public static final String name = "name";
        public static final String email = "email";
        /**
         * email and mail likewise hold two distinct key strings.
         */
        public static final String mail = "mail";
        public static final String address = "address";
        public static final String meeting_id = "meeting_id";
        public static final String shop = "shop";
        /**
         * order_no carries the value order_number, while the field named order_number carries
         * ordernumber; pick by value, since the names cross over.
         */
        public static final String order_no = "order_number";
        public static final String user_name = "user_name";
    }

    /**
     * Error types; ErrorData maps each to its code.
     */
    public enum Type {
        /**
         * Enum constants get their ordinal() values from their position here, so inserting or
         * reordering entries changes ordinal() and the values() order for any code relying on
         * them.
         */
        UNKNOWN_ERROR,
        PUBLISHABLE_KEY_NOT_CONFIGURED,
        USER_ID_NOT_CONFIGURED,
        PLAY_SERVICES_UNAVAILABLE,
        PERMISSIONS_NOT_GRANTED,
        LOCATION_SETTINGS_DISABLED,
        LOCATION_SETTINGS_LOW_ACCURACY,
        NETWORK_CONNECTIVITY_ERROR,
        NETWORK_DISABLED,
        NETWORK_UNAVAILABLE,
        GOOGLE_API_CLIENT_CONN_FAILED,
        GOOGLE_API_CLIENT_CONN_SUSPENDED,
        LOCATION_SETTINGS_CHANGE_UNAVAILABLE,
        INVALID_LOCATION_RECEIVED,
        FETCH_LOCATION_TIMED_OUT,
        INVALID_ETA,
        USER_ALREADY_TRACKED,
        INVALID_ACTION_IDS,
        INVALID_SHORT_CODES,
        INVALID_SHORT_CODE,
        INVALID_ACTION_ID,
        INVALID_LOOKUP_ID,
        EMPTY_ACTION_ID,
        ACTION_IDS_DIFFERENT_USERS
    }
}
