// Stand-in for Play services' location request (com.google.android.gms.location.LocationRequest):
// interval and fastest interval of the updates asked of FusedLocationProviderClient. Every provider
// is asked anyway, so the priority is accepted and ignored.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long intervalMillis = 60 * 60 * 1000;
    private long minUpdateIntervalMillis = intervalMillis;

    public LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        intervalMillis = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        minUpdateIntervalMillis = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    /**
     * Updates never come more often than this.
     */
    public long getMinUpdateIntervalMillis() {
        return Math.min(minUpdateIntervalMillis, intervalMillis);
    }

    public static class Builder {
        private final LocationRequest request = new LocationRequest();

        public Builder(long intervalMillis) {
            request.setInterval(intervalMillis);
            request.setFastestInterval(intervalMillis);
        }

        public Builder setIntervalMillis(long millis) {
            request.setInterval(millis);
            return this;
        }

        public Builder setMinUpdateIntervalMillis(long millis) {
            request.setFastestInterval(millis);
            return this;
        }

        public Builder setPriority(int priority) {
            request.setPriority(priority);
            return this;
        }

        public LocationRequest build() {
            return request;
        }
    }
}
