/*
 * Renders a battle scene each frame through one BattleGrid. Models with optional shadow quads and
 * skill effects go through the shared ModelBatch, then sprites and floating toasts go through a 2D
 * Batch. Callers register objects with the add methods and call draw every frame; completed
 * effects and toasts are pruned afterwards. listenInput installs camera gesture controllers
 * alongside the existing input processor and restores it when switched off.
 */
package com.belreno.game.gui.widgets.battle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.belreno.game.mvc.vo.pet.decor.AbstractSkillDecor;
import com.drataro.utils.RotCameraController;
import com.drataro.utils.SlideCameraController;

import java.util.HashMap;

public class BattleWidget implements Disposable{
	private final String TAG=getClass().getName();
	/**
	 * This is added to timeSec, which accumulates delta in seconds, so pruning runs about once per
	 * second of unpaused time.
	 */
	private final static float CLEAR_DRAWABLES_PERIOD_MS=1;
	/**
	 * Starting at -1 lets the first prune happen as soon as timeSec exceeds 0.
	 */
	private float lastClearTimeSec=-1;
	private Skin skin;
	private Array<BattleModel> models=new Array<BattleModel>(16);
	/**
	 * Shadow quads keyed by their model; their Models are built here and disposed in dispose.
	 */
	private HashMap<BattleModel,ModelInstance> shadows=new HashMap<BattleModel,ModelInstance>();
	private Array<BattleSprite> sprites=new Array<BattleSprite>(32);
	private Array<BattleToast> toasts=new Array<BattleToast>(256);
	private Array<AbstractSkillDecor> effects=new Array<AbstractSkillDecor>(32);
	private boolean paused=false;
	private Environment environment;
	private ModelBatch modelBatch;
	private BattleGrid battleGrid;
	private PerspectiveCamera camera;
	private float timeSec=0;
	private ShapeRenderer shapeRenderer=new ShapeRenderer();
	private Vector3 tmp1=new Vector3();
	private Vector3 tmp2=new Vector3();
	/**
	 * Shared index for all the backward loops below, none of which are nested.
	 */
	private int loopIndex=0;
	private InputProcessor oldInputProcessor;
	private InputProcessor localInputController;
	public static final String MOUSE_ACTION_ROTATE="rotate";
	public static final String MOUSE_ACTION_SLIDE="slide";
	
	public BattleWidget(ModelBatch modelBatch, PerspectiveCamera camera, Skin skin) {
		super();
		this.modelBatch = modelBatch;
		this.camera = camera;
		this.skin = skin;
		environment = new Environment();
		environment.set(new ColorAttribute(ColorAttribute.AmbientLight, Color.WHITE));
		shapeRenderer.setAutoShapeType(true);
		this.battleGrid=new BattleGrid(camera);
	}
	
	public void listenInput(boolean listen){
		listenInput(listen, (GestureDetector)null);
	}
	//MOUSE_ACTION_ROTATE MOUSE_ACTION_SLIDE null
	public void listenInput(boolean listen, String mouseAction){
		Vector3 tarPos=new Vector3();
		// Both controllers are aimed at grid point (0, 2); any other action, including null,
		// installs no gesture detector.
		battleGrid.calculatePosition(0, 2, tarPos);
		if(MOUSE_ACTION_SLIDE.equals(mouseAction)){
			SlideCameraController ci=new SlideCameraController(camera);
			ci.target=tarPos;
			ci.rotateXAngleMax=5;
			ci.slideMax=8;
			listenInput(listen, ci);
		}else if(MOUSE_ACTION_ROTATE.equals(mouseAction)){
			RotCameraController ci=new RotCameraController(camera);
			ci.target=tarPos;
			ci.rotateXAngleMax=20;
			listenInput(listen, ci);
		}else{
			listenInput(listen, (GestureDetector)null);
		}
	}
	
	/**
	 * Installs only once until stopped. The current processor is saved and, when present, placed
	 * ahead of gd in a multiplexer so it sees events first; otherwise gd alone becomes the
	 * processor. Stopping restores the saved processor if there was one.
	 */
	public void listenInput(boolean listen, GestureDetector gd){
		if(listen){
			if(localInputController==null){
				Input input=Gdx.input;
				oldInputProcessor=input.getInputProcessor();
				if(oldInputProcessor!=null){
					InputMultiplexer im=gd!=null?new InputMultiplexer(oldInputProcessor, gd):new InputMultiplexer(oldInputProcessor);
					localInputController=im;
				}else
					localInputController=gd;
				input.setInputProcessor(localInputController);
			}
		}else{
			if(oldInputProcessor!=null){
				Gdx.input.setInputProcessor(oldInputProcessor);
				oldInputProcessor=null;
			}
			localInputController=null;
		}
	}
	
	public void setPaused(boolean paused){
		this.paused=paused;
	}
	
	public void addModel(BattleModel model){
		addModel(model, false);
	}
	
	public void addModel(BattleModel model, boolean addShadow){
		models.add(model);
		if(addShadow){
			ModelInstance shadow=createShadow(model);
			shadows.put(model, shadow);
		}
	}
	
	public void addToast(BattleToast toast){
		toasts.add(toast);
	}
	
	public void addSprite(BattleSprite sprite){
		sprites.add(sprite);
	}
	
	public void addEffect(AbstractSkillDecor effect){
		effects.add(effect);
	}
	
	public void draw(Batch spriteBatch, float delta){
		// A zero delta while paused freezes model animation and toast timing, and also timeSec, so
		// nothing is pruned while paused.
		if(paused)delta=0;
		timeSec+=delta;
		
		// Effects render inside the same ModelBatch pass as the models, between begin and end.
		modelBatch.begin(camera);
		drawModels(delta);
		drawEffects(spriteBatch, delta);
		modelBatch.end();
		
		spriteBatch.begin();
		drawSprites(spriteBatch);
		drawToasts(spriteBatch, delta);
		spriteBatch.end();
		clearDrawables();
	}
	
	/**
	 * Draws an 11 by 11 lattice of lines over grid coordinates -5 to 5; camera.update refreshes
	 * the combined matrix first.
	 */
	private void drawGrid(){
		camera.update();
		shapeRenderer.setProjectionMatrix(camera.combined);
		shapeRenderer.begin();
		
		//x+
		for(int i=-5;i<=5;i++){
			shapeRenderer.setColor(Color.PURPLE);
			shapeRenderer.line(battleGrid.calculatePosition(i,-5,tmp1), battleGrid.calculatePosition(i,5,tmp2));
		}
		//z+
		for(int i=-5;i<=5;i++){
			shapeRenderer.setColor(Color.LIME);
			shapeRenderer.line(battleGrid.calculatePosition(-5,i,tmp1), battleGrid.calculatePosition(5,i,tmp2));
		}
		
		shapeRenderer.end();
	}
	
	private void drawModels(float delta){
		// Iterates backward, so the models added last are updated and rendered first.
		for(loopIndex=models.size-1;loopIndex>=0;loopIndex--){
			BattleModel model=models.get(loopIndex);
			model.update(delta, battleGrid);
			modelBatch.render(model, environment);
			if(shadows.containsKey(model)){
				// Rebuilt each frame from the model's current transform: the same translation, its
				// X scale as a uniform factor, and its total Y rotation.
				shadows.get(model).transform.setToTranslation(model.transform.getTranslation(tmp1));
				shadows.get(model).transform.scl(model.transform.getScaleX());
				shadows.get(model).transform.rotate(Vector3.Y, model.getTotalRatation());
				modelBatch.render(shadows.get(model), environment);
			}
		}
	}
	
	private void drawEffects(Batch spriteBatch, float delta){
		for(loopIndex=effects.size-1;loopIndex>=0;loopIndex--){
			AbstractSkillDecor effect=effects.get(loopIndex);
			effect.draw(modelBatch, delta, battleGrid);
		}
	}
	
	private void drawSprites(Batch spritebatch){
		for(loopIndex=sprites.size-1;loopIndex>=0;loopIndex--){
			sprites.get(loopIndex).update();
			sprites.get(loopIndex).draw(spritebatch, battleGrid);
		}
	}
	
	private void drawToasts(Batch spriteBatch, float delta){
		for(loopIndex=toasts.size-1;loopIndex>=0;loopIndex--){
			BattleToast toast=toasts.get(loopIndex);
			toast.draw(spriteBatch, delta, battleGrid);
		}
	}
	
	private void clearDrawables(){
		if(timeSec>lastClearTimeSec+CLEAR_DRAWABLES_PERIOD_MS){
			// Backward iteration lets removeIndex drop items without skipping the next one.
			for(loopIndex=effects.size-1;loopIndex>=0;loopIndex--){
				AbstractSkillDecor effect=effects.get(loopIndex);
				if(effect.completed())effects.removeIndex(loopIndex);
			}
			for(loopIndex=toasts.size-1;loopIndex>=0;loopIndex--){
				BattleToast toast=toasts.get(loopIndex);
				if(toast.completed())toasts.removeIndex(loopIndex);
			}
			lastClearTimeSec=timeSec;
		}
	}
	
	/**
	 * Builds a flat quad in the XZ plane spanning the bounding box's width and depth, textured
	 * with the skin's "shadow" region and blended; drawModels scales it by the model's normalising
	 * factor so it matches the footprint.
	 */
	private ModelInstance createShadow(BattleModel bModel){
		TextureRegion region=skin.getRegion("shadow");
		BoundingBox bb=bModel.getBoundingBox();
		float w=bb.getWidth()/2;
		float h=bb.getDepth()/2;
		ModelBuilder mb=new ModelBuilder();
		Model model;
		Material material = new Material();
		material.set(TextureAttribute.createDiffuse(region));
		material.set(new BlendingAttribute(true, 1));
		model=mb.createRect(-w, 0, -h, -w, 0, h, w, 0, h, w, 0, -h, 1, 1, 1, material, Usage.Position|Usage.TextureCoordinates);
		return new ModelInstance(model);
	}
	
	@Override
	public void dispose() {
		// modelBatch and camera are only dropped here, not disposed, while the shadow models and
		// shape renderer are disposed.
		modelBatch=null;
		if(effects.size>0){
			for(AbstractSkillDecor effect : effects){
				effect.end();
			}
			// libGDX removeRange has an inclusive end, so this removes every effect.
			effects.removeRange(0, effects.size-1);
		}
		camera=null;
		for(ModelInstance shadow : shadows.values()){
			shadow.model.dispose();
		}
		shapeRenderer.dispose();
	}
}
