/*
 * Turns a widget inflated from a JSON layout and skin into a mediator that registers with the
 * shared facade whenever it is attached to a stage and unregisters when it is detached. Its name
 * is the canonical class name, so two instances of one subclass share a registration key. Outgoing
 * notifications are traced and forwarded to the facade, and the incoming handler and lifecycle
 * hooks are empty for subclasses to override.
 */
package com.belreno.game.mvc.mediator;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.JsonValue;
import com.belreno.game.mvc.GameFacade;
import com.drataro.inflater.InflaterException;
import com.drataro.inflater.widgets.InflatedWidget;
import com.drataro.utils.Trace;

import com.drataro.mvc.interfaces.IMediator;

public abstract class AbstractWidgetMediator extends InflatedWidget implements IMediator {

    protected GameFacade facade;
    protected Skin skin;

    public AbstractWidgetMediator(final JsonValue layout, final Skin skin) throws InflaterException {
        super(layout, skin);
        this.skin = skin;
        this.facade = GameFacade.getInstance();
    }

    @Override
    protected void setStage(final Stage stage) {
        // The stage is updated before the mediator registers, so code that runs during
        // registration already sees the widget on its new stage. Moving the widget to another
        // non-null stage registers it again.
        super.setStage(stage);
        if (stage == null) {
            facade.removeMediator(getMediatorName());
        } else {
            facade.registerMediator(this);
        }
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
    public void handleNotification(final String notificationName, final Object body, final String type) {
    }

    @Override
    public void onRegister() {
    }

    @Override
    public void onRemove() {
    }
}
