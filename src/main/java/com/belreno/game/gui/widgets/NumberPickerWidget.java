/*
 * Integer spinner built from JSON settings, with up and down buttons around a centred label.
 * Values wrap instead of clamping: stepping past max lands on min and the reverse. Holding a
 * button sets a flag that act reads each frame to repeat the step with growing increments. The
 * change listener fires only when the value really changes.
 */
package com.belreno.game.gui.widgets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Scaling;
import com.drataro.inflater.InflaterException;
import com.drataro.inflater.widgets.InflatedWidget;

public class NumberPickerWidget extends InflatedWidget
{
    private int min = 1;
    private int max = 10;
    public static interface IChangeListener
    {
        public void changed(NumberPickerWidget picker);
    }

    private ImageButton buttonUp;
    private ImageButton buttonDown;
    private Label text;
    private Image bg;
    /**
     * Overwritten in the constructor once min, max and "val" have been read.
     */
    private int value = min;
    private IChangeListener listener;
    private boolean up = false;
    private boolean down = false;
    private long touchInterval = 0;
    private int touchCounter = 0;

    public NumberPickerWidget(JsonValue layoutJson, Skin skin) throws InflaterException
    {
        super(layoutJson, skin);
        // Continuous rendering keeps act running while a button is held without further input
        // events, which the auto-repeat needs.
        Gdx.graphics.setContinuousRendering(true);
        min = layoutJson.getInt("min", min);
        max = layoutJson.getInt("max", max);
        value = layoutJson.getInt("val", min);
        // An out-of-range "val" wraps, e.g. 12 with max 10 becomes 1.
        value = normalize(value);
        final Color color = Color.valueOf(layoutJson.getString("color", "#303030"));
        bg = new Image(skin, "chat_input");
        bg.setScaling(Scaling.stretch);
        buttonUp = new ImageButton(skin, "continue");
        buttonDown= new ImageButton(skin, "control-left");
        text = new Label(String.valueOf(value), skin, "font-middle", color);
        text.setAlignment(Align.center, Align.center);
        // Each actor is inserted at index 0, so the last one added sits at the back: bg behind
        // text, then buttonDown, with buttonUp on top.
        addActorAt(0, buttonUp);
        addActorAt(0, buttonDown);
        addActorAt(0, text);
        addActorAt(0, bg);
        buttonUp.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                super.touchDown(event, x, y, pointer, button);
                up = true;
                // A negative start adds a delay before repeating: the up button first repeats
                // after about 700 ms, the down button after about 1200 ms.
                touchInterval = -500;
                touchCounter = 0;
                setValue(value + 1);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                super.touchUp(event, x, y, pointer, button);
                up = false;
            }
        });

        buttonDown.addListener(new ClickListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                super.touchDown(event, x, y, pointer, button);
                down = true;
                touchInterval = -1000;
                touchCounter = 0;
                setValue(value - 1);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button)
            {
                super.touchUp(event, x, y, pointer, button);
                down = false;
            }
        });
    }

    public int getValue()
    {
        return value;
    }

    public void setListener(IChangeListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void layout()
    {
        super.layout();
        final float w = this.getWidth();
        final float h = this.getHeight();
        // bg is inset by a quarter of the height on each side; the square buttons sit at the left
        // edge (buttonDown keeps its x) and at the right edge, and the text spans the whole
        // widget.
        bg.setBounds(h * 0.25f, h * 0.15f,w - h * 0.5f, h * 0.75f);
        buttonUp.setSize(h, h);
        buttonUp.setX(w - h);
        buttonDown.setSize(h, h);
        text.setSize(w, h);
    }

    public void setMin(int min)
    {
        this.min = min;
        // Also moves the value to the new bound, which notifies the listener if the value differs.
        setValue(min);
    }

    public void setMax(int max)
    {
        this.max = max;
        setValue(max);
    }

    public void setValue(int value)
    {
        value = normalize(value);
        if (this.value != value)
        {
            this.value = value;
        }
        else
        {
            return;
        }

        text.setText(String.valueOf(this.value));
        if (listener != null)
        {
            listener.changed(this);
        }
    }

    private int normalize(int value)
    {
        // Wraps to the opposite bound instead of taking a remainder, e.g. with 1..10, 11 gives 1
        // and 5 + 100 also gives 1.
        if (value > max) return min;
        else if (value < min) return max;
        else return value;
    }

    @Override
    public void act(float delta)
    {
        super.act(delta);
        int startValue;
        if (up) startValue = 1;
        else if (down) startValue = -1;
        else return;
        // Delta is turned into whole milliseconds; a step fires each time the total passes 200.
        touchInterval += (int) (delta * 1000);
        if (touchInterval > 200)
        {
            touchInterval = 0;
            touchCounter++;
            // The first 9 repeats step by 1, the next 10 by 10 and later ones by 100.
            if (touchCounter < 10)
            {
                setValue(value + startValue);
            }
            else if(touchCounter < 20)
            {
                setValue(value + 10 * startValue);
            }
            else
            {
                setValue(value + 100 * startValue);
            }
        }

    }
}
