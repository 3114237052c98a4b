/*
 * Builds a modal dialog as a widget group that covers the whole stage: a dimming image that
 * catches clicks sits under a content layout, which is either inflated from a path or supplied by
 * a subclass. show sizes both to the stage, centres the layout at its measured size, adds the
 * dialog to the stage and registers it with the shared facade. Leaving the stage, through hide or
 * any other removal, unregisters it in setStage. Outgoing notifications are traced and forwarded
 * to the facade, and the incoming hooks are left empty for subclasses.
 */
package com.belreno.game.mvc.mediator;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.belreno.game.mvc.GameFacade;
import com.belreno.game.mvc.proxy.AssetsProxy;
import com.drataro.inflater.WidgetInflater;
import com.drataro.inflater.widgets.InflatedWidget;
import com.drataro.utils.Trace;

import com.drataro.mvc.interfaces.IMediator;

public abstract class AbstractDialogMediator extends WidgetGroup implements IMediator {

    protected GameFacade facade;
    protected Skin skin;
    protected InflatedWidget layout;
    protected Image windowDim;
    /**
     * Both stay 0 until show runs, so any layout pass before that sees a zero preferred size.
     */
    private float prefWidth = 0;
    private float prefHeight = 0;

    /**
     * A subclass that passes a null path must override createLayout to supply the content, because
     * show and draw use layout without checking it.
     */
    public AbstractDialogMediator(final String layoutPath) {
        super();
        facade = GameFacade.getInstance();
        // An AssetsProxy must already be registered under this name when any dialog is built,
        // since its skin is read at once.
        skin = ((AssetsProxy)facade.retrieveProxy("AssetsProxy")).assets.getSkin();
        windowDim = new Image(skin, "default-rect");
        // A touchable full-stage image with a listener becomes the hit target for touches outside
        // the layout, so those clicks end at the dialog instead of reaching screen widgets
        // underneath.
        windowDim.setTouchable(Touchable.enabled);
        windowDim.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // break input to stage
                super.clicked(event, x, y);
            }
        });
        // The dim image is added before the layout, so hit tests, which check later children
        // first, reach the layout before the dim.
        addActor(windowDim);
        if (layoutPath != null) {
            layout = WidgetInflater.getInstance().inflate(layoutPath, skin);
        } else {
            layout = createLayout();
        }
        addActor(layout);
    }

    protected InflatedWidget createLayout() {
        return null;
    }

    public void show(final Stage stage) {
        Trace.debug(this, "show, "+"has mediator? "+facade.hasMediator(getMediatorName()));
        float width = stage.getWidth();
        float height = stage.getHeight();
        setSize(width, height);
        windowDim.setSize(width, height);
        // The layout is measured with the whole stage as its available space, and its measured
        // size becomes its actual size.
        layout.measure(width, height);
        prefWidth = layout.measures.width;
        prefHeight = layout.measures.height;
        layout.setSize(prefWidth, prefHeight);
        // Centres the content; for example, an 800x480 stage and a 400x300 layout give a position
        // of (200, 90).
        layout.setPosition((width - prefWidth) / 2, (height - prefHeight) / 2);
        // After centring, the dialog reports the full stage size as its preferred size.
        prefWidth = width;
        prefHeight = height;
        stage.addActor(this);
        facade.registerMediator(this);
    }

    public void hide() {
        // remove() calls setStage(null), which unregisters the mediator before result(null)
        // reports a dismissal with no value.
        remove();
        result(null);
    }

    public void result(final Object object) {
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // draw does not call super, so it validates the layout itself and draws only these two
        // children; the dim is drawn at 60% of the parent alpha, for example 0.6 when parentAlpha
        // is 1.
        validate();
        windowDim.draw(batch, 0.6f * parentAlpha);
        layout.draw(batch, parentAlpha);
    }

    @Override
    protected void setStage(Stage stage) {
        // The mediator is unregistered before super.setStage clears the stage.
        if (stage == null) {
            facade.removeMediator(getMediatorName());
        }
        super.setStage(stage);
    }

    @Override
    public float getPrefWidth() {
        return prefWidth;
    }

    @Override
    public float getPrefHeight() {
        return prefHeight;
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
        // Every instance of the same subclass gets the same name, so they share one registration
        // key in the facade.
        return getClass().getCanonicalName();
    }

    @Override
    public Object getViewComponent() {
        return this;
    }

    @Override
    public abstract String[] listNotificationInterests();

    @Override
    public void handleNotification(final String notificationName, final Object body, final String type) {
    }

    @Override
    public void onRegister() {
    }

    @Override
    public void onRemove() {
    }
}
