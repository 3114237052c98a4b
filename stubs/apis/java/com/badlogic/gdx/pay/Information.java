// Stand-in for gdx-pay's Information: the store's localized name, description and price of an offer.
package com.badlogic.gdx.pay;

public class Information {
    /** Given for offers the store does not know. */
    public static final Information UNAVAILABLE = new Information(null, null, null, null);

    private final String localName;
    private final String localDescription;
    private final String localPricing;
    private final String priceCurrencyCode;

    public Information(String localName, String localDescription, String localPricing, String priceCurrencyCode) {
        this.localName = localName;
        this.localDescription = localDescription;
        this.localPricing = localPricing;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getLocalName() {
        return localName;
    }

    public String getLocalDescription() {
        return localDescription;
    }

    public String getLocalPricing() {
        return localPricing;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
