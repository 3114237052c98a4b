/*
 * Shows the player's PvE squad against the wild pets of a requested battle and lets the player
 * leave enemies out of the attack before starting it. On registration the screen fills in the
 * player side, shows loading placeholders and asks the PvE proxy for battle info. The reply
 * arrives as a PveProxyInfo notification, which builds one toggleable icon per enemy, sums the
 * power and gold of the selected enemies and enables the start button. Starting disables the
 * button until a PveProxyStartFail notification re-enables it.
 */
package com.belreno.game.gui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.belreno.api.ApiProxy;
import com.belreno.game.gui.dialog.NotificationDialog;
import com.belreno.game.gui.widgets.OptionalPetBattleIcon;
import com.belreno.game.gui.widgets.PetBattleIcon;
import com.belreno.game.mvc.mediator.AbstractScreenMediator;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.proxy.PveProxy;
import com.belreno.game.mvc.vo.Award;
import com.belreno.game.mvc.vo.battle.BattleInfo;
import com.belreno.game.mvc.vo.pet.PetInfo;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetInfoWild;
import com.belreno.game.mvc.vo.pet.PetSquad;
import com.drataro.inflater.widgets.InflatedHGroup;
import com.drataro.inflater.widgets.InflatedImageButton;
import com.drataro.inflater.widgets.InflatedLabel;

public class BattleInfoScreen extends AbstractScreenMediator {
  /**
   * Sent once the enemy icons have been built from the battle info and the start button has been
   * enabled.
   */
  public static final String EV_BATTLE_INFO_SHOWN = "BATTLE_INFO_SCREEN_EV_BATTLE_INFO_SHOWN";

  protected ApiProxy apiProxy;
  protected PlayerProxy playerProxy;
  protected PveProxy pveProxy;

  protected InflatedHGroup userPetHolder;
  protected InflatedHGroup enemyPetHolder;
  protected InflatedImageButton buttonStartBattle;
  protected Array<OptionalPetBattleIcon> enemyWidgets = new Array<>();

  private PetInfoWild targetWildPet;
  protected BattleInfo battleInfo;
  /**
   * Count of enemies currently selected for the attack; each addEnemyPet adds one, and
   * setEnemySkipped moves it down or up, resetting it to one whenever it would reach zero.
   */
  private int totalToAttack = 0;

  public BattleInfoScreen(Stage stage, PetInfoWild petInfo) {
    super(stage);
    // Turns off continuous rendering, so libGDX draws frames only on input or explicit requests;
    // the layout is inflated here so onRegister can find its children by name.
    Gdx.graphics.setContinuousRendering(false);
    this.targetWildPet = petInfo;
    addInflatedWidget("layout/battle_info_wild_pet.json", skin);
  }

  @Override public boolean requestResources() {
    PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
    PetSquad<PetInfoPlayer> squad = playerProxy.getPveSquad();
    // Queues the assets of each pet in the PvE squad before the screen registers.
    for (PetInfo pet : squad) assetsProxy.loadPet(pet.petType);
    return true;
  }

  @Override public void onRegister() {
    apiProxy = (ApiProxy) facade.retrieveProxy("ApiProxy");
    playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
    pveProxy = (PveProxy) facade.retrieveProxy("PveProxy");

    userPetHolder = (InflatedHGroup) findChildByName("user_creep_holder");
    enemyPetHolder = (InflatedHGroup) findChildByName("enemy_creep_holder");
    buttonStartBattle = (InflatedImageButton) findChildByName("button_start_battle");

    findChildByName("button_back").addListener(new ClickListener() {
      @Override public void clicked(InputEvent event, float x, float y) {
        super.clicked(event, x, y);
        facade.sendNotification("cmd_back");
      }
    });

    buttonStartBattle.addListener(new ClickListener() {
      @Override public void clicked(InputEvent event, float x, float y) {
        super.clicked(event, x, y);
        requestBattleStart();
      }
    });
    // Stays disabled until setBattleInfo has battle data to start with.
    buttonStartBattle.setDisabled(true);

    findChildByName("button_squad_edit").addListener(new ClickListener() {
      @Override public void clicked(InputEvent event, float x, float y) {
        sendNotification("cmd_screen_player_squad", null, "pve");
      }
    });

    // Order matters: the placeholders are set before the request, and its answer, through
    // handleNotification, replaces them.
    initUserPets();
    initTargetPet();
    requestBattleInfo();
  }

  @Override public String[] listNotificationInterests() {
    return new String[] {
        "PveProxyStartFail",
        "PveProxyInfo"
    };
  }

  public BattleInfo getBattleInfo() {
    return battleInfo;
  }

  public OptionalPetBattleIcon getEnemyPetWidget(int index) {
    // Returns null for any index outside the built widgets, which makes setEnemySkipped do
    // nothing.
    if (index >= 0 && index < enemyWidgets.size) return enemyWidgets.get(index);
    return null;
  }

  public void setEnemySkipped(int index, boolean skipped) {
    OptionalPetBattleIcon widget = getEnemyPetWidget(index);
    if (widget != null) {
      InflatedImageButton button = (InflatedImageButton) widget.findActor("button_attack");
      // Enemies, rewards and widgets share the same index, as built in setBattleInfo.
      PetInfoWild pet = (PetInfoWild) battleInfo.getEnemies().get(index);
      pet.skipped = skipped;
      totalToAttack += pet.skipped ? -1 : 1;
      // at least one enemy must stay selected for the attack
      if (totalToAttack <= 0) {
        // Example: with two enemies the count is 2; skipping one leaves 1, skipping the other
        // makes 0, so that pet is restored, the count goes back to 1 and its button is left
        // unchecked.
        pet.skipped = false;
        totalToAttack = 1;
      }
      button.setChecked(pet.skipped);
      updateEnemyMightAndAward();
    }
  }

  @Override public void handleNotification(String notificationName, Object body, String type) {
    super.handleNotification(notificationName, body, type);
    if ("PveProxyStartFail".equals(notificationName)) {
      // A failed start re-enables the button that requestBattleStart disabled and clears its
      // pressed state.
      buttonStartBattle.setDisabled(false);
      buttonStartBattle.setChecked(false);
    } else if ("PveProxyInfo".equals(notificationName)) {
      battleInfo = (BattleInfo) body;
      // A null reply sends the screen back instead of building enemy icons.
      if (battleInfo == null) {
        sendNotification("cmd_back");
      } else {
        setBattleInfo();
      }
    }
  }

  @Override public void onRemove() {
  }

  private void initUserPets() {
    PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
    PetSquad<PetInfoPlayer> team = playerProxy.getPveSquad();
    for (PetInfo info : team) addUserPet(info);
    InflatedLabel labelMight = (InflatedLabel) findChildByName("text_player_power");
    labelMight.setText("@s:power", team.getPower());
    ((InflatedLabel) findChildByName("energy_text")).setText(String.valueOf(team.getPVEBattleCost()));
  }

  protected void initTargetPet() {
    ((InflatedLabel) findChildByName("distance_text")).setText("@s:loading");
    ((InflatedLabel) findChildByName("enemies_power")).setText("@s:power", 0);
  }

  protected void requestBattleInfo() {
    pveProxy.info(targetWildPet);
  }

  public void requestBattleStart() {
    buttonStartBattle.setChecked(false);
    // Does nothing until battle info has arrived; unchecking first keeps the button from staying
    // pressed on this early return.
    if (battleInfo == null) return;
    // An empty squad shows a dialog instead of sending a request, and the button stays enabled.
    if (playerProxy.getPveSquad().getSize() == 0) {
      new NotificationDialog("@s:fail_squad_title", "@s:fail_squad_msg", skin).show(stage);
      return;
    }
    buttonStartBattle.setDisabled(true);
    pveProxy.start(battleInfo);
  }

  void setBattleInfo() {
    ((InflatedLabel) findChildByName("distance_text")).setText("@s:title_battle_info");
    // set enemies
    for (int i = 0; i < battleInfo.getEnemies().size; ++i) {
      // Rewards are read at the same index as enemies, so both arrays must have the same length.
      addEnemyPet(i, (PetInfoWild) battleInfo.getEnemies().get(i), battleInfo.getRewards().get(i));
    }
    updateEnemyMightAndAward();
    buttonStartBattle.setDisabled(false);

    sendNotification(EV_BATTLE_INFO_SHOWN);
  }

  protected void addUserPet(PetInfo pet) {
    userPetHolder.addActor(new PetBattleIcon(pet, skin));
  }

  protected void addEnemyPet(final int index, final PetInfoWild pet, Award award) {
    // Every added enemy starts selected, so it counts toward totalToAttack.
    ++totalToAttack;
    final OptionalPetBattleIcon widget = new OptionalPetBattleIcon(pet, award, skin);
    final InflatedImageButton button = (InflatedImageButton) widget.findActor("button_attack");
    button.addListener(new ClickListener() {
      @Override public void clicked(InputEvent event, float x, float y) {
        // The captured index and pet make each icon toggle only its own enemy.
        setEnemySkipped(index, !pet.skipped);
      }
    });
    enemyPetHolder.addActor(widget);
    enemyWidgets.add(widget);
  }

  protected void updateEnemyMightAndAward() {
    int preMight = 0;
    int gold = 0;
    for (int i = 0; i < battleInfo.getEnemies().size; ++i) {
      PetInfoWild pet = (PetInfoWild) battleInfo.getEnemies().get(i);
      // Only selected enemies add their power and reward gold; e.g. powers 30 and 50 with gold 10
      // and 20, with the second skipped, show power 30 and 10 coins.
      if (!pet.skipped) {
        preMight += pet.getPower();
        gold += battleInfo.getRewards().get(i).gold;
      }
    }
    ((InflatedLabel) findChildByName("enemies_power")).setText("@s:power", preMight);
    ((InflatedLabel) buttonStartBattle.findActor("coin_text")).setText(String.valueOf(gold));
  }
}
