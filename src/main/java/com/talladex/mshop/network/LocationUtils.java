/*
 * Wraps device location access. Static helpers check the fine-location permission, whether
 * location is switched on, whether mock locations are allowed, and whether a fix came from a mock
 * provider. A lazily created shared instance owns one fused provider client and keeps the latest
 * fix in mLocation. getFusedLocationClient must run before requestLocationUpdates or
 * removeLocationUpdates, because both do nothing while the client is null. Update batches sent to
 * mLocationCallback overwrite mLocation, and so does a successful last-known-location query.
 */
package com.talladex.mshop.network;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;

import com.talladex.mshop.app.AppController;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import java.util.List;

public class LocationUtils {

    String TAG =  getClass().getSimpleName();

    /**
     * Created on the first call to getLocationUtils and reused after that.
     */
    static LocationUtils locationUtils;
    FusedLocationProviderClient mFusedLocationClient;
    Location mLocation;
    LocationRequest mLocationRequest;

    public static LocationUtils getLocationUtils() {
        if ( locationUtils == null)
            locationUtils =  new LocationUtils();

        return locationUtils;
    }

    public static boolean isLocationPermissionAvailable(Context context) {
        return context.checkSelfPermission(ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLocationEnabled(Context context) {
        // If the LOCATION_MODE setting is missing, the caught exception leaves this at 0, which
        // equals LOCATION_MODE_OFF, so the method then reports location as disabled.
        int locationMode = 0;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }
    public static Boolean isMockLocationEnabled(Context context) {
        // Any stored value other than "0" counts as mock locations being allowed.
        return !Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
    }
    public static boolean isMockLocation(Location location) {
        return location != null && location.isFromMockProvider();
    }
    /**
     * Built once from the application context that AppController supplies, then kept for the
     * lifetime of this instance.
     */
    public FusedLocationProviderClient getFusedLocationClient() {
        if (mFusedLocationClient == null)
            mFusedLocationClient =  LocationServices.getFusedLocationProviderClient(AppController.getContextInstance());

        return mFusedLocationClient;
    }

    /**
     * Asks for balanced-power fixes at a two-minute interval. Callbacks are delivered on the
     * Looper of the calling thread, as returned by Looper.myLooper.
     */
    public void requestLocationUpdates() {
        if (mFusedLocationClient != null) {
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval( 120000); // two minute interval
            mLocationRequest.setFastestInterval( 120000); //two minutes
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback,
                    Looper.myLooper());
        }
    }
    public void removeLocationUpdates() {
        if (mFusedLocationClient != null &&  mLocationCallback != null)
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    /**
     * Keeps only the newest fix of each batch: with three locations, index 2 is stored. An empty
     * batch leaves mLocation unchanged.
     */
    LocationCallback mLocationCallback =  new LocationCallback() {
        @Override
        public void onLocationResult(@NonNull LocationResult locationResult) {
            List<Location> locations = locationResult.getLocations();
            if (locations.size() > 0) {
                mLocation =  locations.get((locations.size() - 1));
            }
        }
    };

    /**
     * Asks asynchronously for the last known fix. A successful, non-null result replaces
     * mLocation, and anything else logs a warning and keeps the old value. With the lint
     * permission warning suppressed, a missing permission shows up only as the SecurityException
     * that is caught and logged.
     */
    @SuppressLint("MissingPermission")
    private void getLastLocation() {
        if (mFusedLocationClient != null) {
            try {
                Task<Location> locationResult = mFusedLocationClient.getLastLocation();
                locationResult.addOnCompleteListener(task -> {
                    if (task.isSuccessful() && task.getResult() != null) {
                        mLocation = task.getResult();
                    } else {
                        Log.w(TAG, "Failed to get location.");
                    }
                });
            } catch (SecurityException e) {
                Log.e(TAG,"Lost location permission."+ e);
            }
        }
    }

}
