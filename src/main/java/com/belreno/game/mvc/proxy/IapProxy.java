/*
 * Sells a fixed set of five consumable crystal packs through the gdx-pay PurchaseManager that
 * PlatformServices supplies. onRegister looks up ApiProxy and PlayerProxy, then builds the SKU
 * list and installs the manager with this proxy as its observer. The SKU constants are filled with
 * store names and prices once installation finishes. Every observer callback is posted to the Gdx
 * application thread before it touches SKUs or sends notifications. A completed purchase is
 * reported to the server with the player id, then announced as "cmd_iap_success"; failures and
 * cancellations go out as "cmd_iap_error".
 */
package com.belreno.game.mvc.proxy;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.utils.Array;
import com.belreno.api.ApiProxy;
import com.belreno.game.PlatformServices;
import com.drataro.inflater.WidgetInflater;
import com.drataro.utils.Trace;

import com.drataro.mvc.patterns.proxy.Proxy;

public class IapProxy extends Proxy implements PurchaseObserver {
    public static final String NAME = "IapProxy";

    /**
     * Enum constants are shared for the whole process, so the store info loaded into them is
     * visible to every caller until it is loaded again.
     */
    public static enum SKU {
        IAP_S("s.crystals.belreno"),
        IAP_M("m.crystals.belreno"),
        IAP_L("l.crystals.belreno"),
        IAP_XL("xl.crystals.belreno"),
        IAP_XXL("xxl.crystals.belreno")
        ;

        public final String id;
        private String name, description, price, currency;
        private boolean inStore;

        private SKU(String id) {
            this.id = id;
        }

        public String getName() {
            // Before store info arrives the product id is shown. Otherwise the text from the first
            // "(" on is cut off, so "Crystals (Game)" becomes "Crystals " with its trailing space.
            if (name == null) return id;
            if (name.contains("(")) return name.substring(0, name.indexOf("("));
            return name;
        }

        public String getPrice() {
            // Price and currency are joined only when the price text does not already contain the
            // currency code. For example, "4.99" with "USD" gives "4.99 USD", while "USD 4.99" is
            // returned unchanged.
            if (price == null) return "0 $";
            if (currency == null) return price;
            if (price.contains(currency)) return price;
            return price+" "+currency;
        }

        public boolean isInStore() {
            return inStore;
        }

        public void loadStoreInfo(Information information) {
            name = information.getLocalName();
            description = information.getLocalDescription();
            price = information.getLocalPricing();
            currency = information.getPriceCurrencyCode();
            // Only this method sets inStore, so SKUs that the store never described stay false.
            inStore = true;
        }

        public String toString() {
            return id;
        }
    }

    private PurchaseManager purchaseManager;
    private Array<SKU> skuList = new Array<SKU>();

    private ApiProxy api;
    private PlayerProxy playerProxy;

    public Array<SKU> getSkuList() {
        return skuList;
    }

    public SKU findSku(String skuId) {
        for (SKU sku: skuList) if (sku.id.equals(skuId)) return sku;
        return null;
    }

    public void buy(SKU sku) {
        // Valid only after onRegister has installed the manager and before onRemove clears it.
        purchaseManager.purchase(sku.id);
    }

    public IapProxy(PlatformServices platformServices) {
        super(NAME);
        this.purchaseManager = platformServices.getPurchaseManager();
    }

    @Override
    public void onRegister() {
        api = (ApiProxy)facade.retrieveProxy("ApiProxy");
        playerProxy = (PlayerProxy)facade.retrieveProxy("PlayerProxy");

        // The list must be filled before initPurchaseManager, which registers one consumable offer
        // for each SKU in it.
        initSKUs();
        initPurchaseManager();
    }

    @Override
    public void onRemove() {
        super.onRemove();
        purchaseManager = null;
    }

    private void initSKUs() {
        skuList.clear();

        skuList.add(SKU.IAP_S);
        skuList.add(SKU.IAP_M);
        skuList.add(SKU.IAP_L);
        skuList.add(SKU.IAP_XL);
        skuList.add(SKU.IAP_XXL);
    }

    private void initPurchaseManager() {
        PurchaseManagerConfig config = new PurchaseManagerConfig();

        for (SKU sku: skuList) {
            config.addOffer(new Offer().setType(OfferType.CONSUMABLE).setIdentifier(sku.id));
        }

        purchaseManager.install(this, config, true);

    }

    public void handleInstall() {
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                for (SKU sku: skuList) {
                    Information i = purchaseManager.getInformation(sku.id);
                    // A SKU with no usable store information is skipped and keeps its id as its
                    // name and "0 $" as its price.
                    if (i == null || i.equals(Information.UNAVAILABLE)) {
                        Trace.error(this, "no information fo SKU: " + sku);
                        continue;
                    }
                    sku.loadStoreInfo(i);
                }
            }
        });
    }

    public void handleInstallError(final Throwable e) {
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                sendNotification("cmd_iap_error", "Error installing purchase manager: " + e + "\n");
            }
        });
    }

    public void handlePurchase(final Transaction transaction) {
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                // Only completed purchases are handled; any other transaction is ignored.
                if (transaction.isPurchased()) {
                    String data = transaction.getTransactionData();
                    // The signature is appended straight onto the transaction data, and the server
                    // receives both as one string.
                    data += transaction.getTransactionDataSignature();

                    // Sent with no response listener, so the success message below does not wait
                    // for the server.
                    api.playerIap(
                        null,
                        playerProxy.id,
                        transaction.getStoreName(),
                        transaction.getIdentifier(),
                        data
                    );

                    SKU sku = findSku(transaction.getIdentifier());

                    String msg = WidgetInflater.getInstance().formatString("@s:item_purchased", sku.getName());

                    sendNotification("cmd_iap_success", msg);
                }
            }
        });
    }

    public void handlePurchaseError(final Throwable e) {
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                sendNotification("cmd_iap_error", "Error during purchase restore: " + e + "\n");
            }
        });
    }

    public void handlePurchaseCanceled() {
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                sendNotification("cmd_iap_error", "Purchase cancelled.");
            }
        });
    }

    public void handleRestore(Transaction[] transactions) {
    }

    public void handleRestoreError(Throwable e) {

    }
}
