/*
 * Game-wide constants for timing, map, server, battle, pet and rendering settings, plus a few
 * mutable static flags and the virtual screen size. The virtual size is computed in the static
 * initializer from Gdx.graphics. This class must therefore first be touched after libGDX has set
 * up its graphics.
 */
package com.belreno.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;

public class BelreNoConfig {
    /**
     * Values ending in _MS are milliseconds: 30000 is 30 seconds between location updates.
     */
    public static final int LOCATION_UPDATE_FREQ_MS = 30000;
    public static final int PLAYER_UPDATE_FREQ_MS = 15000;
    public static final float MIN_DISTANCE_TO_REFRESH_MAP = 100; // meters
    public static final float MIN_DISTANCE_TO_SEND_LOCATION_CHANGED = 10; // meters
    public static final int DEF_MAP_ZOOM = 16;
    public static final float MAP_W = 1024; // pixels
    public static final float MAP_H = 1024; // pixels

    public static final long TUTORIAL_PET_ID = -1;
    public static final int TUTORIAL_PET_TYPE = 1;

    public static final String APP_ANDROID_PACKAGE = "com.belreno.game";
    public static final String APP_IOS_ID = "YOUR_IOS_APP_ID";

    public static final int SMALL_REQUEST_TIMEOUT = 15000;
    public static final int LONG_REQUEST_TIMEOUT = 30000;
    public static final String API_SALT = "YOUR_API_SALT";
    public static final int SERVER_VERSION = 16;
    /**
     * Overridable with the belreno.server system property; otherwise the built-in default host is
     * used.
     */
    public static final String SERVER_HOST = System.getProperty("belreno.server", "http://api.gameserver.example/");
    public static final int PET_SQUADE_SIZE = 3;

    public static boolean showDebugInfo = false;

    public static final int PLAYER_MAX_RUNES = 6;

    public static final int CHAPTER_TUTORIAL = 1;
    public static final int CHAPTER_SQUAD = 2;
    public static final int CHAPTER_EXPLORE_1 = 3;
    public static final int CHAPTER_EXPLORE_2 = 4;
    public static final int CHAPTER_EXPLORE_3 = 5;
    public static final int CHAPTER_CONTEST = 6;

    /**
     * The battle grid is 7 cells wide and 5 high, 35 cells in all.
     */
    public static final int BATTLE_GRID_W = 7;
    public static final int BATTLE_GRID_H = 5;

    public static final int PET_MAX_LEVEL = 50;
    public static final int PET_MAX_STARS = 5;
    public static final int PET_STARS_TO_OWN = 1;
    public static final float PET_SPEED_MIN = 0.1f;
    public static final float PET_STAR_BONUS = 0.1f;
    public static final float PET_DEF_MAX = 0.8f;

    public static final int SKILL_PERIODIC_DELAY = 1000;
    public static final int SKILL_DEFAULT_AP_COST = 3000;
    public static final int BATTLE_AUTO_CAST_COOL_DOWN = 100;

    public static final float ANIMATION_SPEED = 1.0f;
    public static final float ANIMATION_TRANS_TIME = 0.5f;
    /**
     * Frame duration in seconds at 30 frames per second, about 0.0333.
     */
    public static final float ANIMATION_FPS = 1f / 30f;

    public static final int CHAT_PAGE = 100;

    public static final String PETS_DIR = "pets.json";

    public static final int SPRITE_BATCH_SIZE = 512;

    public static final int TOWER_MAX_LEVEL = 3;
    public static final int TOWER_MAX_NAME = 24;

    public static final float DEF_H = 1080;
    public static final float DEF_W = 1600;
    /**
     * The scale makes the virtual screen cover at least 1600×1080 while keeping the device's
     * aspect ratio. A 1280×720 screen gives max(1.5, 1.25) = 1.5 and a virtual 1920×1080; a
     * 1024×768 screen gives 1.5625 and a virtual 1600×1200.
     */
    private static final float scale = Math.max(DEF_H / Gdx.graphics.getHeight(), DEF_W / Gdx.graphics.getWidth());
    /**
     * Not final, so other code can reassign these after startup.
     */
    public static int virtualHeight = Math.round(Gdx.graphics.getHeight() * scale);
    public static int virtualWidth = Math.round(Gdx.graphics.getWidth() * scale);

    public static final Vector3 BATTLE_SKY_LIGHT_DIRECTION = new Vector3(5f, -5f, -10f);
    /**
     * Color.mul scales all four components, so this is 0.3 gray with alpha 0.3.
     */
    public static final Color BATTLE_SKY_LIGHT_COLOR = new Color(1, 1, 1, 1f).mul(0.3f);

    public static boolean wireFrameMode = false;
}
