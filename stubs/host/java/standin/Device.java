// Device stand-in: launches AndroidLauncher under Robolectric, drives GL frames on the main thread, and acts as screen and finger.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.belreno.game.AndroidLauncher;
import com.belreno.game.BelreNoGame;
import com.belreno.game.pushes.PushService;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.WidgetParams;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

public class Device {
    public static final int WIDTH = 1280, HEIGHT = 720;
    private static final int SLOWNESS = 3;
    /** The stand-in servers of this JVM, started by the first launch. */
    public static GameServer server;
    public static TileServer tiles;

    public final ActivityController<AndroidLauncher> controller;
    public final AndroidLauncher app;
    public final StubGL gl = new StubGL();
    private final AndroidGraphics graphics;
    /** Whether the person turns GPS on in the location settings screen the app opens (else leaves it). */
    public boolean turnsGpsOnWhenAsked;
    /** How often the app opened the location settings screen, and asked for the location permission. */
    public int locationSettingsShown, permissionRequests;
    private boolean allowsLocation = true;
    /** The framework's permission request screen (PackageManager's hidden ACTION_REQUEST_PERMISSIONS and extras). */
    private static final String PERMISSIONS_ACTION = "android.content.pm.action.REQUEST_PERMISSIONS",
            PERMISSIONS_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
            PERMISSIONS_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /** Starts the stand-in servers once and points the game at them through its settings. */
    public static void startServers() {
        if (server != null) return;
        server = GameServer.start(0);
        tiles = TileServer.start(0);
        System.setProperty("belreno.server", server.url());
        System.setProperty("belreno.tiles", tiles.url());
    }

    public static Device launch() {
        startServers();
        return new Device();
    }

    /**
     * The app's process ends with the activity, so the next launch is a new process: the game's static state starts
     * over as the JVM would give it (Robolectric keeps one class loader for all tests, and keeps what the app saved).
     */
    private static void endProcess() {
        String game = "com.belreno.game.";
        set(game + "mvc.vo.PolicyVo", "isAccepted", false);
        set("com.drataro.mvc.patterns.facade.Facade", "instance", null);
        set("com.drataro.inflater.WidgetInflater", "instance", null);
        set(game + "mvc.vo.pet.decor.SkillDecors", "instance", null);
        set(game + "mvc.vo.pet.skill.SkillEffects", "instance", null);
        set("com.belreno.api.ApiRequest", "networkActive", true);
        set("com.belreno.api.ApiRequest", "silent", false);
        set("com.belreno.api.ApiRequest", "errorCache", new java.util.HashMap<>());
        set("com.belreno.api.ApiRequest", "defaultParams", new java.util.HashMap<>());
        set(game + "gui.screens.PetInfoScreen", "lastPage", 2);
        set(game + "gui.screens.PlayerPetsScreen", "lastFilterRole", null);
        set(game + "gui.screens.PlayerPetsScreen", "lastFilterFamily", null);
        set(game + "gui.screens.MapScreen", "mode", 0);
        set(game + "gui.widgets.Map3dWidget", "cachedAngle", 0f);
        try {
            set(game + "gui.screens.BuildingListScreen", "filter",
                    Enum.valueOf((Class) Class.forName(game + "mvc.vo.BuildingType$Kind"), "adm"));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        set(game + "gui.widgets.QuestPaneWidget", "opened", true);
        set(game + "gui.dialog.TopPlayersDialog", "filter", null);
        for (String pooled : new String[] {"gui.widgets.Map3dWidget$Marker", "gui.widgets.map.PortalMarker",
                "gui.widgets.map.RegionMarker", "gui.widgets.map.DungeonMarker", "gui.widgets.map.TraderMarker",
                "gui.widgets.map.PetMarker", "gui.widgets.map.BossMarker", "gui.widgets.inbox.WidgetAward"}) {
            set(game + pooled, "pool", new com.badlogic.gdx.utils.Array<>());
            set(game + pooled, "pointer", 0);
        }
    }

    private static void set(String className, String name, Object value) {
        try {
            Field f = Class.forName(className).getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private Device() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the speaker: every sound and music file plays as one second of sound
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        app = controller.get();
        graphics = (AndroidGraphics) app.getGraphics();
        graphics.setGL20(gl.gl20);
        graphics.onSurfaceCreated(gl.gl10, null);
        graphics.onSurfaceChanged(gl.gl10, WIDTH, HEIGHT);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One GL frame: runnables posted to the GL thread, input, render; then the main looper. */
    public void frame() {
        graphics.onDrawFrame(gl.gl10);
        idle();
        answerStartedActivities();
    }

    /**
     * Answers what the app started for a result, as the person would: the sign-in screen comes back OK and its result
     * holds the account signed in on the device, or the failure "sign-in required" when there is none; the location
     * settings screen turns GPS on if {@link #turnsGpsOnWhenAsked}, else is left as it is; the permission request
     * screen is answered as {@link #allowLocation(boolean)} says.
     */
    private void answerStartedActivities() {
        org.robolectric.shadows.ShadowActivity activity = shadowOf(app);
        for (org.robolectric.shadows.ShadowActivity.IntentForResult started;
             (started = activity.getNextStartedActivityForResult()) != null; ) {
            String action = started.intent.getAction();
            boolean signIn = com.google.android.gms.auth.api.signin.GoogleSignInClient.ACTION_SIGN_IN.equals(action);
            boolean gps = android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(action);
            if (gps) locationSettingsShown++;
            if (gps && turnsGpsOnWhenAsked) setGps(true);
            android.content.Intent result = null;
            if (PERMISSIONS_ACTION.equals(action)) {
                permissionRequests++;
                String[] names = started.intent.getStringArrayExtra(PERMISSIONS_NAMES);
                int[] results = new int[names.length];
                if (allowsLocation) shadowOf(app.getApplication()).grantPermissions(names);
                java.util.Arrays.fill(results, allowsLocation ? android.content.pm.PackageManager.PERMISSION_GRANTED
                        : android.content.pm.PackageManager.PERMISSION_DENIED);
                result = new android.content.Intent().putExtra(PERMISSIONS_NAMES, names).putExtra(PERMISSIONS_RESULTS, results);
            }
            boolean ok = signIn || (gps && turnsGpsOnWhenAsked) || result != null;
            activity.receiveResult(started.intent, ok ? android.app.Activity.RESULT_OK : android.app.Activity.RESULT_CANCELED, result);
            idle();
        }
    }

    /** Runs frames (about 60 a second) until the condition holds; false after the time-out. */
    public boolean until(BooleanSupplier condition, long timeoutMs) {
        // a busy machine may run frames slowly: the time-out is stretched, it only counts when a test fails
        long end = System.currentTimeMillis() + timeoutMs * SLOWNESS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            frame();
            SystemClock.sleep(0);
            try { Thread.sleep(15); } catch (InterruptedException e) { return false; }
        }
        return true;
    }

    /** Runs frames for the given real time. */
    public void run(long ms) {
        until(() -> false, ms);
    }

    /** Runs frames until a screen with widgets has stayed the same for half a second (at most ten seconds). */
    public List<String> settle() {
        List<String>[] last = new List[] {screen()};
        long[] since = {System.currentTimeMillis()};
        until(() -> {
            List<String> now = screen();
            if (!now.equals(last[0])) { last[0] = now; since[0] = System.currentTimeMillis(); }
            return !now.isEmpty() && System.currentTimeMillis() - since[0] > 500;
        }, 10000);
        return last[0];
    }

    public BelreNoGame game() {
        return (BelreNoGame) field(app, "game");
    }

    public Stage stage() {
        return (Stage) field(game(), "stage");
    }

    private static Object field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("no field " + name);
    }

    // ---- the screen ----

    /** The visible widgets that have a layout id, in drawing order: "id Type text". */
    public List<String> screen() {
        List<String> out = new ArrayList<>();
        for (Actor a : visibleNamed()) out.add(line(a));
        return out;
    }

    /** A widget's line of the screen: "id Type text". */
    private static String line(Actor a) {
        String text = text(a);
        return a.getName() + " " + a.getClass().getSimpleName() + (text == null ? "" : " \"" + text + "\"");
    }

    public String screenText() {
        return String.join("\n", screen());
    }

    public boolean shows(String id) {
        return find(id) != null;
    }

    /** Waits until a widget with this id shows. */
    public boolean waitFor(String id) {
        return until(() -> shows(id), 10000);
    }

    /** The text a visible widget shows, or null. */
    public String textOf(String id) {
        Actor a = find(id);
        return a == null ? null : text(a);
    }

    /** The topmost visible widget with this id. */
    public Actor find(String id) {
        List<Actor> all = visibleNamed();
        Collections.reverse(all);
        for (Actor a : all) if (id.equals(a.getName())) return a;
        return null;
    }

    /** The topmost visible widget with this id whose text contains this text, or null. */
    public Actor find(String id, String text) {
        List<Actor> all = visibleNamed();
        Collections.reverse(all);
        for (Actor a : all) if (id.equals(a.getName()) && text(a) != null && text(a).contains(text)) return a;
        return null;
    }

    private List<Actor> visibleNamed() {
        List<Actor> out = new ArrayList<>();
        Stage stage = stage();
        if (stage != null) collect(stage.getRoot(), out);
        return out;
    }

    private static List<Actor> visible(Actor a, List<Actor> out) {
        if (!a.isVisible()) return out;
        out.add(a);
        if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) visible(c, out);
        return out;
    }

    private static void collect(Actor a, List<Actor> out) {
        if (!a.isVisible()) return;
        // an inflated widget's inner actor may carry the widget's id too: the widget stands for both
        if (a.getName() != null && (a.getParent() == null || !a.getName().equals(a.getParent().getName()))) out.add(a);
        if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) collect(c, out);
    }

    private static String text(Actor a) {
        Actor source = textSource(a);
        return source == null ? null : ownText(source);
    }

    /** The actor whose text a widget shows: itself, or the first visible unnamed actor inside it that has one. */
    private static Actor textSource(Actor a) {
        if (ownText(a) != null) return a;
        if (a instanceof Group) {
            for (Actor c : ((Group) a).getChildren()) {
                if (c.getName() != null || !c.isVisible()) continue;
                Actor source = textSource(c);
                if (source != null) return source;
            }
        }
        return null;
    }

    private static String ownText(Actor a) {
        try {
            Object t = a.getClass().getMethod("getText").invoke(a);
            if (!(t instanceof CharSequence) || t.toString().isEmpty()) t = null;
            if (t == null && a instanceof WidgetParams && ((WidgetParams) a).text != null)
                t = WidgetInflater.getInstance().processString(((WidgetParams) a).text);
            // a label keeps the text it was given; it draws the text with its @s: keys replaced
            if (t != null) return WidgetInflater.getInstance().processString(t.toString()).replace('\n', ' ');
        } catch (ReflectiveOperationException e) {
            // no text of its own
        }
        return null;
    }

    /**
     * All the screen reads, in drawing order: the widgets of {@link #screen()}, and as "- Type text" each visible
     * text that has no id and is not a widget's text (a tutorial step's words, a row built in code).
     */
    public List<String> screenAndTexts() {
        List<Actor> all = new ArrayList<>();
        collectAll(stage().getRoot(), all);
        java.util.Set<Actor> named = new java.util.HashSet<>(visibleNamed()), shown = new java.util.HashSet<>();
        for (Actor a : all) if (a.getName() != null) shown.add(textSource(a));
        List<String> out = new ArrayList<>();
        for (Actor a : all) {
            String text = a.getName() == null && !shown.contains(a) ? ownText(a) : null;
            if (named.contains(a)) out.add(line(a));
            else if (text != null) out.add("- " + a.getClass().getSimpleName() + " \"" + text + "\"");
        }
        return out;
    }

    /** The visible widgets with this id, in drawing order (the order of {@link #screen()}). */
    public List<Actor> findAll(String id) {
        List<Actor> out = new ArrayList<>();
        for (Actor a : visibleNamed()) if (id.equals(a.getName())) out.add(a);
        return out;
    }

    // ---- the finger and the keys ----

    /** Taps the topmost visible text, named or not, that reads exactly this (e.g. a row of a dialog built in code). */
    public void tapText(String text) {
        Actor a = findText(text);
        if (a == null) throw new IllegalArgumentException("no visible text " + text + " on\n" + screenText());
        tap(a);
    }

    public boolean showsText(String text) {
        return findText(text) != null;
    }

    private Actor findText(String text) {
        List<Actor> all = new ArrayList<>();
        collectAll(stage().getRoot(), all);
        Collections.reverse(all);
        for (Actor a : all) if (hasOwnText(a) && text.equals(text(a))) return a;
        return null;
    }

    private static boolean hasOwnText(Actor a) {
        try {
            a.getClass().getMethod("getText");
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private static void collectAll(Actor a, List<Actor> out) {
        if (!a.isVisible()) return;
        out.add(a);
        if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) collectAll(c, out);
    }

    /** Taps the middle of the topmost visible widget with this id, as a finger on the screen. */
    public void tap(String id) {
        frame(); // what was added since the last frame is drawn (and laid out) before the finger finds it
        Actor a = find(id);
        if (a == null) throw new IllegalArgumentException("no visible widget " + id + " on\n" + screenText());
        tap(a);
    }

    /** Taps the middle of this widget, as a finger on the screen. */
    public void tap(Actor a) {
        Vector2 p = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
        stage().stageToScreenCoordinates(p);
        tapAt(p.x, p.y);
    }

    /** Taps this point of the screen (pixels, y down). */
    public void tapAt(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frame();
        touch(MotionEvent.ACTION_UP, x, y);
        frame();
        frame();
    }

    /**
     * Taps the middle of the visible map marker (a widget on the map) whose object matches, as a finger; returns that
     * object. The marker must be the widget the finger meets there.
     */
    public Object tapMarker(java.util.function.Predicate<Object> which) {
        for (Actor a : visible(stage().getRoot(), new ArrayList<>())) {
            Object o = a.getUserObject();
            if (o == null || a.getWidth() * a.getHeight() == 0 || !which.test(o)) continue;
            Vector2 p = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
            Actor hit = stage().hit(p.x, p.y, true);
            if (hit == null || hit.getUserObject() != o) continue;
            stage().stageToScreenCoordinates(p);
            tapAt(p.x, p.y);
            return o;
        }
        throw new IllegalArgumentException("no visible marker to tap on\n" + screenText());
    }

    /** The objects of the visible markers and other widgets that carry one (distinct, in drawing order). */
    public List<Object> shownObjects() {
        List<Object> out = new ArrayList<>();
        for (Actor a : visible(stage().getRoot(), new ArrayList<>())) {
            Object o = a.getUserObject();
            if (o != null && a.getWidth() * a.getHeight() > 0 && !out.contains(o)) out.add(o);
        }
        return out;
    }

    /** Taps the map screen's 3D map where this place shows (the region tiles lie there), as a finger. */
    public void tapMap(double lat, double lng) {
        com.belreno.game.gui.widgets.Map3dWidget map =
                (com.belreno.game.gui.widgets.Map3dWidget) field(game().getScreen(), "mapWidget");
        com.badlogic.gdx.math.Vector3 v = map.calcPosition(new com.belreno.map.util.GeoPosition(lat, lng),
                new com.badlogic.gdx.math.Vector3());
        // calcPosition projects onto the virtual screen (y up); the map's pick ray reads screen pixels (y down)
        tapAt(v.x / com.belreno.game.BelreNoConfig.virtualWidth * WIDTH,
                (1 - v.y / com.belreno.game.BelreNoConfig.virtualHeight) * HEIGHT);
    }

    /** Drags a finger from the middle of one widget to the middle of another, holding it there a moment before lifting. */
    public void drag(Actor from, Actor to) {
        Vector2 a = from.localToStageCoordinates(new Vector2(from.getWidth() / 2, from.getHeight() / 2));
        Vector2 b = to.localToStageCoordinates(new Vector2(to.getWidth() / 2, to.getHeight() / 2));
        stage().stageToScreenCoordinates(a);
        stage().stageToScreenCoordinates(b);
        touch(MotionEvent.ACTION_DOWN, a.x, a.y);
        frame();
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, a.x + (b.x - a.x) * i / 10, a.y + (b.y - a.y) * i / 10);
            frame();
        }
        run(300);
        touch(MotionEvent.ACTION_UP, b.x, b.y);
        frame();
        frame();
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        view().dispatchTouchEvent(e);
        e.recycle();
    }

    private View view() {
        return graphics.getView();
    }

    /** Types the text into the focused field. */
    public void type(String text) {
        view().dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), text, 0, 0));
        frame();
    }

    /** Presses and releases an Android key (KeyEvent.KEYCODE_*). */
    public void key(int keyCode) {
        view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frame();
        frame();
    }

    public void back() {
        key(KeyEvent.KEYCODE_BACK);
    }

    public boolean exited() {
        return app.isFinishing();
    }

    // ---- the world around the device ----

    /** Turns GPS on and sets the position it reports. */
    public void gps(double lat, double lng) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        frame();
    }

    /** Turns GPS on; it has no fix until gps(lat, lng). */
    public void gpsOn() {
        setGps(true);
    }

    public void gpsOff() {
        setGps(false);
    }

    private void setGps(boolean on) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /**
     * How the person answers the app's requests for the location permissions (granted at launch): refusing also takes
     * back what the device granted; allowing grants them when the app asks.
     */
    public void allowLocation(boolean allow) {
        allowsLocation = allow;
        if (!allow) shadowOf(app.getApplication())
                .denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Signs a Google account in on the device (null id signs out). */
    public void signIn(String id, String name) {
        android.content.SharedPreferences.Editor e =
                app.getSharedPreferences(GoogleSignIn.PREFS, Context.MODE_PRIVATE).edit();
        if (id == null) e.clear(); else e.putString(GoogleSignIn.KEY_ID, id).putString(GoogleSignIn.KEY_NAME, name);
        e.commit();
    }

    /** Delivers a push message with this data "message" to the app's push service. */
    public PushService push(String message) {
        PushService service = Robolectric.buildService(PushService.class).create().get();
        java.util.Map<String, String> data = new java.util.HashMap<>();
        data.put("message", message);
        service.onMessageReceived(new RemoteMessage(data));
        idle();
        return service;
    }

    // ---- life cycle ----

    public void pause() {
        controller.pause();
        idle();
    }

    public void resume() {
        controller.resume();
        frame();
    }

    /** Runs frames until the app's requests have all been answered and their replies handled; false after the time-out. */
    public boolean idle(long timeoutMs) {
        java.util.concurrent.ThreadPoolExecutor net = (java.util.concurrent.ThreadPoolExecutor)
                field(field(app.getNet(), "netJavaImpl"), "executorService");
        boolean done = until(() -> net.getActiveCount() == 0 && net.getQueue().isEmpty(), timeoutMs);
        frame();
        frame();
        return done;
    }

    /** Finishes the activity; a helper thread renders the frame that the backend waits for while it is destroyed. */
    public void finish() {
        // requests still on their way are let through into this app, so no late reply reaches the next launch
        java.util.concurrent.ThreadPoolExecutor net = (java.util.concurrent.ThreadPoolExecutor)
                field(field(app.getNet(), "netJavaImpl"), "executorService");
        net.shutdown();
        try {
            net.awaitTermination(20, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        app.finish();
        Thread t = new Thread(() -> {
            try {
                Field f = AndroidGraphics.class.getDeclaredField("destroy");
                f.setAccessible(true);
                long end = System.currentTimeMillis() + 5000;
                while (!(Boolean) f.get(graphics) && System.currentTimeMillis() < end) Thread.sleep(5);
                graphics.onDrawFrame(gl.gl10);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "gl-stand-in");
        t.start();
        controller.pause().stop().destroy();
        // the backend stops waiting before the frame has run the game's dispose: let it finish before the next launch
        try {
            t.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        endProcess();
    }
}
