/*
 * Mutable static string holding a progress message for connecting to the scanner.
 */
package com.zendania.android.bluetooth;

public class BluetoothStrings {

	public static String a = "Connecting to the Bluetooth scanner...";
}
