/*
 * Builds one bazaar lot row from a LotVo. It looks the loot up through GameProxy to fill the icon,
 * name with count, description and remaining time, and shows the price with a gold or jewel icon.
 * A lot owned by the player shows only a remove button, which calls BazaarProxy.removeLot. Any
 * other lot shows only a buy button, which calls BazaarProxy.buyLot with the lot id.
 */
package com.belreno.game.gui.widgets;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.widgets.inventory.LootWidget;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.BazaarProxy;
import com.belreno.game.mvc.proxy.GameProxy;
import com.belreno.game.mvc.vo.LotVo;
import com.belreno.game.mvc.vo.loot.LootDescriptor;
import com.drataro.inflater.JsonWidget;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedImageButton;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class LotItemWidget extends JsonWidget {
	
	private InflatedLabel timeLeft;
	private InflatedImageButton buttonBuy; 
	private InflatedImageButton buttonRemove;
	private InflatedLabel nameCount;
	private InflatedWidget priceWd;
	private InflatedLabel desc;
	private InflatedImage icon;

	public LotItemWidget(LotVo lotVo, final Skin skin) {
		super("layout/widget_lot.json", skin);
		timeLeft = (InflatedLabel) layout.findActor("time_left");
		buttonBuy = (InflatedImageButton) layout.findActor("button_buy");
		buttonRemove = (InflatedImageButton) layout.findActor("button_remove");
		nameCount = (InflatedLabel) layout.findActor("name_count");
		priceWd = (InflatedWidget) layout.findActor("price");
		desc = (InflatedLabel) layout.findActor("desc");
		icon = (InflatedImage) layout.findActor("icon");
		update(lotVo);

	}

	/**
	 * Uses the skin field inherited from JsonWidget, not the constructor parameter.
	 */
	private void update(final LotVo lot) {
		GameFacade facade = GameFacade.getInstance();
		final BazaarProxy bazaarProxy = (BazaarProxy) facade.retrieveProxy("BazaarProxy");
		LootDescriptor loot = ((GameProxy) facade.retrieveProxy("GameProxy")).getLootDescriptor(lot.lootId);

		// The old icon is cleared first, so a repeat call replaces the loot image instead of
		// stacking another one.
		icon.clearChildren();
		icon.addActor(LootWidget.create(loot, skin).resize(icon.getPrefWidth(), icon.getPrefHeight()));

		// The remaining time is formatted by the facade's day/hour/minute helper.
		timeLeft.setText(GameFacade.DDHHMMdelta(lot.timeLeft));

		nameCount.setText(loot.name + " x " + lot.count);
		desc.setText(loot.description);

		((InflatedImage) buttonBuy.findActor("valuta"))
			.setDrawable(skin.getDrawable(lot.isForGold() ? "icon_coin" : "icon_jevel"));
		((InflatedLabel) buttonBuy.findActor("price")).setText(String.valueOf(lot.totalPrice));

		((InflatedImage) priceWd.findActor("valuta"))
			.setDrawable(skin.getDrawable(!lot.isForGold() ? "icon_jevel" : "icon_coin"));
		((InflatedLabel) priceWd.findActor("value")).setText(String.valueOf(lot.price));

		// Exactly one of the two buttons is visible, and only that one gets a click listener.
		buttonRemove.setVisible(lot.isOwned);
		buttonBuy.setVisible(!lot.isOwned);
		if (lot.isOwned) {
			buttonRemove.addListener(new ClickListener() {
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					bazaarProxy.removeLot(lot.id);
				}
			});
		} else {
			buttonBuy.addListener(new ClickListener() {
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					bazaarProxy.buyLot(lot.id);
				}
			});
		}

	}

	/**
	 * Left empty on purpose: the lot row has no selected look.
	 */
	@Override
	public void setSelected(boolean selected) {
	}
}
