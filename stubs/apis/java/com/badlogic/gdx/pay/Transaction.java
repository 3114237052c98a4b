// Stand-in for gdx-pay's Transaction: one store purchase (offer id, store, paid or not, receipt data and signature).
package com.badlogic.gdx.pay;

/**
 * Holds one purchase's offer id, store name, paid flag, receipt data and signature as plain
 * settable fields, all unset until a setter runs.
 */
public class Transaction {
    private String identifier;
    private String storeName;
    private boolean purchased;
    private String transactionData;
    private String transactionDataSignature;

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public String getTransactionData() {
        return transactionData;
    }

    public void setTransactionData(String transactionData) {
        this.transactionData = transactionData;
    }

    public String getTransactionDataSignature() {
        return transactionDataSignature;
    }

    public void setTransactionDataSignature(String transactionDataSignature) {
        this.transactionDataSignature = transactionDataSignature;
    }
}
