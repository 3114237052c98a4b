/*
 * Form for listing an inventory item on the bazaar. It shows the item's name, description and
 * icon, and lets the player pick one of three durations, one of two currencies, a count and a
 * price. The constructor wires the widgets and the choice buttons. onRegister caps the count
 * picker at the amount owned and hooks the submit button, which passes the current choices to
 * BazaarProxy.createLot and closes the dialog.
 */
package com.belreno.game.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.widgets.NumberPickerWidget;
import com.belreno.game.gui.widgets.inventory.LootWidget;
import com.belreno.game.mvc.mediator.AbstractDialogMediator;
import com.belreno.game.mvc.proxy.BazaarProxy;
import com.belreno.game.mvc.proxy.InventoryProxy;
import com.belreno.game.mvc.vo.loot.LootDescriptor;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedImageButton;
import com.drataro.inflater.widgets.InflatedLabel;

public class LotCreateDialog extends AbstractDialogMediator {

	private InflatedLabel name;
	private InflatedLabel desc;
	private InflatedImage icon;

	private InflatedImageButton btnTime0;
	private InflatedImageButton btnTime1;
	private InflatedImageButton btnTime2;
	private InflatedImageButton btnValuta0;
	private InflatedImageButton btnValuta1;

	private NumberPickerWidget countPicker;
	private NumberPickerWidget pricePicker;

	private String lootId;
	/**
	 * Duration index 0 to 2 and currency index 0 to 1, kept in range by setTime and setValuta and
	 * passed to createLot unchanged.
	 */
	private int time = 0;
	private int valuta = 0;

	public LotCreateDialog (final LootDescriptor loot) {
		super("layout/window_lot_create.json");
		this.lootId = loot.id;

		WidgetInflater.getInstance();

		name = (InflatedLabel)layout.findActor("name");
		desc = (InflatedLabel)layout.findActor("desc");
		icon = (InflatedImage)layout.findActor("icon");
		btnTime0 = (InflatedImageButton) layout.findActor("button_time_0");
		btnTime1 = (InflatedImageButton) layout.findActor("button_time_1");
		btnTime2 = (InflatedImageButton) layout.findActor("button_time_2");
		btnValuta0 = (InflatedImageButton) layout.findActor("button_valuta_0");
		btnValuta1 = (InflatedImageButton) layout.findActor("button_valuta_1");

		countPicker = (NumberPickerWidget)layout.findActor("count_picker");
		pricePicker = (NumberPickerWidget)layout.findActor("price_picker");

		name.setText(loot.name);
		desc.setText(loot.description);
		// The loot widget is resized to the icon's preferred size and added as its child.
		icon.addActor(LootWidget.create(loot, skin).resize(icon.getPrefWidth(), icon.getPrefHeight()));

		// The price can range up to half of Integer.MAX_VALUE and starts at 1.
		pricePicker.setMax(Integer.MAX_VALUE / 2);
		pricePicker.setValue(1);

		btnTime0.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				setTime(0);
			}
		});
		btnTime1.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				setTime(1);
			}
		});
		btnTime2.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				setTime(2);
			}
		});

		btnValuta0.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				setValuta(0);
			}
		});

		btnValuta1.addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				setValuta(1);
			}
		});

		layout.findActor("button_back").addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				hide();
			}
		});

		// The dialog opens with the first duration and the first currency checked.
		setTime(0);
		setValuta(0);
	}

	@Override
	public void onRegister() {
		super.onRegister();

		InventoryProxy inv = (InventoryProxy)facade.retrieveProxy("InventoryProxy");

		// The owned count is read when the dialog registers and is both the maximum and the
		// starting value, e.g. 7 owned starts the picker at 7 and stops it there.
		int count = inv.count(lootId);
		countPicker.setMax(count);
		countPicker.setValue(count);

		layout.findActor("button_submit").addListener(new ClickListener() {
			@Override
			public void clicked (InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				BazaarProxy bazaar = (BazaarProxy)facade.retrieveProxy("BazaarProxy");
				// Count and price are read from the pickers at click time, along with the last
				// chosen duration and currency.
				int count = countPicker.getValue();
				int price = pricePicker.getValue();
				bazaar.createLot(lootId, price, time, valuta, count);
				hide();
			}
		});
	}

	@Override
	public String[] listNotificationInterests () {
		return new String[0];
	}

	private void setTime (int value) {
		// Clamps to 0..2, so setTime(5) gives 2 and setTime(-1) gives 0; the checks then leave
		// exactly one duration button checked.
		time = Math.min(Math.max(0, value), 2);
		btnTime0.setChecked(time == 0);
		btnTime1.setChecked(time == 1);
		btnTime2.setChecked(time == 2);
	}

	private void setValuta (int value) {
		// Clamps to 0..1 and checks only the matching currency button.
		valuta = Math.min(Math.max(0, value), 1);
		btnValuta0.setChecked(valuta == 0);
		btnValuta1.setChecked(valuta == 1);
	}
}
