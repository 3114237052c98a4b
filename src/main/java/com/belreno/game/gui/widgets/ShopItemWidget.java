/*
 * One row of the shop, built from a loot descriptor and a shop entry. ShopWish entries go through
 * initWish and open a sale confirmation; all other entries go through initProduct and open a buy
 * confirmation. Both paths fill the same child widgets, which are looked up by id from the
 * inflated row layout, and set which of them are visible. Each path adds exactly one click
 * listener to the buy button.
 */
package com.belreno.game.gui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.dialog.ConfirmBuyDialog;
import com.belreno.game.gui.dialog.ConfirmSaleDialog;
import com.belreno.game.gui.widgets.inventory.LootWidget;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.InventoryProxy;
import com.belreno.game.mvc.vo.loot.LootDescriptor;
import com.belreno.game.mvc.vo.loot.LootForShop;
import com.belreno.game.mvc.vo.loot.LootInfoPlayer;
import com.belreno.game.mvc.vo.loot.ShopWish;
import com.drataro.inflater.JsonWidget;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedImageButton;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class ShopItemWidget extends JsonWidget {
    /**
     * These lookups run after the JsonWidget constructor returns, because Java runs field
     * initializers after super().
     */
    private InflatedImage valuta = layout.findActor("valuta");
    private InflatedWidget icon = layout.findActor("icon");
    private InflatedLabel name = layout.findActor("name");
    private InflatedLabel desc = layout.findActor("desc");
    private InflatedLabel price = layout.findActor("price");
    private InflatedLabel sold = layout.findActor("sold");
    private InflatedImageButton buttonBuy = layout.findActor("button_buy");

    public ShopItemWidget(LootDescriptor data, LootForShop item, Skin skin) {
        super("layout/widget_shop_item.json", skin);

        // The runtime type of the entry alone decides which setup runs.
        if(item instanceof ShopWish) {
            initWish(data, (ShopWish) item);
        } else {
            initProduct(data, item);
        }
    }

    private void initProduct(LootDescriptor data, LootForShop item) {
        valuta.setDrawable(skin.getDrawable(item.valuteIcon));
        // A loot widget sized to fill the icon slot is placed inside it.
        icon.addActor(LootWidget.create(data, skin).resize(icon.getWidth(), icon.getHeight()));
        name.setText(data.name + " x " + item.count);
        desc.setText(data.description);
        price.setText(String.valueOf(item.price));
        // A purchased product shows only the sold marker; its price, currency icon and button are
        // hidden and the button is disabled.
        buttonBuy.setDisabled(item.isPurchased);
        sold.setVisible(item.isPurchased);
        valuta.setVisible(!item.isPurchased);
        price.setVisible(!item.isPurchased);
        buttonBuy.setVisible(!item.isPurchased);

        buttonBuy.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Unchecks the button so it does not stay pressed while the dialog is open.
                buttonBuy.setChecked(false);
                new ConfirmBuyDialog(data, item).show(getStage());
            }
        });
    }

    private void initWish(LootDescriptor data, ShopWish item) {
        // The player's inventory is fetched so the row can show how many of the wanted item the
        // player holds.
        InventoryProxy inventory = (InventoryProxy) GameFacade.getInstance().retrieveProxy("InventoryProxy");

        valuta.setDrawable(skin.getDrawable(item.valuteIcon));
        icon.addActor(LootWidget.create(data, skin).resize(icon.getWidth(), icon.getHeight()));
        LootInfoPlayer loot = inventory.find(item.lootId);
        // Counts as zero when the item is not in the inventory.
        int count = loot == null ? 0 : loot.count;
        name.setText(data.name + ". @s:in_stock: " + count);
        desc.setText(data.description);
        price.setText(String.valueOf(item.price));
        // With a count of 0 the button is checked, untouchable and dark grey, and the price is
        // dark grey too. With a count of 1 or more everything is enabled and white.
        Color color = count < 1 ? Color.DARK_GRAY : Color.WHITE;
        buttonBuy.setChecked(count < 1);
        buttonBuy.setTouchable(count < 1 ? Touchable.disabled : Touchable.enabled);
        buttonBuy.setColor(color);
        sold.setVisible(false);
        valuta.setVisible(true);
        price.setVisible(true);
        price.setColor(color);
        buttonBuy.setVisible(true);

        buttonBuy.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // Clicks only reach here when the count is at least 1, so this unchecks the
                // button. The count is the one captured when the row was built.
                buttonBuy.setChecked(count < 1);
                new ConfirmSaleDialog(data, item).show(getStage());
            }
        });
    }
}
