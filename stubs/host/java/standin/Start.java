// The start: launches the game on the device stand-in against the stand-in servers and reads typed commands.
package standin;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final String HELP = "commands: tap ID | type TEXT | enter | back | gps LAT LNG | gpsoff"
            + " | signin ID NAME | signout | push TEXT | wait SECONDS | screen | quit";

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        Device device = Device.launch();
        System.out.println(HELP);
        print(device);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+", 2);
            String arg = w.length > 1 ? w[1] : "";
            try {
                switch (w[0]) {
                    case "tap": device.tap(arg); break;
                    case "type": device.type(arg); break;
                    case "enter": device.key(android.view.KeyEvent.KEYCODE_ENTER); break;
                    case "back": device.back(); break;
                    case "gps": String[] ll = arg.split("\\s+"); device.gps(Double.parseDouble(ll[0]), Double.parseDouble(ll[1])); break;
                    case "gpsoff": device.gpsOff(); break;
                    case "signin": String[] a = arg.split("\\s+", 2); device.signIn(a[0], a.length > 1 ? a[1] : a[0]); break;
                    case "signout": device.signIn(null, null); break;
                    case "push": device.push(arg); break;
                    case "wait": device.run((long) (Double.parseDouble(arg) * 1000)); break;
                    case "screen": case "": break;
                    case "quit": return;
                    default: System.out.println(HELP); continue;
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e.getMessage());
            }
            if (device.exited()) {
                System.out.println("(the app has exited)");
                return;
            }
            print(device);
        }
    }

    private static void print(Device device) {
        System.out.println("---- screen ----\n" + String.join("\n", device.settle()) + "\n----------------");
    }
}
