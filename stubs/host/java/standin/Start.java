// The start: launches the game on the device stand-in against the stand-in servers and reads typed commands.
package standin;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.PlatformProxy;
import com.belreno.game.mvc.vo.DungeonDescriptor;
import com.belreno.game.mvc.vo.RegionVo;
import com.belreno.game.mvc.vo.TraderDescriptor;
import com.belreno.game.mvc.vo.pet.PetInfo;
import com.belreno.game.mvc.vo.story.QuestDescriptor;
import com.belreno.map.util.GeoLocation;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final String HELP = "commands: tap ID | tap ID TEXT | tap ID #N | text TEXT | marker N | map LAT LNG"
            + " | drag ID [TEXT|#N] > ID [TEXT|#N] | type TEXT | enter | back | gps LAT LNG | gpsoff | signin ID NAME"
            + " | signout | push TEXT | restart | offline | online | wait SECONDS | screen | quit";
    private Device device;
    /** The objects of the last print, as their keys: marker N taps the shown object of the Nth key. */
    private final List<String> objects = new ArrayList<>();

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        device = Device.launch();
        System.out.println(HELP);
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+", 2);
            String arg = w.length > 1 ? w[1] : "";
            try {
                switch (w[0]) {
                    case "tap": device.tap(widget(arg)); break;
                    case "text": device.tapText(arg); break;
                    case "marker": String key = objects.get(Integer.parseInt(arg) - 1); device.tapMarker(o -> key.equals(key(o))); break;
                    case "map": String[] at = arg.split("\\s+"); device.tapMap(Double.parseDouble(at[0]), Double.parseDouble(at[1])); break;
                    case "drag": String[] ends = arg.split("\\s*>\\s*", 2); device.drag(widget(ends[0]), widget(ends[1])); break;
                    case "type": device.type(arg); break;
                    case "enter": device.key(android.view.KeyEvent.KEYCODE_ENTER); break;
                    case "back": device.back(); break;
                    case "gps": String[] ll = arg.split("\\s+"); device.gps(Double.parseDouble(ll[0]), Double.parseDouble(ll[1])); break;
                    case "gpsoff": device.gpsOff(); break;
                    case "signin": String[] a = arg.split("\\s+", 2); device.signIn(a[0], a.length > 1 ? a[1] : a[0]); break;
                    case "signout": device.signIn(null, null); break;
                    case "push": device.push(arg); break;
                    case "restart": device.finish(); device = Device.launch(); break;
                    case "offline": Device.server.stop(); break;
                    case "online": Device.server.listenAgain(); break;
                    case "wait": device.run((long) (Double.parseDouble(arg) * 1000)); break;
                    case "screen": case "": break;
                    case "quit": return;
                    default: System.out.println(HELP); continue;
                }
            } catch (Exception e) { // e.g. online while the server listens: its port is taken
                System.out.println("! " + e.getMessage());
            }
            if (device.exited()) {
                System.out.println("(the app has exited)");
                return;
            }
            print();
        }
    }

    /** The widget "ID", "ID TEXT" (the topmost whose text contains TEXT) or "ID #N" (the Nth shown, as printed). */
    private Actor widget(String spec) {
        device.frame(); // what was added since the last frame is drawn (and laid out) before the finger finds it
        String[] w = spec.trim().split("\\s+", 2);
        if (w.length > 1 && w[1].matches("#\\d+")) {
            List<Actor> all = device.findAll(w[0]);
            int n = Integer.parseInt(w[1].substring(1));
            if (n >= 1 && n <= all.size()) return all.get(n - 1);
        } else {
            Actor a = w.length == 1 ? device.find(w[0]) : device.find(w[0], w[1]);
            if (a != null) return a;
        }
        throw new IllegalArgumentException("no visible widget " + spec);
    }

    private void print() {
        device.settle();
        System.out.println("---- screen ----\n" + String.join("\n", device.screenAndTexts()));
        objects.clear();
        PlatformProxy platform = (PlatformProxy) GameFacade.getInstance().retrieveProxy(PlatformProxy.NAME);
        GeoLocation here = platform == null ? null : platform.getLocation();
        for (Object o : device.shownObjects()) {
            String key = key(o);
            objects.add(key);
            GeoLocation at = o instanceof RegionVo ? null : location(o);
            System.out.println("marker " + objects.size() + ": " + key + (at == null || here == null || here.isEmpty() ? ""
                    : ", " + Math.round(GeoLocation.distanceMeters(here, at)) + " m away"));
        }
        System.out.println("----------------");
    }

    /** What an object is and what tells it apart from the others of its kind. */
    private static String key(Object o) {
        String s = o.getClass().getSimpleName();
        if (o instanceof PetInfo) s += " \"" + ((PetInfo) o).petType.name + "\" level " + ((PetInfo) o).level;
        if (o instanceof DungeonDescriptor) s += " " + ((DungeonDescriptor) o).type + " level " + ((DungeonDescriptor) o).level;
        if (o instanceof TraderDescriptor) s += " shop " + ((TraderDescriptor) o).shopId;
        if (o instanceof QuestDescriptor) s += " \"" + ((QuestDescriptor) o).title + "\"";
        if (o instanceof Number || o instanceof Boolean) s += " " + o;
        if (o instanceof RegionVo) {
            RegionVo r = (RegionVo) o;
            s += " " + r.latN + ":" + r.lngN + (r.buildingType == null ? "" : " " + r.buildingType)
                    + (r.ownerName == null ? "" : " of " + r.ownerName);
        }
        GeoLocation at = location(o);
        return at == null ? s : s + String.format(" at %.5f %.5f", at.getLatitude(), at.getLongitude());
    }

    private static GeoLocation location(Object o) {
        try {
            return (GeoLocation) o.getClass().getField("location").get(o);
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }
}
