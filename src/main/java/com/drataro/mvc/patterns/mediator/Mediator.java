package com.drataro.mvc.patterns.mediator;

import com.drataro.mvc.interfaces.IMediator;
import com.drataro.mvc.patterns.observer.Notifier;

/**
 * Base view mediator: a name, a view component and empty callbacks for subclasses to override.
 */
public class Mediator extends Notifier implements IMediator
{
	protected String mediatorName;
	protected Object viewComponent;
	
	public Mediator(String mediatorName, Object viewComponent)
	{
		this.mediatorName = mediatorName;
		// Stored directly: setViewComponent may be overridden by a subclass whose fields are not
		// set up yet.
		this.viewComponent = viewComponent;
	}
	
	public String getMediatorName()
	{
		return mediatorName;
	}
	
	public Object getViewComponent()
	{
		return viewComponent;
	}
	
	public void setViewComponent(Object viewComponent)
	{
		this.viewComponent = viewComponent;
	}
	
	public String[] listNotificationInterests()
	{
		return new String[0];
	}
	
	public void handleNotification(String notificationName, Object body, String type)
	{
	}
	
	public void onRegister()
	{
	}
	
	public void onRemove()
	{
	}
}
