package com.belreno.game;

import com.badlogic.gdx.pay.PurchaseManager;
import com.belreno.map.util.GeoLocation;

/**
 * Services each platform supplies to the game. The GPS and sign-in actions report their results
 * back to BelreNoGame.
 */
public interface PlatformServices {

    // PURCHASE
    PurchaseManager getPurchaseManager();

    // GAME SERVICE
    boolean isSignedIn();
    String getPlayerId();
    String getPlayerName();
    String getServicesError();
    void signInPlayer();

    // NOTIFICATION
    void startReceiveNotificationToken();

    // SPECIFIC SETTINGS
    int getPlatformID();

    // GPS
    boolean isGPSOn();
    void turnOnGPS();
    void turnOffGPS();

    GeoLocation getLastLocation();

    // FEEDBACK
    void onLocationChanged(GeoLocation location);
    void onNotificationTokenReady(String token);
}
