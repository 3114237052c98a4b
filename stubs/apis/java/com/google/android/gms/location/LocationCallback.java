// Stand-in for Google Play services' LocationCallback: receives fixes and availability changes; both no-ops by default.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
