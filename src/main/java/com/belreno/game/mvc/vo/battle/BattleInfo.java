/*
 * Builds the description of one battle from server JSON or local data. Each static factory fixes
 * the mode and arena place, reads the battle id, takes the player's squad from the player proxy
 * (trials use a given squad) and turns each entry of the enemies array into the pet subtype for
 * that mode. Some factories also read one Award per enemy into rewards, at the same index as its
 * enemy, and an optional top-level award as the main award. The pet factory is fetched from the
 * game proxy on each factory call.
 */
package com.belreno.game.mvc.vo.battle;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.GameProxy;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.vo.Award;
import com.belreno.game.mvc.vo.DungeonDescriptor;
import com.belreno.game.mvc.vo.pet.PetFactory;
import com.belreno.game.mvc.vo.pet.PetInfo;
import com.belreno.game.mvc.vo.pet.PetInfoBoss;
import com.belreno.game.mvc.vo.pet.PetInfoEnemy;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetInfoWild;
import com.belreno.game.mvc.vo.pet.PetSquad;
import com.belreno.game.mvc.vo.pet.PetType;
import com.belreno.game.mvc.vo.trial.PetInfoTrial;

public class BattleInfo{

    public static final String MODE_PVP="pvp";
    public static final String MODE_DUNG="dung";
    public static final String MODE_TRIAL="trial";
    public static final String MODE_PVE="pve";
    public static final String MODE_QUEST="quest";
    public static final String MODE_BUILD="build";
    public static final String MODE_BOSS="boss";
    public static final String MODE_TRAINING="training";

    private PetSquad<PetInfoPlayer> playerSquad;
    private Array<PetInfo> enemies=new Array<PetInfo>(3);
    private Array<Award> rewards=new Array<Award>(3);

    /**
     * Filled through getInt, so ids are read as int and widened to long.
     */
    private long battle_id;

    public final String mode;
    public final String place;
    public int stars=0;
    /**
     * Extra per-mode payload; among the factories here only createDungeon sets it, to its
     * DungeonPart.
     */
    public Object data=null;
    private Award mainAward;

    /**
     * Private, so instances come only from the static factories, each choosing a mode and place.
     */
    private BattleInfo(String mode, String place){
        this.mode=mode;
        this.place=place;
    }

    public static BattleInfo createPve(JsonValue node){
        BattleInfo result=new BattleInfo(MODE_PVE, BattlePlaceFactory.PLACE_ARENA_PVE);
        result.battle_id=node.getInt("id");
        result.stars=node.getInt("stars");
        result.playerSquad=((PlayerProxy)GameFacade.getInstance().retrieveProxy(
                "PlayerProxy")).getPveSquad();
        PetFactory factory=getPetFactory();
        JsonValue nodeArray=node.get("enemies");
        // A missing enemies array leaves enemies and rewards empty rather than failing.
        if (nodeArray!=null){
            for (int i=0; i<nodeArray.size; i++){
                PetInfoWild pet=new PetInfoWild(factory, nodeArray.get(i));
                result.enemies.add(pet);
                // Each enemy node must carry an award object, so reward i belongs to enemy i.
                result.rewards.add(new Award(nodeArray.get(i).get("award")));
            }
        }
        return result;
    }

    public static BattleInfo createPvp(JsonValue node){
        BattleInfo result=new BattleInfo(MODE_PVP, BattlePlaceFactory.PLACE_ARENA_PVP);
        result.battle_id=node.getInt("id");
        result.playerSquad=((PlayerProxy)GameFacade.getInstance().retrieveProxy(
                "PlayerProxy")).getPvpSquad();
        PetFactory factory=getPetFactory();
        JsonValue enemyNode=node.get("enemies");
        if (enemyNode!=null){
            for (int i=0; i<enemyNode.size; i++){
                PetInfoEnemy pet=new PetInfoEnemy(factory, enemyNode.get(i));
                result.enemies.add(pet);
            }
        }
        return result;
    }

    public static BattleInfo createDungeon(
            DungeonDescriptor.DungeonPart node, JsonValue enemy){
        // The place comes from the dungeon's type instead of a fixed constant.
        BattleInfo result=new BattleInfo(MODE_DUNG, node.dungeon.type.place);
        result.data=node;

        result.battle_id=enemy.getInt("id");

        result.playerSquad=((PlayerProxy)GameFacade.getInstance().retrieveProxy(
                        "PlayerProxy")).getPveSquad();

        PetFactory factory=getPetFactory();

        // Unlike createPve there is no null check, so the enemy JSON must contain an enemies
        // array.
        JsonValue nodeArray=enemy.get("enemies");
        for (int i=0; i<nodeArray.size; i++){
            DungeonDescriptor.PetInfoDungeon petInfo=new DungeonDescriptor.PetInfoDungeon(
                                                             factory,
                                                             nodeArray.get(i));
            result.enemies.add(petInfo);
        }
        return result;
    }

    public static BattleInfo createTrial(
            PetSquad<PetInfoPlayer> playerSquad, JsonValue node){
        BattleInfo result=new BattleInfo(MODE_TRIAL, BattlePlaceFactory.PLACE_PROOF);
        result.battle_id=node.getInt("id");
        // Uses the squad passed in rather than the proxy's PvE or PvP squad.
        result.playerSquad=playerSquad;
        PetFactory factory=getPetFactory();
        JsonValue nodeArray=node.get("enemies");
        for (int i=0; i<nodeArray.size; i++){
            PetInfoTrial pet=new PetInfoTrial(factory, nodeArray.get(i));
            result.enemies.add(pet);
        }
        JsonValue nodeAward = node.get("award");
        // The main award is set only when the key exists and is not JSON null; otherwise it stays
        // null.
        if(nodeAward!=null && !nodeAward.isNull()) result.mainAward=new Award(nodeAward);
        return result;
    }

    /**
     * The given squad's members become the enemies, added by reference in order, while the player
     * fights with the PvE squad; the battle id is 0 and no rewards are added.
     */
    public static BattleInfo createTraining(PetSquad squad){
        BattleInfo result=new BattleInfo(MODE_TRAINING, BattlePlaceFactory.PLACE_TRAINING);
        result.battle_id=0;
        result.playerSquad=((PlayerProxy)GameFacade.getInstance().retrieveProxy(
                "PlayerProxy")).getPveSquad();
        for (int i=0; i<squad.getSize(); i++){
            result.enemies.add(squad.get(i));
        }
        return result;
    }

    public static BattleInfo createQuest(JsonValue node){
        BattleInfo result=new BattleInfo(MODE_QUEST, BattlePlaceFactory.PLACE_ARENA_PVE);
        result.battle_id=node.getInt("id");
        result.stars=node.getInt("stars");
        result.playerSquad=((PlayerProxy)GameFacade.getInstance().retrieveProxy(
                "PlayerProxy")).getPveSquad();
        PetFactory factory=getPetFactory();
        JsonValue nodeArray=node.get("enemies");
        for (int i=0; i<nodeArray.size; i++){
            PetInfoBattle pet=new PetInfoBattle(factory, nodeArray.get(i));
            result.enemies.add(pet);
        }
        return result;
    }

    public static BattleInfo createBoss(JsonValue node){
        BattleInfo result=new BattleInfo(MODE_BOSS, BattlePlaceFactory.PLACE_BOSS);
        result.battle_id=node.getInt("id");
        // Boss battles always get 3 stars instead of reading stars from JSON.
        result.stars=3;
        result.playerSquad=((PlayerProxy)GameFacade.getInstance().retrieveProxy(
                "PlayerProxy")).getPveSquad();
        PetFactory factory=getPetFactory();
        JsonValue nodeArray=node.get("enemies");
        if(nodeArray!=null){
            for (int i = 0; i < nodeArray.size; i++) {
                PetInfoBoss boss = new PetInfoBoss(factory, nodeArray.get(i));
                result.enemies.add(boss);
                result.rewards.add(new Award(nodeArray.get(i).get("award")));
            }
        }
        JsonValue nodeAward = node.get("award");
        if(nodeAward!=null && !nodeAward.isNull()) result.mainAward=new Award(nodeAward);
        return result;
    }

    public static BattleInfo createBuild(JsonValue node){
        BattleInfo result=new BattleInfo(MODE_BUILD, BattlePlaceFactory.PLACE_ARENA_PVP);
        result.battle_id=node.getInt("id");
        result.playerSquad=((PlayerProxy)GameFacade.getInstance().retrieveProxy(
                "PlayerProxy")).getPveSquad();
        PetFactory factory=getPetFactory();
        JsonValue nodeArray=node.get("enemies");
        if(nodeArray!=null){
            for (int i=0; i<nodeArray.size; i++){
                PetInfoEnemy pet=new PetInfoEnemy(factory, nodeArray.get(i));
                result.enemies.add(pet);
            }
        }
        return result;
    }

    public static BattleInfo parseHistory(JsonValue result){
        // Mode and place are null, so createInstance in BattlePlaceFactory falls back to the PvE
        // arena for this battle.
        BattleInfo battle=new BattleInfo(null, null);
        battle.battle_id=result.getInt("id");
        battle.stars=result.getInt("stars");

        battle.playerSquad=((PlayerProxy)GameFacade.getInstance().retrieveProxy(
                "PlayerProxy")).getPveSquad();

        PetFactory factory=getPetFactory();
        JsonValue nodeEnemies=result.get("enemies");
        // Same shape as createPve, but the enemies array is required and every enemy must carry an
        // award.
        for (int i=0; i<nodeEnemies.size; i++){
            PetInfoBattle petInfo=new PetInfoBattle(factory, nodeEnemies.get(i));
            battle.enemies.add(petInfo);
            battle.rewards.add(new Award(nodeEnemies.get(i).get("award")));
        }
        return battle;
    }

    public PetSquad<PetInfoPlayer> getPlayerSquad(){
        return playerSquad;
    }

    public Array<PetInfo> getEnemies(){
        return enemies;
    }

    public Array<Award> getRewards(){
        return rewards;
    }

    public void setAward(Award award){
        this.mainAward=award;
    }

    public Award getMainAward(){
        return mainAward;
    }

    public long getBattleId(){
        return battle_id;
    }

    /**
     * Sums gold over the per-enemy rewards only, not the main award; rewards of 10, 20 and 5 give
     * 35, and no rewards give 0.
     */
    public int totalRewardGold(){
        int gold=0;
        for (Award award : rewards){
            gold+=award.gold;
        }
        return gold;
    }

    /**
     * Sums experience the same way as totalRewardGold, again without the main award.
     */
    public int totalRewardExp(){
        int xp=0;
        for (Award award : rewards){
            xp+=award.xp;
        }
        return xp;
    }

    private static PetFactory getPetFactory(){
        return ((GameProxy)GameFacade.getInstance().retrieveProxy(
                "GameProxy")).petFactory;
    }

    /**
     * Enemy pet used by quest and history battles; isPlayerPet returns false, and the private
     * constructors leave BattleInfo as the only creator.
     */
    public static class PetInfoBattle extends PetInfo{

        private PetInfoBattle(PetFactory creator, JsonValue node){
            super(creator, node);
        }

        private PetInfoBattle(long id, PetType type){
            super(id, type);
        }

        @Override
        public boolean isPlayerPet(){
            return false;
        }
    }
}
