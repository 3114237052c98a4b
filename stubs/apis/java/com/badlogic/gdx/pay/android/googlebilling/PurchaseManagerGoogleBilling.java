// Stand-in for gdx-pay's Google Play billing: installs at once, gives made-up information for the configured offers
// and answers every purchase unpaid (handlePurchaseError); only tests may set `paid` to get purchased transactions.
package com.badlogic.gdx.pay.android.googlebilling;

import android.app.Activity;

import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

import java.util.Locale;
import java.util.UUID;

public class PurchaseManagerGoogleBilling implements PurchaseManager {
    /** Tests only: when true, purchase(id) hands a purchased Transaction instead of an error. */
    public static volatile boolean paid = false;

    private final Activity activity;
    private PurchaseObserver observer;
    private PurchaseManagerConfig config;

    public PurchaseManagerGoogleBilling(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
        this.observer = observer;
        this.config = config;
        observer.handleInstall();
    }

    /** Name "<id> (stand-in)", price "$<position>.99" (USD) for the offer at that position of the config. */
    @Override
    public Information getInformation(String identifier) {
        int i = indexOf(identifier);
        if (i < 0) return Information.UNAVAILABLE;
        return new Information(identifier + " (stand-in)", "Stand-in offer " + identifier,
                String.format(Locale.US, "$%d.99", i), "USD");
    }

    @Override
    public void purchase(String identifier) {
        if (observer == null) return;
        if (indexOf(identifier) < 0) {
            observer.handlePurchaseError(new IllegalArgumentException("stand-in billing: unknown offer " + identifier));
        } else if (!paid) {
            observer.handlePurchaseError(new Exception("stand-in billing: " + identifier + " was not paid"));
        } else {
            Transaction t = new Transaction();
            t.setIdentifier(identifier);
            t.setStoreName("GooglePlay");
            t.setPurchased(true);
            t.setTransactionData("{\"productId\":\"" + identifier + "\",\"orderId\":\"standin-" + UUID.randomUUID() + "\"}");
            t.setTransactionDataSignature("standin-signature");
            observer.handlePurchase(t);
        }
    }

    private int indexOf(String identifier) {
        if (config == null) return -1;
        for (int i = 0; i < config.getOfferCount(); i++) {
            if (config.getOffer(i).getIdentifier().equals(identifier)) return i;
        }
        return -1;
    }
}
