/*
 * Serves as the base for the app's activities: it inflates the layout that the subclass returns
 * from getLayoutResourceId and sends back navigation to AppController. The back listener is
 * registered in onResume and removed in onPause, so only the resumed activity is registered. On
 * Android 13 and later an OnBackInvokedCallback is also added to the window's dispatcher; on older
 * versions onBackPressed makes the same performBackPress call.
 */
package com.talladex.mshop.ui.actvities;

import android.os.Build;
import android.os.Bundle;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.appcompat.app.AppCompatActivity;

import com.talladex.mshop.app.AppController;
import com.talladex.mshop.interfaces.BackPressedListener;

public abstract class BaseActivity extends AppCompatActivity implements BackPressedListener {

    private OnBackInvokedCallback onBackInvokedCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses call super.onCreate first, so the layout is already set when they look up
        // their views with findViewById.
        setContentView(getLayoutResourceId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerOnBackCallBack();
    }

    private void registerOnBackCallBack() {
        AppController.getInstance().registerBackPressed(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, getCallBack());
        }
    }

    /**
     * Each call stores a new lambda in the field, so unregisterOnBackCallBack removes only the
     * most recently registered callback; registration and removal must alternate, as onResume and
     * onPause make them do.
     */
    OnBackInvokedCallback getCallBack() {
        onBackInvokedCallback = () -> AppController.getInstance().performBackPress();
        return onBackInvokedCallback;
    }

    private void unregisterOnBackCallBack() {
        AppController.getInstance().unregisterBackPressed();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(onBackInvokedCallback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterOnBackCallBack();
    }

    @Override
    public void onBackPressed() {
        AppController.getInstance().performBackPress();
    }

    protected abstract int getLayoutResourceId();

}
