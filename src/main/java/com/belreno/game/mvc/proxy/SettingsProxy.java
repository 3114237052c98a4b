/*
 * Keeps the player's music volume, sound volume and language in a SettingsVo backed by libGDX
 * Preferences, and caches downloaded strings there as well. The constructor reads the stored
 * values and pushes the volumes to SoundProxy and WidgetInflater. The toggle methods step through
 * the volume levels, and both toggles and setLang write to the preferences, then post a settings
 * command so the rest of the game can react. Write failures are logged, while the in-memory value
 * and the notification still go through.
 */
package com.belreno.game.mvc.proxy;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.belreno.game.mvc.vo.SettingsVo;
import com.drataro.inflater.WidgetInflater;
import com.drataro.utils.Trace;

import java.util.Locale;

import com.drataro.mvc.patterns.proxy.Proxy;

public class SettingsProxy extends Proxy {

    public static final String NAME = "SettingsProxy";

    public static final int VOLUME_100 = 100;
    public static final int VOLUME_50 = 50;
    public static final int VOLUME_0 = 0;

    public static final String PREF_MUSIC = "music";
    public static final String PREF_SOUND = "sound";
    public static final String PREF_LANG = "lang";
    public static final String PREF_STRINGS = "strings";


    private SettingsVo vo;
    private Preferences prefs;


    public SettingsProxy() {
        super(NAME);
        vo = new SettingsVo();
        // The preferences file is named after this class's canonical name.
        prefs = Gdx.app.getPreferences( getClass().getCanonicalName() );

        // The volumes must be loaded before they are handed to SoundProxy below, and SoundProxy
        // must already be registered when this constructor runs.
        load();

        SoundProxy sound = (SoundProxy) facade.retrieveProxy( "SoundProxy" );
        // Settings hold volumes as 0, 50 or 100, while the sound side takes a 0 to 1 factor. For
        // example, 50 * 0.01f gives 0.5f.
        sound.setMusicVolume( vo.musicVolume * 0.01f );
        sound.setSoundVolume( vo.soundVolume * 0.01f );

        WidgetInflater.getInstance().soundVolume = vo.soundVolume * 0.01f;
    }


    public int getMusicVolume() {
        return vo.musicVolume;
    }
    public void toggleMusicVolume() {
        // Cycles 100 to 50 to 0 to 100. Any other stored value falls into the else branch and
        // becomes 100.
        if ( vo.musicVolume == VOLUME_100 ) {
            vo.musicVolume = VOLUME_50;
        } else if ( vo.musicVolume == VOLUME_50 ) {
            vo.musicVolume = VOLUME_0;
        } else {
            vo.musicVolume = VOLUME_100;
        }
        // A failed write is only logged. The new volume still applies for this session but may not
        // survive a restart.
        try {
            prefs.putInteger( PREF_MUSIC, vo.musicVolume );
            prefs.flush();
        } catch (Exception e) {
            Trace.error( this, "toggleMusicVolume() failed to write prefs." );
        }

        SoundProxy sound = (SoundProxy) facade.retrieveProxy( "SoundProxy" );
        sound.setMusicVolume( vo.musicVolume * 0.01f );

        sendNotification( "cmd_settings_music" );
    }

    public int getSoundVolume() {
        return vo.soundVolume;
    }
    public void toggleSoundVolume() {
        if ( vo.soundVolume == VOLUME_100 ) {
            vo.soundVolume = VOLUME_50;
        } else if ( vo.soundVolume == VOLUME_50 ) {
            vo.soundVolume = VOLUME_0;
        } else {
            vo.soundVolume = VOLUME_100;
        }
        try {
            prefs.putInteger( PREF_SOUND, vo.soundVolume );
            prefs.flush();
        } catch (Exception e) {
            Trace.error( this, "toggleSoundVolume() failed to write prefs." );
        }

        SoundProxy sound = (SoundProxy) facade.retrieveProxy( "SoundProxy" );
        sound.setSoundVolume( vo.soundVolume * 0.01f );

        WidgetInflater.getInstance().soundVolume = vo.soundVolume * 0.01f;

        sendNotification( "cmd_settings_sound" );
    }

    public String getLang() {
        // Only "ru" is returned as itself, and every other stored language reads as "en".
        switch ( vo.lang ) {
            case "ru":
                return "ru";
            default:
                return "en";
        }
    }
    public void setLang(String lang) {
        // The comparison ignores case and the stored value is lower-cased, so passing "RU" while
        // "ru" is stored does nothing and posts no notification.
        if ( !vo.lang.equalsIgnoreCase( lang ) ) {
            vo.lang = lang.toLowerCase();
            try {
                prefs.putString( PREF_LANG, vo.lang );
                prefs.flush();
            } catch (Exception e) {
                Trace.error( this, "setLang() failed to write prefs." );
            }
            sendNotification( "cmd_settings_lang" );
        }
    }
    public JsonValue getStrings() {
        // Returns null when no strings have been cached, and otherwise parses the stored JSON
        // text.
        String s = prefs.getString( PREF_STRINGS, null );
        if ( s != null ) {
            JsonReader reader = new JsonReader();
            return reader.parse( s );
        }
        return null;
    }
    public void saveStrings(JsonValue strings) {
        prefs.putString( PREF_STRINGS, strings.toJson( JsonWriter.OutputType.minimal ) ).flush();
    }

    private void load() {
        vo.musicVolume = prefs.getInteger( PREF_MUSIC, VOLUME_100 );
        vo.soundVolume = prefs.getInteger( PREF_SOUND, VOLUME_100 );
        // With no stored language, the JVM default locale's language is used. It can be a code
        // other than ru or en, which getLang then reports as "en".
        vo.lang = prefs.getString( PREF_LANG, Locale.getDefault().getLanguage() );
    }

}
