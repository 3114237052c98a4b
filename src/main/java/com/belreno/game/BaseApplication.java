/*
 * Base activity that owns the Google sign-in helper and the location client and turns their
 * callbacks into shared state. onCreate must run before anything uses gmsHelper, since gmsHelper
 * is created there. Location flows from enableLocation to the client's startListen and then to
 * locationChanged, which copies coordinates into lastLocation. Permission results and the settings
 * dialog result both loop back into startListen. Refusals end in locationStatus(false), a hook
 * that subclasses override to report status.
 */
package com.belreno.game;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.belreno.gmcutils.GameHelperListener;
import com.belreno.gmcutils.GmsHelper;
import com.belreno.map.util.GeoLocation;
import com.belreno.utils.ILocationClient;
import com.belreno.utils.ILocationHandler;
import com.belreno.utils.LocationGmsClient;

public class BaseApplication extends AndroidApplication implements GameHelperListener, ILocationHandler {
    private static final String TAG = "BaseApplication";

    /**
     * Allows one permission prompt per enableLocation call; a second locationNonPermitted call
     * reports failure instead of asking again.
     */
    private static final int MAX_PERMISSION_ATTEMPTS = 1;

    /**
     * Changed in place rather than replaced, so any holder of this object sees later fixes; until
     * the first fix it holds a default GeoLocation.
     */
    protected GeoLocation lastLocation = new GeoLocation();
    protected ILocationClient locationClient;
    private int permissionAttempts = 0;
    protected GmsHelper gmsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gmsHelper = new GmsHelper(this);
        gmsHelper.setListener(this);
    }

    protected void enableLocation() {
        Log.d(TAG, "enableLocation()");
        // Resetting the counter lets each new enable request show the permission prompt once more.
        permissionAttempts = 0;
        // The client is created once and reused across enable and disable cycles.
        if (locationClient == null) {
            locationClient = new LocationGmsClient(this);
        }

        locationClient.startListen(this);
    }

    protected void disableLocation() {
        Log.d(TAG, "disableLocation()");
        if (locationClient != null) {
            locationClient.stopListen();
        }
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop()");
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult: " + requestCode + ", " + resultCode + ", " + data);

        // Every result is also passed to gmsHelper, whatever its request code.
        gmsHelper.onActivityResult(requestCode, resultCode, data);

        // Result of the location settings check
        if (requestCode == 1) {
            // Handle the user's choice.
            switch(resultCode) {
                // Settings now allow location, so listening is retried with this activity as
                // handler.
                case Activity.RESULT_OK:
                    // All required changes were successfully made.
                    locationClient.startListen(this);
                    break;
                case Activity.RESULT_CANCELED:
                    // The user was asked to change settings, but chose not to
                    disableLocation();
                    // Calls the overridable locationStatus, so a subclass such as AndroidLauncher
                    // passes the failure on to the game.
                    locationStatus(false);
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult()" + requestCode + permissions + grantResults);
        // Grant results are not inspected; listening is simply retried. If that leads to
        // locationNonPermitted again, the counter is already at its limit, so failure is reported
        // instead of another prompt.
        locationClient.startListen(this);
    }

    @Override
    public void onSignInSucceeded() {
        Log.d(TAG, "onSignInSucceeded()");
    }

    @Override
    public void onSignInFailed() {
        Log.d(TAG, "onSignInFailed()");
    }

    @Override
    public void onSignOutSucceeded() {
        Log.d(TAG, "onSignOutSucceeded()");
    }

    @Override
    public void locationNonPermitted() {
        Log.d(TAG, "locationNonPermitted()");

        // Runtime permission requests exist only from API 23 (M); earlier versions report failure
        // at once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (permissionAttempts < MAX_PERMISSION_ATTEMPTS) {
                permissionAttempts++;
                // Request code 0 is not checked in onRequestPermissionsResult, which retries
                // listening for any result.
                this.requestPermissions(new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION},
                        0);
            } else {
                locationStatus(false);
            }
        } else {
            locationStatus(false);
        }
    }

    /**
     * The base version only logs; subclasses override it to deliver the status.
     */
    @Override
    public void locationStatus(boolean enabled) {
        Log.d(TAG, "locationStatus(), enabled=" + enabled);

    }

    @Override
    public void locationChanged(Location location) {
        // Null fixes are dropped, keeping the previous coordinates.
        if (location == null) {
            return;
        }

        Log.d(TAG, "locationChanged()");

        lastLocation.setLatitude(location.getLatitude());
        lastLocation.setLongitude(location.getLongitude());
    }
}
