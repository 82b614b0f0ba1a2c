/*
 * Stand-in for the crash-log SDK's NeloException (the SDK is not served by any registry).
 */
package com.nhncorp.nelo2.android.exception;

public class NeloException extends Exception {
	public NeloException(String message) {
		super(message);
	}

	public NeloException(String title, String message) {
		super(title + message);
	}
}
