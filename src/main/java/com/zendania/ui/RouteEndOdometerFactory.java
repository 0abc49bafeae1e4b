/*
 * Exposes a static create entry point taking an endRoute flag; its body is empty.
 */
package com.zendania.ui;

public class RouteEndOdometerFactory {

	public static void create(boolean endRoute) {
	}
}
