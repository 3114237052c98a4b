/*
 * Result window for a boss battle. The win or lose layout is chosen from BattleProxy's outcome, a
 * BattleInfoWidget fills the pet holder, and registration reports the damage value to BossProxy.
 * When BossProxyComplete arrives after a win, the stars and the main award are filled in. Until
 * then, the gold and XP labels show placeholders. The Next button hides the dialog and requests
 * the map screen, and removal unregisters BattleProxy from the facade.
 */
package com.belreno.game.gui.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.widgets.BattleInfoWidget;
import com.belreno.game.gui.widgets.inbox.WidgetAward;
import com.belreno.game.mvc.mediator.AbstractDialogMediator;
import com.belreno.game.mvc.proxy.BattleProxy;
import com.belreno.game.mvc.proxy.BossProxy;
import com.belreno.game.mvc.proxy.SoundProxy;
import com.belreno.game.mvc.vo.Award;
import com.belreno.game.mvc.vo.battle.BattleInfo;
import com.belreno.game.mvc.vo.pet.PetInstance;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedHGroup;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

/**
 * Battle result dialog.
 */
public class BossResultDialog extends AbstractDialogMediator {

    private BattleProxy battleProxy;
    private BossProxy bossProxy;

    private InflatedHGroup awardHolder;
    private InflatedWidget petHolder;
    private BattleInfoWidget battleInfoWidget;

    public BossResultDialog() {
        // No layout path is given here; the layout comes from the createLayout override below,
        // which picks the file by battle outcome.
        super(null);

        // With continuous rendering off, libGDX draws frames only when rendering is requested or
        // input arrives.
        Gdx.graphics.setContinuousRendering(false);

        battleProxy = facade.retrieveProxy("BattleProxy");
    }

    @Override
    protected InflatedWidget createLayout() {
        // Fetched locally rather than read from the field, which the constructor assigns only
        // after super(...) has returned.
        battleProxy = facade.retrieveProxy("BattleProxy");

        if (battleProxy.isWin()) {
            SoundProxy soundProxy = facade.retrieveProxy("SoundProxy");
            soundProxy.playSoundWin();

            // The win sound plays only for a win, as the win layout is chosen.
            return WidgetInflater.getInstance().inflate("layout/battle_win.json", skin);
        } else {
            return WidgetInflater.getInstance().inflate("layout/battle_lose.json", skin);
        }
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{
                "BossProxyComplete"
        };
    }

    @Override
    public void onRegister() {
        battleProxy = facade.retrieveProxy("BattleProxy");
        bossProxy = (BossProxy) facade.retrieveProxy("BossProxy");

        // Measuring the layout against the stage size comes before the pet holder's measures are
        // read to size the battle widget.
        layout.measure(getStage().getWidth(), getStage().getHeight());

        awardHolder = layout.findActor("spoil");
        petHolder = layout.findActor("pet_holder");

        battleInfoWidget = new BattleInfoWidget(battleProxy, skin);
        battleInfoWidget.setSize(petHolder.measures.width, petHolder.measures.height);
        petHolder.addActor(battleInfoWidget);

        final boolean win = battleProxy.isWin();

        Actor button = layout.findActor("button_next");
        button.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                hide();
                facade.sendNotification("cmd_screen_map");
            }
        });

        // Gold and XP placeholders are written only for a win.
        if (win) {
            InflatedLabel labelGold = layout.findActor("label_gold");
            labelGold.setText(" ...");

            InflatedLabel labelXp = layout.findActor("label_xp");
            labelXp.setText(" ...");
        }

        // finish boss battle
        PetInstance boss = (PetInstance) battleProxy.getWildPets().get(0);
        // The damage is the pet's current HP minus its info HP, sent to BossProxy as computed; for
        // example, 1200 and 2000 give -800.
        int damage = boss.getHp() - boss.getInfo().getHp();

        bossProxy.complete(battleProxy.battleId, damage);
    }

    @Override
    public void onRemove() {
        // Removing the dialog also drops the battle's proxy from the facade and clears the field.
        facade.removeProxy("BattleProxy");

        battleProxy = null;
    }

    @Override
    public void handleNotification(String notificationName, Object body, String type) {
        super.handleNotification(notificationName, body, type);

        switch (notificationName) {
            case "BossProxyComplete":
                // The body carries the star count and the main award that were set for this
                // battle.
                BattleInfo battleInfo = (BattleInfo) body;

                // After a loss, the notification changes nothing on screen.
                if (battleProxy.isWin()) {
                    setStars(battleInfo.stars);
                    setAwards(battleInfo.getMainAward());
                }
                break;
        }
    }

    /**
     * Only stars two and three are set, and star one stays as laid out; with stars = 2, star_2
     * shows star_yes and star_3 shows star_no.
     */
    private void setStars(int stars) {
        InflatedImage image;

        image = layout.findActor("star_2");
        image.setDrawable(skin.getDrawable(stars > 1 ? "star_yes" : "star_no"));

        image = layout.findActor("star_3");
        image.setDrawable(skin.getDrawable(stars > 2 ? "star_yes" : "star_no"));

        battleInfoWidget.updateData();
    }

    private void setAwards(Award award) {
        // Cleared first so the holder shows only this award's widgets.
        awardHolder.clearChildren();

        for (WidgetAward widget : WidgetAward.createOpened(award, skin)) {
            widget.setShort(true);
            awardHolder.addActor(widget);
        }
    }
}
