/*
 * Gives typed getters and setters for app settings, each stored under a fixed key string. The URL
 * and the user id go through SecureKeyValueStore, and every other setting goes through
 * KeyValueStore. Lists are joined with "|" into a single stored string and split on "|" when read.
 * Record settings are written with toRecordString and rebuilt with RecordBase.toRecordObject.
 * On/off flags are stored as "Y" or "N".
 */
package com.zendania.db;

import app.scan.StringUtils;

import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.record.GPSConfigRecord;
import com.zendania.db.data.record.UserConfigRecord;

import java.util.Vector;

public class UserConfigStore {

	public static final String CFG_URL = "CFG_URL";
	public static final String CFG_ITEM_EXCEPTION = "CFG_ITEM_EXCEPTION";
	public static final String CFG_STOP_EXCEPTION = "CFG_STOP_EXCEPTION";
	public static final String CFG_CANNED_MESSAGE = "CFG_CANNED_MESSAGE";
	public static final String CFG_USER_ID = "CFG_USER_ID";
	public static final String CFG_USER_CONFIG = "CFG_USER_CONFIG";
	public static final String CFG_USER_LOGIN = "CFG_USER_LOGIN";
	public static final String CFG_GPS_CONFIG = "CFG_GPS_CONFIG";
	/**
	 * The stored key text is "CFG_FLASHLIGHT", which differs from the constant's name; existing
	 * entries are found under that text.
	 */
	public static final String CFG_USER_FLASHLIGHT = "CFG_FLASHLIGHT";

	public static Vector getCannedMessages() {
		return getList(CFG_CANNED_MESSAGE);
	}

	public static GPSConfigRecord getGPSConfig() {
		String gpsConfig = KeyValueStore.findRecord(CFG_GPS_CONFIG);
		GPSConfigRecord gpsConfigRecord = null;
		if (gpsConfig != null) {
			// The cast assumes the stored string rebuilds into a GPSConfigRecord; any other type
			// throws a ClassCastException to the caller.
			gpsConfigRecord = (GPSConfigRecord) RecordBase
					.toRecordObject(gpsConfig);
		}
		return gpsConfigRecord;
	}

	public static Vector getItemExceptions() {
		return getList(CFG_ITEM_EXCEPTION);
	}

	private static Vector getList(String p_listName) {
		String configString = KeyValueStore.findRecord(p_listName);
		Vector v = null;
		// A missing or empty value gives an empty Vector instead of null, so callers can iterate
		// over the result without a null check.
		if (configString != null && configString.length() > 0)
			v = StringUtils.split(configString, "|");
		else
			v = new Vector();
		return v;
	}

	public static Vector getStopExceptions() {
		return getList(CFG_STOP_EXCEPTION);
	}

	public static String getUrl() {
		String url = SecureKeyValueStore.findRecord(CFG_URL);
		if (url == null || url.length() == 0) {
			// A missing or empty stored URL falls back to the built-in default address.
			url = "https://dispatch.example";
		}
		return url;
	}

	public static UserConfigRecord getUserConfig() {
		String userConfig = KeyValueStore.findRecord(CFG_USER_CONFIG);
		UserConfigRecord userConfigRecord = null;
		if (userConfig != null) {
			userConfigRecord = (UserConfigRecord) RecordBase
					.toRecordObject(userConfig);
		}
		return userConfigRecord;
	}

	public static String getUserID() {
		String driverId = SecureKeyValueStore.findRecord(CFG_USER_ID);
		if (driverId == null || driverId.length() <= 0) {
			// An empty stored id is turned into null, so callers only need to test for null.
			driverId = null;
		}
		return driverId;
	}

	public static boolean isFlashLightOn() {
		String strFlashLight = KeyValueStore.findRecord(CFG_USER_FLASHLIGHT);
		// Only an exact "Y" means on; a missing entry or any other value reads as off.
		return strFlashLight != null && strFlashLight.equals("Y");
	}

	public static boolean isUserLogin() {
		String isLogin = KeyValueStore.findRecord(CFG_USER_LOGIN);
		return isLogin != null && isLogin.equals("Y");
	}

	public static void updateCannedMessages(Vector p_cannedMessages) {
		updateList(CFG_CANNED_MESSAGE, p_cannedMessages);
	}

	public static void updateFlashLight(boolean isFlashLightOn) {
		String record = isFlashLightOn ? "Y" : "N";
		KeyValueStore.putRecord(CFG_USER_FLASHLIGHT, record);
	}

	public static void updateGPSConfig(GPSConfigRecord p_GPSConfig) {
		KeyValueStore.putRecord(CFG_GPS_CONFIG, p_GPSConfig.toRecordString());
	}

	public static void updateItemExceptions(Vector p_itemExceptions) {
		updateList(CFG_ITEM_EXCEPTION, p_itemExceptions);
	}

	private static void updateList(String p_listName, Vector p_list) {
		String value = null;
		// An empty list writes nothing, so the previously stored list stays and getList keeps
		// returning it.
		if (p_list.size() > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < p_list.size(); i++) {
				// Each element must be a String, or this cast throws.
				sb.append((String) p_list.elementAt(i));
				sb.append("|");
			}
			// Removes the trailing "|": ["A", "B"] gives "A|B".
			sb.deleteCharAt(sb.length() - 1);
			value = sb.toString();
			KeyValueStore.putRecord(p_listName, value);

		}

	}

	public static void updateStopExceptions(Vector p_stopExceptions) {
		updateList(CFG_STOP_EXCEPTION, p_stopExceptions);
	}

	public static void updateUrl(String p_url) {
		SecureKeyValueStore.putRecord(CFG_URL, p_url);
	}

	public static void updateUserConfig(UserConfigRecord p_useConfig) {
		// Stored in the same string form that getUserConfig rebuilds with
		// RecordBase.toRecordObject.
		KeyValueStore.putRecord(CFG_USER_CONFIG, p_useConfig.toRecordString());
	}

	public static void updateUserID(String p_userID) {
		SecureKeyValueStore.putRecord(CFG_USER_ID, p_userID);
	}

	public static void updateUserLogin(boolean isLogin) {
		String strLogin = isLogin ? "Y" : "N";
		KeyValueStore.putRecord(CFG_USER_LOGIN, strLogin);
	}
}
