/*
 * A checked exception, with or without a message; MyGettingRouteThread treats it as the server
 * being unreachable.
 */
package com.zendania.db.mm;

public class NetworkException extends Exception {
	public NetworkException(String message) {
		super(message);
	}
	
	public NetworkException() {
	}
}
