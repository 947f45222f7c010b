// Stand-in for Play services' location settings response (com.google.android.gms.location.LocationSettingsResponse):
// the answer of a successful settings check.
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
