// Stand-in for gdx-pay's PurchaseObserver: told the outcome of install, purchase and restore.
package com.badlogic.gdx.pay;

public interface PurchaseObserver {
    void handleInstall();

    void handleInstallError(Throwable e);

    void handlePurchase(Transaction transaction);

    void handlePurchaseError(Throwable e);

    void handlePurchaseCanceled();

    void handleRestore(Transaction[] transactions);

    void handleRestoreError(Throwable e);
}
