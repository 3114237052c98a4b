/*
 * Pairs a callback with the object that owns it: notifyObserver passes the notification name, body
 * and type straight to the callback, and compareNotifyContext lets a caller find an observer by
 * its owner.
 */
package com.drataro.mvc.patterns.observer;

import com.drataro.mvc.interfaces.IFunction;
import com.drataro.mvc.interfaces.IObserver;

public class Observer implements IObserver
{
	private IFunction notify;
	private Object context;
	
	public Observer(IFunction notifyMethod, Object notifyContext)
	{
		setNotifyContext(notifyContext);
		setNotifyMethod(notifyMethod);
	}
	
	public boolean compareNotifyContext(Object object) 
	{
		// Identity comparison rather than equals, so only the exact context instance matches.
		return context == object;
	}

	public void notifyObserver(String notificationName, Object body, String type) 
	{
		getNotifyMethod().onNotification(notificationName, body, type);		
	}

	public void setNotifyContext(Object notifyContext) 
	{
		context = notifyContext;
	}

	public void setNotifyMethod(IFunction notifyMethod) 
	{
		notify = notifyMethod;		
	}
	
	public IFunction getNotifyMethod(){return notify;}
	public Object getNotifyContext(){return context;}
}
