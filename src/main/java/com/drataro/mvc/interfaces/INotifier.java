package com.drataro.mvc.interfaces;

/**
 * Anything that can send a notification through the facade.
 */
public interface INotifier
{
	void sendNotification(String notificationName, Object body, String type);
	
	void sendNotification(String notificationName, Object body);
	
	void sendNotification(String notificationName);
}
