/*
 * Shows one pet production recipe: the resulting item's name, description and icon with count,
 * each component with owned versus needed counts, and one action area. The action area is chosen
 * in order: a level lock, a time lock with a boost button, a paid craft button, or a free collect
 * button. Buttons call PlayerProxy.produce and are disabled when components are short. act()
 * refreshes the remaining time every 30 seconds and reloads the player's pets once the timer runs
 * out. The height is computed in layout() from the visible parts plus a fixed margin, and
 * getPrefHeight validates first so that value is current.
 */
package com.belreno.game.gui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.widgets.inventory.LootWidget;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.GameProxy;
import com.belreno.game.mvc.proxy.InventoryProxy;
import com.belreno.game.mvc.proxy.PlayerPetsProxy;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.vo.loot.LootDescriptor;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetProduce;
import com.drataro.inflater.JsonWidget;
import com.drataro.inflater.widgets.InflatedHGroup;
import com.drataro.inflater.widgets.InflatedImageButton;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

import java.util.HashMap;

public class PetCraftWidget extends JsonWidget {

    /**
     * Seconds accumulated since the last timer refresh in act().
     */
    private float dt = 0f;
    /**
     * Written by layout() and returned by getPrefHeight; it is only current after validation.
     */
    private float innerH = 0f;

    private PetProduce produce;
    private InflatedLabel name;
    private InflatedLabel desc;
    private InflatedWidget icon;
    private InflatedHGroup comps;
    private InflatedWidget compsFrame;

    /**
     * Child references are cached before init(), which fills them.
     */
    protected PetCraftWidget(PetProduce item, Skin skin) {
        super("layout/widget_pet_craft.json", skin);
        this.produce = item;

        this.name = (InflatedLabel) layout.findActor("name");
        this.desc = (InflatedLabel) layout.findActor("desc");
        this.icon = (InflatedWidget) layout.findActor("icon");
        this.comps = (InflatedHGroup) layout.findActor("comps");
        this.compsFrame = (InflatedWidget) layout.findActor("comps_frame");
        init();
    }

    public static PetCraftWidget create(PetProduce item, Skin skin) {
        return new PetCraftWidget(item, skin);
    }

    /**
     * Passes its argument straight to setWidth; the height is unaffected because it is derived in
     * layout().
     */
    public PetCraftWidget resize(float scale) {
        setWidth(scale);
        return this;
    }

    private void init() {
        // With no produce the widget keeps its inflated defaults, and act() skips its refresh too.
        if (produce == null) return;
        final GameFacade facade = GameFacade.getInstance();
        PlayerPetsProxy playerPetsProxy = (PlayerPetsProxy) facade.retrieveProxy("PlayerPetsProxy");
        GameProxy gameProxy = (GameProxy) facade.retrieveProxy("GameProxy");

        LootDescriptor li = gameProxy.getLootDescriptor(produce.recipe.lootId);
        name.setText(li.name);
        desc.setText(li.description);
        icon.addActor(LootWidget.create(li, skin).showCount(produce.count).resize(this.icon.getPrefWidth(), this.icon.getPrefHeight()));

        InventoryProxy inventoryProxy = (InventoryProxy) GameFacade.getInstance().retrieveProxy("InventoryProxy");

        // fill components
        this.comps.clearChildren();
        // Each component adds an 80x80 icon and a "have/need" label, black when enough and red
        // otherwise; enoghtComps ends up true only if every component suffices. For example,
        // having 2 of 5 shows "2/5" in red and disables the action. Order follows HashMap key
        // iteration.
        HashMap<String, Integer > recipe = produce.recipe.components;
        boolean enoghtComps = true;
        for (String id : recipe.keySet()) {
            this.comps.addActor(LootWidget.create(gameProxy.getLootDescriptor(id), skin).resize(80, 80));
            int count = inventoryProxy.count(id);
            int need = recipe.get(id);
            enoghtComps &= count >= need;
            Color compColor = (count >= need) ? Color.BLACK : Color.RED;
            Label compLabel = new Label(null, skin, "font-middle", compColor);
            compLabel.setText(count + "/" + need + "  ");
            compLabel.setSize(200, 80);
            this.comps.addActor(compLabel);
        }
        // The frame is hidden for recipes with no components, which also drops its height in
        // layout().
        compsFrame.setVisible(recipe.size() > 0);

        // The level lock wins whenever the pet is not owned or is below the recipe level. For
        // example, recipe level 5 with a level 3 pet shows "require level 5" with the button
        // disabled, even if the recipe is also time-locked.
        final PetInfoPlayer pet = playerPetsProxy.getPet(produce.petId);
        if (!pet.isOwned() || produce.level > pet.level) {
            InflatedWidget craftLock = (InflatedWidget) layout.findActor("level_lock");
            craftLock.setVisible(true);
            ((InflatedImageButton)craftLock.findActor("button")).setDisabled(true);
            ((InflatedLabel)craftLock.findActor("text")).setText("@s:require_level_val", produce.level);
        }
        else if (produce.timeLocked) {
            final InflatedWidget craftLock = (InflatedWidget) layout.findActor("time_lock");
            craftLock.setVisible(true);
            ((InflatedLabel)craftLock.findActor("time_left")).setText(GameFacade.DDHHMMdelta(produce.getTimeLeft()));
            ((InflatedLabel)craftLock.findActor("price")).setText(String.valueOf(produce.boostPrice));
            // The time-lock button calls the produce overload with true, and it is kept checked
            // both initially and after each click.
            final InflatedImageButton craftButton = ((InflatedImageButton)craftLock.findActor("button"));
            craftButton.setChecked(true);
            if (!enoghtComps) {
                craftButton.setDisabled(true);
            }
            craftButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    craftButton.setChecked(true);
                    PlayerProxy proxy = ((PlayerProxy) facade.retrieveProxy("PlayerProxy"));
                    proxy.produce(produce, true);
                }
            });
        }
        else {
            final InflatedWidget craftButton;
            final InflatedImageButton craftButtonButton;
            // A positive price shows the paid craft button with the price; otherwise the collect
            // button is shown. Both clicks uncheck the button and call produce(produce).
            if (produce.price > 0) {
                craftButton = (InflatedWidget) layout.findActor("button_craft");
                craftButton.setVisible(true);
                craftButtonButton = (InflatedImageButton) craftButton.findActor("button");
                ((InflatedLabel) craftButton.findActor("price")).setText(String.valueOf(produce.price));
                if (!enoghtComps) {
                    craftButtonButton.setDisabled(true);
                }
                craftButtonButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        craftButtonButton.setChecked(false);
                        PlayerProxy proxy = ((PlayerProxy) facade.retrieveProxy("PlayerProxy"));
                        proxy.produce(produce);
                    }
                });
            } else {
                craftButton = (InflatedWidget) layout.findActor("button_collect");
                craftButton.setVisible(true);
                craftButtonButton = (InflatedImageButton) craftButton.findActor("button");
                if (!enoghtComps) {
                    craftButtonButton.setDisabled(true);
                }
                craftButtonButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        craftButtonButton.setChecked(false);
                        PlayerProxy proxy = ((PlayerProxy) facade.retrieveProxy("PlayerProxy"));
                        proxy.produce(produce);
                    }
                });
            }
        }

        invalidate();
    }

    /**
     * dt resets to 0 rather than subtracting 30, so refreshes run roughly every 30 seconds plus
     * one frame.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        dt += delta;
        if (dt > 30f)
        {
            dt = 0f;
            if (produce != null) {
                PlayerPetsProxy proxy = (PlayerPetsProxy) GameFacade.getInstance().retrieveProxy("PlayerPetsProxy");
                // Under one second left counts as expired, and the pets are reloaded instead of
                // showing a zero timer.
                if (produce.timeLocked && produce.getTimeLeft() < 1 ) {
                    proxy.load();
                } else if (produce.timeLocked) {
                    final InflatedWidget craftLock = (InflatedWidget) layout.findActor("time_lock");
                    ((InflatedLabel) craftLock.findActor("time_left")).setText(GameFacade.DDHHMMdelta(produce.getTimeLeft()));
                }
            }
        }
    }

    /**
     * For example, name 60 + max(desc 120, icon 150) + comps frame 100 + 220 gives 530; without
     * components it gives 430.
     */
    @Override
    public void layout() {
        super.layout();
        innerH = 0;
        innerH += this.name.getPrefHeight();
        innerH += Math.max(this.desc.getPrefHeight(), this.icon.getPrefHeight());
        if (compsFrame.isVisible()) {
            innerH += this.compsFrame.getPrefHeight();
        }
        innerH += 220;
    }

    @Override
    public float getHeight() {
        return getPrefHeight();
    }

    /**
     * validate() runs layout() when the widget is invalid, so innerH reflects current content
     * before it is returned.
     */
    @Override
    public float getPrefHeight() {
        validate();
        return innerH;
    }
}
