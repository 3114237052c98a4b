/*
 * Keeps the client-side state of one shop: its name, refresh price and currency, refresh
 * countdown, product list and wish list. Requests to init, buy and reset use the player id from
 * PlayerProxy, and on success they pass the returned "shop" node to parseShop. parseShop rebuilds
 * both lists and broadcasts EV_CHANGED. A successful sell only broadcasts EV_CHANGED. When buy or
 * reset fails, the default handling runs first, and then a gold or crystals dialog is raised based
 * on the error code.
 */
package com.belreno.game.mvc.proxy;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.TimeUtils;
import com.belreno.api.ApiProxy;
import com.belreno.game.mvc.vo.loot.LootForShop;
import com.belreno.game.mvc.vo.loot.ShopWish;

import com.drataro.mvc.patterns.proxy.Proxy;

//-----------------------------------------------------------------------

public class ShopProxy extends Proxy
{
//-----------------------------------------------------------------------

    public static final String NAME = "ShopProxy";
    /**
     * Sent after the shop state is rebuilt and after a successful sale, so listeners can re-read
     * the public fields.
     */
    public static final String EV_CHANGED = NAME + "Changed";

    public static final int MAIN_TRADER_ID = 1;
    
    public String name = "";
    public int updatePrice;
    public final Array<LootForShop> items = new Array<>();
    public final Array<LootForShop> wishes = new Array<>();
    public boolean hasPurchases = false;
    
    private int updateValuta;
    private int updateTimeLeft;
    private long initTime;

//-----------------------------------------------------------------------
//  PUBLIC 
//-----------------------------------------------------------------------

    public ShopProxy()
    {
        super(NAME);
    }
    
    public String getUpdateValutaIcon()
    {
        // Currency code 0 maps to the coin icon, and every other value maps to the jewel icon.
        return (updateValuta == 0 ? "icon_coin" : "icon_jevel");
    }
    
    public int getTimeToUpdate()
    {
        // The countdown is in seconds: left_to_update as received, minus the seconds elapsed since
        // the parse. Example: 600 left at initTime 1000 gives 500 at 1100, and 0 from 1600 on,
        // because the result is clamped at zero.
        long curTime = TimeUtils.millis() / 1000;
        return Math.max(0, updateTimeLeft - (int)(curTime - initTime) );
    }
    
    public void init(final int shopId)
    {
        ApiProxy api = (ApiProxy)facade.retrieveProxy("ApiProxy");
        PlayerProxy playerProxy = (PlayerProxy)facade.retrieveProxy("PlayerProxy");
        api.shopInfo(new ApiProxy.ResponseListener() {
            public void success(JsonValue response) {
                parseShop(shopId, response.get("shop"));
            }
        }, playerProxy.id, shopId);
    }
    
    public void buy(final LootForShop item)
    {
        ApiProxy api = (ApiProxy)facade.retrieveProxy("ApiProxy");
        PlayerProxy playerProxy = (PlayerProxy)facade.retrieveProxy("PlayerProxy");
        api.shopBuy(new ApiProxy.ResponseListener() {
            public void success(JsonValue response) {
                parseShop(item.shopId, response.get("shop"));
            }
            
            public void fail(JsonValue root)
            {
                // Default failure handling runs first, and the code checks below only add a dialog
                // for missing gold or crystals.
                super.fail(root);
                int code = root.getInt("code");
                if (code == ApiProxy.Codes.NO_GOLD)      
                {
                    sendNotification("cmd_dlg_gold");
                }
                if (code == ApiProxy.Codes.NO_CRYSTALS)      
                {
                    sendNotification("cmd_dlg_notify", "@s:fail_no_crystals");
                }
            }
        }, playerProxy.id, item.shopId, item.id);
    }

    public void sell(final ShopWish wish, int power)
    {
        // A negative power is rejected locally, with no request and no notification.
        if (power < 0) return;
        ApiProxy api = (ApiProxy)facade.retrieveProxy("ApiProxy");
        PlayerProxy playerProxy = (PlayerProxy)facade.retrieveProxy("PlayerProxy");
        api.shopSell(new ApiProxy.ResponseListener() {
            public void success(JsonValue response) {
                // The lists are not reparsed here, so items and wishes keep their last values and
                // only the notification goes out.
                sendNotification(EV_CHANGED);
            }
        }, playerProxy.id, wish.shopId, wish.id, power);
    }
    
    public void reset(final int shopId)
    {
        ApiProxy api = (ApiProxy)facade.retrieveProxy("ApiProxy");
        PlayerProxy playerProxy = (PlayerProxy)facade.retrieveProxy("PlayerProxy");
        api.shopReset(new ApiProxy.ResponseListener() {
            public void success(JsonValue response) {
                parseShop(shopId, response.get("shop"));
            }
            
            public void fail(JsonValue root)
            {
                super.fail(root);
                int code = root.getInt("code");
                if (ApiProxy.Codes.NO_GOLD == code)      sendNotification("cmd_dlg_gold");
                if (ApiProxy.Codes.NO_CRYSTALS == code)      sendNotification("cmd_dlg_notify", "@s:fail_no_crystals");
            }
        }, playerProxy.id, shopId);
    }

//-----------------------------------------------------------------------
//  PRIVATE 
//-----------------------------------------------------------------------

    private void parseShop(int shopId, JsonValue shopObj)
    {
        // A missing shop node leaves all state unchanged and sends no notification.
        if (shopObj == null) return;
        name = shopObj.getString("name", "");
        // These three keys are read without defaults, so JsonValue throws if one is absent; only
        // name falls back to an empty string.
        updateValuta = shopObj.getInt("update_valuta");
        updatePrice = shopObj.getInt("update_price");
        updateTimeLeft = shopObj.getInt("left_to_update");
        // Stored in seconds so that getTimeToUpdate can subtract the elapsed time from
        // left_to_update.
        initTime = TimeUtils.millis() / 1000;
        
        items.clear();
        JsonValue productsObj = shopObj.get("products");
        if (productsObj != null)
        {
            // hasPurchases is recomputed only when a products node exists. Without one, items is
            // emptied but the flag keeps its previous value.
            hasPurchases = false;
            for (JsonValue prodObj = productsObj.child; prodObj != null; prodObj = prodObj.next)
            {
                LootForShop item = LootForShop.create(shopId, prodObj);
                // The OR accumulation leaves the flag true if any single product is purchased.
                hasPurchases |= item.isPurchased;
                items.add(item);
            }
        }
        
        wishes.clear();
        JsonValue wishesObj = shopObj.get("wishes");
        if (wishesObj != null)
        {
            for (JsonValue wishObj = wishesObj.child; wishObj != null; wishObj = wishObj.next)
            {
                ShopWish wish = ShopWish.create(shopId, wishObj);
                wishes.add(wish);
            }
        }
        
        sendNotification(EV_CHANGED);
    }

//-----------------------------------------------------------------------
}//class
//-----------------------------------------------------------------------
