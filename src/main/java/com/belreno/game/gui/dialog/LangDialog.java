/*
 * Builds a language picker: one button for each entry in GameProxy.langs. A click asks the API for
 * that language's app strings. On success it saves them, registers local and server strings with
 * the widget inflater, then closes and sends "cmd_screen_home". All wiring happens in the
 * constructor, and the dialog subscribes to no notifications.
 */
package com.belreno.game.gui.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.api.ApiProxy;
import com.belreno.game.mvc.mediator.AbstractDialogMediator;
import com.belreno.game.mvc.proxy.GameProxy;
import com.belreno.game.mvc.proxy.SettingsProxy;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedVScroll;
import com.drataro.inflater.widgets.InflatedWidget;

public class LangDialog extends AbstractDialogMediator {
	public LangDialog () {
		super("layout/window_lang.json");
		layout.findActor("button_close").addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				hide();
			}
		});

		final WidgetInflater inflater = WidgetInflater.getInstance();
		InflatedVScroll buttons = (InflatedVScroll)layout.findActor("buttons");
		GameProxy gameProxy = (GameProxy) facade.retrieveProxy("GameProxy");
		final ApiProxy apiProxy = (ApiProxy)facade.retrieveProxy("ApiProxy");
		final SettingsProxy settingsProxy = (SettingsProxy)facade.retrieveProxy("SettingsProxy");
		// Keys are the language names passed to the API and settings; values are display text and
		// pick the flag drawable, e.g. a value "English" selects "flag_english".
		for (final String name: gameProxy.langs.keySet()) {
			InflatedWidget button = WidgetInflater.getInstance().inflate("layout/item_lang.json", skin);
			((InflatedLabel) button.findActor("text")).setText(gameProxy.langs.get(name));
			((InflatedImage) button.findActor("flag")).setDrawable(
					skin.getDrawable("flag_" + gameProxy.langs.get(name).toLowerCase())
			);
			buttons.addActor(button);
			button.addListener(new ClickListener() {
				@Override
				public void clicked (InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					apiProxy.appStrings(new ApiProxy.ResponseListener() {
						@Override
						public void success (JsonValue res) {
							JsonValue strings = res.get("strings");
							// With server strings present, the chosen language is stored together
							// with them; otherwise the previously saved strings are reused and the
							// stored language is left unchanged.
							if (strings != null) {
								settingsProxy.setLang(name);
								settingsProxy.saveStrings(strings);
							} else {
								strings = settingsProxy.getStrings();
							}

							// Local basic strings for the stored language are registered first and
							// server strings after, so for a shared id the server value is
							// registered last.
							loadLocalStrings(inflater, "strings/basic_strings.json", settingsProxy.getLang());
							// Each server entry is read as an object with "id" and "value" fields.
							for(JsonValue value = strings.child; value != null; value = value.next) {
								inflater.registerString(value.getString("id"), value.getString("value"));
							}

							hide();
							sendNotification("cmd_screen_home");
						}
					}, 0, name, true);
				}
			});
		}
	}

	@Override
	public String[] listNotificationInterests () {
		return new String[0];
	}

	/**
	 * Each top-level entry in the file is a string name mapped to an object keyed by language, and
	 * a missing language registers "", e.g. "ok": {"en": "OK"} with lang "en" registers ok as
	 * "OK".
	 */
	private void loadLocalStrings (WidgetInflater inflater, String path, String lang) {
		JsonReader reader = new JsonReader();
		JsonValue data = reader.parse(Gdx.files.internal(path));
		for(JsonValue value = data.child; value != null; value = value.next) {
			inflater.registerString(value.name, value.getString(lang, ""));
		}

	}
}
