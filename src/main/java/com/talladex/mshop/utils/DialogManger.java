/*
 * Builds and shows the app's Material alert dialogs and long snack bars for a given Activity, and
 * routes button presses back through AlertDialogListener or MakePaymentDialogListener. Every
 * dialog starts from getBuilder, which themes it and parses the message as HTML, and then adds its
 * own buttons and cancel rule. Static methods can be called directly, while showSnackBarMessage,
 * showAppYesDialog and showMakeOrderPaymentDialog are instance methods reached through
 * getDialogManager.
 */
package com.talladex.mshop.utils;

import android.app.Activity;
import android.text.Html;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;

import com.talladex.mshop.R;
import com.talladex.mshop.interfaces.AlertDialogListener;
import com.talladex.mshop.interfaces.MakePaymentDialogListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

/**
 * The app's alert dialogs and snack bars. Messages are read as HTML, so they may carry markup
 * such as <b>.
 */
public class DialogManger {

    /**
     * Created lazily on the first getDialogManager call; it holds no fields, so every caller
     * shares one stateless instance.
     */
    private static DialogManger dialogManger;

    private DialogManger() {
    }

    public static DialogManger getDialogManager() {
        if (dialogManger == null) {
            dialogManger = new DialogManger();
        }
        return dialogManger;
    }

    private static MaterialAlertDialogBuilder getBuilder(Activity activity, String title, String message) {
        // Wrapping the activity in MaterialAppTheme gives MaterialAlertDialogBuilder a Material
        // theme whatever theme the activity itself uses.
        return new MaterialAlertDialogBuilder(new ContextThemeWrapper(activity, R.style.MaterialAppTheme))
                .setTitle(title)
                .setMessage(Html.fromHtml(message));
    }

    public void showSnackBarMessage(Activity activity, View view, String message) {
        // Skips showing when there is no activity or it is finishing, since the snack bar would go
        // onto a view that is being torn down.
        if (activity != null && !activity.isFinishing()) {
            // String concatenation turns any message, null included, into a String before it
            // reaches Snackbar.
            Snackbar.make(view, "" + message, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Yes answers onSuccess("Yes"), No answers onFailure().
     */
    public static void showAppDialog(Activity activity, String title, String message, AlertDialogListener listener) {
        showAppDialogCallBack(activity, title, message, listener, "Yes");
    }

    /**
     * Yes answers onSuccess with the given action, No answers onFailure().
     */
    public static void showAppDialogCallBack(Activity activity, String title, String message, AlertDialogListener listener, String action) {
        // Both buttons dismiss the dialog after calling the listener; pressing back or tapping
        // outside closes it with neither callback, since cancelable is left at its default of
        // true.
        getBuilder(activity, title, message)
                .setPositiveButton("Yes", (dialog, which) -> listener.onSuccess(action))
                .setNegativeButton("No", (dialog, which) -> listener.onFailure())
                .show();
    }

    /**
     * Yes answers onSuccess("Yes"); No only closes the dialog.
     */
    public void showAppYesDialog(Activity activity, String title, String message, AlertDialogListener listener) {
        // A null listener on No just dismisses, so the caller hears only about Yes.
        getBuilder(activity, title, message)
                .setPositiveButton("Yes", (dialog, which) -> listener.onSuccess("Yes"))
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * A single OK button answering onSuccess("Ok").
     */
    public static void showAppOkDialog(Activity activity, String title, String message, AlertDialogListener listener, boolean cancelable) {
        showAppOkCallBackDialog(activity, title, message, listener, "Ok", cancelable);
    }

    /**
     * A single OK button answering onSuccess with the given action.
     */
    public static void showAppOkCallBackDialog(Activity activity, String title, String message, AlertDialogListener listener, String action, boolean cancelable) {
        // With cancelable false, only the OK button closes the dialog, so the listener is sure to
        // be told.
        getBuilder(activity, title, message)
                .setCancelable(cancelable)
                .setPositiveButton("Ok", (dialog, which) -> listener.onSuccess(action))
                .show();
    }

    /**
     * Yes asks the listener to make the payment; No only closes the dialog.
     */
    public void showMakeOrderPaymentDialog(Activity activity, String title, String message, MakePaymentDialogListener listener) {
        getBuilder(activity, title, message)
                .setCancelable(false)
                .setPositiveButton("Yes", (dialog, which) -> listener.onMakePayment())
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * finishAffinity closes this activity and every activity below it in the task that shares its
     * affinity.
     */
    public static void showCloseAppDialog(Activity activity) {
        getBuilder(activity, "Exit", "Do you want to close MShop?")
                .setPositiveButton("Yes", (dialog, which) -> activity.finishAffinity())
                .setNegativeButton("No", null)
                .show();
    }
}
