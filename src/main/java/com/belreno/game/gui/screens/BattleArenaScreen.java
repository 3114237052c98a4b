/*
 * Runs a libGDX battle screen as a mediator that turns battle notifications into 3D models,
 * toasts, sounds and result dialogs. The constructor builds the perspective camera and
 * BattleWidget, requestResources queues the place and pet assets, and onRegister inflates the
 * layout, wires the buttons, adds models, HP sprites and skill widgets, and only then calls
 * battleProxy.start(). While the battle runs, handleNotification updates the timer, toasts,
 * effects and end-of-battle dialog, and render draws the battle widget before the stage each
 * frame. Pause state is kept in step across the buttons, proxy and widget through setPaused;
 * onRemove disposes the widget and switches back to the main music.
 */
package com.belreno.game.gui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.particles.batches.PointSpriteParticleBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.belreno.api.ApiProxy;
import com.belreno.game.BelreNoConfig;
import com.belreno.game.gui.dialog.BossResultDialog;
import com.belreno.game.gui.dialog.DungeonAttackResultDialog;
import com.belreno.game.gui.dialog.NewPetDialog;
import com.belreno.game.gui.dialog.NotificationDialog;
import com.belreno.game.gui.dialog.OkCancelDialog;
import com.belreno.game.gui.dialog.PveResultDialog;
import com.belreno.game.gui.dialog.PvpResultDialog;
import com.belreno.game.gui.dialog.SelectItemDialog;
import com.belreno.game.gui.dialog.TrialResultDialog;
import com.belreno.game.gui.widgets.PetSkillWidget;
import com.belreno.game.gui.widgets.PlayerSkillWidget;
import com.belreno.game.gui.widgets.battle.BattleHpSprite;
import com.belreno.game.gui.widgets.battle.BattleWidget;
import com.belreno.game.gui.widgets.battle.DmgToast;
import com.belreno.game.gui.widgets.battle.SkillToast;
import com.belreno.game.mvc.mediator.AbstractScreenMediator;
import com.belreno.game.mvc.proxy.BattleProxy;
import com.belreno.game.mvc.proxy.InventoryProxy;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.proxy.SoundProxy;
import com.belreno.game.mvc.proxy.TutorialProxy;
import com.belreno.game.mvc.vo.loot.PetEquipDescriptor;
import com.belreno.game.mvc.vo.pet.PetInfo;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetInstance;
import com.belreno.game.mvc.vo.pet.PetSkill;
import com.belreno.game.mvc.vo.pet.PetSquad;
import com.belreno.game.mvc.vo.pet.decor.AbstractSkillDecor;
import com.belreno.game.mvc.vo.pet.skill.SkillResult;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedImageButton;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;
import com.drataro.utils.Trace;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Screen responsible for battle animations and UI
 * Rendering is done using ModelBatch
 */
public class BattleArenaScreen extends AbstractScreenMediator {

    /**
     * Multiplier passed to scaleBy on every player and wild pet model in onRegister.
     */
    private static final float PET_BATTLE_SCALE = 0.75f;
    /**
     * Formats the battle clock, a millisecond count, as minutes and seconds; for example 83500 ms
     * is shown as "01:23".
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("mm:ss");
    static {
        // UTC keeps the millisecond count from being shifted by the local offset; a zone such as
        // +05:30 would otherwise add 30 to the shown minutes.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Reused for every timer update so each turn notification does not allocate a new Date.
     */
    private Date tmpDate = new Date();
    /**
     * Set in onRegister when player progress equals 1; only then can the skill tutorial be
     * triggered from turn notifications.
     */
    private boolean inTutorial = false;

    private BattleWidget battleWidget;
    private BattleProxy battleProxy;
    private PlayerProxy playerProxy;
    private TutorialProxy tutorialProxy;

    private InflatedWidget pauseBtn;
    private InflatedWidget resumeBtn;
    private InflatedWidget pausedLabel;
    private InflatedLabel battleTime;
    private InflatedImageButton buttonAutoBattle;
    private InflatedWidget layout;
    private InflatedWidget simpleToastDrawer;
    private InflatedWidget splatToastDrawer;
    private PlayerSkillWidget playerSkillWidget;

    private PerspectiveCamera modelCamera;

    /**
     * One widget per player pet, filled by addPetSkillWidget and refreshed every frame in render.
     */
    private Array<PetSkillWidget> skillWidgets = new Array<PetSkillWidget>(3);
    private PointSpriteParticleBatch pointBatch;
    /**
     * Makes showSkillTutorial a one-time action for the life of this screen.
     */
    private boolean skillTutorialShown = false;

    /**
     * Continuous rendering is switched on so the animated battle redraws every frame. The camera
     * uses a 67-degree field of view over the virtual screen size, and the facade's point sprite
     * batch is pointed at the same camera so particles line up with the models.
     */
    public BattleArenaScreen(Stage stage, ModelBatch modelBatch) {
        super(stage);
        Gdx.graphics.setContinuousRendering(true);
        battleProxy = (BattleProxy) facade.retrieveProxy("BattleProxy");

        modelCamera = new PerspectiveCamera(67, BelreNoConfig.virtualWidth,
                BelreNoConfig.virtualHeight);
        pointBatch = facade.pointSpriteBatch;
        pointBatch.setCamera(modelCamera);
        battleWidget = new BattleWidget(modelBatch, modelCamera, skin);
    }

    /**
     * Queues the battle place and the pet type of every pet in both squads for loading, using the
     * battle info already held by battleProxy; it always reports true.
     */
    @Override
    public boolean requestResources() {
        playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
        PetSquad<PetInfoPlayer> playerSquad = battleProxy.battleInfo.getPlayerSquad();
        assetsProxy.loadPlace(battleProxy.battleInfo.place);
        for (PetInfo petInfo : playerSquad) {
            assetsProxy.loadPet(petInfo.petType);
        }
        for (PetInfo petInfo : battleProxy.enemyInfo) {
            assetsProxy.loadPet(petInfo.petType);
        }
        return true;
    }

    /**
     * Pauses first so the battle does not advance behind the dialog. Confirming ends the battle
     * through battleProxy.complete(false); cancelling resumes play.
     */
    public void offerSurrender() {
        setPaused(true);

        new OkCancelDialog("@s:surrender_title", "@s:surrender_msg", skin) {
            @Override
            public void result(Object value) {
                if ((Boolean) value) {
                    battleProxy.complete(false);
                } else {
                    setPaused(false);
                }
            }
        }.show(stage);
    }

    /**
     * Order matters here: the layout must be inflated before any findChildByName lookup,
     * battleProxy.init() runs before the place, player and pets are read from it, and
     * battleProxy.start() comes last, once every model, sprite and widget is in place.
     */
    @Override
    public void onRegister() {
        playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
        inTutorial = playerProxy.progress == 1;

        tutorialProxy = (TutorialProxy) facade.retrieveProxy("TutorialProxy");

        layout = addInflatedWidget("layout/battle_arena.json", assets.getSkin());

        simpleToastDrawer = WidgetInflater.getInstance().inflate(
                "layout/battle_toast_simple.json", assets.getSkin());
        splatToastDrawer = WidgetInflater.getInstance().inflate(
                "layout/battle_toast_splat.json", assets.getSkin());

        battleProxy.init();

        buttonAutoBattle = findChildByName("auto_battle");
        // The button's checked state is the inverse of the auto-battle flag, so checked means auto
        // battle is off.
        buttonAutoBattle.setChecked(!playerProxy.getAutoBattle());
        buttonAutoBattle.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only the proxy flag changes here; the button is brought back in line when the
                // PlayerProxyBattleAuto notification arrives.
                playerProxy.toggleAutoBattle();
            }
        });
        pauseBtn = findChildByName("pause");
        pauseBtn.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                setPaused(true);
            }
        });

        resumeBtn = findChildByName("resume");
        resumeBtn.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                setPaused(false);
            }
        });

        InflatedWidget surrender = findChildByName("surrender");
        surrender.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                offerSurrender();
            }
        });

        pausedLabel = layout.findActor("paused_text");

        // The place model is added first, then the player model with false as the second argument,
        // while every pet model is added with true.
        battleWidget.addModel(battleProxy.getPlace());
        battleWidget.addModel(battleProxy.getPlayer().getModel(), false);

        addPlayerSkillWidget();

        // The loop index names the "skills_" container and is the pet index later passed to
        // usePlayerSkill and tryUseEquip.
        for (int i = 0; i < battleProxy.getPlayerPets().size; i++) {
            PetInstance inst = battleProxy.getPlayerPets().get(i);
            inst.setIdleAnimation();
            inst.getModel().scaleBy(PET_BATTLE_SCALE);
            battleWidget.addModel(inst.getModel(), true);

            battleWidget.addSprite(new BattleHpSprite(inst, skin));
            addPetSkillWidget(inst, i);
        }
        // Wild pets get HP sprites and models like player pets, but no skill widgets, so the
        // player cannot trigger their skills.
        for (int i = 0; i < battleProxy.getWildPets().size; i++) {
            PetInstance inst = battleProxy.getWildPets().get(i);
            battleWidget.addSprite(new BattleHpSprite(inst, skin));
            inst.setIdleAnimation();
            inst.getModel().scaleBy(PET_BATTLE_SCALE);
            battleWidget.addModel(inst.getModel(), true);
        }

        battleTime = findChildByName("battle_time");

        // Lets the player rotate the 3D view through input on the battle widget.
        battleWidget.listenInput(true, "rotate");

        SoundProxy soundProxy = (SoundProxy) facade.retrieveProxy("SoundProxy");
        soundProxy.playBattleMusic();

        /** Let's start!!! */
        battleProxy.start();
    }

    /**
     * When the app is paused the battle is paused as well, and it stays paused until the player
     * presses resume.
     */
    @Override
    public void pause() {
        super.pause();
        setPaused(true);
    }

    /**
     * Input is released before the widget is disposed; the skill widget list is cleared and
     * dropped, and the main music replaces the battle music.
     */
    @Override
    public void onRemove() {
        battleWidget.listenInput(false);
        battleWidget.dispose();
        battleWidget = null;

        skillWidgets.clear();
        skillWidgets = null;

        SoundProxy soundProxy = (SoundProxy) facade.retrieveProxy("SoundProxy");
        soundProxy.playMainMusic();
    }

    @Override
    public void handleNotification(String notificationName, Object body, String type) {
        // Read once so every case below sees the same battle time.
        long time = battleProxy.getTimeMs();
        switch (notificationName) {
            case "PlayerProxyBattleAuto":
                buttonAutoBattle.setChecked(!playerProxy.getAutoBattle());
                break;

            case "cmd_battle_start":
            case "cmd_battle_turn":
                // For example, a time of 65000 ms is shown as "01:05".
                tmpDate.setTime(time);
                battleTime.setText(DATE_FORMAT.format(tmpDate));
                // The tutorial can only fire after 3.2 seconds of battle time and once the first
                // player pet has an active skill above -1; showSkillTutorial itself keeps it to
                // one showing.
                if (inTutorial
                        && time > 3200L
                        && battleProxy.getPlayerPets().get(0).getActiveSkill() > -1) {
                    showSkillTutorial();
                }
                break;

            case "cmd_battle_skill":
                PetSkill skill = (PetSkill) body;
                // Default skills get no toast, but their cast sound, if any, still plays below.
                if (!skill.skillInfo.isDefault) {
                    battleWidget.addToast(new SkillToast(simpleToastDrawer, skill));
                }

                if (skill.skillInfo.soundCast != null) {
                    SoundProxy soundProxy = (SoundProxy) facade
                            .retrieveProxy("SoundProxy");
                    soundProxy.playSound(skill.skillInfo.soundCast);
                }
                break;

            case "cmd_battle_decor":
                AbstractSkillDecor decor = (AbstractSkillDecor) body;
                battleWidget.addEffect(decor);
                break;

            case "cmd_battle_skill_apply":
                PetSkill applySkill = (PetSkill) body;

                if (applySkill.skillInfo.soundApply != null) {
                    SoundProxy soundProxy = (SoundProxy) facade
                            .retrieveProxy("SoundProxy");
                    soundProxy.playSound(applySkill.skillInfo.soundApply);
                }
                break;

            case "cmd_battle_skill_result":
                SkillResult res = (SkillResult) body;
                String timeString = (time / 1000) + "." + (time % 1000);
                PetInstance target = res.target;
                int hp = res.hp;

                // Critical hits use the splat toast layout; all other results use the simple one,
                // both showing the hp value on the target.
                if (res.critical) {
                    battleWidget.addToast(new DmgToast(splatToastDrawer, target, hp));
                } else {
                    battleWidget.addToast(new DmgToast(simpleToastDrawer, target, hp));
                }
                break;

            // The battle mode string chooses the result dialog: "quest" shares the pve dialog,
            // "training" shows a win or lose notice whose dismissal sends cmd_screen_training, and
            // any unknown mode is logged and sends the player home.
            case "cmd_battle_complete":
                if (battleProxy.battleInfo.mode.equals("pvp")) {
                    new PvpResultDialog().show(stage);
                } else if (battleProxy.battleInfo.mode.equals("dung")) {
                    new DungeonAttackResultDialog().show(stage);
                } else if (battleProxy.battleInfo.mode.equals("pve")) {
                    new PveResultDialog().show(stage);
                } else if (battleProxy.battleInfo.mode.equals("quest")) {
                    new PveResultDialog().show(stage);
                } else if (battleProxy.battleInfo.mode.equals("trial")) {
                    new TrialResultDialog().show(stage);
                } else if (battleProxy.battleInfo.mode.equals("training")) {
                    NotificationDialog dlg = new NotificationDialog(battleProxy.isWin() ? "@s:win_title"
                            : "@s:lose_title", "@s:exciting_battle", skin) {
                        @Override
                        public void result(Object obj) {
                            sendNotification("cmd_screen_training");
                        }
                    };
                    dlg.show(stage);
                } else if (battleProxy.battleInfo.mode.equals("boss")) {
                    new BossResultDialog().show(stage);
                } else {
                    Trace.error(this, "Unknown battle type!");
                    sendNotification("cmd_screen_home");
                }
                break;

            case "PlayerPetsProxyNewPet":
                PetInfoPlayer newPet = (PetInfoPlayer) body;
                new NewPetDialog(newPet).show(stage);
                break;
            default:
                break;
        }
    }

    /**
     * The battle widget is drawn with the stage's batch before the stage draws, so stage widgets
     * appear over the 3D scene; skill widgets are refreshed after drawing.
     */
    @Override
    public void render(float delta) {
        battleWidget.draw(stage.getBatch(), delta);
        stage.act(delta);
        stage.draw();
        for (PetSkillWidget w : skillWidgets) {
            w.update();
        }
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
    }

    /**
     * Every name listed here has a matching case in handleNotification.
     */
    @Override
    public String[] listNotificationInterests() {
        return new String[]{
                "PlayerProxyBattleAuto",
                "cmd_battle_start",
                "cmd_battle_turn",
                "cmd_battle_skill",
                "cmd_battle_decor",
                "cmd_battle_skill_apply",
                "cmd_battle_skill_result",
                "cmd_battle_complete",
                "PlayerPetsProxyNewPet"
        };
    }

    /**
     * The pause button and the paused label always swap visibility; the resume button's visibility
     * is not changed here.
     */
    public void setPaused(boolean paused) {
        pauseBtn.setVisible(!paused);
        battleProxy.setPaused(paused);
        battleWidget.setPaused(paused);
        pausedLabel.setVisible(paused);
    }

    /**
     * The player's own equip widget is created only when the inventory holds pet equipment; when
     * it is empty, playerSkillWidget stays null. The player slot is addressed with index -1 in
     * getPlayerPet and tryUseEquip.
     */
    private void addPlayerSkillWidget() {
        InventoryProxy inventoryProxy = (InventoryProxy) facade
                .retrieveProxy("InventoryProxy");
        if (inventoryProxy.getPetEquip().size == 0) {
            return;
        } else {
            playerSkillWidget = new PlayerSkillWidget(skin);
            playerSkillWidget.update(battleProxy.getPlayerPet(-1));
            playerSkillWidget.addListener(new ChangeListener() {

                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    tryUseEquip(-1);
                }
            });
            InflatedWidget container = layout.findActor("skills_player");
            container.addActor(playerSkillWidget);
        }
    }

    /**
     * The clicked actor's user object carries the skill index. A value of -1 opens equipment for
     * this pet; otherwise the skill is used only when pet.getActiveSkill() is at least that index,
     * so an active skill of 1 allows indices 0 and 1 but not 2.
     */
    private void addPetSkillWidget(final PetInstance pet, final int index) {
        PetSkillWidget w = new PetSkillWidget(pet, skin);
        w.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                int skillIndex = (Integer) actor.getUserObject();

                if (skillIndex == -1) {
                    tryUseEquip(index);
                } else if (pet.getActiveSkill() >= skillIndex) {
                    battleProxy.usePlayerSkill(index, skillIndex);
                }
            }
        });
        skillWidgets.add(w);
        InflatedWidget container = layout.findActor("skills_" + index);
        container.addActor(w);
    }

    /**
     * Returns without a dialog when the pet cannot use equipment. The battle stays paused while
     * the dialog is open and resumes on any result, including a null one. A chosen item is applied
     * in the battle, the player equip widget is refreshed, and the use is reported to the API with
     * the battle id and item id.
     */
    private void tryUseEquip(final int petIndex) {
        if (!battleProxy.getPlayerPet(petIndex).canUseEquip()) {
            return;
        }

        final ApiProxy apiProxy = (ApiProxy) facade.retrieveProxy("ApiProxy");

        setPaused(true);
        new SelectItemDialog("pet_equip") {
            @Override
            public void result(Object value) {
                setPaused(false);
                PetEquipDescriptor equip = (PetEquipDescriptor) value;
                if (equip != null) {
                    battleProxy.useEquip(petIndex, equip);
                    playerSkillWidget.update(battleProxy.getPlayerPet(-1));
                    apiProxy.battleItem(null, battleProxy.battleId, equip.id);
                }
            }
        }.show(stage);
    }

    /**
     * The flag is set before the tutorial is shown, so later turn notifications return early.
     */
    private void showSkillTutorial() {
        if (skillTutorialShown) {
            return;
        }
        skillTutorialShown = true;
        tutorialProxy.showTutorial(this, "battle_arena_4", stage);
    }
}
