/*
 * Builds the training pre-battle screen. It shows the player's PvE squad as icons and the training
 * enemy squad as editable rows, and wires buttons that start a battle or send screen
 * notifications. onRegister inflates and measures the layout before anything reads holder widths.
 * It then builds the enemy rows and the user icons. The inner WidgetPetEdit changes level and
 * stars directly on the PetInfo objects held by the squad field, so Start Battle builds the battle
 * from the edited squad. Every edit refreshes the enemy power label, and onRemove empties both
 * holders.
 */
package com.belreno.game.gui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.TimeUtils;
import com.belreno.game.BelreNoConfig;
import com.belreno.game.gui.widgets.PetBattleIcon;
import com.belreno.game.mvc.mediator.AbstractScreenMediator;
import com.belreno.game.mvc.proxy.BattleProxy;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.proxy.TrainingProxy;
import com.belreno.game.mvc.vo.battle.BattleInfo;
import com.belreno.game.mvc.vo.pet.PetInfo;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetSquad;
import com.drataro.inflater.JsonWidget;
import com.drataro.inflater.widgets.InflatedHGroup;
import com.drataro.inflater.widgets.InflatedImage;
import com.drataro.inflater.widgets.InflatedImageButton;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedVGroup;
import com.drataro.inflater.widgets.InflatedWidget;

public class TrainingInfoScreen extends AbstractScreenMediator
{
    private InflatedWidget layout;
    private TrainingProxy trainingProxy;
    /**
     * The enemy squad is fetched once in onRegister; building enemy rows, the enemy edit button
     * and Start Battle all read this field.
     */
    private PetSquad<PetInfo> squad;
    private InflatedHGroup userPetHolder;
    private InflatedVGroup enemyPetHolder;
    private InflatedImageButton buttonStartBattle;

    public TrainingInfoScreen(Stage stage)
    {
        super(stage);
        // Continuous rendering keeps frames, and with them WidgetPetEdit.act(), running while a
        // level button is held with no further input, so the level keeps stepping.
        Gdx.graphics.setContinuousRendering(true);
    }

    @Override
    public void onRegister()
    {
        trainingProxy = (TrainingProxy) facade.retrieveProxy("TrainingProxy");
        squad = trainingProxy.getSquad();

        layout = addInflatedWidget("layout/battle_info_training.json", skin);
        // Must run before initEnemies and initUserPets, which size their children from
        // measures.width.
        layout.measure(stage.getWidth(), stage.getHeight());
        userPetHolder = (InflatedHGroup) layout.findActor("user_creep_holder");
        enemyPetHolder = (InflatedVGroup) layout.findActor("enemy_creep_holder");
        buttonStartBattle = (InflatedImageButton) layout.findActor("button_start_battle");

        findChildByName("button_back").addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                super.clicked(event, x, y);
                facade.sendNotification("cmd_screen_home");
            }
        });

        buttonStartBattle.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                super.clicked(event, x, y);

                // The battle is built from the same squad instance the edit rows mutate, so star
                // and level changes are carried into it; the proxy is registered before the screen
                // notification goes out.
                BattleInfo battleInfo = BattleInfo.createTraining(squad);
                facade.registerProxy(new BattleProxy(battleInfo, battleInfo.getEnemies()));
                sendNotification("cmd_screen_battle_arena");
            }
        });

        layout.findActor("button_squad_edit").addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // Passes no body and "pve" as the notification type.
                sendNotification("cmd_screen_player_squad", null, "pve");
            }
        });

        layout.findActor("button_enemy_edit").addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                sendNotification("cmd_screen_training_squad", squad);
            }
        });

        layout.findActor("button_random_squad").addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // After the proxy re-rolls, initEnemies rebuilds every row from the squad field
                // and refreshes the enemy power label.
                trainingProxy.random();
                initEnemies();
            }
        });

        // Both calls depend on the layout having been measured above.
        initEnemies();
        initUserPets();
    }

    @Override
    public void onRemove()
    {
        // Dropping the children here releases the row widgets and their listeners along with the
        // screen.
        userPetHolder.clearChildren();
        enemyPetHolder.clearChildren();
    }

    private void initUserPets()
    {
        PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
        InflatedWidget widget = (InflatedWidget) layout.findActor("user_info");
        userPetHolder.clearChildren();
        userPetHolder.reverse(true);

        PetSquad<PetInfoPlayer> userSquad = playerProxy.getPveSquad();

        // Leaves 80 units of the info widget's width free, splits the rest evenly and caps each
        // icon at 200: width 680 with 3 pets gives 600 / 3 = 200, and with 5 pets gives 120. With
        // an empty squad and a width above 80, the float division gives Infinity, min returns 200,
        // and the loop adds nothing.
        float eachWidth = Math.min(200, (widget.measures.width - 80) / (float) userSquad.getSize());

        // Pets are added from the last index to the first into a group set to reverse order.
        for (int i = userSquad.getSize() - 1; i >= 0; i--)
        {
            PetInfo petInfo = userSquad.get(i);
            PetBattleIcon wPet = new PetBattleIcon(petInfo, skin);
            wPet.setWidth(eachWidth);
            userPetHolder.addActor(wPet);
        }

        ((InflatedLabel) findChildByName("text_player_power")).setText("@s:power", userSquad.getPower());
    }

    private void initEnemies()
    {
        // Clearing first lets random squad rebuild the rows without duplicating them.
        enemyPetHolder.clearChildren();
        for (int i = 0; i < squad.getSize(); i++)
        {
            addEnemyPet(squad.get(i));
        }

        updateEnemyMight();
    }

    private void addEnemyPet(PetInfo petInfo)
    {
        WidgetPetEdit wPet = new WidgetPetEdit(skin);
        wPet.setData(petInfo);
        // Each row spans the full measured width of the vertical holder.
        wPet.setWidth(enemyPetHolder.measures.width);
        enemyPetHolder.addActor(wPet);
    }

    /**
     * Reads the squad's current power, so it reflects edits made in place through WidgetPetEdit.
     */
    private void updateEnemyMight()
    {
        ((InflatedLabel) findChildByName("enemies_power")).setText("@s:enemies_power", squad.getPower());
    }

    @Override
    public String[] listNotificationInterests()
    {
        // No notifications are handled; the screen reacts only to its own buttons.
        return new String[0];
    }

    /**
     * A row that edits one PetInfo's stars and level in place. As an inner class it can call the
     * screen's updateEnemyMight after each change.
     */
    private class WidgetPetEdit extends JsonWidget
    {
        private InflatedWidget petHolder;
        private PetBattleIcon petIcon;
        private InflatedLabel textLevel;

        private InflatedWidget buttonLevelDown;
        private InflatedWidget buttonLevelUp;

        private PetInfo petInfo;
        /**
         * Only one of pressedDown and pressedUp is true at a time; act() repeats the matching step
         * while it stays set.
         */
        private boolean pressedDown = false;
        private boolean pressedUp = false;
        /**
         * Time in ms of the last level step; act() compares against it to pace repeats.
         */
        private long lastPress = 0;

        public WidgetPetEdit(Skin skin)
        {
            super("layout/widget_pet_edit.json", skin);

            petHolder = (InflatedWidget) layout.findActor("pet_widget");
            textLevel = ((InflatedLabel) layout.findActor("text_level"));

            buttonLevelDown = (InflatedWidget) layout.findActor("button_level_down");
            buttonLevelUp = (InflatedWidget) layout.findActor("button_level_up");
        }

        public void setData(PetInfo petInfo)
        {
            this.petInfo = petInfo;

            // Clearing the holder lets setData be called again on the same row without stacking
            // icons.
            petHolder.clearChildren();
            petIcon = new PetBattleIcon(petInfo, skin);
            petHolder.addActor(petIcon);

            for (int i = 1; i <= 5; i++)
            {
                InflatedImage wStar = ((InflatedImage) layout.findActor("star_" + i));
                // Old listeners are removed so a repeated setData does not leave handlers that
                // still write to a previous PetInfo.
                wStar.clearListeners();
                final int idx = i;
                wStar.addListener(new InputListener()
                {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
                    {
                        // Touching star i sets the count to i. For star 3, update() draws stars 1
                        // to 3 as "star_yes" and 4 and 5 as "star_no".
                        petInfo.stars = idx;
                        update();
                        return true;
                    }
                });
            }

            buttonLevelDown.clearListeners();
            buttonLevelDown.addListener(new InputListener()
            {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
                {
                    super.touchDown(event, x, y, pointer, button);
                    // One step happens at once on touch down; act() then repeats it while the
                    // finger stays down.
                    pressedDown = true;
                    pressedUp = false;
                    makeLevelDown();
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button)
                {
                    super.touchUp(event, x, y, pointer, button);
                    // InputListener delivers touchUp only because touchDown returned true;
                    // clearing the flag stops the repeat in act().
                    pressedDown = false;
                }
            });

            buttonLevelUp.clearListeners();
            buttonLevelUp.addListener(new InputListener()
            {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
                {
                    super.touchDown(event, x, y, pointer, button);
                    pressedDown = false;
                    pressedUp = true;
                    makeLevelUp();
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button)
                {
                    super.touchUp(event, x, y, pointer, button);
                    pressedUp = false;
                }
            });

            update();
        }

        public void update()
        {
            // Before setData there is no pet to show, so the whole refresh is skipped.
            if (petIcon != null)
            {
                petIcon.updateData();

                // The two loops split at the star count; with stars 0 the first loop does nothing
                // and all five show "star_no".
                for (int i = 1; i <= petInfo.stars; i++)
                {
                    ((InflatedImage) layout.findActor("star_" + i)).setDrawable(skin.getDrawable("star_yes"));
                }
                for (int i = petInfo.stars + 1; i <= 5; i++)
                {
                    ((InflatedImage) layout.findActor("star_" + i)).setDrawable(skin.getDrawable("star_no"));
                }

                textLevel.setText(String.valueOf(petInfo.level));

                // The squad's power changes with each edit, so the enemy label is refreshed every
                // time.
                updateEnemyMight();
            }
        }

        @Override
        public void act(float delta)
        {
            super.act(delta);
            // keep changing the level every 100 ms while a level button is held
            if (pressedDown && lastPress + 100 < TimeUtils.millis())
            {
                makeLevelDown();
            }
            else if (pressedUp && lastPress + 100 < TimeUtils.millis())
            {
                makeLevelUp();
            }
        }

        private void makeLevelDown()
        {
            // Level never drops below 1; holding the button at level 1 keeps calling update() with
            // the level unchanged.
            petInfo.level = Math.max(1, petInfo.level - 1);
            update();
            lastPress = TimeUtils.millis();
        }

        private void makeLevelUp()
        {
            // Clamped at BelreNoConfig.PET_MAX_LEVEL, so holding the button there stops changing
            // the value.
            petInfo.level = Math.min(BelreNoConfig.PET_MAX_LEVEL, petInfo.level + 1);
            update();
            lastPress = TimeUtils.millis();
        }
    }
}
