/*
 * Android activity that starts the libGDX game and acts as its platform bridge for location,
 * sign-in, push tokens and billing. onCreate builds the game with this activity as its services
 * object. Location and sign-in events come up through BaseApplication's listener callbacks and are
 * forwarded to the game. Requests from the game go down to BaseApplication's location client and
 * the shared gmsHelper. Enabling location and reporting GPS status are posted to the UI thread.
 */
package com.belreno.game;

import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.belreno.map.util.GeoLocation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class AndroidLauncher extends BaseApplication implements PlatformServices {
    private static final String TAG = "AndroidLauncher";

    private BelreNoGame game;
    private PurchaseManager pm;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
        Log.i(TAG, "onCreate() api: " + Build.VERSION.SDK_INT);

        super.onCreate(savedInstanceState);
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        // The wakelock keeps the screen from dimming while the game runs.
        cfg.useWakelock = true;

        // super.onCreate has already created gmsHelper, so it exists before the game is built with
        // this activity.
        game = new BelreNoGame(this);
		initialize(game, cfg);
	}

    @Override
    public void turnOnGPS() {
        Log.d(TAG, "turnOnGPS()");
        // Posted to the UI thread so the location client is created and started there; turnOffGPS,
        // by contrast, runs on whichever thread calls it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enableLocation();
            }
        });
    }

    @Override
    public void turnOffGPS() {
        Log.d(TAG, "turnOnGPS()");
        disableLocation();
    }

    @Override
    public boolean isGPSOn() {
        // False until enableLocation has first created the client.
        return locationClient != null && locationClient.isEnabled();
    }

    @Override
    public GeoLocation getLastLocation() {
        return lastLocation;
    }

    @Override
    public void onLocationChanged(GeoLocation l) {
        // This path receives values that are already GeoLocation; raw Android fixes arrive through
        // locationChanged below.
        game.onLocationChanged(l);
    }

    @Override
    public boolean isSignedIn() {
        return gmsHelper.isSignedIn();
    }

    @Override
    public void signInPlayer() {
        // Skips the request while a sign-in is in progress or already done, so repeated calls
        // don't start a second one.
        if (!gmsHelper.isConnecting() && !gmsHelper.isSignedIn()) {
            gmsHelper.signIn();
        }
    }

    @Override
    public String getPlayerId() {
        return gmsHelper.getPlayerId();
    }

    @Override
    public String getPlayerName() {
        return gmsHelper.getDisplayName();
    }

    @Override
    public void onSignInSucceeded() {
        super.onSignInSucceeded();
        game.onSignInResult(true);
    }

    @Override
    public void onSignInFailed() {
        super.onSignInFailed();
        game.onSignInResult(false);
    }

    @Override
    public void locationChanged(Location location) {
        // super copies the fix into lastLocation first, so the game gets the new coordinates, in
        // the same shared object that getLastLocation returns.
        super.locationChanged(location);
        game.onLocationChanged(lastLocation);
    }

    @Override
    public void locationStatus(final boolean enabled) {
        // Also reached from BaseApplication when the settings dialog or the permission prompt ends
        // in failure, so the game learns of it on the UI thread.
        super.locationStatus(enabled);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                game.onGPSResult(enabled);
            }
        });
    }

    @Override  protected void onActivityResult(int requestCode, int resultCode,
                                               Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void startReceiveNotificationToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // On failure the game is never called; it receives a token only on
                        // success.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        onNotificationTokenReady(token);
                    }
                });
    }

    @Override
    public void onNotificationTokenReady(String token) {
        game.onNotificationTokenReady(token);
    }

    @Override
    public PurchaseManager getPurchaseManager() {
        // Created on first request and reused afterwards.
        if( this.pm == null ) {
            this.pm = new PurchaseManagerGoogleBilling(this);
        }
        return this.pm;
    }


    @Override
    public int getPlatformID() {
        return 2;
    }

    @Override
    public String getServicesError() {
        // Always null from this implementation.
        return null;
    }
}
