// Stand-in for Google Play services' FusedLocationProviderClient: hands on to the GPS provider of the application
// context's android LocationManager. On request it posts to the looper the availability (GPS provider on/off) and the
// last known GPS fix if any; then every fix the provider reports (no interval filtering) and every change of
// availability (provider on/off; repeats of the same value are not passed on).
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String GPS = LocationManager.GPS_PROVIDER;
    /** Registrations by callback, shared by all clients (the caller makes a new client for every call). */
    private static final Map<LocationCallback, Registration> REGISTRATIONS = new HashMap<LocationCallback, Registration>();

    private final Context context;

    FusedLocationProviderClient(Activity activity) {
        this.context = activity.getApplicationContext();
    }

    /** A null looper means the main looper. Throws SecurityException without a location permission. */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        if (looper == null) looper = Looper.getMainLooper();
        removeLocationUpdates(callback);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Registration r = new Registration(lm, callback);
        lm.requestLocationUpdates(GPS, 0L, 0f, r, looper);
        synchronized (REGISTRATIONS) {
            REGISTRATIONS.put(callback, r);
        }
        new Handler(looper).post(r::deliverFirst);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        Registration r;
        synchronized (REGISTRATIONS) {
            r = REGISTRATIONS.remove(callback);
        }
        if (r != null) {
            r.active = false;
            r.lm.removeUpdates(r);
        }
        return Tasks.forResult(null);
    }

    private static final class Registration implements LocationListener {
        final LocationManager lm;
        final LocationCallback callback;
        volatile boolean active = true;
        private Boolean available;

        Registration(LocationManager lm, LocationCallback callback) {
            this.lm = lm;
            this.callback = callback;
        }

        void deliverFirst() {
            if (!active) return;
            boolean on = lm.isProviderEnabled(GPS);
            availability(on);
            Location last = null;
            try {
                last = lm.getLastKnownLocation(GPS);
            } catch (SecurityException e) {
                // no permission: no last fix
            }
            if (on && last != null) onLocationChanged(last);
        }

        private void availability(boolean on) {
            if (!active || Boolean.valueOf(on).equals(available)) return;
            available = on;
            callback.onLocationAvailability(new LocationAvailability(on));
        }

        @Override
        public void onLocationChanged(Location location) {
            if (active) callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
        }

        @Override
        public void onProviderEnabled(String provider) {
            availability(true);
        }

        @Override
        public void onProviderDisabled(String provider) {
            availability(false);
        }
    }
}
