/*
 * Reacts to platform events. The first platform-ready signal logs the player in, or runs the
 * platform flow for a guest. A device token is sent to the API together with the player id.
 * Location changes are throttled: a change is handled only when at least 3000 ms have passed since
 * the last handled one. A position is sent only when it lies more than the configured minimum
 * distance from the last sent position, and the map is asked for fresh info once player progress
 * is above 1.
 */
package com.belreno.game.mvc.mediator;

import com.badlogic.gdx.utils.TimeUtils;
import com.belreno.api.ApiProxy;
import com.belreno.game.BelreNoConfig;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.MapProxy;
import com.belreno.game.mvc.proxy.PlatformProxy;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.map.util.GeoLocation;

import com.drataro.mvc.patterns.mediator.Mediator;

public class PlatformMediator extends Mediator {

    public static final String NAME = "PlatformMediator";
    /**
     * Changes that arrive sooner than this after the last handled change are dropped, not queued.
     */
    private static final int LOCATION_MIN_PERIOD_MS = 3000;

    /**
     * Holds the last position actually sent; it starts as a default GeoLocation, so the first
     * distance is measured from that default.
     */
    private GeoLocation lastLocation = new GeoLocation();
    private GeoLocation lastLocation2 = new GeoLocation();
    private long lastCallTimeMs = 0;

    public PlatformMediator() {
        super(NAME, null);
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[] {
                "cmd_platform_ready",
                "cmd_device_token_ready",
                "cmd_location_change"
        };
    }

    @Override
    public void handleNotification(final String notificationName, final Object body, final String type) {
        switch (notificationName) {
        case "cmd_platform_ready":
            handlePlatformReady();
            break;
        case "cmd_device_token_ready":
            handleDeviceToken((String)body);
            break;
        case "cmd_location_change":
            handleLocationChange((GeoLocation)body);
            break;
        }
    }

    private void handlePlatformReady() {
        PlatformProxy platformProxy = (PlatformProxy)facade.retrieveProxy("PlatformProxy");
        // The isReady flag makes this handler run once; later ready signals return here.
        if (platformProxy.isReady) {
            return;
        }
        platformProxy.isReady = true;
        PlayerProxy playerProxy = (PlayerProxy)facade.retrieveProxy("PlayerProxy");
        if (playerProxy.isGuest) {
            playerProxy.platform();
        } else {
            playerProxy.login();
        }
    }

    private void handleDeviceToken(final String deviceToken) {
        // A null token is ignored and nothing is sent.
        if (deviceToken != null) {
            String playerId = ((PlayerProxy)facade.retrieveProxy("PlayerProxy")).id;
            ApiProxy apiProxy = (ApiProxy)(GameFacade.getInstance().retrieveProxy("ApiProxy"));
            apiProxy.playerSendDeviceToken(null, playerId, deviceToken);
        }
    }

    private void handleLocationChange(final GeoLocation currlLocation) {
        long timeMs = TimeUtils.millis();
        // Because lastCallTimeMs starts at 0, the first change always passes. For example, after a
        // handled change at 10000 ms, one at 11500 is dropped and one at 13000 is handled.
        if (currlLocation != null && (timeMs - lastCallTimeMs) >= LOCATION_MIN_PERIOD_MS) {
            lastCallTimeMs = timeMs;

            PlayerProxy player = (PlayerProxy)facade.retrieveProxy("PlayerProxy");
            MapProxy map = (MapProxy)facade.retrieveProxy("MapProxy");

            double distance = lastLocation.metric(currlLocation);
            // lastLocation moves only when a position is sent, so distance is measured from the
            // last sent point; small steps add up until together they pass the threshold.
            if (distance > BelreNoConfig.MIN_DISTANCE_TO_SEND_LOCATION_CHANGED) {
                lastLocation.set(currlLocation);
                String playerId = player.id;
                ApiProxy apiProxy = (ApiProxy)(GameFacade.getInstance().retrieveProxy("ApiProxy"));
                apiProxy.playerSendLocation(null, playerId, lastLocation.getLatitude(), lastLocation.getLongitude());
            }

            // catch updates
            lastLocation2.set(lastLocation);

            // The map info request runs on every accepted change for players with progress above
            // 1, whether or not the position was sent.
            if (player.progress > 1) {
                map.info();
            }
        }
    }
}
