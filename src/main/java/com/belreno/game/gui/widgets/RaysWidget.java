/*
 * Draws a ring of ray images around the widget's centre that turns and pulses. The image, count,
 * aspect, tint and speed come from JSON. act() advances the rotation and the pulse scale each
 * frame and invalidates, so layout() places and rotates every ray again.
 */
package com.belreno.game.gui.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.drataro.inflater.InflaterException;
import com.drataro.inflater.widgets.InflatedWidget;

public class RaysWidget extends InflatedWidget {

    private Array<Image> rays = new Array<Image>();
    private int rayCount;
    private float rotation = 0;
    private float rayAngle;
    private float scale = 1.2f;
    private Color color;
    private int speed;
    private float rayAspect;

    public RaysWidget(JsonValue json, Skin skin) throws InflaterException {
        super(json, skin);

        String imgName = json.getString("src", "sunny_lane");
        rayCount    = json.getInt("count", 8);
        rayAspect   = json.getFloat("aspect", .25f);
        color       = Color.valueOf(json.getString("color", "#ffffff"));
        speed       = json.getInt("speed", 20);

        for (int i = 0; i < rayCount; i++) {
            Image image = new Image(skin.getDrawable(imgName));
            image.setColor(color);
            rays.add(image);
            addActor(image);
        }

        // Evenly spaced rays, so a count of 8 gives 45 degrees each.
        rayAngle = 360f / rayCount;

        Gdx.graphics.requestRendering();
    }

    @Override
    public void layout() {
        float width = getWidth();
        float height = getHeight();
        // Ray length is half the shorter side, so the rays fit inside the widget at scale 1.
        float baseWidth = Math.min(width, height) / 2;
        float x = width / 2;
        float y = height / 2;

        for (int i = 0; i < rayCount; i++) {
            Image image = rays.get(i);

            // Each ray's base is centred on the widget centre and extends upward. Odd rays take
            // scale and even rays take 1/scale, so neighbouring rays pulse against each other.
            image.setBounds(
                    x - baseWidth * rayAspect / 2,
                    y,
                    baseWidth * rayAspect,
                    baseWidth * (i % 2 == 1 ? scale : 1/scale)
            );
            // The pivot is the middle of the ray's base, which sits on the widget centre, so each
            // ray turns around that centre.
            image.setOrigin(rayAspect * baseWidth / 2, 0);
            image.setRotation(rotation + rayAngle * i);
        }

    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The rotation decreases by speed degrees per second; with speed 20 and a delta of 0.5 it
        // moves by -10. The modulo keeps it within (-360, 360).
        rotation = (rotation - speed * delta) % 360;

        // scale swings between 0.8 and 1.2, with eight full cycles per turn.
        scale = 1 + .2f * MathUtils.sinDeg(rotation * 8);

        invalidate();
        // A new frame is requested each tick so the animation keeps going when rendering is not
        // continuous.
        Gdx.graphics.requestRendering();
    }
}
