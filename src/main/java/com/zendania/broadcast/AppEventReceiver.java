/*
 * Dispatches app-wide broadcasts by action name. New-route alerts and new jobs go out as Handler
 * messages, and message text is parsed into the message module. Location updates reach the GPS
 * tracker, arrival GPS batches are stored, and battery changes become a short status string.
 * Before dispatching, it rebuilds the shared message module from the stored user ID if that module
 * is missing.
 */
package com.zendania.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Message;

import com.zendania.android.app.mainApp;
import com.zendania.db.UserConfigStore;
import com.zendania.db.data.IntValue;
import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.GPSDataRecord;
import com.zendania.db.mm.MessageModule;
import com.zendania.db.mm.NakException;
import com.zendania.log.Logger;
import com.zendania.ui.AppData;
import com.zendania.ui.SyncProgressScreen;
import app.session.BatteryStatusLogger;

public class AppEventReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String v = "";
		String appName=null;
		appName = mainApp.getInstance().getProcessName();
		// Without a process name the broadcast is ignored entirely.
		if (appName == null) {
			return;
		}
		if (AppData.messageModule == null) {
			Logger.debug("BroadcastReceiver", "onReceive.  re-initiate MessageModule");
			AppData.driverId = UserConfigStore.getUserID();
			AppData.messageModule = MessageModule.getInstance(AppData.driverId);
		}

		Logger.info("BroadcastReceiver", appName + ":onReceive");
		String action = "";
		try {

			action = intent.getAction();
			if ("NewAlert".equals(action)) {
				Logger.info("BroadcastReceiver", "NEW Alert");
				Message msg = new Message();
				if (intent.hasExtra("NO")) {
					v = intent.getStringExtra("NO");
				}
				Activity currentActivity = mainApp.getInstance().getCurrentActivity();
				// The alert is delivered only while a SyncProgressScreen is the current activity,
				// and is dropped otherwise. The NO value is an empty string when the extra is
				// absent.
				if (currentActivity == null || !(currentActivity instanceof SyncProgressScreen)) {
					return;
				}

				msg.setTarget(((SyncProgressScreen) currentActivity).getMessageHandler());
				msg.what = IntValue.MessageModule_parseAlert;
				Bundle bnd = new Bundle();

				bnd.putString("strTitle", AppData.resources.newRouteAlert);
				bnd.putString("message",
						"A new route or change in route has happened, download the new data? If yes, the scanned barcodes will be lost.");
				bnd.putString("alertType", AppData.resources.newRouteAlert);
				bnd.putString("NO", v);

				msg.setData(bnd);
				msg.sendToTarget();
			} else if ("NewJob".equals(action)) {
				// With no on-demand job handler the event is dropped; otherwise an empty message
				// with code 0 is sent to it.
				if (AppData.messageModule.getOndemandNewJobHandler() == null) {
					return;
				}
				Message msg = new Message();
				msg.setTarget(AppData.messageModule.getOndemandNewJobHandler());
				msg.what = 0;
				msg.sendToTarget();
			} else if ("NewMessage".equals(action)) {
				if (intent != null) {
					if (intent.hasExtra("MSG")) {
						String messages = intent.getStringExtra("MSG");
						Logger.info("BroadcastReceiver", "Process message - Start. MSG= " + messages);
						try {
							MessageBase[] msgs = MessageBase.toMessageObjects(messages);
							if (AppData.messageModule == null) {
								Logger.error("BroadcastReceiver",
										"Data.MM ---- failed to instantiate message module.");
							} else {
								// A null parse result is skipped.
								if (msgs != null)
									AppData.messageModule.parseMessageObjects(msgs);
							}
						} catch (NakException e) {
							Logger.error("BroadcastReceiver", "NAK Exception - " + e.toString());
							// This re-sends the same intent, limited to receivers that hold the
							// permission named NAK. Any other failure is only logged.
							context.sendBroadcast(intent, "NAK");
						} catch (Exception e1) {
							Logger.error("BroadcastReceiver", "Exception: " + e1.toString());
						} finally {
							Logger.info("BroadcastReceiver", "Process message - END ");
						}
					} else
						return;
				} else
					return;

			} else if ("UpdateGPS".equals(action)) {
				Location loc = null;
				// The LOC extra wins over GPSAddress. If neither is present the tracker gets a
				// null location, and nothing happens when no tracker exists.
				if (AppData.gpsTracker != null) {
					if (intent != null && intent.hasExtra("LOC")) {
						loc = (Location) intent.getParcelableExtra("LOC");
						AppData.gpsTracker.updateLocation(loc);
						return;
					}
					if (intent != null && intent.hasExtra("GPSAddress")) {
						String address = intent.getStringExtra("GPSAddress");
						AppData.gpsTracker.updateAddress(address);
						return;
					}
					AppData.gpsTracker.updateLocation(loc);
				}

				return;
			} else if ("forArrivalDataGPS".equals(action)) {
				RecordList records = (RecordList) intent.getSerializableExtra("Locations");
				// Only latitude, longitude and timestamp are copied into new records before
				// storing.
				RecordList records_copy = new RecordList();
				for (int i = 0; i < records.size(); i++) {
					GPSDataRecord data = (GPSDataRecord) records.getRecord(i);
					GPSDataRecord dataCopy = new GPSDataRecord();
					dataCopy.latitude = data.latitude;
					dataCopy.longitude = data.longitude;
					dataCopy.timeStamp = data.timeStamp;
					records_copy.addRecord(dataCopy);
				}
				AppData.messageModule.storeGPSData(records_copy);
				return;
			} else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {

				StringBuilder sb = new StringBuilder();
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);

				int batPct = -1;
				// The percentage stays -1 unless both values are valid; level 45 of scale 50 gives
				// 90.
				if (level >= 0 && scale > 0) {
					batPct = (level * 100) / scale;
				}

				String statusString = "'s battery is indescribable!";
				switch (status) {
				case BatteryManager.BATTERY_STATUS_FULL:
					statusString = "FULL";
					break;
				// Charging falls through after appending C, giving "C[90] ", while not charging or
				// discharging gives "[90] ". Full gives "FULL " and any unlisted status keeps the
				// default text.
				case BatteryManager.BATTERY_STATUS_CHARGING:
					sb.append("C");
				case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
				case BatteryManager.BATTERY_STATUS_DISCHARGING:
					statusString = "[" + batPct + "]";
					break;
				case BatteryManager.BATTERY_STATUS_UNKNOWN:
					statusString = "no battery.";
					break;
				}
				sb.append(statusString);
				sb.append(' ');
				BatteryStatusLogger.setValue(sb.toString());

				Logger.info("BroadcastReceiver", "Battery Level:" + sb.toString());
			}
		} catch (Exception e) {
			// Failures in any branch, including bad casts or missing extras, are logged with the
			// action instead of propagating.
			Logger.error("BroadcastReceiver",
					String.format("Action：%s,error:%s", action, e.getMessage()), e);
		}
	}
}
