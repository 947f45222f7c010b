package com.talladex.mshop.utils;

import android.location.Location;

/**
 * A location fix in a form Gson can store in preferences (see PreferenceHelper.setLastLocation).
 * time is the fix time in milliseconds, as Location.getTime gives it.
 */
public class LocationEvent {

    private double latitude;
    private double longitude;
    private float accuracy;
    private long time;
    private String provider;

    public LocationEvent(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        accuracy = location.getAccuracy();
        time = location.getTime();
        provider = location.getProvider();
    }

    public long getTime() {
        return time;
    }

    public Location getLocation() {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(time);
        return location;
    }
}
