/*
 * A checked exception that carries only a message string.
 */
package com.zendania.db.mm;

public class InvalidData extends Exception {
	public InvalidData(String message) {
		super(message);
	}
}
