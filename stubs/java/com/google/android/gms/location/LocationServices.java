// Stand-in for Play services' location entry point (com.google.android.gms.location.LocationServices).
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context.getApplicationContext());
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context.getApplicationContext());
    }
}
