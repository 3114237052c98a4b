// Stand-in for gdx-pay's Offer: a product the store is configured with (its kind and identifier).
package com.badlogic.gdx.pay;

public class Offer {
    private OfferType type;
    private String identifier;

    public Offer setType(OfferType type) {
        this.type = type;
        return this;
    }

    public Offer setIdentifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    public OfferType getType() {
        return type;
    }

    public String getIdentifier() {
        return identifier;
    }
}
