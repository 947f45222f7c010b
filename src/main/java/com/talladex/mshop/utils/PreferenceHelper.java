/*
 * Stores the signed-in user's session, profile, supplier details, current order context and
 * push-notification data in two private SharedPreferences files, through one shared instance that
 * is created on first use. Each public getter and setter maps to one fixed key and goes through a
 * small typed helper bound to the main file; int values travel through the long helpers.
 * Push-notification values live in a second file that is written directly, and objects are stored
 * as Gson JSON strings. clearAllPreferences empties only the main file, so push-notification data
 * outlives it.
 */
package com.talladex.mshop.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.talladex.mshop.app.AppController;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class PreferenceHelper {
    /**
     * The single instance handed out by getInstance; once built it is reused for the life of the
     * process.
     */
    private static PreferenceHelper preferenceHelper;
    /**
     * Main file for session, profile, supplier, running-order and location keys; every private
     * helper reads and writes here, and it is the only file clearAllPreferences empties.
     */
    private SharedPreferences app_prefs;
    private SharedPreferences token_app_prefs;
    /**
     * Separate file for the FCM token, device id and sent flag, kept apart so clearing the main
     * file leaves these values in place.
     */
    private SharedPreferences fcmPref;
    /**
     * Kept so clearAllPreferences can reopen the main file by name.
     */
    private Context context;

    /**
     * Private, so instances come only from getInstance; both files are opened in MODE_PRIVATE.
     */
    private PreferenceHelper(Context context) {
        app_prefs = context.getSharedPreferences("my_shop_app_pref", Context.MODE_PRIVATE);
        fcmPref = context.getSharedPreferences("fcmPref", Context.MODE_PRIVATE);
        this.context = context;
    }

    public static PreferenceHelper getInstance() {
        // Built lazily from AppController.getContext() on the first call, so that context must be
        // available before anything asks for preferences.
        if (preferenceHelper == null) {
            preferenceHelper = new PreferenceHelper(AppController.getContext());
        }
        return preferenceHelper;
    }

    public void clearAllPreferences() {
        // Points the field at the main file again by name before clearing, so the clear below acts
        // on "my_shop_app_pref".
        app_prefs = context.getSharedPreferences("my_shop_app_pref", Context.MODE_PRIVATE);
        // Removes every key in the main file: in-memory reads see the empty file at once and the
        // disk write happens in the background; fcmPref is untouched, so getFcmKey, getDeviceId
        // and tokenIsSent still return their old values.
        app_prefs.edit().clear().apply();
    }


    // Int values are stored as longs.
    private int getIntValuesFromPreference(String key, int default_value) {
        // The cast keeps the low 32 bits of the stored long; values written through
        // putIntValuesFromPreference round-trip exactly, e.g. -1 stored as -1L reads back as -1.
        return (int) getLongValuesFromPreference(key, default_value);
    }

    private boolean getBooleanValueFromPreferences(String key, boolean defaultValue) {
        return app_prefs.getBoolean(key, defaultValue);
    }

    /**
     * The int default is widened to long, so a missing key returns that same number as a long.
     */
    private long getLongValuesFromPreference(String key, int default_value) {
        return app_prefs.getLong(key, default_value);
    }

    private void putLongValuesFromPreference(String key, Long value) {
        // Each put opens its own editor, writes one key and applies it, so a following read sees
        // the new value at once while the disk write is asynchronous.
        SharedPreferences.Editor edit = app_prefs.edit();
        edit.putLong(key, value);
        edit.apply();
    }


    private void putIntValuesFromPreference(String key, int value) {
        putLongValuesFromPreference(key, (long) value);

    }

    private void putBooleanValuesInPreference(String key, boolean value) {
        SharedPreferences.Editor edit = app_prefs.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    private void putStringValueToPreference(String key, String value) {
        SharedPreferences.Editor edit = app_prefs.edit();
        edit.putString(key, value);
        edit.apply();

    }

    private String getStringValuesFromPreference(String key) {
        // Returns null when the key is absent, so most public getters return null until their
        // setter has run or after clearAllPreferences.
        return app_prefs.getString(key, null);
    }

    /**
     * Variant with a caller-chosen default, used by getTodayAmount to return "0" instead of null.
     */
    private String getStringValuesFromPreference(String key, String defVal) {
        return app_prefs.getString(key, defVal);
    }

    public boolean isUserLogin() {
        // False until setUserIsLoggedIn(true) has run, and again after clearAllPreferences.
        return getBooleanValueFromPreferences("userIsLoggedIn", false);
    }

    public void setUserIsLoggedIn(boolean isLoggedIn) {
        putBooleanValuesInPreference("userIsLoggedIn", isLoggedIn);
    }


    /**
     * Only a salted PBKDF2 hash of the password is kept, never its text: readers only check that a
     * password was saved.
     */
    public void setUserPassword(String password) {
        try {
            // A fresh 16-byte random salt on every call, so saving the same password twice stores
            // two different values.
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            // PBKDF2 with HMAC-SHA256, 10000 iterations and a 256-bit key length gives a 32-byte
            // hash; a null password throws NullPointerException at toCharArray.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            // Stored as Base64(salt) + ":" + Base64(hash); NO_WRAP keeps each part on one line,
            // giving 24 characters for the salt and 44 for the hash, 69 in all.
            putStringValueToPreference("userPassword", Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            // Thrown when the key factory or spec is rejected, e.g. the algorithm is unavailable;
            // wrapped as unchecked so callers need no try block.
            throw new IllegalStateException(e);
        }
    }


    public String getUserCurrentPassword() {
        // Returns the "salt:hash" string written by setUserPassword, or null if none was saved.
        return getStringValuesFromPreference("userPassword");
    }

    public void setUserEmailId(String userEmail) {
        putStringValueToPreference("user_email_id", userEmail);
    }

    public String getUserEmailId() {
        return getStringValuesFromPreference("user_email_id");
    }


    public void setUserAddress(String userAddress) {
        putStringValueToPreference("cus_address", userAddress);
    }

    public String getUserAddress() {
        return getStringValuesFromPreference("cus_address");
    }


    public void setLoggedUserName(String loggedUserName) {
        putStringValueToPreference("user_login_name", loggedUserName);
    }

    public String getLoggedUserName() {
        return getStringValuesFromPreference("user_login_name");
    }


    public void setUserPhoneNumber(String userPhoneNumber) {
        putStringValueToPreference("user_phone_number", userPhoneNumber);
    }

    public String getUserPhoneNumber() {
        return getStringValuesFromPreference("user_phone_number");
    }


    public void setToken(String token) {
        putStringValueToPreference("access_token", token);
    }

    public String getToken() {
        return getStringValuesFromPreference("access_token");
    }

    public void setRunningMeetingId(String meetingId) {
        putStringValueToPreference("setRunningMeeting", meetingId);
    }

    public String getRunningMeetingId() {
        return getStringValuesFromPreference("setRunningMeeting");
    }


    public void setExtAvatar(String avatar) {
        putStringValueToPreference("userImageUrl", avatar);
    }

    public String getExtAvatar() {
        return getStringValuesFromPreference("userImageUrl");
    }

    public void setUserName(String userName) {
        putStringValueToPreference("username", userName);
    }

    public String getUserName() {
        return getStringValuesFromPreference("username");
    }

    public void setRoleName(String roleName) {
        putStringValueToPreference("roleName", roleName);
    }

    public String getRoleName() {
        return getStringValuesFromPreference("roleName");
    }

    public void setRefreshToken(String refreshToken) {
        putStringValueToPreference("refresh_token", refreshToken);
    }

    public String getRefreshToken() {
        return getStringValuesFromPreference("refresh_token");
    }

    public void setTokenExpireIn(long expires) {
        // The primitive long is boxed to Long for the helper and stored under "token_expires".
        putLongValuesFromPreference("token_expires", expires);
    }


    public String getUserLocation() {
        return getStringValuesFromPreference("userLocation");
    }

    public void setUserLocation(String userLocation) {
        putStringValueToPreference("userLocation", userLocation);
    }

    public void setScope(String scope) {
        putStringValueToPreference("scope", scope);
    }

    public String getScope() {
        return getStringValuesFromPreference("scope");
    }

    public void setTokenType(String tokenType) {
        putStringValueToPreference("token_type", tokenType);
    }

    public String getTokenType() {
        return getStringValuesFromPreference("token_type");
    }


    public void setAuthorityRole(String authority) {
        putStringValueToPreference("authority", authority);
    }

    public String getAuthorityRole() {
        return getStringValuesFromPreference("authority");
    }

    public boolean isLoggedInSupplier() {
        // Calling equalsIgnoreCase on the constant makes a null role yield false instead of
        // throwing; matching ignores case, so "role_supplier" also counts, and since one stored
        // value is compared, at most one of the three role checks is true.
        return "ROLE_SUPPLIER".equalsIgnoreCase(getAuthorityRole());
    }

    public boolean isLoggedInCustomer() {
        return "ROLE_CUSTOMER".equalsIgnoreCase(getAuthorityRole());
    }

    public boolean isLoggedInGuest() {
        return "ROLE_GUEST".equalsIgnoreCase(getAuthorityRole());
    }

    public void setUserId(String userId) {
        putStringValueToPreference("id", userId);
    }

    public String getUserId() {
        return getStringValuesFromPreference("id");
    }


    public void setSupId(String sup_id) {
        putStringValueToPreference("sup_id", sup_id);
    }

    public String getSupId() {
        return getStringValuesFromPreference("sup_id");
    }


    public void setCustomerId(String customerId) {
        putStringValueToPreference("customer_id", customerId);

    }

    public String getCustomerId() {
        return getStringValuesFromPreference("customer_id");

    }


    public void setSupCustomUrl(String sup_customUrl) {
        putStringValueToPreference("supplier_custom_url", sup_customUrl);

    }

    public String getSupCustomUrl() {
        return getStringValuesFromPreference("supplier_custom_url");

    }

    public void setLoginStatusIsActive(int loginStatusIsActive) {
        // Stored through the long helper under "loginStatusIsActive".
        putIntValuesFromPreference("loginStatusIsActive", loginStatusIsActive);
    }

    public int getLoginStatusIsActive() {
        // Returns -1 when the value was never set or after clearAllPreferences.
        return getIntValuesFromPreference("loginStatusIsActive", -1);
    }

    public void setSupShortName(String supShortName) {
        putStringValueToPreference("sup_short_name", supShortName);
    }


    public void setLandLineNumber(String sup_ll_number) {
        putStringValueToPreference("sup_ll_number", sup_ll_number);
    }

    public String getLandLineNumber() {
        return getStringValuesFromPreference("sup_ll_number");
    }

    public String getSupShortName() {
        return getStringValuesFromPreference("sup_short_name");
    }

    public void setSupName(String supName) {
        putStringValueToPreference("sup_name", supName);
    }

    public String getSupName() {
        return getStringValuesFromPreference("sup_name");
    }


    public void setGstNo(String supGstNo) {
        putStringValueToPreference("sup_gst_no", supGstNo);
    }

    public String getGstNo() {
        return getStringValuesFromPreference("sup_gst_no");
    }

    public void setPanNo(String supPanNo) {
        putStringValueToPreference("sup_pan_no", supPanNo);
    }

    public String getPanNo() {
        return getStringValuesFromPreference("sup_pan_no");
    }

    public void setCoieNo(String supCoieNo) {
        putStringValueToPreference("sup_coie_no", supCoieNo);
    }

    public String getCoieNo() {
        return getStringValuesFromPreference("sup_coie_no");
    }

    public void setRunningQueueId(String queueId) {
        putStringValueToPreference("runningShopQueId", queueId);
    }

    public String getRunningQueueId() {
        return getStringValuesFromPreference("runningShopQueId");
    }

    public void setRunningShopCustomerID(String shopCustomerId) {
        putStringValueToPreference("runningShopCustomerId", shopCustomerId);
    }

    public String getRunningShopCustomerID() {
        return getStringValuesFromPreference("runningShopCustomerId");
    }

    public void setRunningOrderingShopName(String shopName) {
        putStringValueToPreference("runningOrderShopName", shopName);
    }


    public String getRunningSupplierId() {
        return getStringValuesFromPreference("runningSupplierId");

    }

    public void setRunningSupplierId(String supplierId) {
        putStringValueToPreference("runningSupplierId", supplierId);
    }

    public String getRunningSupplierName() {
        return getStringValuesFromPreference("runningSupplierName");
    }

    public void setRunningSupplierName(String supplierName) {
        putStringValueToPreference("runningSupplierName", supplierName);
    }

    public String getRunningOrderingShopName() {
        return getStringValuesFromPreference("runningOrderShopName");
    }

    public String getRunningCustomerNumber() {
        return getStringValuesFromPreference("runningCustomerShopNumber");
    }

    public void setRunningCustomerNumber(String customerPhoneNumber) {
        putStringValueToPreference("runningCustomerShopNumber", customerPhoneNumber);
    }

    public String getRunningCustomerName() {
        return getStringValuesFromPreference("runningCustomerName");
    }

    public void setRunningCustomerName(String customerName) {
        putStringValueToPreference("runningCustomerName", customerName);
    }

    public String getRunningCustomerAddress() {
        return getStringValuesFromPreference("runningCustomerAddress");
    }

    public void setRunningCustomerAddress(String customerAddress) {
        putStringValueToPreference("runningCustomerAddress", customerAddress);

    }

    public String getRunningOrderId() {
        return getStringValuesFromPreference("runningOrderId");
    }

    public void setRunningOrderId(String orderId) {
        putStringValueToPreference("runningOrderId", orderId);
    }

    public void setLastTimePaidOrderedId(String orderId) {
        putStringValueToPreference("lastTimePaidOrderedId", orderId);
    }

    public String getLastTimePaidOrderedId() {
        return getStringValuesFromPreference("lastTimePaidOrderedId");
    }

    public void putTodayAmount(Double orderAmount) {
        // Saved as text: 125.5 becomes "125.5", and a null Double becomes the string "null";
        // callers must parse the result of getTodayAmount.
        putStringValueToPreference("todayAmount", String.valueOf(orderAmount));
    }

    public String getTodayAmount() {
        // Returns "0" when nothing has been stored.
        return getStringValuesFromPreference("todayAmount", "0");
    }


    public void putFcmKey(String fcmToken) {
        // Written straight to fcmPref, because the private helpers are bound to the main file.
        SharedPreferences.Editor ed = fcmPref.edit();
        ed.putString("fcmToken", fcmToken);
        ed.apply();
    }

    public String getFcmKey() {
        // Defaults to an empty string rather than null when no token has been stored.
        return fcmPref.getString("fcmToken", "");
    }

    public void putDeviceId(String deviceId) {
        SharedPreferences.Editor ed = fcmPref.edit();
        ed.putString("deviceId", deviceId);
        ed.apply();
    }


    public String getDeviceId() {
        return fcmPref.getString("deviceId", "");
    }

    public void putTokenIsSent(boolean tokenIsSent) {
        SharedPreferences.Editor ed = fcmPref.edit();
        ed.putBoolean("tokenIsSent", tokenIsSent);
        ed.apply();
    }

    public boolean tokenIsSent() {
        // False until putTokenIsSent(true) has run; unaffected by clearAllPreferences.
        return fcmPref.getBoolean("tokenIsSent", false);
    }

    public void setLastLocation(LocationEvent data) {

        // The anonymous TypeToken subclass captures LocationEvent as a reflective Type for Gson.
        Type objectType = new TypeToken<LocationEvent>() {
        }.getType();
        putSerializableObject("lastLocation", data, objectType);
    }


    private void putSerializableObject(String key, Object data, Type objectType) {
        try {
            putStringValueToPreference(key, new Gson().toJson(data, objectType));
        } catch (Exception ex) {
            // Any serialization exception is printed and swallowed, so the key keeps whatever
            // value it held before.
            ex.printStackTrace();
        }

    }

    public LocationEvent getLastRecordedLocation() {

        Type objectType = new TypeToken<LocationEvent>() {
        }.getType();
        Object responseData = getSerializableObject("lastLocation", objectType);
        // Returns null when nothing is stored, the stored text is empty, or the parsed object is
        // not a LocationEvent.
        if (responseData != null && responseData instanceof LocationEvent) {
            return ((LocationEvent) responseData);
        }
        return null;
    }


    private Object getSerializableObject(String key, Type objectType) {
        String value = getStringValuesFromPreference(key);

        // Both a missing key and an empty string count as absent and skip Gson, returning null.
        if (value != null && !value.isEmpty()) {

            return new Gson().fromJson(value, objectType);
        }
        return null;

    }
}
