package com.drataro.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

/**
 * Debug and error logging through Gdx.app, tagged with the simple class name of the caller.
 */
public class Trace
{
	private Trace()
	{
	}
	
	/**
	 * Logs the arguments, separated by spaces, at debug level.
	 */
	public static void debug(Object caller, Object... args)
	{
		String tag = tag(caller);
		String message = message(args);
		Application app = Gdx.app;
		if (app != null) app.debug(tag, message);
		else System.out.println(tag + ": " + message);
	}
	
	/**
	 * Logs the arguments, separated by spaces, at error level. A Throwable given last is passed
	 * on to the log with its stack trace.
	 */
	public static void error(Object caller, Object... args)
	{
		String tag = tag(caller);
		String message = message(args);
		Throwable cause = args != null && args.length > 0 && args[args.length - 1] instanceof Throwable ?
				(Throwable) args[args.length - 1] : null;
		Application app = Gdx.app;
		if (app != null)
		{
			if (cause != null) app.error(tag, message, cause);
			else app.error(tag, message);
		}
		else
		{
			System.err.println(tag + ": " + message);
			if (cause != null) cause.printStackTrace();
		}
	}
	
	/**
	 * The simple name of the caller's class. An anonymous or local class has an empty simple
	 * name, so its binary name without the package is used, for example "Home1Tutorial$1".
	 */
	private static String tag(Object caller)
	{
		if (caller == null) return "null";
		Class<?> type = caller instanceof Class ? (Class<?>) caller : caller.getClass();
		String name = type.getSimpleName();
		if (name.isEmpty())
		{
			name = type.getName();
			name = name.substring(name.lastIndexOf('.') + 1);
		}
		return name;
	}
	
	private static String message(Object... args)
	{
		if (args == null) return "null";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < args.length; i++)
		{
			if (i > 0) sb.append(' ');
			sb.append(args[i]);
		}
		return sb.toString();
	}
}
