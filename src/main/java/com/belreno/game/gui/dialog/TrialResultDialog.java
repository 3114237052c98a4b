/*
 * Shows the win or lose result of a trial-tower battle, using the outcome held by BattleProxy.
 * createLayout picks the layout and plays the win sound. onRegister embeds the battle info widget,
 * shows the main award on a win and reports the outcome to TrialProxy. The next button closes the
 * dialog and sends the command that opens the trials tower. Removing the dialog also removes
 * BattleProxy from the facade, so the battle's data does not outlive this dialog.
 */
package com.belreno.game.gui.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.belreno.game.gui.widgets.BattleInfoWidget;
import com.belreno.game.gui.widgets.inbox.WidgetAward;
import com.belreno.game.mvc.mediator.AbstractDialogMediator;
import com.belreno.game.mvc.proxy.BattleProxy;
import com.belreno.game.mvc.proxy.SoundProxy;
import com.belreno.game.mvc.proxy.TrialProxy;
import com.belreno.game.mvc.vo.Award;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedHGroup;
import com.drataro.inflater.widgets.InflatedWidget;

public class TrialResultDialog extends AbstractDialogMediator {

    private BattleProxy battleProxy;
    private BattleInfoWidget battleInfoWidget;
    private InflatedWidget petHolder;
    private TrialProxy trialProxy;

    public TrialResultDialog() {
        // Passing no layout path leaves the layout to the createLayout override below.
        super(null);

        Gdx.graphics.setContinuousRendering(false);
    }

    @Override
    protected InflatedWidget createLayout() {
        // Retrieves the proxy itself instead of relying on the field set in onRegister, because
        // choosing the layout needs the battle outcome.
        battleProxy = (BattleProxy) facade.retrieveProxy("BattleProxy");
        if (battleProxy.isWin()) {
            ((SoundProxy) facade.retrieveProxy("SoundProxy")).playSoundWin();

            return WidgetInflater.getInstance().inflate("layout/trial_win.json", skin);
        } else {
            return WidgetInflater.getInstance().inflate("layout/battle_lose.json", skin);
        }
    }

    @Override
    public void onRegister() {
        battleProxy = (BattleProxy) facade.retrieveProxy("BattleProxy");
        trialProxy = (TrialProxy) facade.retrieveProxy("TrialProxy");

        // Measures the layout against the stage first, so petHolder.measures has real sizes when
        // they are used to size the battle widget.
        layout.measure(getStage().getWidth(), getStage().getHeight());
        petHolder = (InflatedWidget) layout.findActor("pet_holder");
        battleInfoWidget = new BattleInfoWidget(battleProxy, skin);
        battleInfoWidget.setSize(petHolder.measures.width, petHolder.measures.height);
        petHolder.addActor(battleInfoWidget);

        boolean win = battleProxy.isWin();

        layout.findActor("button_next").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                hide();
                facade.sendNotification("cmd_screen_trials_tower");
            }
        });

        if (win) {
            Award award = battleProxy.battleInfo.getMainAward();
            // A win may carry no main award; in that case the award group stays empty.
            if (award != null) {
                Array<WidgetAward> widgets = WidgetAward.createOpened(award, skin);

                InflatedHGroup awardGroup = (InflatedHGroup) layout.findActor("award");
                for (WidgetAward widget : widgets) {
                    // setShort returns the widget, so pack can be chained; pack sizes each widget
                    // before it is placed in the horizontal group.
                    widget.setShort(true).pack();
                    awardGroup.addActor(widget);
                }
            }

            // The outcome is reported after the UI is built; the TrialProxyWin notification
            // handled below then refreshes the battle widget.
            trialProxy.win(battleProxy.battleInfo);
        } else {
            trialProxy.lose(battleProxy.battleInfo);
        }
    }

    @Override
    public void onRemove() {
        // The battle's proxy is dropped from the facade together with this dialog, and the field
        // is cleared.
        facade.removeProxy("BattleProxy");
        battleProxy = null;
    }

    @Override
    public void handleNotification(String name, Object body, String type) {
        super.handleNotification(name, body, type);

        switch (name) {
            // Only a win refreshes the battle widget's data.
            case "TrialProxyWin":
                update();
                break;
        }
    }

    private void update() {
        battleInfoWidget.updateData();
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{"TrialProxyWin", "TrialProxyLose"};
    }
}
