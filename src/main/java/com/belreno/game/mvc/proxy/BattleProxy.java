/*
 * Runs a real-time pet battle. init builds pet instances for the enemy and player sides, puts them
 * on fixed grid cells and records those cells as occupied. start schedules a timer task that calls
 * nextTurn on each tick; nextTurn adds up elapsed time, checks for a win or loss and, after an
 * opening delay, runs a turn. A turn adds action points, ticks periodic effects, queues one skill
 * per pet and executes the queued skills, first moving attackers whose skills need to move next to
 * their targets. Hits and visuals run later as callbacks on the caster's complex animation, which
 * send notifications; onRegister must run before init, because init reads playerProxy.
 */
package com.belreno.game.mvc.proxy;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.vo.Award;
import com.belreno.game.mvc.vo.battle.BattleInfo;
import com.belreno.game.mvc.vo.battle.BattlePlaceInstance;
import com.belreno.game.mvc.vo.loot.PetEquipDescriptor;
import com.belreno.game.mvc.vo.pet.PetComplexAction;
import com.belreno.game.mvc.vo.pet.PetInfo;
import com.belreno.game.mvc.vo.pet.PetInfoPlayer;
import com.belreno.game.mvc.vo.pet.PetInstance;
import com.belreno.game.mvc.vo.pet.PetSkill;
import com.belreno.game.mvc.vo.pet.PetSkillInfo;
import com.belreno.game.mvc.vo.pet.PetSquad;
import com.belreno.game.mvc.vo.pet.PlayerInstance;
import com.belreno.game.mvc.vo.pet.decor.AbstractSkillDecor;
import com.belreno.game.mvc.vo.pet.skill.AbstractSkillEffect;
import com.belreno.game.mvc.vo.pet.skill.SkillResult;
import com.drataro.utils.Geom;
import com.drataro.utils.IndexPair;
import com.drataro.utils.Trace;

import java.util.HashSet;
import java.util.Set;

import com.drataro.mvc.patterns.proxy.Proxy;

public class BattleProxy extends Proxy
{

	public static final String NAME = "BattleProxy";

	/**
	 * Tick interval of 0.04 s. Each tick still measures the real elapsed time from the clock, so
	 * turn length does not depend on the timer keeping this interval.
	 */
	private static final float BATTLE_TURN_SEC = 1 / 25f;
	/**
	 * Enemy cells: index i of the sorted enemy list takes cell i, and the array holds three cells.
	 */
	private static final IndexPair[] PLACES_WILD = new IndexPair[] { new IndexPair(-1, 2),
			new IndexPair(-2, 3), new IndexPair(-2, 1) };
	/**
	 * Player-side cells on the positive-x side, matching init's cap of three squad pets.
	 */
	private static final IndexPair[] PLACES_PLAYER = new IndexPair[] { new IndexPair(1, 2),
			new IndexPair(2, 1), new IndexPair(2, 3) };
	/**
	 * Turns only run once accumulated battle time passes 500 ms, while the win and loss checks run
	 * from the first tick.
	 */
	private static final int HELLO_TIME_MS = 500;
	/**
	 * Non-null only while the battle is running; start and complete use it as a guard, so each
	 * acts once per run.
	 */
	private Timer turnTimer;
	private BattlePlaceInstance mPlace;
	public BattleInfo battleInfo;
	/**
	 * Sorted in place by init with BATTLE_COMPARATOR, and that order decides which enemy takes
	 * which cell.
	 */
	public Array<? extends PetInfo> enemyInfo;

	public BattleProxy(BattleInfo battleInfo, Array<? extends PetInfo> enemyInfo)
	{
		super(NAME);
		this.battleInfo = battleInfo;
		this.enemyInfo = enemyInfo;

	}

	private Array<PetInstance> mWildPets;
	private Array<PetInstance> mPlayerPets;
	/**
	 * Both sides in one list, built once in init; effect targeting searches it, so an effect can
	 * select allies as well as enemies.
	 */
	private Array<PetInstance> mAllPets;
	private PlayerInstance mPlayer;
	public long battleId;
	public int rewardGold;
	public int rewardXp;

	public BattlePlaceInstance getPlace()
	{
		return mPlace;
	}

	public Array<PetInstance> getWildPets()
	{
		return mWildPets;
	}

	public Array<PetInstance> getPlayerPets()
	{
		return mPlayerPets;
	}

	public PlayerInstance getPlayer()
	{
		return mPlayer;
	}

	/**
	 * A negative index returns the player avatar instead of a squad pet, the same rule useEquip
	 * applies.
	 */
	public PetInstance getPlayerPet(int index)
	{
		return index < 0 ? mPlayer : mPlayerPets.get(index);
	}

	public void start()
	{
		if (turnTimer != null) return;

		Trace.debug(this, "start");

		turnTimer = new Timer();
		// A repeat count of -1 makes the task fire until the timer is cleared.
		turnTimer.scheduleTask(new BattleTurnTask(this), BATTLE_TURN_SEC, BATTLE_TURN_SEC,
				-1);
		turnTimer.start();
		// With -1, the first nextTurn takes its own time as the previous tick, so the first turn
		// lasts 0 ms.
		lastTurnTime = -1;

		sendNotification("cmd_battle_start");
	}

	/**
	 * Clears and drops the timer, then notifies. Because of the null guard, a second call, whether
	 * from a later tick or from onRemove, does nothing.
	 */
	public void complete(boolean win)
	{
		if (turnTimer == null) return;

		turnTimer.clear();
		turnTimer.stop();
		turnTimer = null;

		sendNotification("cmd_battle_complete");
	}

	private long lastTurnTime;
	private PlayerProxy playerProxy;
	private AssetsProxy assetsProxy;
	private boolean paused = false;
	private long battleTimeMs = 0; // overall battle time in this battle
	private long battleTurnMs = 0; // time since last battle turn

	/**
	 * Static nested task that holds the proxy and runs nextTurn each time the timer fires.
	 */
	private static class BattleTurnTask extends Timer.Task
	{
		BattleProxy proxy;

		public BattleTurnTask(BattleProxy proxy)
		{
			this.proxy = proxy;
		}

		@Override
		public void run()
		{
			proxy.nextTurn();
		}
	}

	public long getTimeMs()
	{
		return battleTimeMs;
	}

	public int getBattleTurnMs()
	{
		return (int) battleTurnMs;
	}

	public boolean getPaused()
	{
		return paused;
	}

	/**
	 * Pauses or resumes the animations of both squads; mPlayer is in neither list, so its
	 * animation is left alone. The lists exist only after init.
	 */
	public void setPaused(boolean paused)
	{
		this.paused = paused;
		for (PetInstance pet : mWildPets)
			pet.setAnimationPaused(paused);
		for (PetInstance pet : mPlayerPets)
			pet.setAnimationPaused(paused);
	}

	public void togglePaused()
	{
		setPaused(!paused);
	}

	/**
	 * True only when every wild pet is dead and none is still pending death, so a dying pet keeps
	 * the battle going; an empty list counts as a win.
	 */
	public boolean isWin()
	{
		for (int i = mWildPets.size - 1; i >= 0; --i)
			if (!mWildPets.get(i).isDead() || mWildPets.get(i).isPendingDeath()) return false;
		return true;
	}

	public boolean isLose()
	{
		for (int i = mPlayerPets.size - 1; i >= 0; --i)
			if (!mPlayerPets.get(i).isDead() || mPlayerPets.get(i).isPendingDeath()) return false;
		return true;
	}

	/**
	 * Ignored while paused or in pvp mode. The equip skill runs at once through executeSkill
	 * instead of being queued in pendingSkill, and its target is picked among the wild pets.
	 */
	public void useEquip(int petIndex, PetEquipDescriptor equip)
	{
		if (paused) return;

		if ("pvp".equals(battleInfo.mode)) return;

		PetInstance caster = petIndex < 0 ? mPlayer : mPlayerPets.get(petIndex);

		if (caster.isDead() || !caster.canUseEquip()) return;

		PetInstance target = caster.getStrategy().selectMainTarget(mWildPets);
		if (target == null) return;

		PetSkill skill = new PetSkill(caster, target,
				new PetSkillInfo(equip));
		sendNotification("cmd_battle_skill", skill);
		executeSkill(skill);
		caster.equipUsedCount++;
	}

	/**
	 * skillIndex -1 means use the highest active skill; otherwise the requested index is used if
	 * it does not exceed it. Example: active 2, request 1 gives 1; request -1 gives 2; request 3
	 * is an error. calcPendingSkill never replaces a non-null pendingSkill, so this choice stays
	 * queued until processed.
	 */
	public void usePlayerSkill(int petIndex, int skillIndex)
	{
		if (paused) return;

		if (petIndex < 0 || petIndex >= mPlayerPets.size)
		{
			Trace.error(this, "usePlayerSkill() index out of bounds! " + petIndex);
			return;
		}

		PetInstance caster = mPlayerPets.get(petIndex);
		if (!caster.canCastSkills()) return;
		int maxSkillIndex = caster.getActiveSkill();
		if (maxSkillIndex == -1)
		{
			Trace.error(this, "usePlayerSkill() no active skill!");
			return;
		}
		else if (maxSkillIndex < skillIndex)
		{
			Trace.error(this, "usePlayerSkill() requested skill index is not available!");
			return;
		}
		else if (skillIndex > -1) maxSkillIndex = Math.min(maxSkillIndex, skillIndex);

		PetInstance target = caster.getStrategy().selectMainTarget(mWildPets);
		if (target == null) return;

		// Resets the caster's current complex action before the new skill is queued.
		caster.obtainComplexAnimation().reset();
		caster.pendingSkill = new PetSkill(caster, target, caster.getSkill(maxSkillIndex));
	}

	/**
	 * Cells are tracked as integer keys in petLocations; move logic frees the old cell and
	 * occupies the new one.
	 */
	public void freeCell(int i, int j)
	{
		petLocations.remove(getCellKey(i, j));
	}

	public void occupyCell(int i, int j)
	{
		petLocations.add(getCellKey(i, j));
	}

	public boolean isCellFree(int i, int j)
	{
		return !petLocations.contains(getCellKey(i, j));
	}

	public Array<Long> getPlayerDeadIds()
	{
		Array<Long> ids = new Array();
		for (PetInstance pet : mPlayerPets)
		{
			if (pet.isDead()) ids.add(pet.getInfo().pet_id);
		}
		return ids;
	}

	public Array<Long> getPlayerAliveIds()
	{
		Array<Long> ids = new Array();
		for (PetInstance pet : mPlayerPets)
		{
			if (!pet.isDead()) ids.add(pet.getInfo().pet_id);
		}
		return ids;
	}

	private boolean initialized = false;

	/**
	 * Runs once. Totals gold and xp over all rewards, then builds and places both squads.
	 */
	public void init()
	{
		if (initialized) return;
		initialized = true;

		Trace.debug(this, "init");
		battleId = battleInfo.getBattleId();

		Array<Award> rewards = battleInfo.getRewards();
		rewardGold = 0;
		rewardXp = 0;
		for (Award award : rewards)
		{
			rewardGold += award.gold;
			rewardXp += award.xp;
		}

		GameProxy gameProxy = (GameProxy) facade.retrieveProxy("GameProxy");
		// Local lookup that shadows the field of the same name, which onRegister retrieves under
		// the same key.
		AssetsProxy assetsProxy = (AssetsProxy) facade.retrieveProxy("AssetsProxy");

		PetSquad<PetInfoPlayer> playerSquad = battleInfo.getPlayerSquad();

		enemyInfo.sort(PetInfo.BATTLE_COMPARATOR);
		playerSquad.sort(PetInfo.BATTLE_COMPARATOR);

		mWildPets = new Array(3);
		mPlayerPets = new Array(3);
		for (int i = 0; i < enemyInfo.size; ++i)
		{
			PetInstance pet = gameProxy.petFactory.createPetInstance(enemyInfo.get(i), assetsProxy);
			pet.cellX = PLACES_WILD[i].i;
			pet.cellY = PLACES_WILD[i].j;
			pet.getModel().moveTo(pet.cellX, pet.cellY);
			occupyCell(pet.cellX, pet.cellY);
			// Faces the direction opposite to the player side's 90 so that the two lines face each
			// other.
			pet.getModel().rotateTo(-90);
			pet.setWinAnimation();
			mWildPets.add(pet);
		}
		for (int i = 0, len = Math.min(3, playerSquad.getSize()); i < len; ++i)
		{
			PetInstance pet = gameProxy.petFactory.createPetInstance(playerSquad.get(i),
					assetsProxy);
			pet.cellX = PLACES_PLAYER[i].i;
			pet.cellY = PLACES_PLAYER[i].j;
			pet.getModel().moveTo(pet.cellX, pet.cellY);
			occupyCell(pet.cellX, pet.cellY);
			pet.getModel().rotateTo(90);
			pet.setWinAnimation();
			mPlayerPets.add(pet);
		}

		mAllPets = new Array();
		mAllPets.addAll(mWildPets);
		mAllPets.addAll(mPlayerPets);

		// Rune effects are registered as periodic effects that each pet casts on itself, before
		// the first turn.
		activateRuneEffects(mWildPets);
		activateRuneEffects(mPlayerPets);

		// The player avatar is built from the first squad pet's info at the player's level; it
		// gets AP and periodic effects each turn but no grid cell.
		mPlayer = gameProxy.petFactory.createFakeInstance(
				playerSquad.get(0), playerProxy.level, assetsProxy);

		mPlace = assetsProxy.placeFactory.createInstance(battleInfo);
	}

	@Override
	public void onRegister()
	{
		super.onRegister();
		assetsProxy = (AssetsProxy) facade.retrieveProxy("AssetsProxy");
		playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
	}

	/**
	 * Stops the timer if the battle was not completed, strips effects from both squads and ends
	 * all particles.
	 */
	@Override
	public void onRemove()
	{
		super.onRemove();
		if (turnTimer != null)
		{
			turnTimer.clear();
			turnTimer.stop();
			turnTimer = null;
		}
		for (PetInstance pet : mPlayerPets)
			pet.removeAllEffects();
		for (PetInstance pet : mWildPets)
			pet.removeAllEffects();

		GameFacade.getInstance().particles.end();
		GameFacade.getInstance().particles.removeAll();
	}

	private void activateRuneEffects(Array<PetInstance> pets)
	{
		for (PetInstance pet : pets)
		{
			for (AbstractSkillEffect effect : pet.runeEffects)
				pet.addPeriodicEffect(pet, effect);
		}

	}

	/**
	 * The elapsed gap is measured and lastTurnTime updated even while paused, so resuming does not
	 * add the paused time; battle time only grows when not paused. Example: ticks at 1000 and 1040
	 * give battleTurnMs 40.
	 */
	private void nextTurn()
	{
		long time = TimeUtils.millis();
		if (lastTurnTime == -1) lastTurnTime = time;
		battleTurnMs = time - lastTurnTime;

		if (!paused)
		{
			battleTimeMs += battleTurnMs;
			if (isWin()) complete(true);
			else if (isLose()) complete(false);
			else if (battleTimeMs > HELLO_TIME_MS)
			{
				executeBattleTurn();
				sendNotification("cmd_battle_turn");
			}
		}
		lastTurnTime = time;
	}

	/**
	 * AP gain is turnMs times speed, truncated: 40 ms at speed 0.5 adds 20 AP. Skills are queued
	 * for the wild side first, and processing starts with the player side.
	 */
	private void executeBattleTurn()
	{
		int turnMs = getBattleTurnMs();

		mPlayer.changeAp((int) (turnMs * mPlayer.getAttributes().speed));
		for (PetInstance pet : mPlayerPets)
			pet.changeAp((int) (turnMs * pet.getAttributes().speed));
		for (PetInstance pet : mWildPets)
			pet.changeAp((int) (turnMs * pet.getAttributes().speed));

		long time = getTimeMs();
		updatePeriodicEffects(mPlayer, time);
		for (PetInstance pet : mPlayerPets)
			updatePeriodicEffects(pet, time);
		for (PetInstance pet : mWildPets)
			updatePeriodicEffects(pet, time);

		// The wild side always picks skills automatically; the player side does so only when auto
		// battle is on, and otherwise falls back to the default skill.
		calcPendingSkill(mWildPets, mPlayerPets, true);
		calcPendingSkill(mPlayerPets, mWildPets, playerProxy.getAutoBattle());

		processPendingSkills(mPlayerPets);
		processPendingSkills(mWildPets);
	}

	/**
	 * Reads by index and removes completed effects after the loop, so indices stay valid during
	 * it.
	 */
	private void updatePeriodicEffects(PetInstance pet, long t)
	{
		Array<PetInstance.PetPeriodicEffect> effects = pet.effects;
		for (int i = 0; i < effects.size; ++i)
		{
			PetInstance.PetPeriodicEffect effect = effects.get(i);
			SkillResult result = effect.tryApply(t);
			if (result != null) sendNotification("cmd_battle_skill_result", result);
		}
		pet.removeCompletedEffects();
	}

	/**
	 * Auto mode caps the active skill at getMaxAutoSkill and scores candidates; in manual mode, or
	 * when the pet cannot cast, the type's default skill is used. An existing pendingSkill is
	 * kept, so the freshly chosen target is discarded for that pet.
	 */
	private void calcPendingSkill(Array<PetInstance> who, Array<PetInstance> whom, boolean auto)
	{
		for (PetInstance attacker : who)
		{
			if (!attacker.isDead())
			{
				PetInstance target = attacker.getStrategy().selectMainTarget(whom);
				if (target == null) continue;

				int maxSkillIndex = attacker.getActiveSkill();
				if (auto) maxSkillIndex = Math.min(maxSkillIndex, attacker.getInfo()
						.getMaxAutoSkill());

				PetSkillInfo skillInfo = auto && maxSkillIndex != -1 && attacker.canCastSkills() ?
						selectBestSkill(attacker, maxSkillIndex) :
						attacker.getType().defaultSkill;

				if (attacker.pendingSkill == null)
					attacker.pendingSkill = new PetSkill(attacker, target, skillInfo);
			}
		}
	}

	/**
	 * Scores skills 0 up to min(maxAutoSkill, last index). Score is total effect profit over all
	 * selected targets divided by the AP still needed, floored at 1000. Example: profit 500, cost
	 * 3000, ap 1000 gives 500/2000 = 0.25. Ties keep the earlier index, and index 0 wins if
	 * nothing scores above 0.
	 */
	private PetSkillInfo selectBestSkill(PetInstance caster, int maxSkillIndex)
	{
		Array<PetSkillInfo> skills = caster.getType().skills;

		int bestSkillIndex = 0;
		float bestSkillScore = 0;
		for (int skillIndex = 0, len = Math.min(caster.getInfo().getMaxAutoSkill(), skills.size - 1); skillIndex <= len; ++skillIndex)
		{
			Array<AbstractSkillEffect> effects = skills.get(skillIndex).effects;
			float profit = 0;
			for (int j = 0; j < effects.size; ++j)
			{
				for (PetInstance target : caster.getStrategy().selectTargets(caster,
						effects.get(j), mAllPets))
				{
					profit += skills.get(skillIndex).effects.get(j).calcProfit(caster, target);
				}
			}
			float score = profit / Math.max(1000,
					(caster.getType().apCostTotal(skillIndex) - caster.getAttributes().ap));

			if (score > bestSkillScore)
			{
				bestSkillIndex = skillIndex;
				bestSkillScore = score;
			}
		}

		// A best skill above the active cap is not replaced by the next best; the default skill is
		// used instead.
		if (bestSkillIndex > maxSkillIndex) return caster.getType().defaultSkill;
		else return caster.getSkill(bestSkillIndex);
	}

	/**
	 * Only living pets with a queued skill and an inactive complex animation act, so a pet in
	 * mid-animation waits for a later turn.
	 */
	private void processPendingSkills(Array<PetInstance> petsArr)
	{
		for (int i = 0; i < petsArr.size; ++i)
		{
			PetInstance pet = petsArr.get(i);
			if (!pet.isDead() && pet.pendingSkill != null && !pet.obtainComplexAnimation().isActive())
				processPendingSkill(pet);
		}
	}

	/**
	 * If the skill needs movement, the pet may move and turn toward its target, and pendingSkill
	 * stays set for a later turn. Otherwise the skill is sent and executed at once.
	 */
	private void processPendingSkill(PetInstance attacker)
	{
		PetSkill skill = attacker.pendingSkill;
		PetInstance target = attacker.pendingSkill.target;
		PetComplexAction action = attacker.obtainComplexAnimation().reset();
		float dx = target.getModel().x - attacker.getModel().x;
		float dy = target.getModel().y - attacker.getModel().y;
		if (skill.needMove())
		{
			boolean needTime = false;
			int time = 0;
			IndexPair place = findFreePlace(attacker, target);
			// The new cell is reserved and the old one freed before the move animation plays, so
			// attackers processed later see the cell as taken.
			if (place != null && !place.equals(attacker.cellX, attacker.cellY)) // skip pathfinding if doesnt matter
			{
				// todo: calc path
				dx = place.i - attacker.getModel().x;
				dy = place.j - attacker.getModel().y;
				final double pathLength = Math.sqrt(dx * dx + dy * dy);
				// Duration is 800 ms per cell of straight-line distance: dx 3 and dy 4 give 5
				// cells, or 4000 ms.
				time = (int) (pathLength * 800); // 0.8 sec per cell
				freeCell(attacker.cellX, attacker.cellY);
				attacker.cellX = place.i;
				attacker.cellY = place.j;
				occupyCell(attacker.cellX, attacker.cellY);
				action.addMove(0, place.i, place.j, time); // todo: pathfinding
				needTime = true;
			}
			double angle = Geom.angle(dx, dy) - 90;
			if (needTime)
			{
				action.addRotation(0, (float) angle, 50);
				// At the end of the move, turns toward the target from the new cell.
				action.addRotation(time,
						(float) (Geom.angle(target.getModel().x - attacker.cellX, target.getModel().y - attacker.cellY) - 90),
						50);
			}
			else
			{
				action.addRotation(0, (float) angle, (int) angle / 2);
			}
			action.start();
		}
		else
		{
			sendNotification("cmd_battle_skill", skill);
			executeSkill(skill);
		}
	}

	/**
	 * Candidates are the eight cells around the target that are free or are the attacker's own
	 * cell. The one nearest the attacker wins, and because the scan runs backwards with a strict
	 * comparison, ties go to the candidate added last. Returns null only when all eight cells are
	 * held by others.
	 */
	private IndexPair findFreePlace(PetInstance attacker, PetInstance target)
	{
		IndexPair pos = new IndexPair(attacker.cellX, attacker.cellY);
		Array<IndexPair> res = new Array(8);
		for (int i = -1; i <= 1; ++i)
			for (int j = -1; j <= 1; ++j)
			{
				if (i == 0 && j == 0) continue;
				int x = target.cellX + i;
				int y = target.cellY + j;
				if (isCellFree(x, y) || pos.equals(x, y)) res.add(new IndexPair(x, y));
			}
		if (res.size == 0) return null;

		double bestDist = Double.MAX_VALUE;
		IndexPair bestDest = null;
		for (int i = res.size - 1; i >= 0; --i)
		{
			double dist = IndexPair.dist(pos, res.get(i));
			if (dist < bestDist)
			{
				bestDist = dist;
				bestDest = res.get(i);
			}
		}
		return bestDest;
	}

	private void executeSkill(final PetSkill skill)
	{

		final PetInstance attacker = skill.caster;
		// When the pet cannot attack, pendingSkill is kept for a later turn. If the target is
		// already dead, the skill is dropped so the next turn picks a new target.
		if (!attacker.canAttack()) return;

		attacker.pendingSkill = null;
		final PetInstance target = skill.target;
		if (target.isDead()) return;

		PetComplexAction action = attacker.obtainComplexAnimation().reset();

		double angle = Geom.angle(target.getModel().x - attacker.getModel().x,
				target.getModel().y - attacker.getModel().y) - 90;
		double rotDiff = Math.abs(Geom.normalizeAngle(angle - attacker.getModel().rotation));
		// Turns only when more than 5 degrees off, with the duration set to half the angle
		// difference.
		if (rotDiff > 5)
		{
			action.addRotation(0, (float) angle, (int) rotDiff / 2);
		}

		attacker.useSkill(skill.skillInfo);

		applySkill(skill);
		action.start();
	}

	/**
	 * Converts the animation length to ms, applies each effect to the targets the strategy selects
	 * from all pets, and sends the apply notification at the skill's offset fraction: a 1.2 s
	 * animation with offset 0.5 gives 600 ms.
	 */
	private void applySkill(final PetSkill skill)
	{
		final PetInstance caster = skill.caster;
		PetComplexAction action = caster.obtainComplexAnimation();
		int duration = (int) (caster.getModel().getAnimation(skill.skillInfo.animName).duration * 1000);

		for (AbstractSkillEffect ae : skill.skillInfo.effects)
			for (PetInstance target : caster.getStrategy().selectTargets(caster, ae, mAllPets))
				applyEffect(skill, target, ae);

		action.wait(0, (int) (duration * skill.skillInfo.offset), new Runnable()
		{
			@Override
			public void run()
			{
				sendNotification("cmd_battle_skill_apply", skill);
			}
		});
	}

	/**
	 * Effects with time above 1 are also added to the target as periodic effects, and they still
	 * hit once here. Each decor is cloned, so every target gets its own instance, timed by that
	 * decor's own offset.
	 */
	private void applyEffect(final PetSkill skill, final PetInstance currTarget, final AbstractSkillEffect effect)
	{
		final PetInstance caster = skill.caster;
		PetComplexAction action = caster.obtainComplexAnimation();
		int duration = (int) (caster.getModel().getAnimation(skill.skillInfo.animName).duration * 1000);

		if (effect.time > 1) currTarget.addPeriodicEffect(caster, effect);
		if (effect.decors != null)
			for (final AbstractSkillDecor origDecor : effect.decors)
			{
				final AbstractSkillDecor decor = origDecor.clone();
				action.wait(0, (int) (duration * decor.offset), new Runnable()
				{
					@Override
					public void run()
					{
						decor.start(caster, currTarget, assetsProxy);
						sendNotification("cmd_battle_decor", decor);
					}
				});
			}

		int offset = (int) (duration * skill.skillInfo.offset);
		// The hit runs at the offset, and the hit animation plays only when apply returns a
		// result. The final wait covers the rest of the animation: 1000 ms with offset 0.3 means a
		// hit at 300 ms, then 700 ms more.
		action
				.wait(0, offset, new Runnable()
				{
					@Override
					public void run()
					{
						SkillResult result = effect.apply(caster, currTarget);
						if (result != null)
						{
							currTarget.setHitAnimation();
							sendNotification("cmd_battle_skill_result", result);
						}
					}
				})
				.wait(offset, duration - offset);
	}

	private Set<Integer> petLocations = new HashSet();

	/**
	 * Packs a cell into one int: (2,3) gives 2051 and (-1,2) gives -1022. Keys stay distinct while
	 * j lies in 0 to 1023.
	 */
	private int getCellKey(int i, int j)
	{
		return (i << 10) + j;
	}

}
