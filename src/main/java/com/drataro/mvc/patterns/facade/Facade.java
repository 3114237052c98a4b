package com.drataro.mvc.patterns.facade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import com.drataro.mvc.interfaces.IFunction;
import com.drataro.mvc.interfaces.IMediator;
import com.drataro.mvc.interfaces.IObserver;
import com.drataro.mvc.interfaces.IProxy;
import com.drataro.mvc.patterns.observer.Observer;

/**
 * The single entry point of the model and the view: it holds the proxies and the mediators by
 * name and routes every notification to the mediators that list it among their interests.
 */
public class Facade
{
	/** The singleton. A subclass may create it in its own getInstance. */
	protected static Facade instance;
	
	private final LinkedHashMap<String, IProxy> proxyMap = new LinkedHashMap<String, IProxy>();
	private final LinkedHashMap<String, IMediator> mediatorMap = new LinkedHashMap<String, IMediator>();
	/** Notification name to the observers of the mediators interested in it. */
	private final HashMap<String, List<IObserver>> observerMap = new HashMap<String, List<IObserver>>();
	
	protected Facade()
	{
		// Taken as the singleton at once when there is none yet, so a Notifier built while the
		// facade is still initializing finds this instance rather than creating a second one.
		if (instance == null) instance = this;
		try
		{
			initializeFacade();
		}
		catch (RuntimeException e)
		{
			// A facade that failed to initialize is not left behind as the singleton.
			if (instance == this) instance = null;
			throw e;
		}
	}
	
	public static synchronized Facade getInstance()
	{
		if (instance == null) instance = new Facade();
		return instance;
	}
	
	/**
	 * Called once from the constructor. Subclasses override it to prepare their own state.
	 */
	protected void initializeFacade()
	{
	}
	
	/**
	 * Removes every mediator, then every proxy, latest registered first, calling onRemove on each.
	 * A part removed by another part's onRemove is not removed twice.
	 */
	public void dispose()
	{
		ArrayList<String> names;
		synchronized (this)
		{
			names = new ArrayList<String>(mediatorMap.keySet());
		}
		for (int i = names.size() - 1; i >= 0; i--) removeMediator(names.get(i));
		
		synchronized (this)
		{
			names = new ArrayList<String>(proxyMap.keySet());
		}
		for (int i = names.size() - 1; i >= 0; i--) removeProxy(names.get(i));
	}
	
	// ---------------------------------------------------------------- model
	
	/**
	 * Stores the proxy under its name, replacing any proxy of that name, then calls onRegister.
	 */
	public void registerProxy(IProxy proxy)
	{
		synchronized (this)
		{
			proxyMap.put(proxy.getProxyName(), proxy);
		}
		proxy.onRegister();
	}
	
	@SuppressWarnings("unchecked")
	public <T extends IProxy> T retrieveProxy(String proxyName)
	{
		synchronized (this)
		{
			return (T) proxyMap.get(proxyName);
		}
	}
	
	/**
	 * @return the removed proxy, after its onRemove, or null when none had that name
	 */
	public IProxy removeProxy(String proxyName)
	{
		IProxy proxy;
		synchronized (this)
		{
			proxy = proxyMap.remove(proxyName);
		}
		if (proxy != null) proxy.onRemove();
		return proxy;
	}
	
	public synchronized boolean hasProxy(String proxyName)
	{
		return proxyMap.containsKey(proxyName);
	}
	
	// ---------------------------------------------------------------- view
	
	/**
	 * Registers the mediator for its notification interests, then calls onRegister. A name that
	 * is already registered is left as it is.
	 */
	public void registerMediator(final IMediator mediator)
	{
		synchronized (this)
		{
			String name = mediator.getMediatorName();
			if (mediatorMap.containsKey(name)) return;
			mediatorMap.put(name, mediator);
			
			String[] interests = mediator.listNotificationInterests();
			if (interests != null && interests.length > 0)
			{
				IObserver observer = new Observer(new IFunction()
				{
					public void onNotification(String notificationName, Object body, String type)
					{
						mediator.handleNotification(notificationName, body, type);
					}
				}, mediator);
				for (String interest : interests)
				{
					List<IObserver> observers = observerMap.get(interest);
					if (observers == null)
					{
						observers = new ArrayList<IObserver>();
						observerMap.put(interest, observers);
					}
					observers.add(observer);
				}
			}
		}
		mediator.onRegister();
	}
	
	public synchronized IMediator retrieveMediator(String mediatorName)
	{
		return mediatorMap.get(mediatorName);
	}
	
	/**
	 * Stops routing notifications to the mediator, then calls its onRemove.
	 * 
	 * @return the removed mediator, or null when none had that name
	 */
	public IMediator removeMediator(String mediatorName)
	{
		IMediator mediator;
		synchronized (this)
		{
			mediator = mediatorMap.remove(mediatorName);
			if (mediator == null) return null;
			
			// Every list is searched, so the observers go even if the interests changed since
			// registration.
			for (Iterator<List<IObserver>> it = observerMap.values().iterator(); it.hasNext();)
			{
				List<IObserver> observers = it.next();
				for (int i = observers.size() - 1; i >= 0; i--)
				{
					if (observers.get(i).compareNotifyContext(mediator)) observers.remove(i);
				}
				if (observers.isEmpty()) it.remove();
			}
		}
		mediator.onRemove();
		return mediator;
	}
	
	public synchronized boolean hasMediator(String mediatorName)
	{
		return mediatorMap.containsKey(mediatorName);
	}
	
	// ---------------------------------------------------------------- notifications
	
	/**
	 * Calls handleNotification on every registered mediator interested in the name. The
	 * observers are copied first: a mediator registered during the dispatch waits for the next
	 * notification, and one removed during it is not called any more.
	 */
	public void sendNotification(String notificationName, Object body, String type)
	{
		List<IObserver> copy;
		synchronized (this)
		{
			List<IObserver> observers = observerMap.get(notificationName);
			if (observers == null) return;
			copy = new ArrayList<IObserver>(observers);
		}
		for (IObserver observer : copy)
		{
			synchronized (this)
			{
				List<IObserver> current = observerMap.get(notificationName);
				if (current == null || !current.contains(observer)) continue;
			}
			observer.notifyObserver(notificationName, body, type);
		}
	}
	
	public void sendNotification(String notificationName, Object body)
	{
		sendNotification(notificationName, body, null);
	}
	
	public void sendNotification(String notificationName)
	{
		sendNotification(notificationName, null, null);
	}
}
