package com.drataro.mvc.interfaces;

/**
 * A model part registered with the facade under its name.
 */
public interface IProxy
{
	String getProxyName();
	
	void setData(Object data);
	
	void onRegister();
	
	void onRemove();
}
