/*
 * Shows the outcome of a dungeon battle held in BattleProxy. The constructor reads the dungeon
 * part from the battle info, createLayout picks a win or a lose layout, and onRegister wires the
 * next button, places a battle info widget in the pet holder and reports the result to
 * DungeonProxy. A "DungeonProxyWin" notification then fills the gold and experience labels and
 * refreshes the widget. onRemove unregisters BattleProxy, so the proxy stays available for as long
 * as the dialog is shown.
 */
package com.belreno.game.gui.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.gui.widgets.BattleInfoWidget;
import com.belreno.game.mvc.mediator.AbstractDialogMediator;
import com.belreno.game.mvc.proxy.BattleProxy;
import com.belreno.game.mvc.proxy.DungeonProxy;
import com.belreno.game.mvc.vo.DungeonDescriptor;
import com.belreno.game.mvc.vo.battle.BattleInfo;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class DungeonAttackResultDialog extends AbstractDialogMediator {
    private BattleProxy battleProxy;
    private BattleInfoWidget battleInfoWidget;
    private DungeonDescriptor.DungeonPart dungeonPart;
    private DungeonProxy dungeonProxy;
    private InflatedWidget petHolder;

    public DungeonAttackResultDialog() {
        // No layout path is passed because createLayout chooses the layout from the battle result.
        super(null);
        // From here on, libGDX renders only when a frame is requested rather than every frame.
        Gdx.graphics.setContinuousRendering(false);

        battleProxy = (BattleProxy) facade.retrieveProxy("BattleProxy");
        // The battle's data must be a DungeonPart, which supplies the dungeon id and slot sent
        // with the result.
        dungeonPart = (DungeonDescriptor.DungeonPart) battleProxy.battleInfo.data;
    }

    @Override
    protected InflatedWidget createLayout() {
        battleProxy = (BattleProxy) facade.retrieveProxy("BattleProxy");
        if (battleProxy.isWin()) {
            return WidgetInflater.getInstance().inflate("layout/dungeon_win.json", skin);
        } else {
            return WidgetInflater.getInstance().inflate("layout/battle_lose.json", skin);
        }
    }

    @Override
    public void onRegister() {
        dungeonProxy = (DungeonProxy) facade.retrieveProxy("DungeonProxy");

        layout.findActor("button_next").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                hide();
                facade.sendNotification("cmd_screen_map");
            }
        });
        // The layout is measured against the stage size so that pet_holder's measures are set
        // before the battle widget is sized from them.
        layout.measure(getStage().getWidth(), getStage().getHeight());
        petHolder = (InflatedWidget) layout.findActor("pet_holder");
        battleInfoWidget = new BattleInfoWidget(battleProxy, skin);
        battleInfoWidget.setSize(petHolder.measures.width, petHolder.measures.height);
        petHolder.addActor(battleInfoWidget);

        // A win sends the alive and dead player ids; a loss sends only the dungeon, slot and
        // battle ids.
        saveResultToServer();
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
            case "DungeonProxyWin":
                JsonValue root = (JsonValue) body;
                // The body's "battle" child is parsed to total the gold and experience rewards,
                // which are shown with a leading plus, for example "+120".
                updateAwards(BattleInfo.parseHistory(root.get("battle")));
                battleInfoWidget.updateData();
                break;
        }
    }

    private void saveResultToServer() {
        if (battleProxy.isWin()) {
            dungeonProxy.dungeonWin(dungeonPart.dungeonId, dungeonPart.slot, battleProxy.battleId,
                    battleProxy.getPlayerAliveIds(), battleProxy.getPlayerDeadIds());
        } else {
            dungeonProxy.dungeonLose(dungeonPart.dungeonId, dungeonPart.slot, battleProxy.battleId);
        }
    }

    private void updateAwards(BattleInfo info) {
        ((InflatedLabel) layout.findActor("label_gold")).setText("+" + info.totalRewardGold());
        ((InflatedLabel) layout.findActor("label_xp")).setText("+" + info.totalRewardExp());
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{"DungeonProxyWin"};
    }
}
