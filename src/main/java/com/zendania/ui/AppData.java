/*
 * Process-wide static state for the driver app: configuration, the selected route and stop, scan
 * counters, flags and the barcode stores, plus helpers that read and change that state. Most
 * lookup helpers search routes, selectedRoute.stops or onDemandRoute.stops linearly and return the
 * first match, falling back to null, -1 or the given ID. Stop helpers such as arriveStop and
 * completeStopDelivery change selectedStop, save it through saveStop to the on-demand or route
 * store, and queue an update on messageModule. Scan helpers build the table of expected barcodes
 * for a scan type and classify or audit a scan against it. Most helpers assume selectedRoute,
 * selectedStop and the stores are already set, and initBarcodeStores must run before the barcode
 * store fields are used.
 */
package com.zendania.ui;

import android.content.Context;
import android.content.Intent;
import android.gesture.Gesture;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.zendania.android.app.mainApp;
import com.zendania.broadcast.BroadcastActions;
import com.zendania.db.BarcodeStore;
import com.zendania.db.ConsolidationStore;
import com.zendania.db.HoldItemsStore;
import com.zendania.db.ItemStore;
import com.zendania.db.JobStatusStore;
import com.zendania.db.KeyValueStore;
import com.zendania.db.LoadItemsStore;
import com.zendania.db.OnDemandRouteStore;
import com.zendania.db.ReleaseItemsStore;
import com.zendania.db.RoutePlanStore;
import com.zendania.db.RouteStore;
import com.zendania.db.StopStandbyStore;
import com.zendania.db.StoreBase;
import com.zendania.db.TextMessageStore;
import com.zendania.db.data.IntValue;
import com.zendania.db.data.Item;
import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.demo.DemoData;
import com.zendania.db.data.message.RoutePlanListMessage;
import com.zendania.db.data.message.TransferOrderMessage;
import com.zendania.db.data.record.CustomerConfigDetailRecord;
import com.zendania.db.data.record.CustomerConfigRecord;
import com.zendania.db.data.record.GPSConfigRecord;
import com.zendania.db.data.record.ImageRecord;
import com.zendania.db.data.record.RoutePlanRecord;
import com.zendania.db.data.record.RouteRecord;
import com.zendania.db.data.record.StopRecord;
import com.zendania.db.data.record.StopStandbyRecord;
import com.zendania.db.data.record.TextMessageRecord;
import com.zendania.db.data.record.UserConfigRecord;
import com.zendania.db.mm.MessageModule;
import com.zendania.db.rms.RecordStore;
import com.zendania.log.Logger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.TimeZone;
import java.util.Vector;

import app.gps.GpsModule;
import app.scan.ScanDialogs;
import app.scan.StringUtils;
import app.ui.labels.LabelStrings;

/**
 * Global data of the application (the former Data class).
 */
public class AppData {

	public static LabelStrings resources;
	public static String statusText = "dxMobile";
	public static String lastNotice;
	public static String lastError;
	public static String lastInfo;

	public static MessageModule messageModule;
	public static GpsModule gpsTracker;
	public static GPSConfigRecord gpsConfig;
	public static UserConfigRecord userConfig;
	public static CustomerConfigRecord[] customerConfigs;
	public static CustomerConfigRecord currentLoadCustomerConfig;

	public static String driverId;
	public static String onDemandStopId;
	public static String serverUrl;
	/**
	 * Declared as HashMap but built as LinkedHashMap, so iteration keeps the order the static
	 * block put entries in.
	 */
	public static HashMap serverUrls = new LinkedHashMap();
	public static String localIpAddress = "";
	public static String companyName = "ZENDANIA";
	public static String routeTimeZone;
	public static String pendingSignature;
	public static Object loginInfo;
	public static Object activeScreen;

	public static boolean ccfLoaded;
	public static boolean itemAutoReset;
	public static boolean refreshCcf;
	public static boolean forceRefresh;
	public static boolean isRefreshing;
	public static boolean busy;
	public static boolean sessionActive;
	public static boolean isAlertVisible;
	public static boolean alertPending;
	public static boolean isNetworkDown;
	public static boolean isLocked;
	public static boolean isUpdating;
	public static boolean isStartup;
	public static boolean isSyncing;
	public static boolean isPaused;
	public static boolean autoRefresh;
	public static boolean routeLocked;
	public static boolean routeEnded;
	public static boolean filterStops;
	public static boolean exceptionListDownloading;
	public static boolean gettingRoute;
	public static boolean routeUpdatePending;
	public static boolean enableAudio = true;
	public static boolean shortageFound;
	public static boolean overageFound;
	public static boolean pickupCompleted;
	public static boolean loadCompleted;
	public static boolean deliveryCompleted;
	public static boolean holdCompleted;
	public static boolean releaseCompleted;
	public static boolean consolidated;

	public static boolean userSettingOne = true;
	public static boolean userSettingTwo = true;
	public static boolean userSettingThree = true;
	public static boolean userSettingFour = true;
	public static boolean userSettingFive = true;
	public static boolean userSettingSix;

	public static Vector routes = new Vector();
	public static RouteRecord selectedRoute;
	public static RouteRecord onDemandRoute;
	public static StopRecord selectedStop;
	public static StopRecord pendingStop;
	public static StopRecord lastStop;
	public static StopRecord previousStop;
	public static String pendingRouteId;
	public static String activeRouteName = "";
	public static Vector pendingQueue;
	public static int routeUpdateId = -1;
	public static int pageSize = 1;
	public static int routePlanIndex;
	public static RoutePlanListMessage routePlanList;
	public static RoutePlanRecord routePlan;
	public static TransferOrderMessage transferOrder;

	public static Item[] loadItems;
	public static Item[][] loadItemsByRoute;
	public static Item[] holdItems;
	public static Item[] releaseItems;
	public static Item selectedItem;

	public static BarcodeStore deliverStore;
	public static BarcodeStore pickupStore;
	public static BarcodeStore unscannedDeliverStore;
	public static BarcodeStore unscannedExceptionStore;
	public static BarcodeStore onDemandStore;
	public static BarcodeStore onDemandPickupStore;
	public static BarcodeStore loadStore;
	public static BarcodeStore receiveStore;
	public static BarcodeStore holdStore;
	public static BarcodeStore releaseStore;
	public static BarcodeStore consolidationStore;
	public static BarcodeStore createRoutePickupStore;

	public static int pickupCount;
	public static int deliverCount;
	public static int loadCount;
	public static int holdCount;
	public static int releaseCount;
	public static int onDemandCount;
	public static int consolidationCount;
	public static int ackCount;
	public static int textCount;
	public static int sendCount;
	public static int pendingCount;
	public static int alertNumber;
	public static int scannedBarcodeCount;

	public static int barcodeBatchSize;
	public static int loadTimeout;
	public static int receiveTimeout;
	public static int ackTimeout;
	public static int ackRetryTimeout;
	public static int deliverTimeout;
	public static int gpsFailures;
	public static int gpsRetries;
	public static int releaseTimeout;
	public static int pickupBatchSize;
	public static int scanBatchSize;
	public static int maxRetries = 60;
	public static int maxSignatureSize = 32;
	public static long idleTimeout = 300000;
	public static String pltRoutePrefix = "PLT";

	public static String currentLocationCode = "";
	public static String deviceId = "";
	public static String deviceStatus = "";
	public static String lastKey = "";
	public static String lastScanned;
	public static String lastScanResult;
	public static String lastPackageCode = "";
	public static String lastMessage = "";
	public static String lastLoadRouteId = "";
	public static String scanException = "";
	public static String scannedBarcode;

	public static Vector pendingRoutes;
	public static Vector loadQueue;
	public static Vector scanQueue;
	public static Vector pendingStops = new Vector();
	public static TextMessageRecord pendingTextMessage;
	/**
	 * These three Hashtables reject null keys and values with a NullPointerException.
	 */
	public static Hashtable recordCache = new Hashtable();
	public static Hashtable cachedValues = new Hashtable();
	public static Hashtable scanTable = new Hashtable();
	public static Vector pendingExceptionLists = new Vector();

	public static Gesture signatureGesture;
	public static Bitmap signatureBitmap;
	public static Bitmap savedSignatureBitmap;
	public static Bitmap previewBitmap;
	public static byte[] signatureData;
	public static byte[] savedSignatureData;
	public static ImageRecord signatureRecord = new ImageRecord();
	/**
	 * Starts as the nested SignatureCapture, whose methods all answer false or 0.
	 */
	public static SignatureCapture signatureCapture = new SignatureCapture();
	public static int signatureWidth;
	public static int signatureHeight;

	/**
	 * Instance of the DemoData subclass for the current driverId, loaded by reflection in
	 * lookupDemoValue; demoIndex holds, per field name, the next array element to return.
	 */
	private static DemoData demoData;
	private static Hashtable demoIndex = new Hashtable();

	static {
		// Runs once when the class loads, before any method can read serverUrls.
		serverUrls.put("DISPATCH", "https://dispatch.example");
		serverUrls.put("LOCAL", "http://127.0.0.1:8080");
	}

	/**
	 * Image capture of the scanner used for signatures; the scanners this build drives have none.
	 */
	public static class SignatureCapture {
		public boolean isAvailable() {
			return false;
		}

		public boolean canCaptureImage() {
			return false;
		}

		public int getMode() {
			return 0;
		}
	}

	/**
	 * Creates the twelve scan stores under fixed names; clearStores and the scan helpers
	 * dereference these fields, so this must run first.
	 */
	public static void initBarcodeStores() {
		deliverStore = new BarcodeStore("DeliverScan");
		pickupStore = new BarcodeStore("PickupScan");
		unscannedDeliverStore = new BarcodeStore("UnscannedDeliver");
		unscannedExceptionStore = new BarcodeStore("UnscannedException");
		onDemandStore = new BarcodeStore("OnDemandScan");
		onDemandPickupStore = new BarcodeStore("OnDemandPickupScan");
		loadStore = new BarcodeStore("LoadScan");
		receiveStore = new BarcodeStore("ReceiveScan");
		holdStore = new BarcodeStore("HoldScan");
		releaseStore = new BarcodeStore("ReleaseScan");
		consolidationStore = new BarcodeStore("ConsolidationScan");
		createRoutePickupStore = new BarcodeStore("CreateRouteScan");
	}

	/**
	 * Tests only deliverStore, relying on all twelve being created together.
	 */
	public static void restartBarcodeStores() {
		if (deliverStore == null) {
			initBarcodeStores();
		}
	}

	/**
	 * The flags pick independent groups and can be combined; clearAllStores passes all four. The
	 * barcode store fields must be non-null.
	 */
	public static void clearStores(boolean onDemand, boolean distribution, boolean config, boolean messages) {
		if (onDemand) {
			OnDemandRouteStore.deleteAll();
			JobStatusStore.deleteAll();
			onDemandStore.deleteAll();
			onDemandPickupStore.deleteAll();
			onDemandRoute = null;
			consolidationCount = 0;
			ackCount = 0;
		}
		if (distribution) {
			// Record stores whose names start with Rt plus RouteRecord's separator are selected
			// one at a time through RouteStore.setInstance and emptied; a null name list skips the
			// loop.
			String[] names = RecordStore.listRecordStores();
			for (int i = 0; names != null && i < names.length; i++) {
				if (names[i].startsWith("Rt" + RouteRecord.STORE_NAME_SEPARATOR)) {
					RouteStore.setInstance(names[i]);
					RouteStore.deleteAll();
				}
			}
			LoadItemsStore.deleteAll();
			ItemStore.clearData();
			HoldItemsStore.clearData();
			ReleaseItemsStore.clearData();
			ConsolidationStore.clearData();
			RoutePlanStore.clearData();
			deliverStore.deleteAll();
			pickupStore.deleteAll();
			unscannedDeliverStore.deleteAll();
			unscannedExceptionStore.deleteAll();
			loadStore.deleteAll();
			receiveStore.deleteAll();
			holdStore.deleteAll();
			releaseStore.deleteAll();
			consolidationStore.deleteAll();
			createRoutePickupStore.deleteAll();
			routes = new Vector();
			loadItems = null;
			loadItemsByRoute = null;
			// Chained assignment zeroes seven counters; consolidationCount and ackCount are reset
			// here only by the onDemand branch.
			pickupCount = deliverCount = loadCount = holdCount = releaseCount = onDemandCount = textCount = 0;
		}
		if (messages) {
			TextMessageStore.deleteAll();
		}
	}

	/**
	 * Order matters: clearStores uses the existing store objects, then every listed record store
	 * is deleted by name, and initBarcodeStores replaces the twelve store fields so later scans
	 * have stores to write to.
	 */
	public static void clearAllStores() {
		clearStores(true, true, true, true);
		customerConfigs = null;
		String[] names = RecordStore.listRecordStores();
		for (int i = 0; names != null && i < names.length; i++) {
			StoreBase.deleteStore(names[i]);
		}
		initBarcodeStores();
	}

	/**
	 * Without an on-demand route nothing is removed, not even the job status.
	 */
	public static void clearOrder(String orderID, boolean clearJobStatus) {
		if (onDemandRoute == null) {
			return;
		}
		// Walks backwards so that, if deleteRecord shrinks the stops list, the indexes still to
		// visit stay valid. orderID must not be null.
		for (int i = onDemandRoute.stops.size() - 1; i >= 0; i--) {
			StopRecord stop = (StopRecord) onDemandRoute.stops.getRecord(i);
			if (orderID.equals(stop.orderID)) {
				onDemandStore.deleteByStopId(stop.stopDetail.stopID);
				onDemandPickupStore.deleteByStopId(stop.stopDetail.stopID);
				OnDemandRouteStore.deleteRecord(stop);
			}
		}
		if (clearJobStatus) {
			JobStatusStore.deleteJob(orderID);
		}
	}

	/**
	 * Reads a six-character Y/N string: YNYYNN sets settings one, three and four true and the rest
	 * false. Any other length, or no record, leaves the current values; any character but Y means
	 * false.
	 */
	public static void loadUserSettings() {
		String s = KeyValueStore.findRecord("UserSettings");
		if (s != null && s.length() == 6) {
			userSettingOne = s.charAt(0) == 'Y';
			userSettingTwo = s.charAt(1) == 'Y';
			userSettingThree = s.charAt(2) == 'Y';
			userSettingFour = s.charAt(3) == 'Y';
			userSettingFive = s.charAt(4) == 'Y';
			userSettingSix = s.charAt(5) == 'Y';
		}
	}

	/**
	 * Writes the format loadUserSettings reads, flags in parameter order: (true, false, true,
	 * true, false, false) stores YNYYNN.
	 */
	public static void saveUserSettings(boolean receive, boolean hold, boolean release, boolean consolidation, boolean beep, boolean scandit) {
		userSettingOne = receive;
		userSettingTwo = hold;
		userSettingThree = release;
		userSettingFour = consolidation;
		userSettingFive = beep;
		userSettingSix = scandit;
		StringBuffer s = new StringBuffer();
		boolean[] flags = {receive, hold, release, consolidation, beep, scandit};
		for (int i = 0; i < flags.length; i++) {
			s.append(flags[i] ? 'Y' : 'N');
		}
		KeyValueStore.putRecord("UserSettings", s.toString());
	}

	public static void saveAlertTimes(int times) {
		KeyValueStore.putRecord(KeyValueStore.AUDIBLE_ALERT_TIMES, String.valueOf(times));
	}

	public static String getCurrentTimestamp() {
		return formatTimestampMillis(System.currentTimeMillis());
	}

	/**
	 * A new formatter per call because SimpleDateFormat is not thread-safe; output is 14 digits,
	 * year first, 24-hour clock, in the default time zone.
	 */
	public static String formatTimestampMillis(long millis) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(millis));
	}

	public static String formatTimestamp(int hour, int minute, int second) {
		return formatDateTimeWithDay(0, hour, minute, second);
	}

	/**
	 * A day of 0 or less keeps today's date; the current milliseconds stay in the Calendar but the
	 * format drops them. The default Calendar is lenient, so an hour of 25 rolls into the next
	 * day.
	 */
	public static String formatDateTimeWithDay(int dayOfMonth, int hour, int minute, int second) {
		Calendar c = Calendar.getInstance();
		if (dayOfMonth > 0) {
			c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		}
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, second);
		return formatTimestampMillis(c.getTimeInMillis());
	}

	/**
	 * Six digits: month, day, two-digit year.
	 */
	public static String getCurrentDate() {
		return new SimpleDateFormat("MMddyy").format(new Date());
	}

	public static String getTimeZoneId() {
		return TimeZone.getDefault().getID();
	}

	/**
	 * synchronized so two callers cannot read the same stored value. A missing or non-numeric
	 * record counts as 0, so the first call returns 1; a stored 41 becomes 42. At
	 * Integer.MAX_VALUE the increment wraps to a negative number.
	 */
	public static synchronized String nextSequence() {
		int seq = 0;
		try {
			seq = Integer.parseInt(KeyValueStore.findRecord("MessageID"));
		} catch (Exception e) {
		}
		seq++;
		KeyValueStore.putRecord("MessageID", String.valueOf(seq));
		return String.valueOf(seq);
	}

	/**
	 * Stores the first non-loopback four-byte (IPv4) address found into localIpAddress and stops;
	 * with none the field keeps its old value. Failures, including a null interface enumeration,
	 * are logged rather than thrown.
	 */
	public static void getLocalIpAddress() {
		try {
			for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface ni = (NetworkInterface) en.nextElement();
				for (Enumeration addrs = ni.getInetAddresses(); addrs.hasMoreElements();) {
					InetAddress addr = (InetAddress) addrs.nextElement();
					if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
						localIpAddress = addr.getHostAddress();
						return;
					}
				}
			}
		} catch (Exception e) {
			Logger.error("Data", "getLocalIpAddress", e);
		}
	}

	public static String describeDevice(Context context) {
		// Manufacturer, model and SDK level from Build, separated by spaces.
		return Build.MANUFACTURER + " " + Build.MODEL + " SDK " + Build.VERSION.SDK_INT;
	}

	public static long getGpsInterval() {
		// Converts configured seconds to milliseconds: 15 gives 15000. No config, or a value of 0
		// or less, falls back to 30000 ms.
		return gpsConfig != null && gpsConfig.gpsInterval > 0 ? gpsConfig.gpsInterval * 1000L : 30000L;
	}

	public static ScanDialogs getScanDialogs() {
		return new ScanDialogs();
	}

	public static void captureSignature(SyncProgressScreen screen) {
		// Only logs; no signature is captured.
		Logger.info("Data", "captureSignature: the scanner has no signature image capture");
	}

	public static boolean isSpecialStopId(String barcode) {
		// Only the scanned value is trimmed; the stop ID is compared as stored.
		return barcode != null && selectedStop != null && barcode.trim().equals(selectedStop.stopDetail.stopID);
	}

	public static void setTextViews(String[] values, TextView[] views) {
		// The number of views drives the loop: missing, short or null values blank the remaining
		// views.
		for (int i = 0; i < views.length; i++) {
			views[i].setText(values != null && i < values.length && values[i] != null ? values[i] : "");
		}
	}

	public static void setWrappedText(String text, TextView[] views) {
		// Splits the text into 16-character slices, one per view: 20 characters over three views
		// give characters 0 to 15, then 16 to 19, then a blank.
		int width = 16;
		for (int i = 0; i < views.length; i++) {
			int begin = i * width;
			views[i].setText(text != null && begin < text.length() ? text.substring(begin, Math.min(text.length(), begin + width)) : "");
		}
	}

	public static void notifyDataChanged(int what) {
		// setPackage keeps the broadcast inside this app.
		Intent intent = new Intent(BroadcastActions.UPDATE_ROUTE_JOB);
		intent.setPackage(mainApp.getInstance().getPackageName());
		mainApp.getInstance().sendBroadcast(intent);
	}

	public static void refreshStatus() {
		Intent intent = new Intent(BroadcastActions.UPDATE_MESSAGE);
		intent.setPackage(mainApp.getInstance().getPackageName());
		mainApp.getInstance().sendBroadcast(intent);
	}

	public static void sendAlertMessage(String msg) {
		// The current activity must be a SyncProgressScreen, or the cast fails. Title and
		// newline-prefixed text travel in a Bundle and are handled on that screen's handler
		// thread.
		Message m = ((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler().obtainMessage(IntValue.MM_requestConfiguration);
		Bundle b = new Bundle();
		b.putString("strTitle", resources.alertTitle);
		b.putString("message", "\n" + msg);
		m.setData(b);
		m.sendToTarget();
	}

	public static void sendRouteBusyMessage(String number) {
		messageModule.storeMessageViewAck(number);
	}

	public static void openRouteSummary() {
		// noIndex is reset before launch; FLAG_ACTIVITY_CLEAR_TOP returns to an existing summary
		// screen and finishes those above it. selectedRoute must be set.
		RouteSummaryScreen.noIndex = -1;
		Intent intent = new Intent(mainApp.getInstance().getCurrentActivity(), RouteSummaryScreen.class);
		intent.putExtra("routeType", selectedRoute.routeHeader.routeType);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mainApp.getInstance().getCurrentActivity().startActivity(intent);
	}

	public static String lookupDemoValue(String dataType, String customerId) {
		try {
			// Reloads the demo class only when its name no longer ends with driverId, such as
			// DemoData7 for driver 7; reloading also resets every array cursor.
			if (demoData == null || !demoData.getClass().getName().endsWith(driverId)) {
				demoIndex.clear();
				demoData = (DemoData) Class.forName("com.zendania.db.data.demo.DemoData" + driverId).newInstance();
			}
			// Maps the request type to a DemoData field name: CFG to UCF, JOBEML to bats, ITL and
			// INDITEM to ITL_ plus customerId, JOB, JLT, CHJ and TXT to lowercase plus s (JOB
			// gives jobs), anything else unchanged.
			String field = dataType.equals("CFG") ? "UCF" : dataType.equals("JOBEML") ? "bats"
					: dataType.equals("ITL") || dataType.equals("INDITEM") ? "ITL_" + customerId
					: dataType.matches("JOB|JLT|CHJ|TXT") ? dataType.toLowerCase() + "s" : dataType;
			Object value = DemoData.class.getField(field).get(demoData);
			// Array fields are handed out one element per call through demoIndex; past the end, or
			// at a null element, null is returned and the cursor stays put. A plain String field
			// returns the same value on every call.
			if (value instanceof String[]) {
				String[] list = (String[]) value;
				Integer next = (Integer) demoIndex.get(field);
				int i = next == null ? 0 : next.intValue();
				if (i >= list.length || list[i] == null) {
					return null;
				}
				demoIndex.put(field, new Integer(i + 1));
				return list[i];
			}
			return (String) value;
		} catch (Exception e) {
			// A missing class or field, or a value of the wrong type, is logged and gives null.
			Logger.error("Data", "lookupDemoValue " + dataType, e);
			return null;
		}
	}

	/**
	 * Mode P accepts codes 1 and 3, mode D accepts 2 and 3, and any other mode accepts every
	 * non-zero code, so 3 passes both P and D.
	 */
	public static boolean lookupDemoValue(int propertyScan, String mode) {
		if (mode.equals("P")) {
			return propertyScan == 1 || propertyScan == 3;
		}
		if (mode.equals("D")) {
			return propertyScan == 2 || propertyScan == 3;
		}
		return propertyScan != 0;
	}

	public static CustomerConfigRecord getCustomerConfig(String customerID) {
		// Linear search returning the first config with a matching customer ID; null when configs
		// are not loaded or none match.
		for (int i = 0; customerConfigs != null && i < customerConfigs.length; i++) {
			if (customerConfigs[i].customerConfigDetail.customerID.equals(customerID)) {
				return customerConfigs[i];
			}
		}
		return null;
	}

	public static boolean hasCustomerConfig(String customerID) {
		return getCustomerConfig(customerID) != null;
	}

	public static String getCustomerName(String customerID) {
		CustomerConfigRecord c = getCustomerConfig(customerID);
		// Falls back to the ID itself when the customer is unknown.
		return c == null ? customerID : c.customerConfigDetail.customerName;
	}

	public static String getCustomerContact(String customerID) {
		return "";
	}

	public static boolean isBarcodeValid(String barcode, String customerID) {
		// Unknown customers accept any barcode. Otherwise the length must reach barcodeMin, and a
		// barcodeMax of 0 or less means no upper limit: with min 10 and max 20, 8 characters fail
		// and 15 pass.
		CustomerConfigRecord c = getCustomerConfig(customerID);
		if (c == null) {
			return true;
		}
		int len = barcode.length();
		return len >= c.customerConfigDetail.barcodeMin && (c.customerConfigDetail.barcodeMax <= 0 || len <= c.customerConfigDetail.barcodeMax);
	}

	public static String extractPackageCode(String barcode, CustomerConfigDetailRecord cfg) {
		// Field number and begin position are 1-based; 0 or less means the whole barcode and its
		// start. With no delimiter, barcode X123456, begin 2 and length 3 give 123. A length of 0
		// or less keeps the rest of the field, and any exception, such as an index beyond the
		// field, gives null.
		try {
			String field = barcode;
			if (cfg.fieldDelimiter.length() > 0 && cfg.packageCodeFieldNumber > 0) {
				field = (String) StringUtils.split(barcode, cfg.fieldDelimiter).elementAt(cfg.packageCodeFieldNumber - 1);
			}
			int begin = cfg.packageCodeBeginPosition > 0 ? cfg.packageCodeBeginPosition - 1 : 0;
			return cfg.packageCodeLength > 0 ? field.substring(begin, begin + cfg.packageCodeLength) : field.substring(begin);
		} catch (Exception e) {
			return null;
		}
	}

	public static String extractPackageCode(String barcode, SyncProgressScreen screen) {
		// currentLoadCustomerConfig must be set. The beep and error dialog happen only when a
		// screen is passed.
		String code = extractPackageCode(barcode, currentLoadCustomerConfig.customerConfigDetail);
		if (code == null && screen != null) {
			HandsetFeedback.playErrorBeep();
			MessageDialogs.showError("Error", "Can not find package code.\n" + barcode);
		}
		return code;
	}

	public static void setLoadItemsTable(Hashtable all) {
		// Each value of the outer table is an inner table whose values become one group of
		// loadItemsByRoute; group and item order follow Hashtable enumeration, which has no
		// defined order.
		if (all == null) {
			loadItemsByRoute = null;
			return;
		}
		loadItemsByRoute = new Item[all.size()][];
		int i = 0;
		for (Enumeration e = all.elements(); e.hasMoreElements(); i++) {
			Hashtable byCustomer = (Hashtable) e.nextElement();
			loadItemsByRoute[i] = (Item[]) byCustomer.values().toArray(new Item[byCustomer.size()]);
		}
	}

	public static Item[] getLoadItemsByRoute(String routeID) {
		// A group is matched by its first item's routeID; empty groups are skipped.
		for (int i = 0; loadItemsByRoute != null && i < loadItemsByRoute.length; i++) {
			if (loadItemsByRoute[i].length > 0 && loadItemsByRoute[i][0].routeID.equals(routeID)) {
				return loadItemsByRoute[i];
			}
		}
		return null;
	}

	public static int getLoadCount() {
		return loadItemsByRoute == null ? 0 : loadItemsByRoute.length;
	}

	public static boolean isLoadSelectionRequired() {
		// Requires loadItemsByRoute with a non-empty first group. That group becomes loadItems,
		// and loadCount, currentLoadCustomerConfig and selectedRoute follow its route. Returns
		// false when the route has no config or loadDisplay is N.
		loadItems = loadItemsByRoute[0];
		loadCount = loadStore.getNumberOfRecordsByRouteId(loadItems[0].routeID);
		currentLoadCustomerConfig = getRouteCustomerConfig(loadItems[0].routeID);
		selectedRoute = findRouteById(loadItems[0].routeID);
		return currentLoadCustomerConfig != null && !currentLoadCustomerConfig.customerConfigDetail.loadDisplay.equals("N");
	}

	public static CustomerConfigRecord getRouteCustomerConfig(String routeID) {
		// Uses only the customer of the route's first item.
		Item[] items = getLoadItemsByRoute(routeID);
		return items == null || items.length == 0 ? null : getCustomerConfig(items[0].customerID);
	}

	public static ArrayList<CustomerConfigRecord> getCustomerConfigsByRoute(String routeID) {
		ArrayList<CustomerConfigRecord> list = new ArrayList<CustomerConfigRecord>();
		Item[] items = getLoadItemsByRoute(routeID);
		// Collects each distinct config in the order its customer first appears among the route's
		// items.
		for (int i = 0; items != null && i < items.length; i++) {
			CustomerConfigRecord c = getCustomerConfig(items[i].customerID);
			if (c != null && !list.contains(c)) {
				list.add(c);
			}
		}
		return list;
	}

	public static String getRouteCodeById(String routeID) {
		// Falls back to the ID when the route is not in routes.
		RouteRecord r = findRouteById(routeID);
		return r == null ? routeID : r.routeHeader.routeCode;
	}

	public static int countLoadBarcodes() {
		int count = 0;
		// Sums the sizes of the barcode tables; an item without a table counts as 0.
		for (int i = 0; loadItems != null && i < loadItems.length; i++) {
			count += loadItems[i].barcodes == null ? 0 : loadItems[i].barcodes.size();
		}
		return count;
	}

	public static int getRouteItemCount(String routeID) {
		int count = 0;
		Item[] items = getLoadItemsByRoute(routeID);
		for (int i = 0; items != null && i < items.length; i++) {
			count += items[i].barcodes == null ? 0 : items[i].barcodes.size();
		}
		return count;
	}

	public static RouteRecord findRouteById(String routeID) {
		for (int i = 0; routes != null && i < routes.size(); i++) {
			RouteRecord r = (RouteRecord) routes.elementAt(i);
			if (r.routeHeader.routeID.equals(routeID)) {
				return r;
			}
		}
		return null;
	}

	public static void replaceSelectedRoute() {
		// selectedRoute must be set; every entry with its routeID becomes the selectedRoute object
		// itself.
		for (int i = 0; routes != null && i < routes.size(); i++) {
			if (((RouteRecord) routes.elementAt(i)).routeHeader.routeID.equals(selectedRoute.routeHeader.routeID)) {
				routes.setElementAt(selectedRoute, i);
			}
		}
	}

	public static StopRecord findStopById(String stopID) {
		for (int i = 0; i < selectedRoute.stops.size(); i++) {
			StopRecord s = (StopRecord) selectedRoute.stops.getRecord(i);
			if (s.stopDetail.stopID.equals(stopID)) {
				return s;
			}
		}
		return null;
	}

	public static StopRecord selectStopById(String stopID) {
		// Keeps the current selection when the ID is not on the route.
		StopRecord s = findStopById(stopID);
		return s == null ? selectedStop : s;
	}

	public static boolean selectStopByLocationCode(String code) {
		for (int i = 0; i < selectedRoute.stops.size(); i++) {
			StopRecord s = (StopRecord) selectedRoute.stops.getRecord(i);
			// Stops with no location code never match, so an empty scan cannot select a stop.
			if (s.stopDetail.locationCode != null && s.stopDetail.locationCode.length() > 0 && s.stopDetail.locationCode.equals(code)) {
				selectedStop = s;
				return true;
			}
		}
		return false;
	}

	public static boolean selectStopByBarcode(String barcode) {
		for (int i = 0; i < selectedRoute.stops.size(); i++) {
			StopRecord s = (StopRecord) selectedRoute.stops.getRecord(i);
			CustomerConfigRecord c = getCustomerConfig(s.stopDetail.customerID);
			// Only customers whose config has locateStopByBarcode Y take part; the first stop in
			// route order holding the barcode becomes selectedStop.
			if (c != null && "Y".equals(c.customerConfigDetail.locateStopByBarcode) && s.stopDetail.itemBarCodes.containsKey(barcode)) {
				selectedStop = s;
				return true;
			}
		}
		return false;
	}

	public static int findSequenceByLocation(String code) {
		for (int i = 0; i < selectedRoute.stops.size(); i++) {
			StopRecord s = (StopRecord) selectedRoute.stops.getRecord(i);
			// Skips the selected stop itself; -1 means no other stop has that code.
			if (s != selectedStop && code.equals(s.stopDetail.locationCode)) {
				return s.stopDetail.sequenceNumber;
			}
		}
		return -1;
	}

	public static StopRecord getStopBySequence(int sequence) {
		for (int i = 0; i < selectedRoute.stops.size(); i++) {
			StopRecord s = (StopRecord) selectedRoute.stops.getRecord(i);
			if (s.stopDetail.sequenceNumber == sequence) {
				return s;
			}
		}
		return null;
	}

	public static int parseStopIndex(String line) {
		// Reads the number before the first closing parenthesis: "12) Main St" gives 12. No
		// parenthesis, one at position 0, null or non-numeric text gives -1.
		int end = line == null ? -1 : line.indexOf(')');
		try {
			return end > 0 ? Integer.parseInt(line.substring(0, end).trim()) : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public static boolean hasOpenStop() {
		for (int i = 0; selectedRoute != null && i < selectedRoute.stops.size(); i++) {
			String status = ((StopRecord) selectedRoute.stops.getRecord(i)).status;
			// OPN and ARR count as open; any other status does not.
			if (status.equals("OPN") || status.equals("ARR")) {
				return true;
			}
		}
		return false;
	}

	public static Vector getPickupStopsFor(StopRecord stop) {
		Vector pickups = new Vector();
		for (int i = 0; i < selectedRoute.stops.size(); i++) {
			StopRecord s = (StopRecord) selectedRoute.stops.getRecord(i);
			// Other pickup-type stops still OPN or ARR, in route order.
			if (s != stop && s.stopDetail.stopType.equals("P") && (s.status.equals("OPN") || s.status.equals("ARR"))) {
				pickups.addElement(s);
			}
		}
		return pickups;
	}

	public static boolean hasActiveStop() {
		for (int i = 0; onDemandRoute != null && i < onDemandRoute.stops.size(); i++) {
			StopRecord s = (StopRecord) onDemandRoute.stops.getRecord(i);
			// Sets pendingStop to the first other ARR stop on the on-demand route; with none,
			// pendingStop is left unchanged.
			if (s != selectedStop && s.status.equals("ARR")) {
				pendingStop = s;
				return true;
			}
		}
		return false;
	}

	public static boolean hasActiveRouteStop() {
		for (int r = 0; routes != null && r < routes.size(); r++) {
			RouteRecord route = (RouteRecord) routes.elementAt(r);
			// The on-demand route is skipped, and stops are compared with selectedStop by stop ID,
			// so selectedStop must be set. A match fills both pendingStop and pendingRouteId.
			if (route == onDemandRoute) {
				continue;
			}
			for (int i = 0; i < route.stops.size(); i++) {
				StopRecord s = (StopRecord) route.stops.getRecord(i);
				if (s.status.equals("ARR") && !s.stopDetail.stopID.equals(selectedStop.stopDetail.stopID)) {
					pendingStop = s;
					pendingRouteId = route.routeHeader.routeID;
					return true;
				}
			}
		}
		return false;
	}

	public static void setPendingStopArrived(boolean arrived, boolean pending) {
		// Passing true keeps the current value; only false clears it.
		if (!arrived) {
			pendingStop = null;
		}
		if (!pending) {
			pendingRouteId = null;
		}
	}

	public static StopRecord getContinuationStop(String stopID) {
		for (int i = 0; onDemandRoute != null && i < onDemandRoute.stops.size(); i++) {
			StopRecord s = (StopRecord) onDemandRoute.stops.getRecord(i);
			if (s.stopDetail.stopID.equals(stopID)) {
				return s;
			}
		}
		return null;
	}

	public static ArrayList<StopRecord> getOtherDeliveryStops(String orderID, String stopID) {
		ArrayList<StopRecord> list = new ArrayList<StopRecord>();
		for (int i = 0; onDemandRoute != null && i < onDemandRoute.stops.size(); i++) {
			StopRecord s = (StopRecord) onDemandRoute.stops.getRecord(i);
			// Stops of the same order other than stopID and not of pickup type, in route order.
			if (orderID.equals(s.orderID) && !s.stopDetail.stopID.equals(stopID) && !s.stopDetail.stopType.equals(StopRecord.TYPE_PICKUP)) {
				list.add(s);
			}
		}
		return list;
	}

	public static StopRecord findStopByOrderAndNumber(String orderNumber, int stopNumber) {
		for (int i = 0; onDemandRoute != null && i < onDemandRoute.stops.size(); i++) {
			StopRecord s = (StopRecord) onDemandRoute.stops.getRecord(i);
			if (orderNumber.equals(s.orderNumber) && s.stopDetail.stopNumberInt == stopNumber) {
				return s;
			}
		}
		return null;
	}

	public static String getOrderNumberById(String orderID) {
		for (int i = 0; onDemandRoute != null && i < onDemandRoute.stops.size(); i++) {
			StopRecord s = (StopRecord) onDemandRoute.stops.getRecord(i);
			if (orderID.equals(s.orderID)) {
				return s.orderNumber;
			}
		}
		// Falls back to the order ID itself.
		return orderID;
	}

	public static int getSweepStopType() {
		return 0;
	}

	/**
	 * Direction is the only thing that differs between the two sweep lists.
	 */
	public static ArrayList<StopRecord> getSweepForwardStops(int sweepType) {
		return getSweepStops(true);
	}

	public static ArrayList<StopRecord> getSweepBackwardStops(int sweepType) {
		return getSweepStops(false);
	}

	private static ArrayList<StopRecord> getSweepStops(boolean forward) {
		// Splits the route at selectedStop and keeps stops that are neither CMP nor EXC on the
		// chosen side; the backward list is reversed so the nearest stop comes first. Stops A to E
		// with C selected, D at EXC and the others open give [E] forward and [B, A] backward. If
		// selectedStop is not on the route, forward is empty and backward lists every open stop in
		// reverse.
		ArrayList<StopRecord> list = new ArrayList<StopRecord>();
		boolean after = false;
		for (int i = 0; i < selectedRoute.stops.size(); i++) {
			StopRecord s = (StopRecord) selectedRoute.stops.getRecord(i);
			if (s == selectedStop) {
				after = true;
			} else if (after == forward && !s.status.equals("CMP") && !s.status.equals("EXC")) {
				list.add(s);
			}
		}
		if (!forward) {
			Collections.reverse(list);
		}
		return list;
	}

	private static void saveStop(StopRecord stop) {
		// Chooses the store by whether the selected route is the on-demand route object.
		if (selectedRoute == onDemandRoute) {
			OnDemandRouteStore.updateStop(stop);
		} else {
			RouteStore.updateRecord(stop);
		}
	}

	private static String masterStopIdOf(StopRecord stop) {
		// Empty unless the stop is joint or has joined stops.
		return !stop.isJointStop() && stop.joinedStops.size() <= 0 ? "" : stop.stopDetail.masterStopId;
	}

	public static void markStopViewed() {
		// Only an OPN stop on the on-demand route moves to VWD, with its job marked viewed and the
		// stop saved.
		if (selectedRoute == onDemandRoute && selectedStop.status.equals("OPN")) {
			selectedStop.status = "VWD";
			JobStatusStore.viewJob(selectedStop.orderID);
			OnDemandRouteStore.updateStop(selectedStop);
		}
	}

	public static void arriveCurrentStop() {
		arriveStop(false);
	}

	public static void arriveStop(boolean manual) {
		StopRecord stop = selectedStop;
		// A stop already at ARR is left untouched, so a repeated arrival queues no second update.
		if (stop.status.equals("ARR")) {
			return;
		}
		// An existing arrival time is kept; after updateStopStatus clears it on an undo, the next
		// arrival stamps a new one.
		if (stop.actualArrivalTime == null || stop.actualArrivalTime.length() == 0) {
			stop.actualArrivalTime = getCurrentTimestamp();
		}
		stop.status = "ARR";
		saveStop(stop);
		// After the stop is saved, its arrival is also written to StopStandbyStore keyed by stop
		// ID, then the arrival update is queued. A manual arrival sends
		// RouteRecord.STOP_MISSED_LOCATION_CODE instead of the stop's location code.
		StopStandbyRecord standby = StopStandbyRecord.getObjectByStopId(stop.stopDetail.stopID);
		standby.setStopId(stop.stopDetail.stopID);
		standby.setRouteId(selectedRoute.routeHeader.routeID);
		standby.setActualArrivalTime(stop.actualArrivalTime);
		StopStandbyStore.putRecord(standby.getStopId(), standby.toRecordString());
		messageModule.storeStopUpdate(selectedRoute.routeHeader.routeID, stop.stopDetail.stopID,
				manual ? RouteRecord.STOP_MISSED_LOCATION_CODE : stop.stopDetail.locationCode, RouteRecord.STOP_ARRIVAL, "", "", "", "", "",
				"", "", "", stop.actualArrivalTime, "", "", "", masterStopIdOf(stop),
				String.valueOf(stop.stopDetail.totalPieces), String.valueOf(stop.stopDetail.pickupTotalPieces));
	}

	public static void updateStopStatus(String newStatus, String action, boolean undo) {
		StopRecord stop = selectedStop;
		stop.status = newStatus;
		// Undoing arrival clears the arrival time; any other action clears the completion time.
		if (action.equals(RouteRecord.STOP_UNDO_ARRIVAL)) {
			stop.actualArrivalTime = "";
		} else {
			stop.stopDetail.completeTime = "";
		}
		// On undo the stop's buffered scans in deliverStore are discarded and pickupCount is
		// reset.
		if (undo) {
			deliverStore.deleteByStopId(stop.stopDetail.stopID);
			pickupCount = 0;
		}
		saveStop(stop);
		messageModule.storeStopUpdate(selectedRoute.routeHeader.routeID, stop.stopDetail.stopID, action, "", "", "", "", masterStopIdOf(stop));
	}

	public static void completeStopDelivery(StopRecord stop, boolean isJointStop, String podName, String lateCode,
			String actualPieces, String actualWeight, String reference) {
		String routeID = selectedRoute.routeHeader.routeID;
		String stopID = stop.stopDetail.stopID;
		// Buffered scans for the stop go out as one pickup or delivery scan message, chosen by
		// stop type, then are deleted so they cannot be sent twice; with no scans no scan message
		// is queued.
		RecordList items = deliverStore.itemToRecordList(stopID);
		if (items.size() > 0) {
			if (stop.stopDetail.stopType.equals(StopRecord.TYPE_PICKUP)) {
				messageModule.storePickupScan(routeID, stopID, currentLocationCode, stop.stopDetail.totalPieces, items);
			} else {
				messageModule.storeDeliveryScan(routeID, stopID, currentLocationCode, stop.stopDetail.totalPieces, items);
			}
			deliverStore.deleteByStopId(stopID);
		}
		// Status, completion time and late code are saved before the departure update is queued,
		// so the stored stop already shows completion. A joint stop always sends its masterStopId.
		stop.status = "CMP";
		stop.stopDetail.completeTime = getCurrentTimestamp();
		stop.stopDetail.lastException = lateCode;
		saveStop(stop);
		messageModule.storeStopUpdate(routeID, stopID, currentLocationCode, RouteRecord.STOP_DEPARTURE, podName, "",
				stop.deliveryCode == null ? "" : stop.deliveryCode, lateCode, "", actualWeight, actualPieces, reference,
				stop.actualArrivalTime, stop.stopDetail.completeTime, "", "", isJointStop ? stop.stopDetail.masterStopId : masterStopIdOf(stop),
				String.valueOf(stop.stopDetail.totalPieces), String.valueOf(stop.stopDetail.pickupTotalPieces));
	}

	/**
	 * Builds the barcodes a scan may match. Type 2 merges every load item's table, and type 3
	 * returns selectedItem's own table, not a copy, so callers must not change it. Other types use
	 * selectedStop: its item barcodes unless stopType is P on a non-pickup stop, its pickup items
	 * unless stopType is D, plus any joined barcodes.
	 */
	private static Hashtable expectedBarcodes(int scanType, String stopType) {
		if (scanType == 2) {
			Hashtable all = new Hashtable();
			for (int i = 0; loadItems != null && i < loadItems.length; i++) {
				if (loadItems[i].barcodes != null) {
					all.putAll(loadItems[i].barcodes);
				}
			}
			return all;
		}
		if (scanType == 3) {
			return selectedItem == null || selectedItem.barcodes == null ? new Hashtable() : selectedItem.barcodes;
		}
		Hashtable all = new Hashtable();
		if (!"P".equals(stopType) || "P".equals(selectedStop.stopDetail.stopType)) {
			all.putAll(selectedStop.stopDetail.itemBarCodes);
		}
		if (!"D".equals(stopType)) {
			all.putAll(selectedStop.stopDetail.pickupItems);
		}
		if (selectedStop.joinedBarcodes != null) {
			all.putAll(selectedStop.joinedBarcodes);
		}
		return all;
	}

	private static String matchExpected(String barcode, Hashtable expected) {
		// An exact key wins. Otherwise the first key, in Hashtable order, found inside the scan is
		// returned: expected 12345 turns XX12345YY into 12345. Empty keys are skipped because they
		// occur in every string, and no match returns the scan unchanged.
		if (expected.containsKey(barcode)) {
			return barcode;
		}
		for (Enumeration e = expected.keys(); e.hasMoreElements();) {
			String code = (String) e.nextElement();
			if (code.length() > 0 && barcode.indexOf(code) >= 0) {
				return code;
			}
		}
		return barcode;
	}

	public static String getAuditedScan(String barcode, int scanType) {
		// Type 2 uses the load customer's auditLoad flag; other types use the selected stop
		// customer's auditDelivery flag and need selectedStop. Without auditing the raw scan is
		// returned.
		CustomerConfigRecord c = scanType == 2 ? currentLoadCustomerConfig : getCustomerConfig(selectedStop.stopDetail.customerID);
		if (c == null || !"Y".equals(scanType == 2 ? c.customerConfigDetail.auditLoad : c.customerConfigDetail.auditDelivery)) {
			return barcode;
		}
		return matchExpected(barcode, expectedBarcodes(scanType, selectedStop == null ? "" : selectedStop.stopDetail.stopType));
	}

	public static String trimIfAudited(String barcode, int scanType, boolean isInduction) {
		// Uses the load customer's config in both cases, choosing auditInductionScan or
		// auditReceive, and matches against the table built with an empty stop type.
		CustomerConfigRecord c = currentLoadCustomerConfig;
		if (c == null || !"Y".equals(isInduction ? c.customerConfigDetail.auditInductionScan : c.customerConfigDetail.auditReceive)) {
			return barcode;
		}
		return matchExpected(barcode, expectedBarcodes(scanType, ""));
	}

	public static int checkScanResult(String barcode, int scanType) {
		// Only type 1 passes the selected stop's type; other types pass an empty string.
		return checkScanResultWithType(barcode, scanType, scanType == 1 ? selectedStop.stopDetail.stopType : "");
	}

	public static int checkScanResultWithType(String barcode, int scanType, String stopType) {
		// Result codes: an expected type 1 scan gives 1 when its value starts with
		// RecordBase.TYPE_BARCODE_NONSCAN and 2 otherwise; other expected scans give 2 when
		// isScaned reports them in loadStore (type 2) or receiveStore, else 1; a type 1 scan in
		// the route's auditList gives 5; anything else gives 3 or 4 by isBarcodeValid.
		Hashtable expected = expectedBarcodes(scanType, stopType);
		if (expected.containsKey(barcode)) {
			if (scanType == 1) {
				return String.valueOf(expected.get(barcode)).startsWith(RecordBase.TYPE_BARCODE_NONSCAN) ? 1 : 2;
			}
			BarcodeStore store = scanType == 2 ? loadStore : receiveStore;
			return store.isScaned(barcode) ? 2 : 1;
		}
		if (scanType == 1 && selectedRoute != null && selectedRoute.auditList.containsKey(barcode)) {
			return 5;
		}
		// Validity uses the stop's customer for type 1, the first load item's for type 2 and
		// lastScanResult otherwise; a null customer matches no config, so the scan counts as valid
		// and gives 3.
		String customerID = scanType == 1 ? selectedStop.stopDetail.customerID
				: scanType == 2 ? (loadItems == null || loadItems.length == 0 ? null : loadItems[0].customerID) : lastScanResult;
		return isBarcodeValid(barcode, customerID) ? 3 : 4;
	}

	public static int computeScanResult(String barcode, int scanType, String stopType, boolean isInduction) {
		// Unlike checkScanResultWithType, this always checks receiveStore, passing lastScanResult
		// and isInduction, and validates length against lastScanResult as the customer.
		Hashtable expected = expectedBarcodes(scanType, stopType);
		if (expected.containsKey(barcode)) {
			return receiveStore.isScaned(barcode, lastScanResult, isInduction) ? 2 : 1;
		}
		return isBarcodeValid(barcode, lastScanResult) ? 3 : 4;
	}
}
