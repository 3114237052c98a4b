/*
 * A resource bar that shows counts for crystals, gold, energy, stone and wood, with an add button
 * beside each count. The constructor inflates the bar layout, keeps its five count labels, and
 * makes every add button send the same cmd_dlg_iap notification through the GameFacade singleton.
 * Callers push new values through the setters, which only change label text. The widget reports
 * its size from the inflated layout, not from its own bounds.
 */
package com.belreno.game.gui.widgets;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.GameFacade;
import com.drataro.inflater.InflaterException;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class ResourcesWidget extends InflatedWidget {

    private InflatedWidget layout;
    private InflatedLabel labelCrystals;
    private InflatedLabel labelGold;
    private InflatedLabel labelEnergy;
    private InflatedLabel labelStone;
    private InflatedLabel labelWood;

    public ResourcesWidget(JsonValue json, Skin skin) throws InflaterException {
        super(json, skin);

        layout = WidgetInflater.getInstance().inflate("layout/widget_resources.json", skin);
        labelCrystals = layout.findActor("crystals_count");
        labelGold = layout.findActor("gold_count");
        labelEnergy = layout.findActor("energy_count");
        labelStone = layout.findActor("stone_count");
        labelWood = layout.findActor("wood_count");

        // All five add buttons send the same notification with no body, so whoever receives it
        // cannot tell which resource was tapped.
        layout.findActor("button_add_crystals").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameFacade.getInstance().sendNotification("cmd_dlg_iap");
            }
        });

        layout.findActor("button_add_gold").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameFacade.getInstance().sendNotification("cmd_dlg_iap");
            }
        });

        layout.findActor("button_add_energy").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameFacade.getInstance().sendNotification("cmd_dlg_iap");
            }
        });

        layout.findActor("button_add_wood").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameFacade.getInstance().sendNotification("cmd_dlg_iap");
            }
        });

        layout.findActor("button_add_stone").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                GameFacade.getInstance().sendNotification("cmd_dlg_iap");
            }
        });

        // The layout is added as a child only after every lookup and listener has been set up on
        // it.
        addActor(layout);
    }

    @Override
    public float getWidth() {
        // The width and height come from the inflated layout's w and h fields, so parents that
        // read the size get the layout's size even if this widget's own bounds were never set.
        return layout.w;
    }

    @Override
    public float getHeight() {
        return layout.h;
    }

    public void setLabelCrystals(int value) {
        // The value is shown as plain decimal text with no grouping or formatting.
        labelCrystals.setText(String.valueOf(value));
    }

    public void setGold(int value) {
        labelGold.setText(String.valueOf(value));
    }

    public void setStone(int value) {
        labelStone.setText(String.valueOf(value));
    }

    public void setWood(int value) {
        labelWood.setText(String.valueOf(value));
    }

    public void setEnergy(int value, int max) {
        // Energy is shown against its cap, so 7 and 10 display as "7 / 10".
        labelEnergy.setText(value + " / " + max);
    }
}
