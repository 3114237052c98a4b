/*
 * Checks the MVC facade. Proxies and mediators registered on a fresh facade get their register and
 * remove callbacks, and notifications reach a mediator only for names it lists. Removing mediators
 * while one is being notified stops delivery to the removed ones but not to the rest. Each test
 * gets its facade from TestFacade.create in setUp, and tearDown disposes it and clears the static
 * instance so the next test starts over.
 */
package com.drataro.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.drataro.mvc.patterns.facade.Facade;
import com.drataro.mvc.patterns.mediator.Mediator;
import com.drataro.mvc.patterns.proxy.Proxy;

public class FacadeTest
{
	static class TestFacade extends Facade
	{
		/**
		 * Clears the inherited static instance before constructing, so a facade kept from an
		 * earlier test is not the one the test reaches.
		 */
		static TestFacade create()
		{
			instance = null;
			return new TestFacade();
		}
		
		static void reset()
		{
			instance = null;
		}
	}
	
	static class RecordingProxy extends Proxy
	{
		boolean registered;
		boolean removed;
		
		RecordingProxy()
		{
			super("RecordingProxy");
		}
		
		@Override
		public void onRegister()
		{
			registered = true;
		}
		
		@Override
		public void onRemove()
		{
			removed = true;
		}
	}
	
	static class RecordingMediator extends Mediator
	{
		/**
		 * Each delivery is kept as name|body|type; string concatenation writes a null body or type
		 * as "null".
		 */
		final List<String> received = new ArrayList<String>();
		boolean removed;
		
		RecordingMediator(String name)
		{
			super(name, null);
		}
		
		@Override
		public String[] listNotificationInterests()
		{
			// Only this name is listed, so cmd_other in the first test never reaches the mediator.
			return new String[] {"cmd_listed"};
		}
		
		@Override
		public void handleNotification(String notificationName, Object body, String type)
		{
			received.add(notificationName + "|" + body + "|" + type);
		}
		
		@Override
		public void onRemove()
		{
			removed = true;
		}
	}
	
	private TestFacade facade;
	
	@Before
	public void setUp()
	{
		facade = TestFacade.create();
	}
	
	@After
	public void tearDown()
	{
		facade.dispose();
		TestFacade.reset();
	}
	
	@Test
	public void routesListedNotificationsToMediatorAndCallsOnRemove()
	{
		RecordingProxy proxy = new RecordingProxy();
		facade.registerProxy(proxy);
		RecordingMediator mediator = new RecordingMediator("m");
		facade.registerMediator(mediator);
		assertTrue(proxy.registered);
		assertSame(proxy, facade.retrieveProxy("RecordingProxy"));
		
		// The proxy's Notifier found this facade as the singleton.
		proxy.sendNotification("cmd_listed", 42, "typeA");
		facade.sendNotification("cmd_other", "ignored", "typeB");
		assertEquals(Arrays.asList("cmd_listed|42|typeA"), mediator.received);
		
		facade.removeMediator("m");
		facade.removeProxy("RecordingProxy");
		assertTrue(mediator.removed);
		assertTrue(proxy.removed);
		assertFalse(facade.hasProxy("RecordingProxy"));
		// This is sent after removal, so received must stay at the single entry recorded earlier.
		facade.sendNotification("cmd_listed");
		assertEquals(1, mediator.received.size());
	}
	
	@Test
	public void mediatorRemovedDuringDispatchDoesNotBreakIt()
	{
		// Its handler removes second and then itself mid-dispatch. Second, registered after it,
		// then gets nothing, while third still gets the notification.
		RecordingMediator first = new RecordingMediator("first")
		{
			@Override
			public void handleNotification(String notificationName, Object body, String type)
			{
				super.handleNotification(notificationName, body, type);
				facade.removeMediator("second");
				facade.removeMediator("first");
			}
		};
		RecordingMediator second = new RecordingMediator("second");
		RecordingMediator third = new RecordingMediator("third");
		facade.registerMediator(first);
		facade.registerMediator(second);
		facade.registerMediator(third);
		
		facade.sendNotification("cmd_listed", "b");
		assertEquals(1, first.received.size());
		assertEquals(0, second.received.size());
		assertEquals(Arrays.asList("cmd_listed|b|null"), third.received);
		assertTrue(first.removed && second.removed);
	}
}
