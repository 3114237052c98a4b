/*
 * Confirms the sale of some quantity of one item to a shop wish. onRegister reads from
 * InventoryProxy how many of the item the player holds, bounds a number picker by that count, and
 * keeps the price label equal to the unit price times the picked count. The sell button passes the
 * picked count to ShopProxy.sell, reports true and closes the dialog. The back button reports
 * false and closes it.
 */
package com.belreno.game.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.widgets.NumberPickerWidget;
import com.belreno.game.gui.widgets.inventory.LootWidget;
import com.belreno.game.mvc.mediator.AbstractDialogMediator;
import com.belreno.game.mvc.proxy.InventoryProxy;
import com.belreno.game.mvc.proxy.ShopProxy;
import com.belreno.game.mvc.vo.loot.LootDescriptor;
import com.belreno.game.mvc.vo.loot.LootInfoPlayer;
import com.belreno.game.mvc.vo.loot.ShopWish;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class ConfirmSaleDialog extends AbstractDialogMediator {
    public ConfirmSaleDialog(LootDescriptor lootDescriptor, ShopWish shopItem) {
        super("layout/window_sale.json");
        this.lootDescriptor = lootDescriptor;
        this.shopItem = shopItem;
    }

    @Override
    public void onRegister() {
        super.onRegister();
        InventoryProxy inventoryProxy = (InventoryProxy) facade.retrieveProxy("InventoryProxy");
        LootInfoPlayer info = inventoryProxy.find(lootDescriptor.id);
        // An item the inventory cannot find counts as zero held.
        int maxCount = info == null ? 0 : info.count;
        InflatedImage valute = (InflatedImage) layout.findActor("valuta");
        InflatedWidget icon = (InflatedWidget) layout.findActor("icon");
        InflatedLabel name = (InflatedLabel) layout.findActor("name");
        final InflatedLabel price = (InflatedLabel) layout.findActor("price");
        final NumberPickerWidget count = (NumberPickerWidget) layout.findActor("count");
        valute.setDrawable(skin.getDrawable(shopItem.valuteIcon));
        float iconSize = icon.getPrefWidth();
        icon.addActor(LootWidget.create(lootDescriptor, skin).resize(iconSize, iconSize));
        name.setText(lootDescriptor.name);
        // The minimum is normally 1 but drops to 0 when nothing is held, so the minimum never
        // exceeds the maximum.
        count.setMin(Math.min(1, maxCount));
        count.setMax(maxCount);
        count.setValue(1);
        // The price uses whatever value the picker holds after setValue, not a literal 1. For
        // example, a unit price of 15 with a value of 3 shows 45.
        int value = count.getValue();
        price.setText(String.valueOf(shopItem.price * value));
        // Recomputes the total every time the picker changes.
        count.setListener(new NumberPickerWidget.IChangeListener() {
            @Override
            public void changed(NumberPickerWidget widget) {
                int value = widget.getValue();
                price.setText(String.valueOf(shopItem.price * value));
            }
        });

        layout.findActor("button_back").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                result(false);
                remove();
            }
        });
        layout.findActor("button_sell").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                ShopProxy shopProxy = (ShopProxy) facade.retrieveProxy("ShopProxy");
                // The count is read when the button is clicked, so it is the value the picker
                // shows at that moment.
                shopProxy.sell(shopItem, count.getValue());
                result(true);
                remove();
            }
        });
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[0];
    }

    private ShopWish shopItem;
    private LootDescriptor lootDescriptor;

}
