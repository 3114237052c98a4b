/*
 * Shows the outcome of a PvP battle held in BattleProxy and reports it through PvpProxy.
 * createLayout chooses the PvP win layout or the shared lose layout. onRegister sizes a
 * BattleInfoWidget into the pet holder, wires the next button to the PvP maker screen and sends
 * the result. A PvpProxyWin notification then shows the rating gain, and onRemove unregisters
 * BattleProxy.
 */
package com.belreno.game.gui.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.gui.widgets.BattleInfoWidget;
import com.belreno.game.mvc.mediator.AbstractDialogMediator;
import com.belreno.game.mvc.proxy.BattleProxy;
import com.belreno.game.mvc.proxy.PvpProxy;
import com.belreno.game.mvc.vo.pet.PetInstance;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class PvpResultDialog extends AbstractDialogMediator {

    private InflatedWidget petHolder;
    private BattleInfoWidget battleInfoWidget;
    private PvpProxy pvpProxy;
    private BattleProxy battleProxy;

    public PvpResultDialog() {
        super(null);
        Gdx.graphics.setContinuousRendering(false);
        // onRegister reuses this reference instead of retrieving the proxy again, so BattleProxy
        // must be registered when the dialog is constructed.
        battleProxy = (BattleProxy)facade.retrieveProxy("BattleProxy");
    }

    @Override
    protected InflatedWidget createLayout() {
        battleProxy = (BattleProxy)facade.retrieveProxy("BattleProxy");
        if (battleProxy.isWin()) {
            return WidgetInflater.getInstance().inflate("layout/pvp_win.json", skin);
        } else {
            return WidgetInflater.getInstance().inflate("layout/battle_lose.json", skin);
        }
    }

    @Override
    public void onRegister() {
        pvpProxy = (PvpProxy)facade.retrieveProxy("PvpProxy");
        // The layout is measured before petHolder.measures is read; otherwise the widget would be
        // sized from unmeasured values.
        layout.measure(getStage().getWidth(), getStage().getHeight());
        petHolder = (InflatedWidget) layout.findActor("pet_holder");
        battleInfoWidget = new BattleInfoWidget(battleProxy, skin);
        battleInfoWidget.setSize(petHolder.measures.width, petHolder.measures.height);
        petHolder.addActor(battleInfoWidget);

        layout.findActor("button_next").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                hide();
                facade.sendNotification("cmd_screen_pvp_maker");
            }
        });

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
            case "PvpProxyWin":
                JsonValue pvpAnswer = (JsonValue) body;
                ((InflatedLabel) layout.findActor("label_rating")).setText("+" + pvpAnswer.getInt("rating", 0));
                battleInfoWidget.updateData();
                break;
            case "PvpProxyLose":
                break;
        }
    }

    private void saveResultToServer() {
        // A win sends the ids of the surviving pets; a loss sends only the battle id and the log
        // text.
        if (battleProxy.isWin()) {
            pvpProxy.win(battleProxy.battleId, getPlayerAliveIds(), "just empty log for a while");
        } else {
            pvpProxy.lose(battleProxy.battleId, "just empty log for a while");
        }
    }

    /**
     * Collects the pet_id of each player pet not marked dead, in the order BattleProxy lists them.
     * With three pets and one dead, two ids are returned; if all pets died, the array is empty.
     */
    private Array<Long> getPlayerAliveIds() {
        Array<Long> petIds = new Array<Long>();
        for (PetInstance pet: battleProxy.getPlayerPets()) {
            if (!pet.isDead()) {
                petIds.add(pet.getInfo().pet_id);
            }
        }
        return petIds;
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{"PvpProxyWin", "PvpProxyLose"};
    }
}
