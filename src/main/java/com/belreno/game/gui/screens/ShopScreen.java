/*
 * Shows a shop's offers, switchable between products and wishes, together with the player's gold
 * and crystals and a countdown to the next stock refresh. onRegister fetches four proxies,
 * inflates the layout, caches its child widgets, fills the screen once and then asks the shop
 * proxy to initialise the given shop. After that, the notifications "ShopProxyChanged",
 * "PlayerProxyUpdate" and "cmd_update_second" redraw the rows, the currency labels or the header.
 * The modeWishes flag is the state that populate and updateInfo share, and the two tab buttons set
 * it before redrawing.
 */
package com.belreno.game.gui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.widgets.ShopItemWidget;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.mediator.AbstractScreenMediator;
import com.belreno.game.mvc.proxy.GameProxy;
import com.belreno.game.mvc.proxy.InventoryProxy;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.proxy.ShopProxy;
import com.belreno.game.mvc.vo.loot.LootForShop;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedImageButton;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedVScroll;
import com.drataro.inflater.widgets.InflatedWidget;

public class ShopScreen extends AbstractScreenMediator {

	/**
	 * Показывать список желаний вместо списка товаров
	 */
	private boolean modeWishes = false;

	private InflatedVScroll itemList;
	private InflatedWidget layout;
	private InflatedLabel titleText;
	private InflatedWidget updateWidget;
	private InflatedImageButton buttonProducts;
	private InflatedImageButton buttonWishes;
	private ShopProxy shopProxy;
	private InventoryProxy inventoryProxy;
	private PlayerProxy playerProxy;
	private GameProxy gameProxy;
	/**
	 * Shop id passed to shopProxy.init when the screen registers or the timer runs out, and to
	 * shopProxy.reset on a paid refresh.
	 */
	private int shopId;
	/**
	 * When true, wish mode lists only loot the inventory holds at least one of; products mode
	 * ignores it.
	 */
	private boolean hiddenWishes;

	public ShopScreen(Stage stage, int shopId, boolean hiddenWishes) {
		super(stage);
		this.shopId = shopId;
		this.hiddenWishes = hiddenWishes;
		// Rendering switches to on-request mode as soon as the screen is built, before it is
		// registered.
		Gdx.graphics.setContinuousRendering(false);
	}

	@Override
	public String[] listNotificationInterests() {
		return new String[]{"ShopProxyChanged", "PlayerProxyUpdate", "cmd_update_second"};
	}

	@Override
	public void handleNotification(String notificationName, Object body, String type) {
		super.handleNotification(notificationName, body, type);
		// A shop change rebuilds the rows and the header. A player update only refreshes the two
		// currency labels. The per-second tick only refreshes the header and the countdown.
		if ("ShopProxyChanged".equals(notificationName))
		{
			populate();
			updateInfo();
		} else
		if ("PlayerProxyUpdate".equals(notificationName))
			updateResources();
		else
			if ("cmd_update_second".equals(notificationName)) {
				updateInfo();
			}
	}


	@Override
	public void onRegister() {
		inventoryProxy = ((InventoryProxy) facade.retrieveProxy("InventoryProxy"));
		playerProxy = ((PlayerProxy) facade.retrieveProxy("PlayerProxy"));
		gameProxy = ((GameProxy) facade.retrieveProxy("GameProxy"));
		shopProxy = ((ShopProxy) facade.retrieveProxy("ShopProxy"));
		layout = addInflatedWidget("layout/shop_screen.json", skin);
		layout.measure(stage.getWidth(), stage.getHeight());

		// These lookups must come before the first updateInfo, updateResources and populate calls,
		// because those methods dereference the fields.
		itemList = ((InflatedVScroll) layout.findActor("item_list"));
		titleText = ((InflatedLabel) layout.findActor("title_text"));
		updateWidget = ((InflatedWidget) layout.findActor("update_widget"));
		buttonProducts = ((InflatedImageButton) layout.findActor("button_products"));
		buttonWishes = ((InflatedImageButton) layout.findActor("button_wishes"));
		updateInfo();
		updateResources();
		populate();
		// init runs after the first fill, so the first draw shows whatever data the proxy already
		// held.
		shopProxy.init(shopId);

		addListeners();
	}

	private void populate() {
		// Rows are discarded and recreated on every call rather than updated in place.
		itemList.clearChildren();
		for (LootForShop s : (modeWishes) ? shopProxy.wishes : shopProxy.items) {
			// Example: with hiddenWishes set, a wish for loot whose inventory count is 0 is
			// skipped, while in products mode every item gets a row.
			if ((modeWishes && hiddenWishes) && (inventoryProxy.count(s.lootId) < 1))
				continue;

			ShopItemWidget widget = new ShopItemWidget(gameProxy.getLootDescriptor(s.lootId), s, skin);
			// Each row takes the measured width of the scroll list so that it spans the list
			// horizontally.
			widget.setWidth(itemList.measures.width);
			itemList.addActor(widget);
		}
	}

	private void updateInfo() {
		titleText.setText(shopProxy.name);
		// The tab buttons take opposite checked states: in products mode buttonWishes is checked
		// and buttonProducts is not, and the reverse holds in wish mode. The refresh panel is
		// hidden in wish mode.
		buttonWishes.setChecked(!modeWishes);
		buttonProducts.setChecked(modeWishes);
		updateWidget.setVisible(!modeWishes);

		int sec = shopProxy.getTimeToUpdate();
		// When less than one second remains, the shop is re-initialised instead of drawing the
		// countdown. Because this method also runs on every "cmd_update_second", init is called
		// again on each tick until the proxy reports at least one second left.
		if (sec < 1)
			shopProxy.init(shopId);
		else {
			InflatedLabel label = (InflatedLabel) updateWidget.findActor("counter");

			// Чтоб не допустить показа 00:00:00
			sec += 50;
			label.setText(GameFacade.HHMMdelta(sec));
			InflatedLabel price = ((InflatedLabel) updateWidget.findActor("price"));
			// The refresh price and its currency icon come from the proxy; the icon is looked up
			// in the skin by the name getUpdateValutaIcon returns.
			price.setText(String.valueOf(shopProxy.updatePrice));
			((InflatedImage) updateWidget.findActor("valuta")).setDrawable(skin.getDrawable(shopProxy.getUpdateValutaIcon()));
		}
	}

	private void updateResources() {
		((InflatedLabel) layout.findActor("gold_count")).setText(String.valueOf(playerProxy.gold));
		((InflatedLabel) layout.findActor("crystals_count")).setText(String.valueOf(playerProxy.crystals));
	}

	@Override
	public void onRemove() {
	}

	private void addListeners() {
		// Both currency "add" buttons send the same "cmd_dlg_iap" notification.
		layout.findActor("button_add_crystals").addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				GameFacade.getInstance().sendNotification("cmd_dlg_iap");
			}
		});

		layout.findActor("button_add_gold").addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				GameFacade.getInstance().sendNotification("cmd_dlg_iap");
			}
		});

		updateWidget.findActor("update_button").addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// This listener does not redraw the screen itself; redrawing is left to the
				// notifications handled in handleNotification.
				shopProxy.reset(shopId);
			}
		});

		layout.findActor("button_back").addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				sendNotification("cmd_back");
			}
		});

		buttonProducts.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// Switching tabs refreshes the header before rebuilding the rows, and both steps
				// read the new modeWishes value.
				modeWishes = false;
				updateInfo();
				populate();
			}
		});


		buttonWishes.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				modeWishes = true;
				updateInfo();
				populate();
			}
		});
	}
}
