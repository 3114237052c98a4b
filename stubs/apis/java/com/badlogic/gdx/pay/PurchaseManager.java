// Stand-in for gdx-pay's PurchaseManager: the store client the game installs, asks for offer information and buys through.
package com.badlogic.gdx.pay;

public interface PurchaseManager {
    void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation);

    void purchase(String identifier);

    Information getInformation(String identifier);
}
