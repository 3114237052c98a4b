/*
 * Keeps a resources widget in step with the player proxy. Assigning a widget fills it at once from
 * the proxy's crystals, gold, energy (with its maximum), stone and wood, and each
 * PlayerProxyUpdate notification fills it again. The proxy is looked up in onRegister, so
 * registration has to come before a non-null widget is assigned.
 */
package com.belreno.game.mvc.mediator;

import com.belreno.game.gui.widgets.ResourcesWidget;
import com.belreno.game.mvc.proxy.PlayerProxy;

import com.drataro.mvc.patterns.mediator.Mediator;

public class ResourcesMediator extends Mediator {

    public static final String NAME = "ResourcesMediator";

    private PlayerProxy playerProxy;
    private ResourcesWidget resourcesWidget;

    public ResourcesMediator() {
        super(NAME, null);
    }

    @Override
    public void setViewComponent(Object viewComponent) {
        super.setViewComponent(viewComponent);
        // The cast means only a ResourcesWidget or null can be assigned as the view component.
        resourcesWidget = (ResourcesWidget) viewComponent;
        updateWidget();
    }

    @Override
    public void handleNotification(String name, Object data, String type) {
        switch (name) {
            case "PlayerProxyUpdate":
                updateWidget();
                break;
        }
    }

    @Override
    public void onRegister() {
        super.onRegister();
        playerProxy = (PlayerProxy) facade.retrieveProxy("PlayerProxy");
    }

    @Override
    public void onRemove() {
        super.onRemove();
        // Once the widget is cleared, later updates do nothing; the proxy reference stays set.
        resourcesWidget = null;
    }


    @Override
    public String[] listNotificationInterests() {
        return new String[]{"PlayerProxyUpdate"};
    }

    private void updateWidget() {
        // With no widget there is nothing to refresh, so proxy updates that arrive while no widget
        // is assigned are simply dropped.
        if (resourcesWidget != null) {
            resourcesWidget.setLabelCrystals(playerProxy.crystals);
            resourcesWidget.setGold(playerProxy.gold);
            resourcesWidget.setEnergy(playerProxy.energy, playerProxy.maxEnergy);
            resourcesWidget.setStone(playerProxy.stone);
            resourcesWidget.setWood(playerProxy.wood);
        }
    }
}
