/*
 * Static helpers used across the app: string, JSON and input-format checks; device-id lookup;
 * keyboard, toast, progress-dialog and logout-dialog handling; and date formatting. Most methods
 * are independent, but several share the static calendar and formatters declared at the top, and
 * the device-id and logout paths write to PreferenceHelper. Validators differ in null handling:
 * some check null first, while others pass the argument straight to a regex matcher and so need a
 * non-null string.
 */
package com.talladex.mshop.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.talladex.mshop.R;
import com.talladex.mshop.app.AppController;
import com.talladex.mshop.ui.actvities.LoginActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.RandomStringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {
    /**
     * Shared by all callers; getDate(Date) and getFormattedDate reassign it on each call instead
     * of using a local instance.
     */
    static Calendar calendar = Calendar.getInstance();
    /**
     * Uses the default locale, unlike the English-locale date-time format below.
     */
    static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    static DateFormat YEARMONTHDATEHOUR24TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.ENGLISH);
    private static String TAG = "CommonUtils";


    /**
     * Messages over 4000 characters are cut, not split: a 5000-character message logs only its
     * first 4000.
     */
    public static void logMessage(String tag, String message) {
        if (message.length() > 4000) {
            Log.d(tag, message.substring(0, 4000));
        } else {
            Log.d(tag, message);
        }
    }

    /**
     * The "null" and "n/a" checks ignore case, so "NULL" and "N/A" are rejected; a single space is
     * accepted because only length is checked.
     */
    public static boolean isValidString(String string) {
        return string != null && !string.equalsIgnoreCase("null")
                && !string.equalsIgnoreCase("n/a") && string.length() > 0;
    }

    public static String isValidOrNAString(String string) {
        return string == null || string.equalsIgnoreCase("null")
                || string.equalsIgnoreCase("n/a") || string.length() <= 0
                ? "NA" : string;
    }

    /**
     * Returns defaultValue for the inputs isValidOrNAString rejects, plus "-1"; defaultValue itself is
     * returned without any check.
     */
    public static String isValidValueOrDefinedString(String string,
                                                     String defaultValue) {
        // The "-1" check ignores case like the others, so an input of "-1" or "N/A" both yield
        // defaultValue.
        return string == null || string.equalsIgnoreCase("null")
                || string.equalsIgnoreCase("n/a") || string.equalsIgnoreCase("-1")
                || string.length() <= 0
                ? defaultValue : string;
    }

    /**
     * Same as isValidOrNAString except that "-1" also maps to "NA".
     */
    public static String isValidProfileValueOrNAString(String string) {
        return string == null || string.equalsIgnoreCase("null")
                || string.equalsIgnoreCase("n/a")
                || string.equalsIgnoreCase("-1")
                || string.length() <= 0
                ? "NA" : string;
    }

    public static boolean isValidProfileId(String string) {
        return string != null && !string.equalsIgnoreCase("null")
                && !string.equalsIgnoreCase("n/a") && !string.equalsIgnoreCase("-1")
                && string.length() > 0;
    }

    /**
     * Only null and an empty ArrayList give false; any other object, including an empty String or
     * other collection type, gives true.
     */
    public static boolean isValidObject(Object object) {
        if (object != null) {
            if (object instanceof ArrayList) {
                ArrayList arrayList = (ArrayList) object;
                return !(arrayList.isEmpty() || arrayList.size() == 0);
            }
            return true;
        } else {
            return false;
        }
    }

    public static boolean isValidMail(String email) {
        // Needs a non-null email, since it is passed straight to the matcher.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidMobileNumber(String phoneNumber) {
        // Accepts an optional "(", three digits, at most one separator from ")", ".", "-" or
        // space, three digits, at most one ".", "-" or space, then four digits. "123-456-7890" and
        // "(123)456-7890" pass; "(123) 456-7890" fails because it has two separators.
        Pattern pattern = Pattern.compile("^[(]{0,1}[0-9]{3}[).\\- ]{0,1}[0-9]{3}[.\\- ]{0,1}[0-9]{4}$");
        Matcher matcher = pattern.matcher(phoneNumber);
        return matcher.find() && matcher.group().equals(phoneNumber);
    }

    public static boolean isValidUserName(String userName) {
        // Needs a non-null name: a letter followed by 6 to 50 letters, digits or underscores, so 7
        // to 51 characters in total; "abc_123" passes and "abc123" fails.
        return userName.matches("^[a-zA-Z][a-zA-Z0-9_]{6,50}$");

    }

    public static boolean isValidMobileNoForReg(String mobileNumber) {
        // An optional literal "0/91" prefix, then a digit from 6 to 9 and nine more digits.
        Pattern pattern = Pattern.compile("(0/91)?[6-9][0-9]{9}");
        Matcher matcher = pattern.matcher(mobileNumber);
        // The pattern is unanchored, so the group comparison makes the match cover the whole
        // input: for "09876543210" find matches only from the second character, the group differs,
        // and the result is false.
        return matcher.find() && matcher.group().equals(mobileNumber);
    }

    public static boolean isValidPassword(String password) {

        //(?=\\S+$) White spaces don’t allowed in the entire string

        String PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[!@#$%^&*+\\-_=])(?=\\S+$).{8,64}$";
        // The pattern requires 8 to 64 non-whitespace characters with at least one digit, one
        // lowercase letter, one uppercase letter and one of the listed symbols; "Passw0rd!" passes
        // and "password1!" fails for lack of an uppercase letter.
        Pattern pattern = Pattern.compile(PASSWORD_PATTERN);

        if (password == null)
            return false;
        else
            return pattern.matcher(password).matches();

    }

    public static boolean isValidName(String name) {
        // Words of letters separated by exactly one whitespace character; "ab cd" passes, while
        // "ab  cd" and a trailing space fail.
        String NAME_PATTERN = "^[a-zA-Z]+([\\s][a-zA-Z]+)*$";
        Pattern pattern = Pattern.compile(NAME_PATTERN);

        if (name == null)
            return false;
        else
            return pattern.matcher(name).matches();

    }

    public static boolean isValidIdentity(String identity) {
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9]+$");
        if (identity == null)
            return false;
        else
            return pattern.matcher(identity).matches();

    }

    /**
     * Rejects invalid strings (including "null") before parsing, then tries an object and falls
     * back to an array, so "[1,2]" is valid through the second parse.
     */
    public static boolean isValidJsonResponse(String strresponse) {
        if (!(isValidString(strresponse))) {
            return false;
        }
        try {
            new JSONObject(strresponse);
        } catch (JSONException originJsonException) {
            try {
                new JSONArray(strresponse);
            } catch (JSONException arrException) {
                return false;
            }
        }
        return true;
    }

    public static String getIMEI(Context context) {
        String imeiStr = null;
        // The hardware id is only tried below Android O; a SecurityException there is swallowed
        // and leaves imeiStr null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                try {
                    imeiStr = telephonyManager.getDeviceId();
                } catch (SecurityException ex) {
                }
            }
        }
        if (!isValidString(imeiStr)) {
            // Falls back to the secure Android id whenever the earlier step yielded nothing
            // usable.
            imeiStr = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Every call stores the resulting id in preferences, not only the first.
        PreferenceHelper.getInstance().putDeviceId(imeiStr);
        return imeiStr;
    }


    public static void hideKeyboard(Activity activity) {
        // Skips work when the activity is finishing, where the window may no longer take keyboard
        // requests.
        if (activity != null && !activity.isFinishing()) {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = activity.getCurrentFocus();
            //If no view currently has focus, create a new one, just so we can grab a window token from it
            if (view == null) {
                view = new View(activity);
            }
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Returned already showing and cancelable by the user; the caller must keep the reference to
     * dismiss it.
     */
    public static ProgressDialog getProgressDialog(Context context, String msgText) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msgText);
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Same as getProgressDialog but not cancelable, so only a dismiss call such as
     * progress_dialog_hide closes it.
     */
    public static ProgressDialog showProgress(Activity activity, String msgText) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(msgText);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        return progressDialog;
    }

    public static void progress_dialog_hide(
            Activity activity,
            ProgressDialog dialog) {
        // Dismisses only while the activity is alive and the dialog is showing; otherwise the
        // dialog is left as it is.
        if (activity != null && !activity.isFinishing()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public static boolean isValidJsonObjectKey(JSONObject jsonObject, String key) {
        boolean flag = false;
        try {
            // True only when the key exists and its value, read as a string, passes isValidString;
            // a JSONException leaves false.
            if (jsonObject.has(key) && isValidString(jsonObject.getString(key))) {
                flag = true;
            }
        } catch (JSONException e) {
        }
        return flag;
    }

    public static void showToast(Context context, String message) {
        if (context != null) {
            // Concatenating with "" makes a null message show as the text "null" instead of
            // failing.
            Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLogoutDialog(final Activity activity) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(new ContextThemeWrapper(activity, R.style.MaterialAppTheme));
        builder.setTitle("Logout")
                .setMessage("Do you want to logout from MShop?")
                .setPositiveButton("Yes", (dialogInterface, i) -> {
                    // The login flag is cleared before all preferences are wiped, then the login
                    // screen is started.
                    PreferenceHelper.getInstance().setUserIsLoggedIn(false);
                    PreferenceHelper.getInstance().clearAllPreferences();
                    CommonUtils.showToast(activity, "Logout done successfully.");
                    Intent loginIntent = new Intent(activity, LoginActivity.class);
                    // NEW_TASK with CLEAR_TASK removes every existing activity in the task, so
                    // Back cannot return to the logged-in screens.
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(loginIntent);
                    activity.finish();
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }
                }).show();
    }

    public static String encodeClientIDAndSecret() {
        // NO_WRAP keeps the encoded value on one line with no trailing newline, as an HTTP header
        // value needs; getBytes uses the platform default charset.
        byte[] credentials = Base64.encode("CLIENT_ID:CLIENT_SECRET".getBytes(), Base64.NO_WRAP);
        // The "Basic " prefix gives the form of an HTTP Basic Authorization header value.
        return "Basic " + new String(credentials);

    }

    public static String generateRandomUUId() {
        String generatedString = null;
        try {
            boolean useLetters = true;
            boolean useNumbers = true;
            // Seven random characters from letters and digits; if an exception is thrown the
            // method returns null.
            generatedString = RandomStringUtils.random(7, useLetters, useNumbers);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return generatedString;
    }

    public static void addRequestFocusView(View view) {
        if (view != null)
            view.requestFocus();
    }

    public static void removeRequestFocusView(View view) {
        if (view != null)
            view.clearFocus();
    }

    public static boolean isAndroidTv() {
        UiModeManager uiModeManager = (UiModeManager) AppController.getContext().getSystemService(Context.UI_MODE_SERVICE);
        // Three checks in order, the first true one winning: the current UI mode is television,
        // then the television feature, then the leanback feature.
        if (uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            Log.d(TAG, "Running on a TV Device");
            return true;
        } else if (AppController.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION)) {
            Log.d(TAG, "Running on a FEATURE_TELEVISION Device");
            return true;
        } else if (AppController.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
            Log.d(TAG, "Running on a FEATURE_LEANBACK Device");
            return true;
        } else {
            Log.d(TAG, "Running on a non-TV Device");
            return false;
        }
    }

    private static void toggle(boolean show, View view, ViewGroup rootLayout) {

        // A 600 ms slide from the bottom is applied only to the view's id, then the visibility
        // change is animated inside rootLayout.
        Transition transition = new Slide(Gravity.BOTTOM);
        transition.setDuration(600);
        transition.addTarget(view.getId());
        TransitionManager.beginDelayedTransition(rootLayout, transition);
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public static String getDate() {
        // Today's date as year-month-day in the default locale.
        return df.format(Calendar.getInstance().getTime());
    }

    public static String getDate(Date date) {
        // Overwrites the shared static calendar before formatting.
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date.getTime());
        return df.format(calendar.getTime());
    }

    public static String getDateFromMills(Long millis) {
        Calendar calendar = Calendar.getInstance();
        // millis is a boxed Long and is unboxed here, so it must be non-null.
        calendar.setTimeInMillis(millis);
        return df.format(calendar.getTime());
    }

    public static String getDateAndTimeFromMills(Long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Formats with the 24-hour English-locale pattern, giving seconds precision.
        return YEARMONTHDATEHOUR24TIME.format(calendar.getTime());
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();
        // A null process list is treated as not in the foreground.
        if (appProcesses == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // True only for a process named exactly as this package with foreground importance;
            // processes with other names are ignored.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    &&
                    appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static long getCurrentTimeInMillSecs() {
        return System.currentTimeMillis();
    }

    public static Date getFormattedDate(long time) {
        // Zero or negative times, and any exception, give the current time instead; for example 0
        // returns now.
        if (time > 0) {
            try {
                calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                return calendar.getTime();
            } catch (Exception e) {
            }
        }
        return getNewDate();
    }

    public static Date getNewDate() {
        Calendar calendar = Calendar.getInstance();
        long date = getCurrentTimeInMillSecs();
        calendar.setTimeInMillis(date);
        return calendar.getTime();
    }

    public static void removeIntentData(Intent intent) {
        // Extras are replaced with an empty bundle and action, data and flags are reset, so later
        // reads of this intent see no earlier payload.
        intent.replaceExtras(new Bundle());
        intent.setAction("");
        intent.setData(null);
        intent.setFlags(0);
    }

    public void isRunningOtherActivities() {
        ActivityManager manager = (ActivityManager) AppController.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.AppTask task : manager.getAppTasks()) {

        }
    }

    public static Pair<Integer, Integer> getScreenWidthHeights(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = activity.getResources().getDisplayMetrics().density;
        // Pixels divided by density give dp, then casting truncates: 1080 by 1920 pixels at
        // density 2.625 gives 411 wide and 731 high.
        float dpHeight = outMetrics.heightPixels / density;
        float dpWidth = outMetrics.widthPixels / density;
        Integer screenHeight = (int) dpHeight;
        Integer screenWidth = (int) dpWidth;
        // Width comes first in the pair and height second.
        return new Pair<>(screenWidth, screenHeight);
    }
}
