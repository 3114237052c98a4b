/*
 * Adapts the Google Play services fused location provider to ILocationClient. startListen stores
 * the handler and, on first use, builds a high-accuracy request and starts an asynchronous
 * settings check whose result may show the system resolution dialog, start updates or report
 * failure. Fixes and availability reach the current handler through one shared LocationCallback,
 * and isLocationEnabled follows the availability the provider reports; stopListen detaches both.
 */
package com.belreno.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class LocationGmsClient implements ILocationClient {
    /**
     * Request code given to startResolutionForResult, so the activity sees the settings dialog's
     * result under this value.
     */
    public static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * The resolution dialog shows only when the stored counter is a multiple of this, so with 2 on
     * every other resolvable check.
     */
    public static final int SETTINGS_RESOLUTION_PERIOD = 2;
    /**
     * Preferences key for that counter, so the alternation carries across instances.
     */
    public static final String GPS_SETTINGS_KEY = "gps_settings";

    private Activity mActivity;

    private SharedPreferences prefs;
    private ILocationHandler locationHandler;

    private LocationRequest lcRequestFine;
    private LocationSettingsRequest settingsRequest;
    private int settingsResolutionAttempts;

    private boolean isLocationEnabled = false;

    public LocationGmsClient(Activity mActivity) {
        this.mActivity = mActivity;
        prefs = this.mActivity.getSharedPreferences("", Context.MODE_PRIVATE);

        // 0 when never stored, so the first resolvable check shows the dialog.
        settingsResolutionAttempts = prefs.getInt(GPS_SETTINGS_KEY, 0);
    }

    @Override
    public boolean isEnabled() {
        return isLocationEnabled;
    }

    @Override
    public void startListen(ILocationHandler locationHandler) {
        this.locationHandler = locationHandler;
        // settingsRequest is set only in initGPS, so the request and the settings check are built
        // once per instance, and lcRequestFine exists before listenLocationUpdates uses it.
        if (settingsRequest == null) {
            initGPS();
        }
        // Runs before the asynchronous settings check answers; the check's result may call
        // listenLocationUpdates again.
        listenLocationUpdates(true);
    }

    @Override
    public void stopListen() {
        locationHandler = null;
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(mActivity);
        // Removal works because every registration uses this same locationCallback instance.
        fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        isLocationEnabled = false;
    }

    private void initGPS() {

        lcRequestFine = new LocationRequest();
        // Milliseconds: updates are requested every 10 s and accepted as often as every 5 s.
        lcRequestFine.setInterval(10000);
        lcRequestFine.setFastestInterval(5000);
        lcRequestFine.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(lcRequestFine);
        settingsRequest = builder.build();

        SettingsClient client = LocationServices.getSettingsClient(mActivity);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(settingsRequest);

        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {

            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {

                try {
                    // Throws ApiException when the device settings do not satisfy the request.
                    task.getResult(ApiException.class);

                    //if reach successfully, no required task, requestLocationUpdates
                    LocationGmsClient.this.listenLocationUpdates(true);

                } catch (ApiException exception) {
                    // Other status codes leave the switch with no action.
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // user easy resolve, can prompt for more information in the dialog.
                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // Counter 0 shows the dialog and stores 1; the next resolvable
                                // check then listens without a dialog and stores 0.
                                if (LocationGmsClient.this.settingsResolutionAttempts % SETTINGS_RESOLUTION_PERIOD == 0) {
                                    resolvable.startResolutionForResult(LocationGmsClient.this.mActivity, REQUEST_CHECK_SETTINGS);
                                } else {
                                    LocationGmsClient.this.listenLocationUpdates(true);
                                }

                                LocationGmsClient.this.settingsResolutionAttempts = (LocationGmsClient.this.settingsResolutionAttempts + 1) % SETTINGS_RESOLUTION_PERIOD;
                                LocationGmsClient.this.prefs.edit().putInt(LocationGmsClient.GPS_SETTINGS_KEY, LocationGmsClient.this.settingsResolutionAttempts).apply();

                            } catch (IntentSender.SendIntentException | ClassCastException e) {
                                // Reached when the dialog cannot be launched or the exception is
                                // not resolvable; the handler sees location as disabled.
                                LocationGmsClient.this.onLocationStatus(false);
                            }
                            break;

                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // location settings are inadequate, without the possibility to fix them through user dialog
                            LocationGmsClient.this.listenLocationUpdates(false);
                            break;
                    }
                }
            }
        });
    }

    private void listenLocationUpdates(boolean needPermission) {
        // Returns once the provider has reported location available, so calls while enabled
        // register nothing.
        if (isLocationEnabled) { return; }

        boolean permitted = true;
        // Before API 23 permissions are granted at install, so permitted stays true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context appContext = mActivity.getApplication();
            boolean permitted_fine   = (appContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION   ) == PackageManager.PERMISSION_GRANTED);
            boolean permitted_coarse = (appContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED);
            // Either fine or coarse permission is enough to request updates.
            permitted = permitted_fine || permitted_coarse;

        }
        if (!permitted) {
            if (needPermission && locationHandler != null) {
                locationHandler.locationNonPermitted();
            }
            return;
        }

        FusedLocationProviderClient fusedLocationProviderClient = null;
        try {
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(mActivity);
            fusedLocationProviderClient.requestLocationUpdates(lcRequestFine, locationCallback, null /* Looper */);
        } catch (Exception e) {
            e.printStackTrace();
            onLocationStatus(false);
        }
    }

    /**
     * One shared callback: fixes go to whichever handler is current, availability changes update
     * isLocationEnabled.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationHandler != null) {
                // Only the latest location of a result is forwarded.
                locationHandler.locationChanged(locationResult.getLastLocation());
            }
        }
        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            onLocationStatus(locationAvailability.isLocationAvailable());
        }
    };

    private void onLocationStatus(boolean isLocationEnabled) {
        // State is stored even with no handler attached, so isEnabled stays current.
        this.isLocationEnabled = isLocationEnabled;
        if (locationHandler != null) {
            locationHandler.locationStatus(isLocationEnabled);
        }
    }
}
