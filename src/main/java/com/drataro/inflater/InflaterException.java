/*
 * Checked exception for layout inflation whose message starts with the class name of the reporting
 * object, optionally wrapping an underlying cause.
 */
package com.drataro.inflater;

public class InflaterException extends Exception {
	public InflaterException(Object cause, String message) {
		super(cause.getClass().getName() + ": " + message);
	}

	public InflaterException(Object cause, String message, Throwable ex) {
		super(cause.getClass().getName() + ": " + message, ex);
	}

	public InflaterException(Object cause, Throwable ex) {
		super(cause.getClass().getName(), ex);
	}
}
