/*
 * Counts the app's live activities: each creation adds one to AppController.createdActivities,
 * each destruction takes one away, and the other lifecycle events change nothing.
 */
package com.talladex.mshop.interfaces;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talladex.mshop.app.AppController;

/**
 * Keeps AppController.createdActivities as the number of activities created and not yet
 * destroyed.
 */
public class ActivityLifecycleCallbackManager implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        AppController.createdActivities++;
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // On rotation the activity is destroyed and created again, so the count drops by one and
        // comes back. It reaches zero once every counted activity is gone.
        AppController.createdActivities--;
    }
}
