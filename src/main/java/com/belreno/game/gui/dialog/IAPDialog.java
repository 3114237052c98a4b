/*
 * Store dialog with two tabs: a finance panel of platform purchases (SKUs) and a resource panel of
 * fixed in-game trades. onRegister wires the tab, help and trade buttons. It then calls init,
 * which fills each in-store SKU's button and labels and updates VIP progress, and setMode, which
 * shows the current tab. Purchase outcomes arrive as notifications that write their message into
 * pay_message, colored by outcome, and refresh the VIP info. A player update reruns init, so the
 * SKU buttons follow the player's guest state.
 */
package com.belreno.game.gui.dialog;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.VipInfo;
import com.belreno.game.mvc.mediator.AbstractDialogMediator;
import com.belreno.game.mvc.proxy.IapProxy;
import com.belreno.game.mvc.proxy.PlayerProxy;
import com.belreno.game.mvc.proxy.SettingsProxy;
import com.drataro.inflater.widgets.InflatedImageButton;
import com.drataro.inflater.widgets.InflatedLabel;
import com.drataro.inflater.widgets.InflatedWidget;

public class IAPDialog extends AbstractDialogMediator {
    /**
     * Mode values accepted by setMode; each one selects the panel and tab button of the same name.
     */
    public static final String MODE_FINANCE = "finance";
    public static final String MODE_RESOURCE = "resource";

    private IapProxy _iapProxy;
    private SettingsProxy _settingsProxy;

    /**
     * Starts on the finance tab and then holds the last chosen tab.
     */
    private String _mode = MODE_FINANCE;

    /**
     * The pay_message label, written by each purchase notification.
     */
    private InflatedLabel _labelIapResult;
    private PlayerProxy _playerProxy;

    public IAPDialog() {
        super("layout/window_iap.json");
    }

    @Override
    public void onRegister() {
        super.onRegister();

        _playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
        _iapProxy = (IapProxy) facade.retrieveProxy("IapProxy");
        _settingsProxy = (SettingsProxy) facade.retrieveProxy("SettingsProxy");

        // Runs scene2d layout before any widget is read or resized.
        layout.validate();

        _labelIapResult = (InflatedLabel) layout.findActor("pay_message");

        layout.findActor("button_back").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hide();
            }
        });

        layout.findActor("button_finance").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                setMode(MODE_FINANCE);
            }
        });
        layout.findActor("button_resource").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                setMode(MODE_RESOURCE);
            }
        });

        final PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
        // Each resource button passes a fixed trade key string to PlayerProxy.buyResources, and
        // the dialog itself does no check of the player's balance.
        layout.findActor("button_energy_100").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                playerProxy.buyResources("100.energy.for.20.crystals");
            }
        });
        layout.findActor("button_gold_1000").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                playerProxy.buyResources("1000.gold.for.20.crystals");
            }
        });
        layout.findActor("button_stone_30").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                playerProxy.buyResources("30.stone.for.50.crystals");
            }
        });
        layout.findActor("button_wood_10").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                playerProxy.buyResources("10.wood.for.25.crystals");
            }
        });
        layout.findActor("button_stone_15").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                playerProxy.buyResources("15.stone.for.2000.gold");
            }
        });
        layout.findActor("button_wood_5").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                playerProxy.buyResources("5.wood.for.1000.gold");
            }
        });
        layout.findActor("button_radius_8").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                playerProxy.buyResources("8_hours.max_radius.for.1000.gold");
            }
        });

        layout.findActor("button_help").addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Opens the VIP info popup on the same stage as this dialog.
                new VipInfo().show(getStage());
            }
        });

        // init and setMode both look up layout actors, so they run last, after layout.validate and
        // the listener wiring.
        init();
        setMode(_mode);
    }

    @Override
    public void handleNotification(String notificationName, Object body, String type) {
        switch (notificationName) {
            // A resource trade result is shown in yellow; on the error branch below the same
            // message is shown in red and also forwarded as cmd_dlg_notify.
            case "cmd_buy_success": {
                final String message = (String) body;
                _labelIapResult.setText(message);
                _labelIapResult.setColor(Color.YELLOW);
                updateVipInfo();
            }
            break;
            case "cmd_buy_error": {
                final String message = (String) body;
                _labelIapResult.setText(message);
                _labelIapResult.setColor(Color.RED);
                updateVipInfo();
                sendNotification("cmd_dlg_notify", message);
            }
            break;
            // A platform purchase success is shown in green; a platform error is shown in red
            // without the extra notify.
            case "cmd_iap_success": {
                final String message = (String) body;
                _labelIapResult.setText(message);
                _labelIapResult.setColor(Color.GREEN);
                updateVipInfo();
            }
            break;
            case "cmd_iap_error": {
                final String message = (String) body;
                _labelIapResult.setText(message);
                _labelIapResult.setColor(Color.RED);
                updateVipInfo();
            }
            break;
            // Reruns init so the SKU buttons and labels follow the guest flag and prices after a
            // player change.
            case "PlayerProxyUpdate": {
                init();
            }
            break;
        }
    }

    /**
     * Can run any number of times, because initSkuItem replaces each button's listeners rather
     * than adding to them.
     */
    private void init() {
        for (IapProxy.SKU sku : _iapProxy.getSkuList()) {
            initSkuItem(sku);
        }

        updateVipInfo();
    }

    private void initSkuItem(final IapProxy.SKU sku) {
        // SKUs not in the store are skipped, which leaves their buttons and labels as the layout
        // defines them.
        if (!sku.isInStore()) return;

        // Picks which platform name a guest sees in place of the price.
        final boolean isIos = Gdx.app.getType() == Application.ApplicationType.iOS;

        if (_playerProxy.isGuest) {
            // guests must sign in to a platform account before purchasing
            InflatedWidget btn = (InflatedWidget) layout.findActor("button_" + sku.toString());
            // clearListeners drops every listener on the button, including one added by an earlier
            // init, so a rerun leaves a single click handler.
            btn.clearListeners();
            btn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    facade.sendNotification("cmd_dlg_platform");
                }
            });
            ((InflatedLabel) layout.findActor("text_" + sku.toString() + "_price"))
                    .setText(isIos ? "Game Center" : "Google Play");
            ((InflatedLabel) layout.findActor("text_" + sku.toString() + "_name"))
                    .setText(facade.getBasicString("platform_required", _settingsProxy.getLang()));
        } else {
            // Actor names are built from the SKU's toString value X as button_X, text_X_price and
            // text_X_name, so the layout needs all three for every in-store SKU.
            InflatedWidget btn = (InflatedWidget) layout.findActor("button_" + sku.toString());
            btn.clearListeners();
            btn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    _iapProxy.buy(sku);
                }
            });
            ((InflatedLabel) layout.findActor("text_" + sku.toString() + "_price")).setText(String.valueOf(sku.getPrice()));
            ((InflatedLabel) layout.findActor("text_" + sku.toString() + "_name")).setText(String.valueOf(sku.getName()));
        }
    }

    private void updateVipInfo() {
        final PlayerProxy playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
        // Looks the actor up on the dialog itself rather than on layout.
        InflatedLabel label = (InflatedLabel) findActor("text_vip_info_details");
        label.setText(playerProxy.curr_vip_points + " / " + playerProxy.next_vip_points);

        label = (InflatedLabel) findActor("text_vip_info");
        label.setText(String.valueOf(playerProxy.vipLevel));

        // Fraction of the way to the next VIP level, clamped to the range 0 to 1. For example, 30
        // current and 120 next points gives 0.25, so the progress bar gets a quarter of the full
        // bar's measured width.
        float percentProgress = (float) playerProxy.curr_vip_points / (float) playerProxy.next_vip_points;
        float clamped = Math.max(0f, Math.min(1f, percentProgress));
        InflatedWidget fullBlock = (InflatedWidget) findActor("bar_vip");
        InflatedWidget expBlock = (InflatedWidget) findActor("progress_vip");
        expBlock.setWidth(clamped * fullBlock.measures.width);
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{
                "cmd_iap_success",
                "cmd_iap_error",
                "cmd_buy_success",
                "cmd_buy_error",
                "PlayerProxyUpdate",
        };
    }

    /**
     * Each tab button is checked and each panel shown only when the mode matches it, so any other
     * mode string unchecks both buttons and hides both panels.
     */
    private void setMode(String mode) {
        _mode = mode;
        final boolean isFinanceMode = MODE_FINANCE.equals(_mode);
        final boolean isResourceMode = MODE_RESOURCE.equals(_mode);

        ((InflatedImageButton) layout.findActor("button_finance")).setChecked(isFinanceMode);
        ((InflatedImageButton) layout.findActor("button_resource")).setChecked(isResourceMode);
        layout.findActor("finance").setVisible(isFinanceMode);
        layout.findActor("resource").setVisible(isResourceMode);
    }
}
