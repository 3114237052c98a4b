/*
 * Renders one pet's collection card. The constructor fills title, family background, avatar,
 * level, runes, and either stars or fragment progress, plus an icon for what the pet can produce.
 * Parts that only apply to owned pets are hidden, and the card is dimmed when the pet is not
 * owned. The owned flag is read once and also drives draw(), which renders the whole card through
 * a grayscale shader for unowned pets. layout() keeps the inner layout and the produce icon sized
 * to the card.
 */
package com.belreno.game.gui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.belreno.game.gui.widgets.inventory.LootWidget;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.GameProxy;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetProduce;
import com.belreno.game.mvc.vo.pet.PetType;
import com.drataro.inflater.JsonWidget;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class PetCardWidget extends JsonWidget {

    /**
     * Grey tint at half alpha applied to the background of unowned cards.
     */
    private Color colorDimmed = new Color(0.7f, 0.7f, 0.7f, 0.5f);
    /**
     * Captured only at construction; later ownership changes are not picked up by this card.
     */
    private boolean owned = false;
    private LootWidget lootWidget;

    public PetCardWidget(PetType type, PetInfoPlayer playerInfo, Skin skin) {
        super("layout/widget_pet_card.json", skin);

        // The layout is added before any lookups, because later calls use this.findActor, which
        // searches children and finds nothing until the layout is attached.
        addActor(layout);

        owned = playerInfo.isOwned();

        InflatedLabel title = (InflatedLabel) layout.findActor("title_text");
        title.setText(type.name);
        title.setColor(owned ? Color.WHITE : Color.LIGHT_GRAY);

        InflatedImage bgFamily = (InflatedImage) layout.findActor("bg");
        bgFamily.setDrawable(skin.getDrawable(type.getFamilyCardResId()));
        bgFamily.setColor(owned ? Color.WHITE : colorDimmed);
        // Background and avatar are made touchable so taps on them reach listeners.
        bgFamily.setTouchable(Touchable.enabled);

        ((InflatedImage) layout.findActor("card_lent")).setColor(type.family.color);

        InflatedImage avatar = (InflatedImage) layout.findActor("avatar");
        avatar.setDrawable(skin.getDrawable(type.getAvatarResId()));
        avatar.setTouchable(Touchable.enabled);

        InflatedLabel levelText = (InflatedLabel) layout.findActor("level_text");
        levelText.setText(String.valueOf(playerInfo.level));

        layout.findActor("indicator_tower").setVisible(playerInfo.isInBuilding());

        // Rune slot i maps to the actor "item_i". An empty slot clears the drawable and resets the
        // tint to white so no previous rune shows.
        InflatedWidget runesHolder = (InflatedWidget) findActor("runes_holder");
        if (playerInfo.runes != null) {
            for (int i = 0; i < playerInfo.runes.length; i++) {
                InflatedImage rune = (InflatedImage) runesHolder.findActor("item_"+i);
                rune.setDrawable(playerInfo.runes[i] == null ? null : skin.getDrawable(playerInfo.runes[i].icon));
                rune.setColor(playerInfo.runes[i] == null ? Color.WHITE : playerInfo.runes[i].color);
            }
        }

        InflatedWidget stars = (InflatedWidget) findActor("star_holder");
        InflatedLabel fragments = (InflatedLabel) findActor("fragments_progress");

        if (owned) {
            stars.setVisible(true);
            fragments.setVisible(false);
            // Star actors are numbered from 1. Only the first `stars` of them are switched on, and
            // any beyond keep their layout defaults.
            for(int i=1 ; i<=playerInfo.stars; i++) {
                InflatedImage star = (InflatedImage) stars.findActor("star_"+i);
                star.setDrawable(skin.getDrawable("star_yes"));
                star.setVisible(true);
            }
        }
        else {
            // Unowned pets show fragment progress such as "3/10" once at least one fragment is
            // collected; with none, both stars and fragments stay hidden.
            if (playerInfo.curr_fragments > 0) {
                fragments.setVisible(true);
                stars.setVisible(false);
                fragments.setText(playerInfo.curr_fragments + "/" + playerInfo.next_fragments);
            }
            else {
                stars.setVisible(false);
                fragments.setVisible(false);
            }
        }

        findActor("level_bg").setVisible(owned);
        findActor("level_text").setVisible(owned);
        findActor("runes_holder").setVisible(owned);

        // Only owned pets with something producible get an icon: the generic craft icon when
        // hasCraft, otherwise the loot that the recipe yields.
        if (owned) {
            PetProduce product = playerInfo.getProducible();
            if (product != null) {
                // show the producible item icon
                GameProxy gameProxy = (GameProxy) GameFacade.getInstance().retrieveProxy("GameProxy");
                InflatedWidget lootHolder = (InflatedWidget) findActor("produce_icon");
                lootWidget = playerInfo.hasCraft() ?
                        LootWidget.create("icon_craft", skin) :
                        LootWidget.create(gameProxy.getLootDescriptor(product.recipe.lootId), skin);
                lootHolder.addActor(lootWidget);
                lootHolder.setVisible(true);
            }
        }
    }

    /**
     * After sizing the layout, the loot icon is refitted to its holder's preferred size, which may
     * only be known after layout.
     */
    @Override
    public void layout() {
        super.layout();
        layout.setSize(getWidth(), getHeight());
        if (lootWidget != null) {
            InflatedWidget lootHolder = (InflatedWidget) findActor("produce_icon");
            lootWidget.resize(lootHolder.getPrefWidth(), lootHolder.getPrefHeight());
        }
    }

    /**
     * The shader is set for the whole subtree and then reset to null (the batch default), so
     * actors drawn after this card are not grayed too.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (!owned)
            batch.setShader(WidgetInflater.getInstance().grayScaleShader );

        super.draw(batch, parentAlpha);

        if (!owned)
            batch.setShader(null);
    }
}
