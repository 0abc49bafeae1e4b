/*
 * A checked exception, with or without a message; MyGettingRouteThread only logs it.
 */
package com.zendania.db.mm;

public class TimeoutException extends Exception {
	public TimeoutException(String message) {
		super(message);
	}
	
	public TimeoutException() {
	}
}
