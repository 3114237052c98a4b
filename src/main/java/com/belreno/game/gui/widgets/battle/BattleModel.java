/*
 * Wraps a libGDX model instance for the battle scene. The constructor normalises its materials
 * once, and the world transform is rebuilt from plain position, rotation and scale fields. The
 * setters only mark the instance invalid when a value changes. On its next accepted call, update
 * rebuilds the transform, going through a BattleGrid when one is given. Subclasses drive animation
 * through updateAnimation, which update calls before any rebuild, and copyAnimation cuts a keytime
 * window out of an existing animation into a new named one.
 */
package com.belreno.game.gui.widgets.battle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DirectionalLightsAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.model.Animation;
import com.badlogic.gdx.graphics.g3d.model.NodeAnimation;
import com.badlogic.gdx.graphics.g3d.model.NodeKeyframe;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.Array;
import com.belreno.game.BelreNoConfig;

public abstract class BattleModel extends ModelInstance{
	
	/**
	 * Calls that arrive sooner than this after the last rebuild are skipped entirely, including
	 * the animation step.
	 */
	private static final float UPDATE_PERIOD_SEC=0.02f;
	private float currTimeSec=0;
	/**
	 * Starts at -1 so the very first update passes the throttle; it moves forward only when the
	 * transform is rebuilt.
	 */
	private float lastUpdateTimeSec=-1;
	
	private Color color;
	
	protected float rotationOffset=0;
	public float rotation=0;
	public float x=0;
	public float y=0;
	public float z=0;
	public float scale=1;
	
	/**
	 * Starts true and is set by every changing setter, so the transform is built on the first
	 * accepted update.
	 */
	protected boolean invalid=true;
	
	private Vector3 tmp=new Vector3();
	private BoundingBox bb;
	/**
	 * Holds the diffuse attributes captured per material index in the constructor; setColor(null)
	 * and setTexture(null) restore from these, so their indices must match materials.
	 */
	private Array<ColorAttribute> srcColors=new Array<ColorAttribute>(32);
	private Array<TextureAttribute> srcTextures=new Array<TextureAttribute>(8);
	public float height;
	
	public BattleModel(Model model, boolean translucent, boolean lit){
		super(model);
		for(int i=0; i<materials.size; i++){
			// Each material must carry a diffuse ColorAttribute, because its color is reset to
			// white right away.
			ColorAttribute colorAttr = (ColorAttribute) materials.get(i).get(ColorAttribute.class, ColorAttribute.Diffuse);
			colorAttr.color.set(1, 1, 1, 1);
			srcColors.add(colorAttr);
			materials.get(i).set(colorAttr);
			srcTextures.add((TextureAttribute) materials.get(i).get(TextureAttribute.class, TextureAttribute.Diffuse));
		}
		bb=new BoundingBox();
		model.calculateBoundingBox(bb);
		// Normalised height: a box 2 wide, 4 high and 1 deep with scale 1 gives 1/4*4 = 1, while a
		// box 4 wide and 2 high gives 0.5.
		height=scale/Math.max(Math.max(bb.getWidth(),bb.getHeight()), bb.getDepth())*bb.getHeight();
		
		for(Material material : materials)
			material.remove(ColorAttribute.Emissive) ;
		for(Material material : materials)
			material.remove(IntAttribute.CullFace) ;
		// Translucent models get alpha testing at 0.5 plus blending, so texels below that alpha
		// are discarded; opaque ones have both removed.
		for(Material material : materials)
			if(translucent)
				material.set(new FloatAttribute(FloatAttribute.AlphaTest, 0.5f));
			else
				material.remove(FloatAttribute.AlphaTest);
		for(Material material : materials)
			if(translucent)
				material.set(new BlendingAttribute());
			else
				material.remove(BlendingAttribute.Type);
		// Lit models get one directional light from the battle config on every material, in
		// addition to the widget's ambient light.
		if(lit){
			DirectionalLightsAttribute dirs = new DirectionalLightsAttribute();
			dirs.lights.add(new DirectionalLight().set(BelreNoConfig.BATTLE_SKY_LIGHT_COLOR, BelreNoConfig.BATTLE_SKY_LIGHT_DIRECTION));
			for(Material material : materials)
				material.set(dirs);
		}
		removeEmissiveColor();
	}
	
	public BattleModel(Model model){
		this(model, true, true);
	}
	public void removeEmissiveColor(){
		for(Material material : materials)
			material.remove(ColorAttribute.Emissive);
	}
	public BoundingBox getBoundingBox(){
		return this.bb;
	}
	public void update(float delta){
		update(delta, null);
	}
	public void update(float delta, BattleGrid grid){
		currTimeSec+=delta;
		// Time accumulates, but the call is skipped until UPDATE_PERIOD_SEC has passed since the
		// last rebuild. Because lastUpdateTimeSec advances only on a rebuild, an unchanged model
		// updates its animation on every call once that period has gone by. updateAnimation
		// receives only this call's delta.
		if(currTimeSec<lastUpdateTimeSec+UPDATE_PERIOD_SEC)
			return;
		
		updateAnimation(delta);
		
		if(invalid){
			// libGDX post-multiplies, so vertices are scaled first, then rotated about the model
			// origin in degrees, then placed; the translation is not scaled.
			transform.idt();
			if(grid!=null){
				// With a grid, x and y are grid coordinates that the grid converts; without one,
				// they map straight to world X and Z.
				grid.calculatePosition(x, y, tmp);
				transform.translate(tmp);
			}else{
				transform.translate(x, 0, y);
			}
			transform.translate(0, z, 0);
			transform.rotate(Vector3.Y, rotationOffset+rotation);
			// Uniform factor that makes the largest box side equal this.scale, e.g. scale 2 on a
			// box whose largest side is 4 gives 0.5.
			float scale=this.scale/Math.max(Math.max(bb.getWidth(),bb.getHeight()), bb.getDepth());
			transform.scale(scale, scale, scale);
			height=scale*bb.getHeight();
			
			lastUpdateTimeSec=currTimeSec;
			invalid=false;
		}
	}
	/**
	 * Like the rotate and scale setters below, this returns true and flags a rebuild only when the
	 * value actually changes.
	 */
	public boolean moveTo(float x, float y){
		if(this.x==x && this.y==y)
			return false;
		this.x=x;
		this.y=y;
		this.invalid=true;
		return true;
	}
	public float getTotalRatation(){
		return rotationOffset+rotation;
	}
	public boolean rotateTo(float rotation){
		if(this.rotation!=rotation){
			this.rotation=rotation;
			this.invalid=true;
			return true;
		}
		return false;
	}
	public boolean scaleTo(float scale){
		if(this.scale!=scale){
			this.scale=scale;
			this.invalid=true;
			return true;
		}
		return false;
	}
	/**
	 * Multiplies the current scale, so scaleBy(2) called twice quadruples it; scaleAdd adds to it
	 * instead.
	 */
	public boolean scaleBy(float scale){
		if(1!=scale){
			this.scale*=scale;
			this.invalid=true;
			return true;
		}
		return false;
	}
	public boolean scaleAdd(float value){
		if(0!=value){
			this.scale+=value;
			this.invalid=true;
			return true;
		}
		return false;
	}
	/**
	 * A non-null color puts a fresh diffuse attribute on every material; null puts back the
	 * captured attributes, which the constructor set to white.
	 */
	public void setColor(Color color){
		this.color=color;
		if(this.color!=null){
			for(int i=0; i<materials.size; i++)
				materials.get(i).set(ColorAttribute.createDiffuse(color));
		}else{
			for(int i=0; i<materials.size; i++)
				materials.get(i).set(srcColors.get(i));
		}
	}
	public void setTexture(Texture texture){
		if(texture==null){
			for(int i=0; i<materials.size; i++)
				materials.get(i).set(srcTextures.get(i));
		}else{
			for(int i=0; i<materials.size; i++)
				materials.get(i).set(TextureAttribute.createDiffuse(texture));
		}
	}
	
	/**
	 * duration is the end keytime in the source, not a length. The copy runs from 0 to
	 * duration-offset and is added under the id copy even if no node track survives.
	 */
	public void copyAnimation(int index,float offset,float duration,String copy){
		Animation src=animations.get(index);
		Animation anim=new Animation();
		anim.id=copy;
		anim.duration=duration-offset;
		animations.add(anim);
		
		for(int i=0,cnt=src.nodeAnimations.size;i<cnt;i++){
			NodeAnimation nodeAnim=src.nodeAnimations.get(i);
			NodeAnimation tmp=new NodeAnimation();
			tmp.node=nodeAnim.node;
			
			if(copyNodeAnimation(nodeAnim, tmp, offset, duration)){
				anim.nodeAnimations.add(tmp);
			}
		}
		calculateTransforms();
	}
	
	/**
	 * Removing shifts the indices of later animations, which copyAnimation also addresses by
	 * index.
	 */
	public void removeAnimation(int index){
		animations.removeIndex(index);
	}
	
	abstract protected void updateAnimation(float delta);
	
	
	/**
	 * For each track, keeps keyframes with keytime in [offset, duration] and shifts them by
	 * -offset. Tracks with fewer than two frames are dropped; the rest have their first frame
	 * snapped to 0 and their last to duration-offset. Example: offset 1, duration 3 and keys 0.5,
	 * 1.2, 2.0, 3.5 keep 1.2 and 2.0, which become 0 and 2. Returns true if any track survives.
	 */
	private boolean copyNodeAnimation(NodeAnimation source,NodeAnimation target,float offset,float duration){
		boolean invalid=true;
		if(source.rotation!=null){
			target.rotation=new Array<>();
			for(int i=0;i<source.rotation.size;i++){
				NodeKeyframe t=source.rotation.get(i);
				if(t.keytime>=offset&&t.keytime<=duration)target.rotation.add(new NodeKeyframe(t.keytime-offset,t.value));
			}
			if(target.rotation.size>=2){
				target.rotation.get(target.rotation.size-1).keytime=duration-offset;
				target.rotation.get(0).keytime=0;
				invalid=false;
			}else
				target.rotation=null;
		}
		if(source.translation!=null){
			target.translation=new Array<>();
			for(int i=0;i<source.translation.size;i++){
				NodeKeyframe t=source.translation.get(i);
				if(t.keytime>=offset&&t.keytime<=duration)target.translation.add(new NodeKeyframe(t.keytime-offset,t.value));
			}
			if(target.translation.size<2)target.translation=null;
			else{
				target.translation.get(target.translation.size-1).keytime=duration-offset;
				target.translation.get(0).keytime=0;
				invalid=false;
			}
		}
		if(source.scaling!=null){
			target.scaling=new Array<>();
			for(int i=0;i<source.scaling.size;i++){
				NodeKeyframe t=source.scaling.get(i);
				if(t.keytime>=offset&&t.keytime<=duration)target.scaling.add(new NodeKeyframe(t.keytime-offset,t.value));
			}
			if(target.scaling.size<2)target.scaling=null;
			else{
				target.scaling.get(target.scaling.size-1).keytime=duration-offset;
				target.scaling.get(0).keytime=0;
				invalid=false;
			}
		}
		return !invalid;
	}
}
