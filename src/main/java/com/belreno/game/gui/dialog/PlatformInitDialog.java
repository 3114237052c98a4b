/*
 * Offers a choice between signing in through the device's game platform and continuing without it.
 * The constructor picks the platform label and icon from the application type and wires both
 * buttons. onRegister fills the title and body text in the language from SettingsProxy. Each
 * button first removes the dialog, then either starts platform sign-in through PlatformProxy or
 * logs in through PlayerProxy.
 */
package com.belreno.game.gui.dialog;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.mediator.AbstractDialogMediator;
import com.belreno.game.mvc.proxy.PlatformProxy;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.proxy.SettingsProxy;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class PlatformInitDialog extends AbstractDialogMediator {

	private InflatedLabel platformLabel;
	private InflatedImage platformIcon;
	private InflatedWidget initButton;

	/**
	 * The widgets and skin are used here, before onRegister, so the base constructor must already
	 * have inflated the layout and set the skin.
	 */
	public PlatformInitDialog() {
		super("layout/window_platform_init.json");

		platformLabel = layout.findActor("platform_label");
		platformIcon = layout.findActor("platform_icon");

		initButton = layout.findActor("button_init");

		setPlatform(Gdx.app.getType());

		initButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				// The dialog leaves the stage before sign-in starts, so it is gone whatever
				// sign-in does next.
				remove();
				initPlatform();
			}
		});

		layout.findActor("button_back").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				remove();
				proceedAsGuest();
			}
		});
	}

	@Override
	public void onRegister() {
		super.onRegister();

		// The strings come from facade.getBasicString with an explicit language, looked up here
		// because facade is usable only after super.onRegister.
		String lang = ((SettingsProxy) facade.retrieveProxy("SettingsProxy")).getLang();
		((InflatedLabel) layout.findActor("title")).setText(facade.getBasicString("platform_init_title", lang));
		((InflatedLabel) layout.findActor("text_1")).setText(facade.getBasicString("platform_init_text_1", lang));
		((InflatedLabel) layout.findActor("text_2")).setText(facade.getBasicString("platform_init_text_2", lang));

	}

	@Override
	public String[] listNotificationInterests() {

		return new String[0];
	}

	/**
	 * iOS gets one label and icon pair, and every other application type, including desktop, gets
	 * the other.
	 */
	private void setPlatform(Application.ApplicationType platform) {
		boolean iOS = platform == Application.ApplicationType.iOS;

		platformLabel.setText(iOS ? "Game Center" : "Play Games");
		platformIcon.setDrawable(skin.getDrawable(iOS ? "game_center" : "play_games"));
	}

	private void initPlatform() {
		PlatformProxy platformProxy = (PlatformProxy) facade.retrieveProxy("PlatformProxy");
		platformProxy.signInPlayer();
	}

	/**
	 * A new player is set up as a guest, while an existing player logs in again.
	 */
	private void proceedAsGuest() {
		PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
		if (playerProxy.isNew)
			playerProxy.guest();
		else
			playerProxy.login();
	}

}
