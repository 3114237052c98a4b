/*
 * Shows one stage of a trial from a JSON layout: the part's pets as battle icons, its award
 * widgets, a level and total power line, and an attack button. Setters switch the stage icon
 * between start and end, tint the connector image, and show or hide the button. A click on attack
 * goes through the trial proxy. It sends the player to squad selection when the squad is empty,
 * asks to confirm when the trial has not started, and otherwise attacks at once.
 */
package com.belreno.game.gui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.belreno.game.gui.dialog.OkCancelDialog;
import com.belreno.game.gui.widgets.inbox.WidgetAward;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.TrialProxy;
import com.belreno.game.mvc.vo.pet.PetInfo;
import com.belreno.game.mvc.vo.trial.TrialPart;
import com.drataro.inflater.JsonWidget;
import com.drataro.inflater.widgets.InflatedHGroup;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedImageButton;
import com.drataro.inflater.widgets.InflatedLabel;

public class TrialPartWidget extends JsonWidget {
    private InflatedImage icon;
    private InflatedImage lent;
    private InflatedLabel level;
    private InflatedImageButton buttonAttack;

    public TrialPartWidget(TrialPart part, Skin skin) {
        super("layout/widget_trial_part.json", skin);
        Array<PetInfo> pets = part.pets;

        InflatedHGroup userPets = (InflatedHGroup) layout.findActor("user_pets");
        userPets.reverse(true);
        // The group is emptied first, so only the icons added below remain.
        userPets.clearChildren();
        int power = 0;
        // The loop walks the pets from last to first, adding one icon for each and summing each
        // pet's getPower into the total shown in the level line.
        for(int i=pets.size-1; i>=0; --i) {
            power += pets.get(i).getPower();
            userPets.addActor(new PetBattleIcon(pets.get(i),skin));
        }

        InflatedHGroup hAward = (InflatedHGroup) layout.findActor("award");
        Array<WidgetAward> widgets = WidgetAward.createClosed(part.award,skin);
        for(WidgetAward widget: widgets) {
            // Award widgets are tinted black and switched to their short form, then packed so the
            // group lays them out at their preferred size.
            widget.setColor(Color.BLACK);
            widget.setShort(true).pack();
            hAward.addActor(widget);
        }

        level = (InflatedLabel) layout.findActor("level");
        // The level shown is the first pet's, so the part needs at least one pet; the power is the
        // total from the loop above.
        level.setText("@s:trial_level_power", part.pets.get(0).level,power);

        buttonAttack = (InflatedImageButton) layout.findActor("button_attack");

        icon = (InflatedImage) layout.findActor("icon");

        lent = (InflatedImage) layout.findActor("lent");

        buttonAttack.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                attack();
            }
        });
    }

    public void setCanAttack(boolean can) {
        buttonAttack.setVisible(can);
    }

    public void setStart() {
        icon.setDrawable(skin.getDrawable("tower_start"));
    }

    public void setEnd() {
        icon.setDrawable(skin.getDrawable("tower_end"));
    }

    public void setActive(boolean active) {
        lent.setColor(active ? Color.RED : Color.WHITE);
    }

    private void attack() {
        final TrialProxy trialProxy = ((TrialProxy) GameFacade.getInstance().retrieveProxy("TrialProxy"));

        // An empty squad sends the player to squad selection instead of attacking, and leaves the
        // button enabled.
        if(trialProxy.getSquad().getSize() == 0) {
            GameFacade.getInstance().sendNotification("cmd_screen_trial_squad");
        } else {
            // The button is disabled before starting or attacking so further clicks do nothing
            // meanwhile; it is re-enabled here only when the start dialog is declined.
            buttonAttack.setDisabled(true);
            if(!trialProxy.isStarted()) {
                OkCancelDialog d = new OkCancelDialog("@s:trial_accept", "@s:trial_request", skin) {
                    @Override
                    public void result(Object object) {
                        super.result(object);
                        // Confirming starts the trial; declining re-enables and unchecks the
                        // button so it can be clicked again.
                        if(object.equals(true)) {
                            trialProxy.start();
                        } else {
                            buttonAttack.setDisabled(false);
                            buttonAttack.setChecked(false);
                        }
                    }
                };
                d.show(getStage());
            } else {
                trialProxy.attack();
            }
        }
    }
}
