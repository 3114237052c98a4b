/*
 * Shows the player's avatar with an equip counter from a battle layout and reports taps on the
 * avatar. A click listener on the layout hit-tests the avatar on release. On a hit it stores -1 as
 * this widget's user object and fires a ChangeEvent from the widget, so a parent ChangeListener
 * can read the user object to tell this tap apart. update shows a pet's remaining equip slots as
 * available over max.
 */
package com.belreno.game.gui.widgets;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.vo.pet.PetInstance;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class PlayerSkillWidget extends WidgetGroup {

    private InflatedWidget layout;
    private InflatedImage avatar;
    private InflatedLabel equipIndicator;

    public PlayerSkillWidget(Skin skin) {
        layout = WidgetInflater.getInstance().inflate("layout/battle_user_widget.json", skin);
        final PlayerProxy playerProxy = (PlayerProxy)GameFacade.getInstance().retrieveProxy("PlayerProxy");
        avatar = (InflatedImage)layout.findActor("avatar");
        // If the skin has no drawable for the avatar name, the exception is only printed and the
        // avatar keeps the drawable set by the layout.
        try {
            avatar.setDrawable(skin.getDrawable(playerProxy.getAvatar()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        equipIndicator = (InflatedLabel)layout.findActor("count");
        // ref holds the widget because inside the anonymous listener this refers to the listener.
        final PlayerSkillWidget ref = this;
        layout.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                // x and y arrive in the layout's coordinates, so subtracting the avatar's position
                // gives avatar-local ones; this holds when the avatar sits directly in the layout.
                Actor hitTest = avatar.hit(x - avatar.getX(), y - avatar.getY(), false);
                if (hitTest != null) {
                    // -1 marks a click on the player avatar
                    ref.setUserObject(-1);
                    ref.fire(new ChangeListener.ChangeEvent());
                }
            }
        });
        addActor(layout);
    }

    public void update(PetInstance petInstance) {
        // For a max of 3 with 1 used, the label reads "2/3".
        int available = petInstance.getMaxEquip() - petInstance.equipUsedCount;
        equipIndicator.setText(available + "/" + petInstance.getMaxEquip());
    }

    @Override
    public float getPrefWidth() {
        return layout.getPrefWidth();
    }

    @Override
    public float getPrefHeight() {
        return layout.getPrefHeight();
    }

    @Override
    public void layout() {
        // The inner layout always takes its own preferred size, whatever size this widget is
        // given.
        layout.setSize(getPrefWidth(), getPrefHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
    }

}
