/*
 * One process-wide mutable flag, true unless code changes it.
 */
package com.zendania.android.bluetooth;

public class BluetoothConfig {

	public static boolean c = true;
}
