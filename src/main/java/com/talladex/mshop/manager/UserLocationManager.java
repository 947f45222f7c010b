/*
 * Keeps one UserLocationManager, which wraps a FusedLocationProviderClient created once.
 * callGetLocation quietly refreshes the cached fix from the device's last known location.
 * getUserCurrentLocation either answers from that cache or requests high-accuracy updates and
 * races them against a timeout posted on the main looper. Whichever path returns a fresh fix
 * writes it to PreferenceHelper, so later calls can use it as the recorded location. Results
 * always come back through the HaltManagerCallback, never as return values.
 */
package com.talladex.mshop.manager;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.talladex.mshop.app.AppController;
import com.talladex.mshop.interfaces.HaltManagerCallback;
import com.talladex.mshop.model.ErrorData;
import com.talladex.mshop.model.SuccessData;
import com.talladex.mshop.utils.Const;
import com.talladex.mshop.utils.LocationEvent;
import com.talladex.mshop.utils.PreferenceHelper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.List;

/**
 * Singleton that finds the user's location through the fused location client. Every fix it gets
 * is kept in PreferenceHelper as the last recorded location.
 */
public class UserLocationManager {

    private static UserLocationManager userLocationManager;
    private FusedLocationProviderClient fusedLocationClient;

    private UserLocationManager() {
        // The client is built once from AppController's context and reused by every request.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(AppController.getContext());
    }

    public static UserLocationManager getUserLocationManager() {
        if (userLocationManager == null) {
            userLocationManager = new UserLocationManager();
        }
        return userLocationManager;
    }

    /**
     * Refreshes the last recorded location from the device's last known one. Without location
     * permission nothing is recorded.
     */
    public void callGetLocation() {
        try {
            // The call is asynchronous: callGetLocation returns before the fix is stored, and a
            // null location (no known position) is skipped.
            fusedLocationClient.getLastLocation().addOnSuccessListener(location -> {
                if (location != null) {
                    PreferenceHelper.getInstance().setLastLocation(new LocationEvent(location));
                }
            });
        } catch (SecurityException ignored) {
        }
    }

    /**
     * Reports a Location through callback.onSuccess. With useLastLocation, a recorded fix not older
     * than maxLocationAgeInMinutes is reported at once; otherwise a fresh high accuracy fix is
     * awaited for timeOutInSeconds, and onError reports the time out.
     */
    public void getUserCurrentLocation(int timeOutInSeconds, HaltManagerCallback callback, int maxLocationAgeInMinutes, boolean useLastLocation) {
        LocationEvent lastLocation = PreferenceHelper.getInstance().getLastRecordedLocation();
        // The age is measured in milliseconds: with maxLocationAgeInMinutes 5 the limit is 5 * 60
        // * 1000 = 300000, so a fix 240000 ms old is reported and one 360000 ms old is not; the
        // final multiply is done in long.
        if (useLastLocation && lastLocation != null
                && System.currentTimeMillis() - lastLocation.getTime() <= maxLocationAgeInMinutes * 60 * 1000L) {
            callback.onSuccess(new SuccessData(lastLocation.getLocation()));
            return;
        }
        // This handler is created per call and carries only this call's timeout. It runs on the
        // same main looper as the location callback, so the two never run at the same time.
        Handler handler = new Handler(Looper.getMainLooper());
        LocationCallback locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                List<Location> locations = locationResult.getLocations();
                // An empty batch is ignored and the request keeps waiting for a fix or the
                // timeout.
                if (locations.size() > 0) {
                    // Cancels the pending timeout so onError does not also fire after onSuccess.
                    handler.removeCallbacksAndMessages(null);
                    // Stops updates after the first usable batch, so each call reports at most one
                    // success.
                    fusedLocationClient.removeLocationUpdates(this);
                    // The last entry of the batch is the newest fix.
                    Location location = locations.get(locations.size() - 1);
                    PreferenceHelper.getInstance().setLastLocation(new LocationEvent(location));
                    callback.onSuccess(new SuccessData(location));
                }
            }
        };
        try {
            // Asks for an update every 1000 ms until one arrives or the timeout runs out.
            LocationRequest locationRequest = new LocationRequest.Builder(1000)
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .build();
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
            // With timeOutInSeconds 10 this runs after 10000 ms, stops the updates and reports
            // FETCH_LOCATION_TIMED_OUT.
            handler.postDelayed(() -> {
                fusedLocationClient.removeLocationUpdates(locationCallback);
                callback.onError(new ErrorData(Const.Type.FETCH_LOCATION_TIMED_OUT));
            }, timeOutInSeconds * 1000L);
        } catch (SecurityException e) {
            // The exception is thrown before postDelayed, so no timeout is scheduled and onError
            // is the only reply.
            callback.onError(new ErrorData(Const.Type.PERMISSIONS_NOT_GRANTED));
        }
    }
}
