/*
 * Gives subclasses one-call access to notifications by forwarding each sendNotification overload,
 * arguments unchanged, to the Facade singleton fetched at construction.
 */
package com.drataro.mvc.patterns.observer;

import com.drataro.mvc.interfaces.INotifier;
import com.drataro.mvc.patterns.facade.Facade;

public class Notifier implements INotifier
{
	/**
	 * Set once in the constructor and shared by every send call.
	 */
	protected Facade facade;
	
	public Notifier()
	{
		facade = Facade.getInstance();
	}
	
	public void sendNotification(String notificationName, Object body, String type) 
	{
		facade.sendNotification(notificationName, body, type);
	}
	
	public void sendNotification(String notificationName, Object body) 
	{
		facade.sendNotification(notificationName, body);
	}

	public void sendNotification(String notificationName) 
	{
		facade.sendNotification(notificationName);		
	}	
}
