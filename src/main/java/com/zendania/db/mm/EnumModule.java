/*
 * A fixed set of named modules, each holding a display name and debug and send flags; the private
 * constructor makes the two constants below the only instances.
 */
package com.zendania.db.mm;

public class EnumModule {
	public final String MODULE_NAME;
	public final boolean DEBUG_ON;
	public final boolean SEND_ON;
	private EnumModule(String MODULE_NAME, boolean DEBUG_ON, boolean SEND_ON) {
		this.MODULE_NAME = MODULE_NAME;
		this.DEBUG_ON = DEBUG_ON;
		this.SEND_ON = SEND_ON;
	}
	
	public static final EnumModule DUPLICATE_MSGS = new EnumModule("DEPLICATE MESSAGES", true, false);
	public static final EnumModule ONDEMAND_STORE = new EnumModule("ON-DEMAND STORE", true, false);
}
