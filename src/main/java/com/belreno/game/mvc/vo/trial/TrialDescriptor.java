package com.belreno.game.mvc.vo.trial;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

// a description of a trial: its parts with enemy pets and rewards.
public class TrialDescriptor {
    public final int id;
    public final Array<TrialPart> parts = new Array<>();

    public TrialDescriptor(JsonValue json) {
        id = json.getInt("id");

        // "parts" (trial parts): [{
        JsonValue partsV = json.get("parts");
        // Without a "parts" array the trial keeps an empty list instead of failing.
        if (partsV != null) {
            // Parts are added in the order they appear in the JSON.
            for(JsonValue partV = partsV.child; partV != null; partV = partV.next) {
                parts.add(new TrialPart(partV));
            }
        }
    }
}
