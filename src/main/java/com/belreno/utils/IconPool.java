/*
 * Pool of scene2d Image actors reused as icons.
 */
package com.belreno.utils;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Scaling;

public class IconPool extends Pool<Image> {
    public IconPool(int max) {
        super(max);
    }

    /**
     * Sets drawable, scaling and size on every obtain, because reset clears only the drawable and
     * a reused Image keeps its old scaling and size.
     */
    public Image obtain(Drawable drawable, Scaling scaling, float width, float height) {
        Image rdrawable = super.obtain();
        rdrawable.setDrawable(drawable);
        rdrawable.setScaling(scaling);
        rdrawable.setSize(width, height);
        return rdrawable;
    }

    @Override
    protected Image newObject() {
        return new Image();
    }
    @Override
    protected void reset(Image object) {
        object.setDrawable(null);
    }
}
