package com.drataro.mvc.interfaces;

/**
 * The method an observer calls when a notification reaches it.
 */
public interface IFunction
{
	void onNotification(String notificationName, Object body, String type);
}
