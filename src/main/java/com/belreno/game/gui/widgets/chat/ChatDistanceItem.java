/*
 * Draws one row of the distance filter list: a checkable "select" ImageButton as background, a
 * radar icon and a centered label. The background's checked state shows whether the row is
 * selected. Its size is fixed at 300x97, both as minimum and preferred size.
 */
package com.belreno.game.gui.widgets.chat;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;
import com.drataro.inflater.WidgetInflater;

public class ChatDistanceItem extends WidgetGroup {
    private ImageButton bg;
    private Image radar;
    private Label label;

    public ChatDistanceItem(String text, Skin skin) {

        bg = new ImageButton(skin, "select");
        addActor(bg);

        radar = new Image(skin, "button_radar");
        addActor(radar);

        label = new Label(WidgetInflater.getInstance().processString(text), skin, "font-large", Color.BLACK);
        label.setAlignment(Align.center);
        // The label ignores touches, so taps land on the row and its background instead.
        label.setTouchable(Touchable.disabled);

        addActor(label);

    }

    public void setSelected(boolean isSelected) {
        bg.setChecked(isSelected);
    }

    @Override
    public void layout() {
        float width = getWidth();
        float height = getHeight();

        bg.setSize(width, height);
        radar.setBounds(24f, 0f, height, height);
        label.setBounds(height / 2, 0f, width - height / 2, height);

    }

    @Override
    public float getMinHeight() {
        return 97f;
    }

    @Override public float getMinWidth() {
        return 300f;
    }

    @Override
    public float getPrefHeight() {
        return getMinHeight();
    }

    @Override
    public float getPrefWidth() {
        return getMinWidth();
    }

}
