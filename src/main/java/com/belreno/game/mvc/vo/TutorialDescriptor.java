/*
 * Tracks whether one tutorial dialog for a given screen has been shown, storing that flag in
 * libGDX Preferences under a key built from the screen class and tutorial id; call load before
 * reading shown, and save after changing it.
 */
package com.belreno.game.mvc.vo;

import com.badlogic.gdx.Preferences;
import com.belreno.game.gui.tutorial.BaseTutorialDialog;

public class TutorialDescriptor{

    public boolean shown=false;

    public final Class screen;
    public final String id;
    public final String key;
    public final Class<? extends BaseTutorialDialog> dialogClass;

    public TutorialDescriptor(Class screen, String id, Class<? extends BaseTutorialDialog> dialogClass){
        this.screen=screen;
        this.id=id;
        this.dialogClass=dialogClass;
        this.key=key(screen, id);
    }

    public void load(Preferences preferences){
        shown=preferences.getBoolean(key, false);
    }

    public void save(Preferences preferences){
        preferences.putBoolean(key, shown);
        preferences.flush();
    }

    public static String key(Class screen, String id){
        // For example, a screen class com.example.MenuScreen with id intro gives the key
        // com.example.MenuScreen:intro.
        return screen.getCanonicalName()+":"+id;
    }

    public boolean needShow() {
        return true;
    }
}
