/*
 * Settings window that shows and toggles music and sound volume, shows the current language with
 * its flag, and opens the language picker or the about screen. All wiring happens in the
 * constructor, including the first refresh of every label. The volume buttons only ask
 * SettingsProxy to toggle; their labels are refreshed when the matching notification arrives in
 * handleNotification. A PlayerProxyUpdate notification refreshes the platform binder widget.
 */
package com.belreno.game.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.widgets.PlatformBindWidget;
import com.belreno.game.mvc.mediator.AbstractDialogMediator;
import com.belreno.game.mvc.proxy.GameProxy;
import com.belreno.game.mvc.proxy.SettingsProxy;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedImageButton;
import com.drataro.inflater.widgets.InflatedLabel;

public class SettingsDialog extends AbstractDialogMediator
{
    private InflatedImageButton buttonMusic;
    private InflatedLabel textMusic;

    private InflatedImageButton buttonSound;
    private InflatedLabel textSound;

    private InflatedImageButton buttonLang;
    private InflatedLabel textLang;
    private InflatedImage flagLang;

    public SettingsDialog()
    {
        super("layout/window_settings.json");

        // Captured once for the button listeners; the update methods look the proxy up again on
        // each call.
        final SettingsProxy sp = (SettingsProxy) facade.retrieveProxy("SettingsProxy");

        this.buttonMusic = layout.findActor("button_music");
        this.textMusic = layout.findActor("text_music");

        this.buttonSound = layout.findActor("button_sound");
        this.textSound = layout.findActor("text_sound");

        this.buttonLang = layout.findActor("button_lang");
        this.textLang = layout.findActor("text_lang");
        this.flagLang = layout.findActor("flag_lang");

        buttonMusic.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                // The label is not changed here; updateMusic runs when the cmd_settings_music
                // notification arrives.
                sp.toggleMusicVolume();
            }
        });

        buttonSound.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                // The label is likewise refreshed by updateSound on cmd_settings_sound.
                sp.toggleSoundVolume();
            }
        });

        buttonLang.addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {

                // getStage() is read before hide(), so the language dialog opens on the stage this
                // one was on.
                LangDialog langDialog = new LangDialog();
                langDialog.show(getStage());
                hide();
            }
        });

        layout.findActor("button_about").addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                hide();
                // The window closes first, and then the about screen is requested through a
                // notification.
                facade.sendNotification("cmd_screen_about");
            }
        });

        layout.findActor("button_close").addListener(new ClickListener() {
            @Override public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });

        updateMusic();
        updateSound();
        updateLang();
    }

    @Override
    public void handleNotification(String notificationName, Object vo, String type) {

        switch (notificationName) {

            case ("cmd_settings_music") : {
                updateMusic();
                break;
            }

            case ("cmd_settings_sound") : {
                updateSound();
                break;
            }

            // The binder widget is found by name on each notification rather than kept in a field.
            case ("PlayerProxyUpdate") : {
                ((PlatformBindWidget) layout.findActor("binder")).update();
                break;
            }

        }
    }

    private void updateMusic() {

        SettingsProxy sp = (SettingsProxy) facade.retrieveProxy("SettingsProxy");
        int level = sp.getMusicVolume();

        // Maps three states: VOLUME_0 shows the off text, VOLUME_50 shows a literal "50%", and any
        // other value shows the on text.
        if (level == SettingsProxy.VOLUME_0) {
            textMusic.setText("@s:settings_off");
        } else if (level == SettingsProxy.VOLUME_50) {
            textMusic.setText("50%");
        } else {
            textMusic.setText("@s:settings_on");
        }
    }

    private void updateSound() {

        SettingsProxy sp = (SettingsProxy) facade.retrieveProxy("SettingsProxy");
        int level = sp.getSoundVolume();

        // Uses the same three-way mapping as updateMusic, applied to the sound volume.
        if (level == SettingsProxy.VOLUME_0) {
            textSound.setText("@s:settings_off");
        } else if (level == SettingsProxy.VOLUME_50) {
            textSound.setText("50%");
        } else {
            textSound.setText("@s:settings_on");
        }
    }

    private void updateLang() {

        SettingsProxy sp = (SettingsProxy) facade.retrieveProxy("SettingsProxy");
        GameProxy gp = (GameProxy) facade.retrieveProxy("GameProxy");
        // The label text comes from the GameProxy language map, keyed by the current code. The
        // flag name is built from the lowercased code, so "EN" gives "flag_en". No listed
        // notification refreshes these.
        textLang.setText(gp.langs.get(sp.getLang()));
        flagLang.setDrawable(skin.getDrawable("flag_" + sp.getLang().toLowerCase()));
    }

    @Override public String[] listNotificationInterests() {
        // These names must match the cases handled in handleNotification.
        return new String[]{"cmd_settings_music", "cmd_settings_sound", "PlayerProxyUpdate"};
    }
}
