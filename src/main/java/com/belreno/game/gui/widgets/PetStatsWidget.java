/*
 * Fills an inflated stats layout with six pet stats, each shown as a base value plus a green bonus
 * suffix when the bonus is positive. showData reads might and durability as integers and the other
 * four as fractions scaled by 100 into percentages. It writes each one into a label found by id in
 * the inner layout. The widget reports that layout's size as its own, so callers size it by the
 * layout file.
 */
package com.belreno.game.gui.widgets;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.vo.pet.PetInfo;
import com.belreno.game.mvc.vo.pet.PetInstance;
import com.drataro.inflater.InflaterException;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class PetStatsWidget extends InflatedWidget {

    private InflatedWidget layout;

    public PetStatsWidget(JsonValue jsonData, Skin skin) throws InflaterException {
        super(jsonData, skin);
        // The inner layout is inflated from its own file, apart from the constructor's JSON data,
        // and becomes the child that every label lookup and both size getters go through.
        layout = WidgetInflater.getInstance().inflate("layout/pet_stats_widget.json", skin);
        layout.setTouchable(Touchable.enabled);
        addActor(layout);
    }

    public void showData(PetInstance instance) {
        showData(instance.getInfo());
    }

    /**
     * The casts and setText calls rely on every looked-up id naming an InflatedLabel in the layout
     * file.
     */
    public void showData(PetInfo petInfo) {
        int might = petInfo.getMight();
        setValue((InflatedLabel) layout.findActor("might_v"), might, petInfo.getMightBonus());
        int durability = petInfo.getDurability();
        setValue((InflatedLabel) layout.findActor("durability_v"), durability, petInfo.getDurabilityBonus());
        // Fractional stats are scaled before rounding, so a speed of 0.15 reaches setPercent as 15
        // and shows "15%".
        float speed = petInfo.getSpeed() * 100;
        setPercent((InflatedLabel) layout.findActor("speed_v"), speed, petInfo.getSpeedBonus() * 100);
        float critical = petInfo.getCritical() * 100;
        setPercent((InflatedLabel) layout.findActor("critical_v"), critical, petInfo.getCriticalBonus() * 100);

        float physDef = petInfo.getPDef() * 100;
        setPercent((InflatedLabel) layout.findActor("pDef_v"), physDef, petInfo.getPDefBonus() * 100);
        float magicDef = petInfo.getMDef() * 100;
        setPercent((InflatedLabel) layout.findActor("mDef_v"), magicDef, petInfo.getMDefBonus() * 100);
    }

    @Override
    public float getWidth() {
        return layout.w;
    }

    @Override
    public float getHeight() {
        return layout.h;
    }

    // region // ------- Private
    private void setValue(InflatedLabel vLabel, int base, int bonus) {
        // Markup is enabled only when a suffix is added; for base 40 and bonus 5 the text becomes
        // "40[#006400] (+5)", which draws the "(+5)" part in dark green.
        String value = String.valueOf(base);
        if (bonus > 0) {
            vLabel.enableColorMarkup(true);
            value += "[#006400] (+" + bonus + ")";
        }
        vLabel.setText(value);
    }

    private void setPercent(InflatedLabel vLabel, float base, float bonus) {
        // Rounding happens after scaling, so 12.5 shows "13%", and a bonus below 0.5 rounds to 0
        // and is hidden.
        long valBase = Math.round(base);
        long valBonus = Math.round(bonus);
        String value = String.valueOf(valBase) + "%";
        if (valBonus > 0) {
            vLabel.enableColorMarkup(true);
            value += "[#006400] (+" + valBonus + "%)";
        }
        vLabel.setText(value);
    }
    // endregion
}
