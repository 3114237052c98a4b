/*
 * Checks the battle rules in two layers: pet and skill rules run on bare PetInstances built from
 * an inline JSON pet type, and BattleProxy rules run inside a game started as a guest. Because the
 * type's increase fields are all zero and every pet is level 1, the stats passed to type() are the
 * stats in play, so each expected number can be worked out by hand from might, durability, the
 * defences and the skill's figures. Effects come from the SkillEffects factory by name, with
 * configs that JsonReader parses without quotes around the keys.
 */
package com.belreno.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.model.Animation;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.AssetsProxy;
import com.belreno.game.mvc.proxy.BattleProxy;
import com.belreno.game.mvc.proxy.GameProxy;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.vo.battle.BattleInfo;
import com.belreno.game.mvc.vo.loot.PetEquipDescriptor;
import com.belreno.game.mvc.vo.pet.PetInfo;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetInstance;
import com.belreno.game.mvc.vo.pet.PetSkill;
import com.belreno.game.mvc.vo.pet.PetStrategy;
import com.belreno.game.mvc.vo.pet.PetType;
import com.belreno.game.mvc.vo.pet.skill.AbstractSkillEffect;
import com.belreno.game.mvc.vo.pet.skill.Default;
import com.belreno.game.mvc.vo.pet.skill.SkillEffects;
import com.belreno.game.mvc.vo.pet.skill.SkillResult;
import com.drataro.mvc.patterns.mediator.Mediator;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;


/** The battle rules that can go wrong: the skill effects on pets, and BattleProxy's own rules. */
public class BattleRulesTest extends GameTestBase {
    /**
     * Static and never reset, so every pet made in this class gets an id unused by any other in
     * the same run.
     */
    private static long nextId = 1;

    /** A pet type with these stats (level 1, no star bonus) and skills costing 3000, 4000 and 6000 AP. */
    private static PetType type(String role, boolean melee, boolean magic, int might, int dur, int crit, int pDef, int mDef) {
        // A text block filled in with formatted: %s for the role, %d for the stats, and 1 or 0 for
        // the two flags; speed is fixed at 100, and the skill costs add up to 13000 AP.
        return new PetType(new JsonReader().parse("""
                {"type_id": 99, "pet_family": "fire", "pet_role": "%s", "alias": "x", "name": "x", "description": "",
                 "habitatDescription": "", "dir": "pets/ember/", "might": %d, "durability": %d, "speed": 100, "critical": %d,
                 "pDef": %d, "mDef": %d, "mightIncrease": 0, "durabilityIncrease": 0, "speedIncrease": 0,
                 "criticalIncrease": 0, "pDefIncrease": 0, "mDefIncrease": 0, "isMagic": %d, "isMelee": %d,
                 "init_vertical_rotation": 0, "init_scale": 1, "default_skill": {}, "skills": [
                   {"name": "a", "description": "", "ap_cost": 3000, "effects": {"dmg": {"hp": "50"}}},
                   {"name": "b", "description": "", "ap_cost": 4000, "effects": {"dmg": {"hp": "80"}}},
                   {"name": "c", "description": "", "ap_cost": 6000, "effects": {"dmg": {"hp": "120"}}}]}
                """.formatted(role, might, dur, crit, pDef, mDef, magic ? 1 : 0, melee ? 1 : 0)));
    }

    private static PetInstance pet(PetType type, boolean player) {
        // An anonymous PetInfo lets the test choose which side a pet is on without a player record
        // behind it.
        PetInfo info = new PetInfo(nextId++, type) {
            @Override
            public boolean isPlayerPet() {
                return player;
            }
        };
        info.level = 1;
        Model model = new Model(); // a model with the animations the battle plays, and nothing to draw
        for (PetType.ePetAnimation a : PetType.ePetAnimation.values()) {
            Animation animation = new Animation();
            animation.id = a.name();
            // Each animation lasts half a second, so the two updates of 2 seconds in
            // battleProxyRules are more than enough to finish a death.
            animation.duration = .5f;
            model.animations.add(animation);
        }
        return new PetInstance(info, model);
    }

    private static PetInstance fighter() {
        // A ranged, physical pet with 100 might, 1000 hp, no crit and no defence.
        return pet(type("dd", false, false, 100, 1000, 0, 0, 0), true);
    }

    private static AbstractSkillEffect effect(String name, String config) {
        // Each call makes a new effect, so no state is shared between uses.
        return SkillEffects.getInstance().create(name, new JsonReader().parse(config));
    }

    @Test
    public void damageFollowsDefenceAndVulnerability() {
        PetInstance caster = fighter();
        PetInstance target = pet(type("tank", true, false, 10, 1000, 0, 30, 50), false);
        // 50% of might 100 is 50, and 30% physical defence takes off 15, leaving 35.
        assertEquals(-35, effect("dmg", "{hp: \"50\"}").apply(caster, target).hp); // 50% of might 100, 30% defence
        assertEquals(-25, effect("dmg", "{hp: \"50\", magic: true}").apply(caster, target).hp); // 50% magic defence
        // A percent applies to the target's hp: 10% of 1000 is 100, and the 30% defence brings it
        // to 70.
        assertEquals(-70, effect("dmg", "{hp: \"10%\"}").apply(caster, target).hp); // 10% of the target's 1000 hp
        // The default attack is physical here because the type is neither magic nor given a magic
        // flag: 100 might less 30% gives 70.
        assertEquals(-70, new Default().apply(caster, target).hp); // the caster's might, its type's kind of damage
        // The hits so far add up to 200, so 800 hp remain.
        assertEquals(1000 - 35 - 25 - 70 - 70, target.getHp());
        target.addPeriodicEffect(caster, effect("curse", "{pVul: 20, time: 5}"));
        // Defence of 30 less vulnerability of 20 leaves 10%, so 50 becomes 45.
        assertEquals(-45, effect("dmg", "{hp: \"50\"}").apply(caster, target).hp); // defence 30% less vulnerability 20%
        target.changeHp(-10000, caster);
        // Once the target is dead, apply returns null rather than a result.
        assertNull(effect("dmg", "{hp: \"50\"}").apply(caster, target)); // the dead take nothing more
    }

    @Test
    public void critReplacesDamageOrDoublesTheDefaultAttack() {
        PetInstance caster = pet(type("dd", false, false, 100, 1000, 90, 0, 0), true); // crit chance capped at 50%
        PetInstance target = pet(type("tank", true, false, 10, 1000000, 0, 0, 0), false);
        Set<Integer> dmg = new HashSet<>(), normal = new HashSet<>();
        // The skill deals 50 normally and a fixed 200 on a crit.
        AbstractSkillEffect skill = effect("dmg", "{hp: \"50\", crit: \"200\"}");
        // Sixty tries at a 50% chance make both outcomes almost certain to appear.
        for (int i = 0; i < 60; i++) {
            SkillResult r = skill.apply(caster, target);
            // A crit's damage is multiplied by 1000 so that crits and normal hits land in the set
            // as different values.
            dmg.add(r.critical ? -r.hp * 1000 : -r.hp);
            r = new Default().apply(caster, target);
            normal.add(r.critical ? -r.hp * 1000 : -r.hp);
        }
        assertEquals(Set.of(50, 200000), dmg);
        // A critical default attack doubles the might of 100, giving 200.
        assertEquals(Set.of(100, 200000), normal);
        caster = fighter(); // no crit chance: never a crit
        for (int i = 0; i < 60; i++) assertFalse(skill.apply(caster, target).critical);
    }

    @Test
    public void reflectSendsAShareBackUnlessTheCasterIsBubbled() {
        PetInstance caster = fighter();
        PetInstance target = pet(type("tank", true, false, 10, 1000, 0, 0, 0), false);
        // The target casts reflect on itself, so it is among its own effects.
        target.addPeriodicEffect(target, effect("reflect", "{percent: 25, time: 5}"));
        // A quarter of the 100 is sent back: the target takes 75 and the caster loses 25.
        assertEquals(-75, effect("dmg", "{hp: \"100\"}").apply(caster, target).hp);
        assertEquals(925, target.getHp());
        assertEquals(1000 - 25, caster.getHp());
        // With the caster bubbled, nothing is sent back: the target takes the full 100, and the
        // caster stays at 975.
        caster.addPeriodicEffect(caster, effect("bubble", "{time: 5}"));
        assertEquals(-100, effect("dmg", "{hp: \"100\"}").apply(caster, target).hp);
        assertEquals(975, caster.getHp());
    }

    @Test
    public void bubbleBlocksDamageAndHostileEffects() {
        PetInstance caster = fighter();
        PetInstance target = fighter();
        target.addPeriodicEffect(target, effect("bubble", "{time: 5}"));
        // A bubbled target takes neither a skill nor the default attack, and both return null.
        assertNull(effect("dmg", "{hp: \"100\"}").apply(caster, target));
        assertNull(new Default().apply(caster, target));
        target.addPeriodicEffect(caster, effect("stun", "{time: 5}"));
        target.addPeriodicEffect(caster, effect("curse", "{pVul: 50, time: 5}"));
        // The stun and the curse were refused, so only the bubble is left, and the target can
        // still attack.
        assertEquals(1, target.effects.size); // only the bubble
        assertTrue(target.canAttack());
        assertEquals(1000, target.getHp());
    }

    @Test
    public void apUnlocksSkillsInTurnAndSkillsSpendIt() {
        PetInstance pet = fighter();
        // The first skill costs 3000, and within 1% means 2970 or more, so 2960 is too little and
        // 2971 is enough.
        pet.changeAp(2960);
        assertEquals(-1, pet.getActiveSkill());
        pet.changeAp(11); // within 1% of the first cost
        assertEquals(0, pet.getActiveSkill());
        // The AP is brought to 7000, the sum of the first two costs, which unlocks skill 1.
        pet.changeAp(7000 - 2971);
        assertEquals(1, pet.getActiveSkill());
        pet.changeAp(100000);
        // Any surplus is dropped at the cap, so the third skill is reached.
        assertEquals(2, pet.getActiveSkill());
        assertEquals(1f, pet.getApProgress(), 0.001f); // capped at the sum of the costs (and one)
        pet.useSkill(pet.getType().defaultSkill); // the plain attack costs nothing
        assertEquals(2, pet.getActiveSkill());
        pet.useSkill(pet.getSkill(0)); // any skill spends all the AP
        assertEquals(-1, pet.getActiveSkill());

        // After useSkill the AP is zero, so 5000 reaches skill 0 before silence is added.
        pet.changeAp(5000);
        pet.addPeriodicEffect(pet, effect("silence", "{time: 5}"));
        assertEquals(-1, pet.getActiveSkill()); // silenced: no skills, still attacks
        assertTrue(pet.canAttack());
        PetInstance stunned = fighter();
        stunned.changeAp(5000);
        // The stun is cast by the other pet; it stops attacks and skills alike, even with AP in
        // hand.
        stunned.addPeriodicEffect(pet, effect("stun", "{time: 5}"));
        assertFalse(stunned.canAttack());
        assertEquals(-1, stunned.getActiveSkill());
    }

    @Test
    public void effectsLastTheirTimeAndDamageOverTimeTicksEachSecond() {
        PetInstance caster = fighter();
        PetInstance target = fighter();
        target.addPeriodicEffect(caster, effect("dmg", "{hp: \"10\", time: 3}"));
        PetInstance.PetPeriodicEffect burn = target.effects.get(0);
        List<SkillResult> ticks = new ArrayList<>();
        // Steps of 40 ms up to 5 s stand in for the battle's frames and call tryApply with a
        // growing time.
        for (long t = 0; t <= 5000; t += 40) {
            SkillResult r = burn.tryApply(t);
            if (r != null) ticks.add(r);
        }
        // An effect lasting 3 s ticks only twice, so no tick falls on its first moment or at its
        // end.
        assertEquals(2, ticks.size()); // at +1 s and +2 s
        // Two equal ticks came off 1000 hp, which is why the sum can be checked with the first one
        // alone.
        assertEquals(1000 + 2 * ticks.get(0).hp, target.getHp());
        assertTrue(ticks.get(0).hp < 0);
        assertTrue(burn.isCompleted());
        target.removeCompletedEffects();
        assertEquals(0, target.effects.size);
    }

    @Test
    public void targetsAreTanksFirstThenMeleeThenTheToughest() {
        PetInstance healer = pet(type("healer", false, true, 10, 900, 0, 0, 0), false);
        PetInstance ranged = pet(type("dd", false, false, 10, 900, 0, 0, 0), false);
        PetInstance melee = pet(type("dd", true, false, 10, 100, 0, 0, 0), false);
        PetInstance weakTank = pet(type("tank", true, false, 10, 200, 0, 0, 0), false);
        PetInstance tank = pet(type("tank", true, false, 10, 300, 0, 0, 0), false);
        // The order in the array is healer, ranged, melee, weak tank, tank, the opposite of the
        // order in which they must be chosen.
        Array<PetInstance> pets = Array.with(healer, ranged, melee, weakTank, tank);
        PetStrategy strategy = new PetStrategy();
        // Each pass kills the chosen pet so that the next pick shows the next rule: tanks before
        // melee, the higher hp of two tanks first, then ranged, then healer.
        for (PetInstance next : new PetInstance[] {tank, weakTank, melee, ranged, healer}) {
            assertSame(next, strategy.selectMainTarget(pets));
            next.changeHp(-10000, healer);
        }
        // With every pet dead, no target is returned.
        assertNull(strategy.selectMainTarget(pets));
        strategy.setInverse(true);
        tank.changeHp(300, healer);
        healer.changeHp(900, tank);
        // With inverse set and only the tank and the healer revived, the healer is picked.
        assertSame(healer, strategy.selectMainTarget(pets));
        // a random target on a side that has only the dead: none, rather than drawing for ever
        assertEquals(0, strategy.selectTargets(fighter(), effect("dmg", "{hp: \"10\", target: \"random\"}"), Array.with(melee, ranged)).size);
    }

    /** BattleProxy on the device's game: the player's side acts first, skill and item choices, the end. */
    @Test
    public void battleProxyRules() {
        // A full guest game is needed, because BattleProxy reads the player, the assets and the
        // facade's other proxies.
        startAsNewGuest();
        GameFacade facade = GameFacade.getInstance();
        PlayerProxy player = (PlayerProxy) facade.retrieveProxy(PlayerProxy.NAME);
        GameProxy game = (GameProxy) facade.retrieveProxy("GameProxy");
        AssetsProxy assets = (AssetsProxy) facade.retrieveProxy("AssetsProxy");
        for (PetInfoPlayer p : player.getPets()) if (p.isOwned()) player.getPveSquad().add(p); // the ember fox
        assets.loadPlace("arena_pve");
        assets.loadPet(game.petFactory.getPetDescriptor(1));
        assets.loadPet(game.petFactory.getPetDescriptor(3));
        // Loading runs in the background, so the test waits up to 10 s for the arena and both pet
        // types.
        assertTrue(device.until(assets::isLoaded, 10000));
        // a stun shows its own icon, which the battle's skin holds
        String stunIcon = effect("stun", "{time: 5}").getIcon();
        assertNotEquals("icon_silence", stunIcon);
        // The stun's icon must exist in the battle skin; a missing drawable would make this lookup
        // fail.
        assertNotNull(assets.assets.getSkin().getDrawable(stunIcon));
        // One enemy of type 3 with pet id 5001; the player's side comes from the PvE squad filled
        // in above.
        BattleInfo info = BattleInfo.createPve(new JsonReader().parse("{id: 77, stars: 1, enemies: [{pet_id: 5001, "
                + "pet_type_id: 3, xp: 0, level: 1, fragments: 10, stars: 1, award: {type: 0, gold: 10}}]}"));
        BattleProxy battle = new BattleProxy(info, info.getEnemies());
        facade.registerProxy(battle);
        // init runs after registerProxy, once the proxy can be found by name.
        battle.init();
        PetInstance ember = battle.getPlayerPets().get(0), ripple = battle.getWildPets().get(0);

        // both sides ready at once (both ranged): the player's side acts first
        List<PetSkill> skills = new ArrayList<>();
        // The mediator records the body of each cmd_battle_skill notification in the order the
        // battle sends them.
        facade.registerMediator(new Mediator("skills", null) {
            @Override
            public String[] listNotificationInterests() {
                return new String[] {"cmd_battle_skill"};
            }

            @Override
            public void handleNotification(String name, Object body, String type) {
                skills.add((PetSkill) body);
            }
        });
        battle.start();
        assertTrue(device.until(() -> skills.size() >= 2, 5000));
        assertSame(ember, skills.get(0).caster);
        assertSame(ripple, skills.get(1).caster);
        // The battle is ended as a loss so that its loop stops before the rest of the test changes
        // pets by hand.
        battle.complete(false);
        facade.removeMediator("skills");

        // a skill of the player's choosing: only when the AP has reached it, and no higher than asked
        ember.changeAp(-100000);
        // With the AP drained and no pending skill, any later pendingSkill comes from
        // usePlayerSkill.
        ember.pendingSkill = null;
        // With -1 there is no upper limit, but with no AP no skill has been reached, so nothing is
        // queued.
        battle.usePlayerSkill(0, -1);
        assertNull(ember.pendingSkill);
        ember.changeAp(4000);
        // 4000 AP reaches only skill 0, at 3000, so asking for skill 1 queues nothing, while -1
        // queues skill 0.
        battle.usePlayerSkill(0, 1);
        assertNull(ember.pendingSkill);
        battle.usePlayerSkill(0, -1);
        assertSame(ember.getSkill(0), ember.pendingSkill.skillInfo);
        ember.changeAp(100000);
        // With full AP all three skills are reached, yet asking for 1 gives skill 1, not skill 2.
        battle.usePlayerSkill(0, 1);
        assertSame(ember.getSkill(1), ember.pendingSkill.skillInfo);

        // an item: once per pet, three times for the player
        PetEquipDescriptor potion = (PetEquipDescriptor) game.getLootDescriptor("potion_heal");
        // Two uses on pet 0 count as one, the limit for each pet.
        for (int i = 0; i < 2; i++) battle.useEquip(0, potion);
        assertEquals(1, ember.equipUsedCount);
        // Index -1 uses the item for the player, and four tries stop at three.
        for (int i = 0; i < 4; i++) battle.useEquip(-1, potion);
        assertEquals(3, battle.getPlayer().equipUsedCount);

        // won once the last enemy has died and its death is over
        assertFalse(battle.isWin());
        ripple.changeHp(-100000, ember);
        assertTrue(ripple.isDead());
        // A dead pet is not yet a win; its death animation must finish first.
        assertFalse(battle.isWin());
        ripple.getModel().update(2f);
        ripple.getModel().update(2f);
        // Two model updates of 2 seconds each finish the 0.5 second death, and the win is then
        // reported.
        assertTrue(battle.isWin());
        assertFalse(battle.isLose());
        // The player's alive ids hold only the ember pet's id, and the dead list is empty.
        assertEquals(Array.with(ember.getInfo().pet_id), battle.getPlayerAliveIds());
        assertEquals(0, battle.getPlayerDeadIds().size);
        // The proxy is removed so that no battle stays registered with the facade.
        facade.removeProxy(BattleProxy.NAME);
    }
}
