/*
 * Holds one mutable static title string, starting empty, that any code can read or reassign.
 */
package com.zendania.db.data;

public class EphemeralData {
	public static String TITLE_RECEIVE_ITEME_XCEPTION_SCREEN = "";
}
