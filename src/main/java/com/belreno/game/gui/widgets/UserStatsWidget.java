/*
 * Composes a user stats panel with a navigation strip (lent) hanging beneath it, both inflated
 * from JSON, and animates the strip between an opened and a closed height. The widget's own size
 * is that of the stats panel. Layout pins the stats panel to the top and places the strip below
 * it, overlapping by LENT_OPENED_Y. Toggling opened, through the strip's button or setOpened,
 * restarts a 0.2 second height tween that keeps the strip's top anchored to the stats panel and
 * then revalidates the widget. Other clicks open the settings or player info dialogs.
 */
package com.belreno.game.gui.widgets;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.gui.dialog.PlayerInfoDialog;
import com.belreno.game.gui.dialog.SettingsDialog;
import com.drataro.inflater.InflaterException;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class UserStatsWidget extends InflatedWidget {
    private static final float LENT_OPENED_Y = 44;
    private static final float LENT_OPENED_H = 700;
    private static final float LENT_CLOSED_H = 140;

    private InflatedWidget stats;
    private InflatedWidget lent;

    private boolean opened = true;

    private Skin skin;

    private TemporalAction lentAction;

    public UserStatsWidget(JsonValue v, Skin skin) throws InflaterException {
        super(v, skin);
        this.skin = skin;

        lent = WidgetInflater.getInstance().inflate("layout/widget_navi_lent.json", skin);
        addActor(lent); // z-index lent -> stats

        stats = WidgetInflater.getInstance().inflate("layout/widget_user_stats.json", skin);
        addActor(stats);

        // One action instance is reused for every toggle; begin reads opened when the tween
        // starts, so it always runs from the old state's height to the new one.
        lentAction = new TemporalAction() {
            float startH;
            float endH;

            @Override
            protected void begin() {
                // opened has already been flipped by setOpened, so closing tweens from 700 to 140
                // and opening tweens from 140 to 700.
                startH = !opened ? LENT_OPENED_H : LENT_CLOSED_H;
                endH = !opened ? LENT_CLOSED_H : LENT_OPENED_H;
                lent.h = startH;
                lent.setHeight(startH);
                // Y is derived from the new height so the strip's top stays at stats Y + 44 while
                // it grows or shrinks downward.
                lent.setY(stats.getY() - lent.getHeight() + LENT_OPENED_Y);
            }

            @Override
            protected void update(float percent) {
                // Linear interpolation; halfway through opening, h = 140 + 0.5 × 560 = 420, and Y
                // = stats Y − 420 + 44.
                lent.h = startH + percent * (endH - startH);
                lent.setHeight(lent.h);
                lent.setY(stats.getY() - lent.getHeight() + LENT_OPENED_Y);
            }

            @Override
            protected void end() {
                super.end();
                // The widget is validated when the tween ends, so layout applies the final height
                // chosen from opened.
                UserStatsWidget.this.validate();
            }
        };

        lent.findActor("lent_button").setTouchable(Touchable.enabled);
        lent.findActor("lent_button").addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                setOpened(!opened);
            }
        });

        lent.findActor("icon_settings").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                new SettingsDialog().show(UserStatsWidget.this.getStage());
            }
        });

        stats.findActor("user_stats_mask").addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                new PlayerInfoDialog().show(UserStatsWidget.this.getStage());
            }
        });
    }

    public boolean getOpened() {
        return opened;
    }

    public void setOpened(boolean value) {
        // Only a real change restarts the animation: the action is removed, reset so that begin
        // runs again, given its duration, and re-added. Passing the current value does nothing.
        if(value != this.opened) {
            this.opened = value;
            lent.removeAction(lentAction);
            lentAction.reset();
            lentAction.setDuration(0.2f);
            lent.addAction(lentAction);
        }
    }

    public void setData(String name, int level, String avatar) {
        ((InflatedLabel)stats.findActor("user_name")).setText(name);
        ((InflatedLabel)stats.findActor("user_level")).setText(String.valueOf(level));

        InflatedImage user_avatar = (InflatedImage) stats.findActor("user_avatar");
        try {
            // If the avatar name has no drawable in the skin, the exception is caught and printed
            // and the previous avatar stays.
            user_avatar.setDrawable(skin.getDrawable(avatar));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Width and height report only the stats panel's preferred size, so the strip below is not
     * counted in the widget's bounds.
     */
    @Override
    public float getPrefWidth() {
        return stats.getPrefWidth();
    }

    @Override
    public float getWidth() {
        return getPrefWidth();
    }

    @Override
    public float getPrefHeight() {
        return stats.getPrefHeight();
    }

    @Override
    public float getHeight() {
        return getPrefHeight();
    }

    @Override
    public void layout() {
        stats.setSize(stats.getPrefWidth(), stats.getPrefHeight());
        // Because getHeight equals the stats preferred height, this places the stats panel at y 0.
        stats.setPosition(0, getHeight() - stats.getPrefHeight());

        // The strip is sized from the current state without animation, matching the value the
        // tween ends on.
        lent.setSize(lent.getPrefWidth(), opened ? LENT_OPENED_H : LENT_CLOSED_H);
        lent.setPosition(0, stats.getY() - lent.getHeight() + LENT_OPENED_Y);
    }

}
