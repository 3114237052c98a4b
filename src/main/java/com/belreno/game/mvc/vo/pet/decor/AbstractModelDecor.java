/*
 * Base for skill effects that show one 3D model: preload queues the model file for background
 * loading, unload releases it, and start turns it into a fresh BattleModel tinted with the
 * configured colour. Subclasses position and render that model in doDraw. Loading must have
 * finished before start, because start fetches the loaded asset by its path.
 */
package com.belreno.game.mvc.vo.pet.decor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.gui.widgets.battle.BattleModel;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.AssetsProxy;
import com.belreno.game.mvc.vo.pet.PetInstance;

public abstract class AbstractModelDecor extends AbstractSkillDecor {
	
	/**
	 * Created anew in start and never copied by the copy constructor, so it is null until start
	 * runs.
	 */
	protected BattleModel model;
	protected String modelPath;
	protected Color color;

	public AbstractModelDecor(JsonValue jModel, String modelPath) {
		super(jModel);
		this.modelPath = modelPath;
		this.color = Color.valueOf(jModel.getString("color", "#ffffff"));
	}
	
	protected AbstractModelDecor(JsonValue jModel, String modelPath, int timeMs) {
		super(jModel, timeMs);
		this.modelPath = modelPath;
		this.color = Color.valueOf(jModel.getString("color", "#ffffff"));
	}

	@Override 
	public void preload(){
		AssetsProxy assets = (AssetsProxy) GameFacade.getInstance().retrieveProxy("AssetsProxy");
		assets.bgLoad(modelPath, Model.class);
	}
	
	@Override
	public void unload() {
		AssetsProxy assets = (AssetsProxy) GameFacade.getInstance().retrieveProxy("AssetsProxy");
		assets.unload(modelPath);
	}

	@Override
	public void start(PetInstance caster, PetInstance target, AssetsProxy assets) {
		super.start(caster, target, assets);
		model = new BattleModel(assets.get(modelPath, Model.class)) {
			@Override
			protected void updateAnimation(float dt) {}
		};
		model.setColor(color);
	}

	protected AbstractModelDecor(AbstractModelDecor o) {
		super(o);
		modelPath = o.modelPath;
		color = new Color(o.color);		
	}

}
