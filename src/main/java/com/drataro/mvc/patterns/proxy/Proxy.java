package com.drataro.mvc.patterns.proxy;

import com.drataro.mvc.interfaces.IProxy;
import com.drataro.mvc.patterns.observer.Notifier;

/**
 * Base model proxy: a name, a data object and empty callbacks for subclasses to override.
 */
public class Proxy extends Notifier implements IProxy
{
	protected String proxyName;
	protected Object data;
	
	public Proxy(String proxyName)
	{
		this.proxyName = proxyName;
	}
	
	public String getProxyName()
	{
		return proxyName;
	}
	
	public void setData(Object data)
	{
		this.data = data;
	}
	
	public Object getData()
	{
		return data;
	}
	
	public void onRegister()
	{
	}
	
	public void onRemove()
	{
	}
}
