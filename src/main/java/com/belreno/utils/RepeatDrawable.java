/*
 * Drawable that tiles its region at native texel size instead of stretching it, on the axes chosen
 * by repeatX and repeatY; with neither set it stretches the region once. Full tiles draw the
 * region itself, and any leftover strip on a repeated axis draws a partial UV window from the
 * region's left and bottom edges. The batch color is multiplied by this drawable's color for the
 * draw, and the previous packed color is restored afterwards.
 */
package com.belreno.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class RepeatDrawable extends TextureRegionDrawable {

    /**
     * Multiplied into the batch color during draw; tint sets it on a copy.
     */
    private final Color color = new Color(1, 1, 1, 1);
    public boolean repeatX = true;
    public boolean repeatY = true;

    public RepeatDrawable() {
        super();
    }

    public RepeatDrawable(TextureRegion region) {
        super(region);
    }

    public RepeatDrawable(TextureRegionDrawable drawable) {
        super(drawable);
    }

    /**
     * Returns this so calls can be chained.
     */
    public RepeatDrawable setRepeat(boolean repX, boolean repY) {
        repeatX = repX;
        repeatY = repY;
        return this;
    }

    @Override
    public void draw (Batch batch, float x, float y, float width, float height) {
        float oldPackedColor = batch.getPackedColor();
        batch.setColor(batch.getColor().mul(color));
        if (repeatX && repeatY) {
            drawXYRepeat(batch, x, y, width, height);
        } else if (repeatX) {
            drawXRepeat(batch, x, y, width, height);
        } else if (repeatY) {
            drawYRepeat(batch, x, y, width, height);
        } else {
            drawNoRepeat(batch, x, y, width, height);
        }
        batch.setPackedColor(oldPackedColor);
    }

    public Color getColor () {
        return color;
    }

    /**
     * The copy's color is replaced by tint, not combined with this drawable's color; repeat flags
     * and paddings are carried over.
     */
    @Override
    public RepeatDrawable tint (Color tint) {
        RepeatDrawable drawable = new RepeatDrawable(this);
        drawable.repeatX = repeatX;
        drawable.repeatY = repeatY;
        drawable.color.set(tint);
        drawable.setLeftWidth(getLeftWidth());
        drawable.setRightWidth(getRightWidth());
        drawable.setTopHeight(getTopHeight());
        drawable.setBottomHeight(getBottomHeight());
        return drawable;
    }

    private void drawNoRepeat(Batch batch, float x, float y, float width, float height) {
        batch.draw(getRegion(), x, y, width, height);
    }

    private void drawXRepeat(Batch batch, float x, float y, float width, float height) {
        TextureRegion region = getRegion();

        float fx = region.getRegionWidth();
        // Whole tiles at native width: a 64-wide region over width 150 gives k 2 and a 22-wide
        // remainder at x + 128.
        int k = (int) (width / fx);
        float res = width - fx * k;

        for (int i = 0; i < k; i++) {
            batch.draw(region, x, y, fx, height);
            x += fx;
        }

        Texture texture = region.getTexture();
        float u = region.getU();
        float v = region.getV2(); // flip bottom:top

        if (res > 0) {
            // Dividing texels by texture width gives UV, so the strip shows the left 22 texels of
            // the region instead of squeezing all 64.
            float u2 = (u + res / texture.getWidth());
            float v2 = region.getV();
            batch.draw(texture, x, y, res, height, u, v, u2, v2);
        }
    }

    private void drawYRepeat(Batch batch, float x, float y, float width, float height) {
        TextureRegion region = getRegion();

        float fy = region.getRegionHeight();
        int k = (int) (height / fy);
        float res = height - fy * k;

        for (int i = 0; i < k; i++) {
            batch.draw(region, x, y, width, fy);
            y += fy;
        }

        Texture texture = region.getTexture();
        float u = region.getU();
        float v = region.getV2(); // flip bottom:top

        if (res > 0) {
            // The remainder strip on top uses the bottom res texels of the region, counted up from
            // V2.
            float v2 = region.getV2() - res / texture.getHeight();
            float u2 = region.getU2();
            batch.draw(texture, x, y, width, res, u, v, u2, v2);
        }
    }

    private void drawXYRepeat(Batch batch, float x, float y, float width, float height) {
        TextureRegion region = getRegion();

        float fx = region.getRegionWidth();
        float fy = region.getRegionHeight();

        // A 64x32 region over 150x70 gives a 2x2 grid of full tiles and remainders of 22 and 6.
        int k1 = (int) (width / fx);
        int k2 = (int) (height / fy);

        float res1 = width - fx * k1;
        float res2 = height - fy * k2;

        float x1 = x;
        float y1 = y;

        for (int i = 0; i < k1; i++) {
            y1 = y;
            for (int j = 0; j < k2; j++) {
                batch.draw(region, x1, y1, fx, fy);
                y1 += fy;
            }
            x1 += fx;
        }

        Texture texture = region.getTexture();
        float u1 = region.getU();
        float v2 = region.getV2();
        // Right column: k2 pieces 22 wide, then a 22x6 corner piece, all cut from the region's
        // left and bottom edges.
        if (res1 > 0) {
            float u2 =  (u1 + res1 / texture.getWidth());
            float v1 = region.getV();
            for (int j = 0; j < k2; j++) {
                batch.draw(texture, x1, y, res1, fy, u1, v2, u2, v1);
                y += fy;
            }
            if (res2 > 0) {
                float v22 = (v2 - res2 / texture.getHeight());
                batch.draw(texture, x1, y, res1, res2, u1, v2, u2, v22);
            }
            // y now lies above the right column, and copying it keeps the top row at that height
            // even when k1 is zero and the grid never set y1.
            y1 = y;
        }

        if (res2 > 0) {
            float u2 = region.getU2();
            float v22 = (v2 - res2 / texture.getHeight());
            // Top row: k1 pieces 6 high, starting again from the original x.
            for (int i = 0; i < k1; i++) {
                batch.draw(texture, x, y1, fx, res2, u1, v2, u2, v22);
                x += fx;
            }
        }
    }
}
