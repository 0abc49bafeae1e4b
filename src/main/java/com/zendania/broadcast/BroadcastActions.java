/*
 * Shared action strings for intents, kept as public static fields so that senders and receivers
 * use one spelling.
 */
package com.zendania.broadcast;

public class BroadcastActions {
	public static String UPDATE_MESSAGE = "UPDATEMESSAGE";
	public static String UPDATE_ROUTE_JOB = "UPDATEROUTEJOB";
	public static String UPDATE_BLUETOOTH_STATUS_END = "UPDATEBLUETOOTHTATUSEND";

	public static String ALARM_RECEIVER_INTENT_TRIGGER = "ALARM_RECEIVER_INTENT_TRIGGER";
	public static String ALARM_RECEIVER_INTENT_TRIGGER_ALERT = "ALARM_RECEIVER_INTENT_TRIGGER_ALERT";
}
