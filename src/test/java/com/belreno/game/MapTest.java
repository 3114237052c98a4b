package com.belreno.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.belreno.game.mvc.vo.DungeonDescriptor;
import com.belreno.game.mvc.vo.TraderDescriptor;
import com.belreno.game.mvc.vo.pet.PetInfoBoss;
import com.belreno.game.mvc.vo.pet.PetInfoWild;
import com.belreno.map.util.GeoLocation;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import standin.Device;
import standin.GameServer;

public class MapTest extends GameTestBase {
    static final double LAT = 55.7512, LNG = 37.6184;

    /**
     * A new guest past the tutorials opens the map with GPS on, then gets this fix (the map asks for what is near
     * before the first fix too); returns the guest once the wild pets near the fix show.
     */
    private GameServer.Player openMap(double lat, double lng) {
        GameServer.Player player = startAsNewGuest();
        device.gpsOn();
        device.tap("button_world");
        assertTrue(device.screenText(), device.waitFor("button_build"));
        assertTrue(device.until(() -> !shown(PetInfoWild.class).isEmpty(), 10000));
        device.gps(lat, lng);
        GeoLocation here = new GeoLocation(lat, lng, 0);
        assertTrue(device.until(() -> !shown(PetInfoWild.class).isEmpty() && shown(PetInfoWild.class).stream()
                .allMatch(o -> GeoLocation.distanceMeters(((PetInfoWild) o).location, here) < 2000), 10000));
        return player;
    }

    private List<Object> shown(Class<?> type) {
        return device.shownObjects().stream().filter(type::isInstance).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private static Object ask(String method, Object... params) {
        Map<String, String> q = new HashMap<>();
        q.put("method", method);
        for (int i = 0; i < params.length; i += 2) q.put((String) params[i], String.valueOf(params[i + 1]));
        return Device.server.answer(q).get("response");
    }

    @Test
    public void mapShowsWhatIsAroundTheGpsPositionOnTilesFromTheCache() {
        GameServer.Player player = openMap(LAT, LNG);
        assertEquals(LAT, player.lat, 1e-9);
        assertEquals(LNG, player.lng, 1e-9);
        Set<Long> wild = new TreeSet<>();
        for (Object o : (List<?>) ask("pet_list_wild", "lat", LAT, "lng", LNG)) wild.add(((Number) ((Map<?, ?>) o).get("pet_id")).longValue());
        assertEquals(wild, shown(PetInfoWild.class).stream().map(o -> (long) ((PetInfoWild) o).pet_id).collect(Collectors.toCollection(TreeSet::new)));
        assertEquals(1, shown(TraderDescriptor.class).size());
        assertEquals(1, shown(DungeonDescriptor.class).size());
        assertEquals(1, shown(PetInfoBoss.class).size());
        int n = 1 << 16, x = (int) ((LNG + 180) / 360 * n);
        double r = Math.toRadians(LAT);
        int y = (int) ((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * n);
        String url = Device.tiles.url() + "16/" + x + "/" + y + ".png";
        assertTrue(device.until(() -> Gdx.files.local("libgdx-maps/" + url.hashCode()).exists(), 5000));
    }

    @Test
    public void gpsOffShowsTheErrorAndRetryTurnsItOn() {
        GameServer.Player player = startAsNewGuest();
        device.gpsOff();
        device.tap("button_world");
        assertTrue(device.screenText(), device.waitFor("btn_refresh"));
        System.out.println(device.screenText());
        device.gps(LAT, LNG);
        device.tap("btn_refresh");
        System.out.println(device.settle());
        assertTrue(device.until(() -> !shown(PetInfoWild.class).isEmpty(), 10000));
        assertEquals(LAT, player.lat, 1e-9);
    }
}
