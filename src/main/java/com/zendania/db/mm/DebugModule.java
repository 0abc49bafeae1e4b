/*
 * Prints debug lines to standard output, each tagged with a running ID, the module's DEBUG_ON flag
 * shown as ON or OFF, and the module name.
 */
package com.zendania.db.mm;

public class DebugModule {
	/**
	 * Starts at the current time in milliseconds and rises by one before each message is printed.
	 */
	private static long debugMessageID = System.currentTimeMillis();

	public static void addDebugMessage(EnumModule module, String message) {
		debugMessageID++;
		log(module, message);
	}

	private static void log(EnumModule module, String message) {
		StringBuffer buf = new StringBuffer();
		buf.append("DEBUG ");
		buf.append(module.DEBUG_ON ? "ON" : "OFF");
		buf.append(" (").append(debugMessageID).append(")");
		buf.append(" - ");
		buf.append(module.MODULE_NAME);
		buf.append(" : ").append(message);
		System.out.println(buf.toString());
	}
}
