package com.drataro.mvc.interfaces;

/**
 * A view part registered with the facade under its name. It receives the notifications named by
 * listNotificationInterests while it is registered.
 */
public interface IMediator extends INotifier
{
	String getMediatorName();
	
	Object getViewComponent();
	
	void setViewComponent(Object viewComponent);
	
	String[] listNotificationInterests();
	
	void handleNotification(String notificationName, Object body, String type);
	
	void onRegister();
	
	void onRemove();
}
