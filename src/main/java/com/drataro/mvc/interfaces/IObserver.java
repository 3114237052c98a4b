package com.drataro.mvc.interfaces;

/**
 * A notification listener: a method to call and the object it belongs to.
 */
public interface IObserver
{
	boolean compareNotifyContext(Object object);
	
	void notifyObserver(String notificationName, Object body, String type);
	
	void setNotifyContext(Object notifyContext);
	
	void setNotifyMethod(IFunction notifyMethod);
	
	IFunction getNotifyMethod();
	
	Object getNotifyContext();
}
