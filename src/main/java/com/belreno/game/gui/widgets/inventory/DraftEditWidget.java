/*
 * Editor for a draft item that shows the draft, the recipe's components with owned/needed counts,
 * the item the recipe produces and a create button. setData rebuilds each section and asks
 * setComponents whether the player holds enough of every component and of gold. It enables the
 * button only in that case, and a click forwards the draft to the action callback. measure stacks
 * the sections and totals the height. It runs after setData, in layout, on size changes and
 * whenever the preferred height is requested.
 */
package com.belreno.game.gui.widgets.inventory;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.belreno.game.gui.widgets.inbox.WidgetAward;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.GameProxy;
import com.belreno.game.mvc.proxy.InventoryProxy;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.vo.loot.DraftDescriptor;
import com.belreno.game.mvc.vo.loot.LootDescriptor;
import com.belreno.game.mvc.vo.loot.LootInfoPlayer;
import com.drataro.inflater.JsonWidget;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedImageButton;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedVGroup;
import com.drataro.inflater.widgets.InflatedWidget;

import java.util.HashMap;

/**
 * Draft format
 * <p/>
 * icon
 * name
 * description
 * Components:
 * icon name real/need
 * icon name real/need
 * Result
 * icon name quantity
 * <p/>
 * button create
 */
public class DraftEditWidget extends AbstractEditor
{

    private InflatedWidget icon;
    private InflatedLabel name, description, required, recipeResult, draftConsumed;
    private InflatedVGroup components;
    private InflatedWidget itemCreated;
    private InflatedImageButton buttonCreate;
    /**
     * Recipe rows currently shown, kept so that measure can stretch each one to the components
     * group's width.
     */
    private Array<WidgetRecipePart> wds;
    /**
     * Total content height computed by the last measure call.
     */
    private float innerH;

    public DraftEditWidget(Skin skin)
    {
        super("layout/widget_draft_editor.json", skin);
        wds = new Array<WidgetRecipePart>();
        innerH = 0f;
        icon = (InflatedWidget) layout.findActor("icon");
        name = (InflatedLabel) layout.findActor("name");
        description = (InflatedLabel) layout.findActor("description");
        required = (InflatedLabel) layout.findActor("required");
        components = (InflatedVGroup) layout.findActor("components");
        recipeResult = (InflatedLabel) layout.findActor("recipe_result");
        itemCreated = (InflatedWidget) layout.findActor("item_created");
        draftConsumed = (InflatedLabel) layout.findActor("draft_consumed");
        buttonCreate = (InflatedImageButton) layout.findActor("button_create");
    }

    @Override
    public void setData(LootInfoPlayer player, final LootDescriptor item)
    {
        GameProxy proxy = (GameProxy) GameFacade.getInstance().retrieveProxy("GameProxy");
        // Callers must pass a DraftDescriptor; any other LootDescriptor fails this cast.
        DraftDescriptor descriptor = (DraftDescriptor) item;
        // Icon
        icon.clearChildren();
        icon.addActor(LootWidget.create(item, skin).resize(icon.getWidth(), icon.getHeight()));
        name.setText(item.name);
        // The description comes from the item the recipe produces, not from the draft itself.
        description.setText(proxy.getLootDescriptor(descriptor.recipe.lootId).description);
        // Components
        components.clearChildren();
        // With no components, no rows are built and enough is true.
        boolean enough = descriptor.recipe.hasComponents() ? setComponents(descriptor.recipe.components, descriptor.cost) : true;
        // Result
        itemCreated.clearChildren();
        // The result row is taken from the shared WidgetAward pool; setColor on it tints only its
        // label.
        WidgetAward w = WidgetAward.loot(proxy.getLootDescriptor(descriptor.recipe.lootId), descriptor.recipe.count, skin);
        w.setColor(Color.BLACK);
        itemCreated.addActor(w);
        // Create button
        buttonCreate.setDisabled(!enough);
        // Listeners are cleared before one is added, so repeated setData calls still fire the
        // callback only once per click.
        buttonCreate.clearListeners();
        if (enough)
        {
            buttonCreate.addListener(
                    new ClickListener()
                    {
                        @Override
                        public void clicked(InputEvent event, float x, float y)
                        {
                            super.clicked(event, x, y);
                            // Unchecks the button so it does not stay pressed after the click.
                            buttonCreate.setChecked(false);
                            notifyAction(item);
                        }
                    });
        }
        // Once everything is set, measure for proper visualization
        measure();
        invalidateHierarchy();
    }

    @Override
    public float getPrefHeight()
    {
        // Measuring here keeps the reported height in step with any content changed since the last
        // layout.
        measure();
        return innerH;
    }

    @Override
    public float getHeight()
    {
        return getPrefHeight();
    }

    @Override
    public void layout()
    {
        super.layout();
        measure();
    }

    @Override
    protected void sizeChanged()
    {
        super.sizeChanged();
        measure();
    }

    private boolean setComponents(HashMap<String, Integer> comps, int cost)
    {
        wds.clear();
        InventoryProxy inventory = (InventoryProxy) GameFacade.getInstance().retrieveProxy("InventoryProxy");
        GameProxy gameProxy = (GameProxy) GameFacade.getInstance().retrieveProxy("GameProxy");
        WidgetRecipePart w;
        boolean enough = true;
        // enough stays true only while every component is covered; e.g. owning 3 of 5 needed makes
        // it false, and later covered components cannot restore it.
        for (String itemId : comps.keySet())
        {
            int owned = inventory.count(itemId);
            int needed = comps.get(itemId);
            enough = (enough && owned >= needed);
            w = new WidgetRecipePart(gameProxy.getLootDescriptor(itemId), needed, skin);
            wds.add(w);
            components.addActor(w);
        }
        // Cost in gold if have to
        if (cost > 0)
        {
            // A gold row is added only for a positive cost, and the player's gold must also cover
            // that cost.
            PlayerProxy pp = (PlayerProxy) GameFacade.getInstance().retrieveProxy("PlayerProxy");
            w = new WidgetRecipePart(pp.gold, cost, skin);
            wds.add(w);
            components.addActor(w);
            enough = (enough && pp.gold >= cost);
        }
        return enough;
    }

    // Stacks the sections vertically and accumulates the total height
    private void measure()
    {
        // Each section gets setEndY with the running total before its own height is added. E.g. an
        // icon 64 tall beside a 30-tall name gives 76 for the description. A 40-tall description
        // then gives 76 + 40 + 20 = 136 for the required label.
        innerH = 0f;
        innerH += Math.max(icon.getPrefHeight(), name.getPrefHeight()) + 12;
        description.setEndY(innerH);
        innerH += description.getPrefHeight() + 20;
        required.setEndY(innerH);
        innerH += required.getPrefHeight();
        components.setEndY(innerH);
        innerH += components.getPrefHeight() + 20;
        recipeResult.setEndY(innerH);
        innerH += recipeResult.getPrefHeight();
        itemCreated.setEndY(innerH);
        innerH += itemCreated.getPrefHeight();
        draftConsumed.setEndY(innerH);
        innerH += draftConsumed.getPrefHeight() + 12;
        buttonCreate.setEndY(innerH);
        innerH += buttonCreate.getPrefHeight();
        // Rows are stretched to the group's preferred width so that their labels line up.
        for (WidgetRecipePart w : wds)
        {
            w.setWidth(components.getPrefWidth());
        }
    }

    /**
     * One recipe line showing an icon, a name and "owned/needed", with the count turned red when
     * the player is short.
     */
    private static class WidgetRecipePart extends JsonWidget
    {

        private InflatedImage icon;
        private InflatedLabel name, count;

        /**
         * Coin row, where hand is the player's current gold.
         */
        public WidgetRecipePart(int hand, int need, Skin skin)
        {
            this(skin);
            icon.setDrawable(skin.getDrawable("icon_coin"));
            name.setText("@s:coins");
            count.setText(hand + "/" + need);
            if (hand < need) count.setColor(Color.RED);
        }

        public WidgetRecipePart(LootDescriptor item, int need, Skin skin)
        {
            this(skin);
            icon.clearChildren();
            // Sized by preferred width in both directions, which gives a square icon.
            icon.addActor(LootWidget.create(item, skin).resize(icon.getPrefWidth(), icon.getPrefWidth()));
            name.setText(item.name);
            InventoryProxy inventory = (InventoryProxy) GameFacade.getInstance().retrieveProxy("InventoryProxy");
            // The owned count is read from the inventory here, separately from the check in
            // setComponents.
            int hand = inventory.count(item.id);
            count.setText(hand + "/" + need);
            if (hand < need) count.setColor(Color.RED);
        }

        protected WidgetRecipePart(Skin skin)
        {
            super("layout/widget_recipe_part.json", skin);
            icon = (InflatedImage) layout.findActor("icon");
            name = (InflatedLabel) layout.findActor("name");
            count = (InflatedLabel) layout.findActor("count");
        }

        @Override
        public void layout()
        {
            super.layout();
            // The name gets the width left after the icon, the count and 24 of padding; e.g. width
            // 200 with icon 32 and count 40 gives 104.
            float width = getWidth() - icon.getPrefWidth() - count.getPrefWidth() - 24;
            name.setWidth(width);
        }
    }
}
