/*
 * Scene2d drawable that fills the whole target rectangle with its texture region at the region's
 * aspect ratio, cropping the overflow equally from both sides, and tints the draw by its own
 * color.
 */
package com.belreno.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;

/** Center-crop fit type, scale aspect to fill whole region. Without affect padding   */
public class CropDrawable extends BaseDrawable {

    /**
     * Multiplied into the batch color for each draw; white leaves the batch color unchanged.
     */
    private final Color color = new Color(1, 1, 1, 1);
    private TextureRegion region;

    public CropDrawable () {   }

    public CropDrawable (TextureRegion region) {
        this.region = region;
    }

    public TextureRegion getRegion () {
        return region;
    }

    public void setRegion (TextureRegion region) {
        this.region = region;
    }

    @Override
    public void draw (Batch batch, float x, float y, float width, float height) {
        // With no region nothing is drawn and the batch color is left untouched.
        if (region == null) return;
        float oldPackedColor = batch.getPackedColor();
        batch.setColor(batch.getColor().mul(color));
        Texture texture = region.getTexture();

        int w = region.getRegionWidth();
        int h = region.getRegionHeight();
        // The larger ratio makes the region cover both axes: a 100x50 region in 200x200 gives
        // scale 4, a visible 50x50 texel window, widthDiff 25 and heightDiff 0.
        float scale = Math.max(width / w, height / h);
        float wScale = width / scale;
        float hScale = height / scale;

        float widthDiff = (w - wScale) * 0.5f;
        float heightDiff = (h - hScale) * 0.5f;

        float u = region.getU();
        float v = region.getV();
        float u2 = region.getU2();
        float v2 = region.getV2();

        float prevUDiff = (u2 - u) * widthDiff;
        float prevVDiff = (v2 - v) * heightDiff;

        // Texel offsets and sizes become UV through the region's UV span per texel, so the window
        // stays inside the region's UVs.
        float newU = u + prevUDiff / w;
        float newV = v + prevVDiff / h;

        float nowUDiff = (u2 - u) * wScale;
        float nowVDiff = (v2 - v) * hScale;

        float newU2 = newU + nowUDiff / w;
        float newV2 = newV + nowVDiff / h;


        batch.draw(texture, x, y + height, width, -height, newU, newV, newU2, newV2);  //height -> -height, y-> + height, for flip bottom:top
        batch.setPackedColor(oldPackedColor);
    }

    public Color getColor () {
        return color;
    }

}
