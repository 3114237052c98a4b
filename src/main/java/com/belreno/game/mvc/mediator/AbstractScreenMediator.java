/*
 * Base class for screens that also act as mediators. The constructor reads the skin and assets
 * from the registered AssetsProxy. show resizes the screen to the window, sends input to its
 * stage, registers the screen with the facade, runs the next tutorial step when a TutorialProxy
 * exists, and wires an optional help button that restarts this screen's tutorial. hide unregisters
 * the screen, sets facade to null and strips listeners from the inflated widgets, so the
 * sendNotification methods work only between show and hide. It also holds at most one network wait
 * dialog, created on demand.
 */
package com.belreno.game.mvc.mediator;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.gui.dialog.WaitNetworkDialog;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.AssetsProxy;
import com.belreno.game.mvc.proxy.TutorialProxy;
import com.drataro.inflater.AbstractInflaterScreen;
import com.drataro.inflater.AbstractSkinnedAssets;
import com.drataro.inflater.widgets.InflatedWidget;
import com.drataro.utils.Trace;

import com.drataro.mvc.interfaces.IMediator;

public abstract class AbstractScreenMediator extends AbstractInflaterScreen implements IMediator {

    protected GameFacade facade;
    protected AssetsProxy assetsProxy;
    protected AbstractSkinnedAssets assets;
    protected Skin skin;

    /**
     * null while no wait dialog is up; hide discards it, so the next show builds a fresh one.
     */
    private WaitNetworkDialog waitDialog;

    public boolean requestResources() {
        return false;
    }

    public AbstractScreenMediator(final Stage stage) {
        super(stage);
        facade = GameFacade.getInstance();
        assetsProxy = (AssetsProxy)facade.retrieveProxy("AssetsProxy");
        assets = assetsProxy.assets;
        skin = assets.getSkin();
    }

    public void showNetworkWaitDialog() {
        if (waitDialog == null) {
            waitDialog = new WaitNetworkDialog();
        }
        // A second call while the dialog is already up shows the same instance again rather than
        // creating another.
        waitDialog.show(stage);
    }

    public void hideNetworkWaitDialog() {
        if (waitDialog != null) {
            waitDialog.hide();
            waitDialog = null;
        }
    }

    @Override
    public void show() {
        Trace.debug(this, "show, "+"has mediator? "+facade.hasMediator(getMediatorName()));
        super.show();
        // Resizes to the current window size so the layout matches it before input and
        // registration are set up.
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        Gdx.input.setInputProcessor(stage);
        facade.registerMediator(this);
        // The tutorial is shown only if its proxy exists. The help button below applies the
        // same check.
        if (facade.hasProxy("TutorialProxy")) {
            ((TutorialProxy)facade.retrieveProxy("TutorialProxy")).showNextTutorial(this, stage);
        }
        // Only layouts that contain a widget named "button_help" get the listener. Because hide
        // clears all widget listeners, each show adds exactly one listener instead of piling them
        // up.
        final InflatedWidget helpButton = (InflatedWidget)this.findChildByName("button_help");
        if (helpButton != null) {
            // Inside the anonymous listener, this would refer to the listener, so the screen is
            // captured here.
            final AbstractScreenMediator ref = this;
            helpButton.addListener(new ClickListener() {
                @Override
                public void clicked(final InputEvent event, final float x, final float y) {
                    if (!facade.hasProxy("TutorialProxy")) {
                        return;
                    }
                    TutorialProxy tutorialProxy = (TutorialProxy)facade.retrieveProxy("TutorialProxy");
                    // Resets the tutorial state for this screen's concrete class, so
                    // showNextTutorial starts this screen's tutorial over.
                    tutorialProxy.reset(ref.getClass());
                    tutorialProxy.showNextTutorial(ref, stage);
                }
            });

        }
    }

    @Override
    public void hide() {
        super.hide();
        facade.removeMediator(getMediatorName());
        // From here on, any sendNotification call on this screen dereferences a null facade.
        facade = null;

        for (InflatedWidget widget : widgets) {
            widget.clearListeners();
        }
    }

    @Override
    public void handleNotification(final String notificationName, final Object body, final String type) {
        // Only logs the name and type; subclasses override this to react.
        Trace.debug(this, "handleNotification: "+notificationName+", "+type);
    }

    @Override
    public void sendNotification(final String notificationName, final Object body, final String type) {
        Trace.debug(this, "sendNotification: "+notificationName+", "+body+", "+type);
        facade.sendNotification(notificationName, body, type);
    }

    @Override
    public void sendNotification(final String notificationName, final Object body) {
        Trace.debug(this, "sendNotification: "+notificationName+", "+body);
        facade.sendNotification(notificationName, body);
    }

    @Override
    public void sendNotification(final String notificationName) {
        Trace.debug(this, "sendNotification: "+notificationName);
        facade.sendNotification(notificationName);
    }

    @Override
    public void setViewComponent(final Object component) {
    }

    @Override
    public String getMediatorName() {
        return getClass().getCanonicalName();
    }

    @Override
    public Object getViewComponent() {
        return this;
    }

    @Override
    public abstract String[] listNotificationInterests();

    @Override
    public abstract void onRegister();

    @Override
    public abstract void onRemove();
}
