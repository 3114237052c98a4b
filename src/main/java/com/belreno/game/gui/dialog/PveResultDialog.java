/*
 * Shows the outcome of a PvE battle held in the registered BattleProxy and reports it through
 * PveProxy. createLayout picks the win or lose layout and plays the win sound on a win. onRegister
 * puts a BattleInfoWidget in the pet holder, wires the next button and calls PveProxy win or lose.
 * The PveProxyWin notification then fills in gold, XP and stars. onRemove unregisters BattleProxy
 * and clears the field.
 */
package com.belreno.game.gui.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.gui.widgets.BattleInfoWidget;
import com.belreno.game.mvc.mediator.AbstractDialogMediator;
import com.belreno.game.mvc.proxy.BattleProxy;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.proxy.PveProxy;
import com.belreno.game.mvc.proxy.QuestProxy;
import com.belreno.game.mvc.proxy.SoundProxy;
import com.belreno.game.mvc.proxy.TutorialProxy;
import com.belreno.game.mvc.vo.battle.BattleInfo;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class PveResultDialog extends AbstractDialogMediator {

    private InflatedWidget petHolder;
    private BattleInfoWidget battleInfoWidget;
    private PveProxy pveProxy;
    private BattleProxy battleProxy;

    public PveResultDialog() {
        super(null);
        // Continuous rendering is turned off, so the screen redraws only on input events or
        // explicit render requests.
        Gdx.graphics.setContinuousRendering(false);
        battleProxy = (BattleProxy)facade.retrieveProxy("BattleProxy");
    }

    @Override
    protected InflatedWidget createLayout() {
        battleProxy = (BattleProxy) facade.retrieveProxy("BattleProxy");
        if (battleProxy.isWin()) {
            SoundProxy soundProxy = (SoundProxy)facade.retrieveProxy("SoundProxy");
            soundProxy.playSoundWin();
            return WidgetInflater.getInstance().inflate("layout/battle_win.json", skin);
        } else {
            return WidgetInflater.getInstance().inflate("layout/battle_lose.json", skin);
        }
    }

    @Override
    public void onRegister() {
        battleProxy = (BattleProxy)facade.retrieveProxy("BattleProxy");
        pveProxy = (PveProxy)facade.retrieveProxy("PveProxy");
        // The layout is measured against the stage first, so that petHolder.measures holds real
        // sizes before the widget is sized from them.
        layout.measure(getStage().getWidth(), getStage().getHeight());
        petHolder = (InflatedWidget) layout.findActor("pet_holder");
        battleInfoWidget = new BattleInfoWidget(battleProxy, skin);
        battleInfoWidget.setSize(petHolder.measures.width, petHolder.measures.height);
        petHolder.addActor(battleInfoWidget);

        // The outcome and PlayerProxy are captured as finals, so the click listener still has them
        // after onRemove drops the BattleProxy.
        final boolean isWin = battleProxy.isWin();
        final PlayerProxy playerProxy = (PlayerProxy)facade.retrieveProxy("PlayerProxy");
        layout.findActor("button_next").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                hide();
                // At progress 1, quests are reloaded and the home screen opens. A loss at that
                // progress also resets TutorialProxy and empties the PvE squad first. At any other
                // progress the map screen opens.
                if (playerProxy.progress == 1) {
                    if (!isWin) {
                        TutorialProxy tutorial = (TutorialProxy) facade.retrieveProxy("TutorialProxy");
                        tutorial.reset();
                        playerProxy.getPveSquad().clear();
                    }
                    QuestProxy questProxy = (QuestProxy) facade.retrieveProxy("QuestProxy");
                    questProxy.load();
                    facade.sendNotification("cmd_screen_home");
                } else {
                    facade.sendNotification("cmd_screen_map");
                }
            }
        });

        // These are placeholders until the server reply arrives as PveProxyWin.
        if (isWin) {
            ((InflatedLabel) layout.findActor("label_gold")).setText(" ...");
            ((InflatedLabel) layout.findActor("label_xp")).setText(" ...");
        }
        if (isWin) {
            // The battle id is sent together with the ids of the surviving pets and the dead pets.
            pveProxy.win(battleProxy.battleId, battleProxy.getPlayerAliveIds(), battleProxy.getPlayerDeadIds());
        } else {
            pveProxy.lose(battleProxy.battleId);
        }
    }

    @Override
    public void onRemove() {
        facade.removeProxy("BattleProxy");
        battleProxy = null;
    }

    @Override
    public void handleNotification(String notificationName, Object body, String type) {
        super.handleNotification(notificationName, body, type);
        switch (notificationName) {
            case "PveProxyWin":
                // The body is the reply JSON. Its battle entry is parsed to total the rewards and
                // to read the star count.
                BattleInfo info = BattleInfo.parseHistory(((JsonValue) body).get("battle"));
                ((InflatedLabel) layout.findActor("label_gold")).setText("+" + info.totalRewardGold());
                ((InflatedLabel) layout.findActor("label_xp")).setText("+" + info.totalRewardExp());
                update(info.stars);
                break;
            case "PveProxyLose":
                break;
        }
    }

    /**
     * Star 1 keeps its layout image. With stars = 2, star_2 shows star_yes and star_3 shows
     * star_no.
     */
    private void update(int stars) {
        ((InflatedImage) layout.findActor("star_2")).setDrawable(skin.getDrawable(stars > 1 ? "star_yes" : "star_no"));
        ((InflatedImage) layout.findActor("star_3")).setDrawable(skin.getDrawable(stars > 2 ? "star_yes" : "star_no"));
        battleInfoWidget.updateData();
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{"PveProxyWin", "PveProxyLose"};
    }
}
