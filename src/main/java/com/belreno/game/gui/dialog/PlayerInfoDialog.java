/*
 * Shows and edits the player's profile: nickname, avatar, linked-platform widget, league, VIP
 * level and how many pets are owned. onRegister caches GameProxy and PlayerProxy, wires the back,
 * name, and avatar arrow controls, and draws the first view. Later "PlayerProxyUpdate"
 * notifications redraw through updateData. Tapping the name opens an inline editor with the
 * on-screen keyboard. Enter commits the text to PlayerProxy.setNick, and the escape key discards
 * it.
 */
package com.belreno.game.gui.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.widgets.PlatformBindWidget;
import com.belreno.game.mvc.mediator.AbstractDialogMediator;
import com.belreno.game.mvc.proxy.GameProxy;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedTextArea;
import com.drataro.inflater.widgets.InflatedWidget;

public class PlayerInfoDialog extends AbstractDialogMediator {

	/**
	 * Both proxies stay null until onRegister, so updateData and the listeners must not run before
	 * registration.
	 */
	private GameProxy gameProxy;
	private PlayerProxy playerProxy;

	public PlayerInfoDialog() {
		super("layout/window_player_info.json");
	}

	@Override
	public String[] listNotificationInterests() {

		return new String[] { "PlayerProxyUpdate" };
	}

	@Override
	public void handleNotification(String name, Object body, String type) {
		super.handleNotification(name, body, type);

		// Only "PlayerProxyUpdate" is subscribed, so this is the only path that refreshes the view
		// after registration.
		if ("PlayerProxyUpdate".equals(name)) {
			updateData();
		}

	}

	@Override
	public void onRegister() {
		super.onRegister();

		gameProxy = (GameProxy) facade.retrieveProxy("GameProxy");
		playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");

		layout.findActor("button_back").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				hide();
			}
		});

		((InflatedLabel) layout.findActor("user_name")).addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				startEdit();
			}
		});

		layout.findActor("avatar_next").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				// The arrows only ask PlayerProxy to change the avatar. The image on screen
				// changes only when updateData runs again.
				playerProxy.nextAvatar();
			}
		});

		layout.findActor("avatar_prev").addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				playerProxy.prevAvatar();
			}
		});

		updateData();

	}

	/**
	 * The name label is blanked so it does not show under the editor, and updateData leaves it
	 * blank while the editor is visible.
	 */
	private void startEdit() {
		InflatedLabel name = (InflatedLabel) layout.findActor("user_name");
		InflatedWidget editor = (InflatedWidget) layout.findActor("editor");
		InflatedTextArea input = (InflatedTextArea) layout.findActor("input");

		editor.setVisible(true);
		name.setText("");
		input.setText(playerProxy.nick);

		// Removing before adding keeps exactly one keyboard listener on the text area across
		// repeated edits.
		input.getTextArea().removeListener(keyboardListener);
		input.getTextArea().addListener(keyboardListener);

		Gdx.input.setOnscreenKeyboardVisible(true);
		// Keyboard focus must move to the text area, or keyDown in keyboardListener never fires.
		getStage().setKeyboardFocus(input.getTextArea());
	}

	/**
	 * The label gets back the stored nick unchanged, and the typed text is dropped.
	 */
	private void cancelEdit() {
		InflatedLabel label = (InflatedLabel) layout.findActor("user_name");
		InflatedWidget editor = (InflatedWidget) layout.findActor("editor");

		editor.setVisible(false);
		label.setText(playerProxy.nick);

		Gdx.input.setOnscreenKeyboardVisible(false);
		getStage().setKeyboardFocus(null);
	}

	private void confirmEdit() {
		InflatedLabel name = (InflatedLabel) layout.findActor("user_name");
		InflatedWidget editor = (InflatedWidget) layout.findActor("editor");
		InflatedTextArea input = (InflatedTextArea) layout.findActor("input");

		editor.setVisible(false);
		name.setText(playerProxy.nick);

		Gdx.input.setOnscreenKeyboardVisible(false);
		getStage().setKeyboardFocus(null);

		// The label is set from playerProxy.nick before this call, so it shows the old value until
		// an update redraws it.
		playerProxy.setNick(input.getText());
	}

	/**
	 * Enter and escape are consumed by returning true. Any other key goes to the default handling.
	 */
	private InputListener keyboardListener = new InputListener() {

		@Override
		public boolean keyDown(InputEvent event, int keycode) {
			if (keycode == Keys.ENTER) {
				confirmEdit();
				return true;
			}

			// escape key code
			if (keycode == 131) {
				cancelEdit();
				return true;
			}
			return super.keyDown(event, keycode);
		}
	};

	private void updateData() {

		// The label is skipped while editing so that a proxy update does not overwrite the blank
		// label under the editor.
		if (!((InflatedWidget) layout.findActor("editor")).isVisible()) {
			((InflatedLabel) layout.findActor("user_name")).setText(playerProxy.nick);
		}

		((PlatformBindWidget) layout.findActor("binder")).update();

		InflatedImage avatar = (InflatedImage) layout.findActor("avatar");

		// Skin.getDrawable throws when the name is not in the skin, so an unknown avatar shows as
		// an empty image instead of stopping the refresh.
		try {
			avatar.setDrawable(skin.getDrawable(playerProxy.getAvatar()));
		} catch (Exception e) {
			e.printStackTrace();
			avatar.setDrawable(null);
		}

		((InflatedLabel) layout.findActor("league")).setText("@s:arena_league: " + gameProxy.getRatingGroup(playerProxy.rating).name);
		((InflatedLabel) layout.findActor("vip")).setText("VIP: " + playerProxy.vipLevel);

		((InflatedLabel) layout.findActor("pets")).setText("@s:creeps_collected: " + playerProxy.getOwnedPetCount() + "/"
				+ gameProxy.petFactory.getPetTypes().size);
	}
}
