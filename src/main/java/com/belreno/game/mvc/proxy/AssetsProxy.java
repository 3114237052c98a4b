/*
 * Loads game assets through two managers: a foreground one whose pending paths decide when loading
 * is complete, and a background one for skill sounds. Any load request starts a repeating timer
 * task every 0.02 s that advances both managers and sends start, update and complete
 * notifications. Loading ends once every pending foreground path is loaded and the foreground
 * manager reports done. Loaded texture atlases are then merged into the skin. Only one battle
 * place model is kept at a time.
 */
package com.belreno.game.mvc.proxy;

import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.utils.Timer;
import com.belreno.game.BelreNoAssets;
import com.belreno.game.mvc.vo.battle.BattlePlaceFactory;
import com.belreno.game.mvc.vo.pet.PetSkillInfo;
import com.belreno.game.mvc.vo.pet.PetType;
import com.belreno.game.mvc.vo.pet.skill.AbstractSkillEffect;
import com.drataro.utils.Trace;

import java.util.HashMap;

import com.drataro.mvc.patterns.proxy.Proxy;

public class AssetsProxy extends Proxy {
	private static final float CHECK_PERIOD_SEC = 0.02f;
	public static final String NAME = "AssetsProxy";
	
	private AssetsCheckTask checkTask;
	/**
	 * Foreground paths requested but not yet seen as loaded; processResources removes them, and
	 * the set must be empty before loading can finish.
	 */
	private HashMap<String, Class<?>> pendingResources = new HashMap<String, Class<?>>();
	
	private AssetManager bgAssets = new AssetManager();
	/**
	 * Id of the place whose model is loaded, or null before the first loadPlace call.
	 */
	private String lastPlace = null;
	
	private Timer checker = new Timer();
	
	public final BelreNoAssets assets = new BelreNoAssets();
	public final BattlePlaceFactory placeFactory = new BattlePlaceFactory(this);
	
	private static class AssetsCheckTask extends Timer.Task {
		private AssetsProxy proxy;
		
		public AssetsCheckTask (AssetsProxy proxy) {
			this.proxy = proxy;
		}
		
		@Override
		public void run() {
			proxy.update();
		}
	}
	
	public AssetsProxy() {
		super(NAME);
		load("3d/planet/planet.g3db", Model.class);
		load("skin/pets/pets.atlas", TextureAtlas.class);
		load("skin/skills/skills.atlas", TextureAtlas.class);
		load("skin/tutorial/tutorial.atlas", TextureAtlas.class);
		load("skin/battle/battle.atlas", TextureAtlas.class);
		load("skin/quest/quest.atlas", TextureAtlas.class);
		start();
	}
	
	public void loadPlace(String id) {
		// Asking for the current place again does nothing; otherwise the old place model is
		// unloaded before the new one is queued. The id must not be null.
		if (!id.equals(lastPlace)) {
			if (lastPlace != null) {
				unload(placeFactory.get(lastPlace).modelPath);
			}
			lastPlace = id;
			load(placeFactory.get(lastPlace).modelPath, Model.class);
		}
	}
	
	public void loadPet(PetType pet) {
		load(pet.getModelPath(), Model.class);
		
		for (PetSkillInfo skill : pet.skills) {
			if (skill.soundCast != null)
				bgLoad(skill.soundCast, Sound.class);
			if (skill.soundApply != null)
				bgLoad(skill.soundApply, Sound.class);
			for (AbstractSkillEffect effect : skill.effects) {
				effect.preloadResources();
			}
		}
		
		// The default skill gets the same sound and effect preloading as the listed skills.
		PetSkillInfo skill = pet.defaultSkill;
		if (skill.soundCast != null)
			bgLoad(skill.soundCast, Sound.class);
		if (skill.soundApply != null)
			bgLoad(skill.soundApply, Sound.class);
		for (AbstractSkillEffect effect : skill.effects) {
			effect.preloadResources();
		}
	}
	
	/**
	 * Foreground is checked before background; null means neither manager has finished loading the
	 * path, so callers must handle it.
	 */
	public <T> T get(String path, Class<T> type) {
		if (assets.isLoaded(path, type))
			return assets.get(path, type);
		else if (bgAssets.isLoaded(path, type))
			return bgAssets.get(path, type);
		else
			return null;
	}
	
	public <T> void load(String path, Class<T> type) {
		load(path, type, null);
	}
	
	public <T> void load(String path, Class<T> type, AssetLoaderParameters<T> par) {
		Trace.debug(this, "load() " + path + ", " + assets.isLoaded(path, type));
		// Read before queuing, so a path that is already loaded is not added to the pending set
		// and does not restart the timer.
		boolean isLoaded = assets.isLoaded(path, type);
		assets.load(path, type, par);
		if (!isLoaded) {
			pendingResources.put(path, type);
			start();
		}
	}
	
	public <T> void bgLoad(String path, Class<T> type) {
		bgLoad(path, type, null);
	}
	
	public <T> void bgLoad(String path, Class<T> type, AssetLoaderParameters<T> par) {
		Trace.debug(this, "bgLoad() " + path + ", " + assets.isLoaded(path, type));
		// Background loads never enter the pending set, so they do not delay completion.
		bgAssets.load(path, type, par);
		start();
	}
	
	public void unload(String path) {
		if (assets.isLoaded(path))
			assets.unload(path);
		if (bgAssets.isLoaded(path))
			bgAssets.unload(path);
	}
	
	public float getProgress() {
		return assets.getProgress();
	}
	
	public boolean isLoaded(String path) {
		// Advances the background manager one step, so polling callers keep background loads
		// moving even after the timer has stopped.
		bgAssets.update();
		return (assets.isLoaded(path) || bgAssets.isLoaded(path));
	}
	
	public boolean isLoaded() {
		// Short-circuits, so the foreground manager is only advanced once nothing is pending.
		return (pendingResources.isEmpty() && assets.update());
	}
	
	@Override
	public void onRegister() {
		super.onRegister();
		if (!pendingResources.isEmpty())
			start();
	}
	
	@Override
	public void onRemove() {
		super.onRemove();
		if (checkTask != null) {
			checker.clear();
			checker.stop();
			checker = null;
			checkTask = null;
		}
		assets.dispose();
		bgAssets.dispose();
	}
	
	private void start() {
		// Only one task runs at a time, so the start notification is sent once per loading run.
		if (checkTask == null) {
			checkTask = new AssetsCheckTask(this);
			checker.start();
			// repeat count -2: keep running until finish() clears the timer
			checker.scheduleTask(checkTask, 0.0f, CHECK_PERIOD_SEC, -2);
			sendNotification("cmd_assets_start");
		}
	}
	
	/**
	 * Advances each manager two steps per tick. processResources must run before isLoaded, because
	 * the pending set only empties there.
	 */
	private void update() {
		bgAssets.update();
		bgAssets.update();
		assets.update();
		assets.update();
		processResources();
		sendNotification("cmd_assets_update");
		if (isLoaded())
			finish();
	}
	
	private void finish() {
		// Guard keeps initSkin and the complete notification to once per run.
		if (checkTask != null) {
			checker.clear();
			checker.stop();
			checkTask = null;
			assets.initSkin();
			sendNotification("cmd_assets_complete");
		}
	}
	
	// drops finished entries; loaded atlases are merged into the shared skin
	private void processResources() {
		// Keys are copied to an array so entries can be removed during the loop without a
		// ConcurrentModificationException.
		Object[] keys = pendingResources.keySet().toArray();
		for (int i = 0, len = keys.length; i < len; i++) {
			String path = (String)keys[i];
			Class<?> type = pendingResources.get(path);
			if (assets.isLoaded(path, type)) {
				pendingResources.remove(path);
				if (type.equals(TextureAtlas.class)) {
					TextureAtlas atlas = assets.get(path, TextureAtlas.class);
					assets.getSkin().addRegions(atlas);
				}
			}
		}
	}

}
