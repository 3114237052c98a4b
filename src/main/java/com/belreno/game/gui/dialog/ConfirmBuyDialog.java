/*
 * Confirms the purchase of one shop item. onRegister fills the window from the loot descriptor and
 * the shop entry: the currency icon, the item icon, the name, the description and the price. The
 * buy button calls ShopProxy.buy with the shop entry, reports true and closes the dialog. The back
 * button reports false and closes it.
 */
package com.belreno.game.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.widgets.inventory.LootWidget;
import com.belreno.game.mvc.mediator.AbstractDialogMediator;
import com.belreno.game.mvc.proxy.ShopProxy;
import com.belreno.game.mvc.vo.loot.LootDescriptor;
import com.belreno.game.mvc.vo.loot.LootForShop;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class ConfirmBuyDialog extends AbstractDialogMediator {
    public ConfirmBuyDialog(LootDescriptor lootDescriptor, LootForShop shopItem) {
        super("layout/window_buy.json");
        this.lootDescriptor = lootDescriptor;
        this.shopItem = shopItem;
    }

    @Override
    public void onRegister() {
        super.onRegister();
        InflatedImage valute = (InflatedImage) layout.findActor("valuta");
        InflatedWidget icon = (InflatedWidget) layout.findActor("icon");
        InflatedLabel name = (InflatedLabel) layout.findActor("name");
        InflatedLabel desc = (InflatedLabel) layout.findActor("desc");
        InflatedLabel price = (InflatedLabel) layout.findActor("price");
        // The skin must hold a drawable under the shop entry's valuteIcon name.
        valute.setDrawable(skin.getDrawable(shopItem.valuteIcon));
        // The item icon is made square, using the holder's preferred width for both sides.
        float iconSize = icon.getPrefWidth();
        icon.addActor(LootWidget.create(lootDescriptor, skin).resize(iconSize, iconSize));
        name.setText(lootDescriptor.name);
        desc.setText(lootDescriptor.description);
        price.setText(String.valueOf(shopItem.price));
        layout.findActor("button_back").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                result(false);
                remove();
            }
        });
        layout.findActor("button_buy").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The proxy is looked up when the button is clicked rather than kept from
                // registration.
                ShopProxy shopProxy = (ShopProxy) facade.retrieveProxy("ShopProxy");
                shopProxy.buy(shopItem);
                // On both buttons the result is reported before the dialog removes itself.
                result(true);
                remove();
            }
        });
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[0];
    }

    private LootDescriptor lootDescriptor;
    private LootForShop shopItem;

}
