package com.belreno.game.mvc.vo.loot;

import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.GameProxy;
import com.belreno.game.mvc.vo.pet.PetType;

public class SoulDescriptor extends LootDescriptor {
    public int petTypeId;
    public PetType.ePetFamily family;

    protected SoulDescriptor(JsonValue info) {
        super(info);
    }

    @Override
    protected void parseExtData(JsonValue info) {
        super.parseExtData(info);
        petTypeId = info.getInt("type_id");

        // This runs inside the base constructor, so the pet factory should already be loaded with
        // this type_id before souls are created; unknown types leave family null.
        GameProxy proxy = (GameProxy) GameFacade.getInstance().retrieveProxy("GameProxy");
        PetType pt = proxy.petFactory.getPetDescriptor(petTypeId);
        family = pt != null ? pt.family : null;
    }

    @Override
    protected String calcBg() {
        GameProxy proxy = (GameProxy) GameFacade.getInstance().retrieveProxy("GameProxy");
        PetType pt = proxy.petFactory.getPetDescriptor(petTypeId);
        // Unknown pet types fall back to the generic item background.
        return pt != null ? pt.getFamilyIconResId() : "item_icon";
    }

    @Override
    protected String calcSelector() {
        return "soul_frame";
    }
}
