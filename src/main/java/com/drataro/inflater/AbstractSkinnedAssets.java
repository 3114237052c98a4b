/*
 * Asset manager base whose subclasses must expose a scene2d Skin.
 */
package com.drataro.inflater;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public abstract class AbstractSkinnedAssets extends AssetManager {
	public abstract Skin getSkin();
}
