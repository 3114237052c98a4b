/*
 * Parses one numbered trial part: its list of pets and its award. Each element of the "pets" array
 * becomes a PetInfoTrial built by the pet factory held in the GameProxy.
 */
package com.belreno.game.mvc.vo.trial;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.GameProxy;
import com.belreno.game.mvc.vo.Award;
import com.belreno.game.mvc.vo.pet.PetInfo;

public class TrialPart {
    public final int part;
    public final Array<PetInfo> pets = new Array<>();
    public final Award award;

    public TrialPart(JsonValue json) {
        part = json.getInt("part");

        // "pets": [...]
        JsonValue petsV = json.get("pets");
        if (petsV != null) {
            // The proxy is looked up from the facade singleton, so "GameProxy" must be registered
            // before any trial JSON with pets is parsed.
            GameProxy gp = (GameProxy)GameFacade.getInstance().retrieveProxy("GameProxy");
            for(JsonValue petIdV = petsV.child; petIdV != null; petIdV = petIdV.next) {
                pets.add(new PetInfoTrial(gp.petFactory, petIdV));
            }
        }

        //  "award":
        award = new Award(json.get("award"));
    }
}
