/*
 * Drives periodic work from the cmd_update tick. Elapsed wall-clock time is added to three
 * separate accumulators; when one reaches its threshold, it resets to 0 and triggers a player info
 * refresh, a location poll or a cmd_update_second notification. It also passes the time, weather
 * and osm strings from a successful location response to GameProxy to calculate special pets. All
 * timing depends on cmd_update arriving regularly, since nothing runs between ticks.
 */
package com.belreno.game.mvc.mediator;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.TimeUtils;
import com.belreno.game.BelreNoConfig;
import com.belreno.game.mvc.proxy.GameProxy;
import com.belreno.game.mvc.proxy.PlatformProxy;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.map.util.GeoLocation;
import com.drataro.utils.Trace;

import com.drataro.mvc.patterns.mediator.Mediator;

public class GameMediator extends Mediator {

    public static final String NAME = "GameMediator";

    /**
     * Starts at 0, so the first tick's delta is the whole current epoch time and all three
     * thresholds fire on the first update.
     */
    private long lastCallTimeMs = 0;

    private long deltaRare = 0;
    private long deltaFast = 0;
    private long deltaSec = 0;

    public GameMediator() {
        super(NAME, null);
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[] {
                "cmd_sr_player_send_location",
                "cmd_update"
        };
    }

    @Override
    public void handleNotification(final String notificationName, final Object body, final String type) {
        switch (notificationName) {
        case "cmd_sr_player_send_location":
            if ("success".equals(type)) {
                GameProxy gameProxy = (GameProxy)facade.retrieveProxy("GameProxy");
                JsonValue data = (JsonValue)body;
                // Fields missing from the response are passed as "?".
                gameProxy.calcSpecialPets(data.getString("time", "?"), data.getString("weather", "?"), data.getString("osm", "?"));
            }
            break;
        case "cmd_update":
            long timeMs = TimeUtils.millis();
            long deltaTimeMs = timeMs - lastCallTimeMs;
            deltaRare += deltaTimeMs;
            deltaFast += deltaTimeMs;
            deltaSec += deltaTimeMs;
            lastCallTimeMs = timeMs;
            // Each accumulator resets to 0 instead of subtracting its threshold, so extra time is
            // dropped; for example, deltaSec at 1250 resets to 0, and the next second notification
            // needs another full 1000 ms.
            if (deltaRare >= BelreNoConfig.PLAYER_UPDATE_FREQ_MS) {
                deltaRare = 0;
                doPlayerUpdate();
            }
            if (deltaFast >= BelreNoConfig.LOCATION_UPDATE_FREQ_MS) {
                deltaFast = 0;
                doLocationUpdate();
            }
            if (deltaSec >= 1000L) {
                deltaSec = 0;
                facade.sendNotification("cmd_update_second");
            }
            break;
        }
    }


    private void doPlayerUpdate() {
        RootMediator root = (RootMediator)facade.retrieveMediator("RootMediator");
        // The refresh is skipped while the squad screen is current, but deltaRare has already been
        // reset, so the next attempt waits a full period.
        if ("cmd_screen_player_squad".equals(root.getCurrentScreen())) {
            Trace.debug(this, "doPlayerUpdate() skip at "+lastCallTimeMs);
            return;
        }
        Trace.debug(this, "doPlayerUpdate() at "+lastCallTimeMs);
        PlayerProxy player = (PlayerProxy)facade.retrieveProxy("PlayerProxy");
        player.info();
    }

    private void doLocationUpdate() {
        Trace.debug(this, "doLocationUpdate() at "+lastCallTimeMs);
        PlatformProxy platform = (PlatformProxy)facade.retrieveProxy("PlatformProxy");
        GeoLocation location = platform.getLocation();
        // An empty location is not broadcast, so PlatformMediator only receives real positions.
        if (!location.isEmpty()) {
            this.sendNotification("cmd_location_change", location);
        }
    }
}
