/*
 * Chest-opening dialog that lists one or more awards as opened award widgets in an item holder,
 * sizes its content panel to fit them and plays the open-chest sound. The awards come from one of
 * two constructors and are read only in onRegister, where the holder is filled. The back button
 * hides the dialog, and setTitle can replace the title text.
 */
package com.belreno.game.gui.dialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.belreno.game.gui.widgets.inbox.WidgetAward;
import com.belreno.game.mvc.mediator.AbstractDialogMediator;
import com.belreno.game.mvc.proxy.SoundProxy;
import com.belreno.game.mvc.vo.Award;
import com.drataro.inflater.widgets.InflatedHeap;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class AwardDialog extends AbstractDialogMediator {

    private Array<Award> awards;
    private InflatedHeap itemHolder;

    public AwardDialog(Award award) {
        super("layout/window_awards.json");

        awards = new Array<>();
        awards.add(award);
    }

    public AwardDialog(Array<Award> awards) {
        super("layout/window_awards.json");

        // The caller's array is stored by reference, so it is read as it stands when onRegister
        // runs.
        this.awards = awards;
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{};
    }

    public void setTitle(String title) {
        InflatedLabel labelTitle = layout.findActor("title");
        labelTitle.setText(title);
    }

    @Override
    public void onRegister() {
        super.onRegister();

        Actor button = layout.findActor("button_back");
        button.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                hide();
            }
        });

        itemHolder = layout.findActor("item_holder");

        populateAwards();

        InflatedWidget content = layout.findActor("content");
        // Runs after populateAwards has filled the holder being measured; the height is the holder
        // plus 240, capped at 640, so a holder 300 high gives 540 and one 500 high gives 640.
        content.setHeight(Math.min(itemHolder.getHeight() + 240, 640));

        SoundProxy soundProxy = facade.retrieveProxy("SoundProxy");
        soundProxy.playOpenChest();
    }

    private void populateAwards() {
        // Clearing first means a repeat call does not leave earlier award widgets in the holder.
        itemHolder.clearChildren();

        for (Award award : awards) {
            for (WidgetAward widget : WidgetAward.createOpened(award, skin)) {
                // Resets each widget's tint to opaque white, whatever colour createOpened gave it.
                widget.setColor(1, 1, 1, 1);
                itemHolder.addActor(widget);
            }
        }
    }
}
