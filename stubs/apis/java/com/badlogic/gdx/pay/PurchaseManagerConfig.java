// Stand-in for gdx-pay's PurchaseManagerConfig: the offers a store is installed with, in order.
package com.badlogic.gdx.pay;

import java.util.ArrayList;
import java.util.List;

public class PurchaseManagerConfig {
    private final List<Offer> offers = new ArrayList<Offer>();

    public void addOffer(Offer offer) {
        offers.add(offer);
    }

    public int getOfferCount() {
        return offers.size();
    }

    public Offer getOffer(int index) {
        return offers.get(index);
    }
}
