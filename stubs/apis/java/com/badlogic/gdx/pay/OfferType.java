// Stand-in for gdx-pay's OfferType: the kinds of product.
package com.badlogic.gdx.pay;

public enum OfferType {
    CONSUMABLE,
    ENTITLEMENT,
    SUBSCRIPTION
}
