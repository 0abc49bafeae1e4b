/*
 * Holds one stop of a load: route and stop details plus, for each customer id, a map from barcode
 * to a status string. A status is made of segments, each followed by the unit separator, such as
 * "NS␟SC␟". Scanning drops the first segment, unscanning puts an "NS" segment in front, and
 * sending adds an "ST" segment at the end. The counts and checks read these segments. The barcode
 * map travels as JSON text, through toItemString and parseBarcodes, both in a Parcel and in the
 * item string.
 */
package com.zendania.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.zendania.log.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stop data object.
 */
public class LoadScanStop implements Parcelable {
	/**
	 * The checks use these codes as substrings or as prefixes of a status.
	 */
	public static String TYPE_BARCODE_SENT = "ST";
	public static String TYPE_BARCODE_OVERAGESCAN = "OS";
	public static String TYPE_BARCODE_NONSCAN = "NS";
	public static String KEY_CUSID = "CusId";
	public static String KEY_BARCODE = "Barcode";
	public static String TYPE_BARCODE_DELIMITER = "\u001F";// US-Unit
															// Separator
															// (ASCII:31)

	private String stopId;
	private String stopName;
	private String routeId;
	private String routeCode;
	private String routeDate;
	private String stopAddress;
	private String stopContact;
	private int stopSeq;
	private String ref1;
	private String ref2;
	private String ref3;
	/**
	 * Maps a customer id to that customer's barcode-to-status map. HashMap order decides which
	 * customer a lookup reaches first.
	 */
	private HashMap<String, HashMap<String, String>> barcodes = new HashMap<String, HashMap<String, String>>();

	public void addBarcodes(String cusId, String barcode) {
		addBarcodes(cusId, barcode, "N");
	}

	/**
	 * A barcode already present for the same customer has its status overwritten.
	 */
	public void addBarcodes(String cusId, String barcode, String status) {
		if (barcodes.containsKey(cusId)) {
			HashMap<String, String> value = barcodes.get(cusId);
			value.put(barcode, status);
		} else {
			HashMap<String, String> childCode = new HashMap<String, String>();
			childCode.put(barcode, status);
			barcodes.put(cusId, childCode);
		}
	}

	/**
	 * Only the first customer found holding the barcode decides. A status with "NS" anywhere in it
	 * counts as not scanned, and an unknown barcode also returns false.
	 */
	public boolean checkBarcodeScanned(CharSequence barcode) {
		Set<String> cusIds = barcodes.keySet();
		HashMap<String, String> value;

		for (String key : cusIds) {
			value = barcodes.get(key);
			if (value.containsKey(barcode)) {
				return !value.get(barcode).contains(
						LoadScanStop.TYPE_BARCODE_NONSCAN);
			}
		}
		return false;
	}

	/**
	 * Returns true when the first matching status contains an "ST" segment, which markBarcodeSent
	 * appends.
	 */
	public boolean checkBarcodeSent(String barcode) {
		Set<String> cusIds = barcodes.keySet();
		HashMap<String, String> value;

		for (String key : cusIds) {
			value = barcodes.get(key);
			if (value.containsKey(barcode)) {
				return value.get(barcode).contains(
						LoadScanStop.TYPE_BARCODE_SENT);
			}
		}
		return false;
	}

	public boolean contentBarcode(String barcode) {
		Set<String> cusIds = barcodes.keySet();
		HashMap<String, String> value;

		for (String key : cusIds) {
			value = barcodes.get(key);
			if (value.containsKey(barcode)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. The item string is parsed back
	 * into the barcode map.
	 */
	public static final Parcelable.Creator<LoadScanStop> CREATOR = new Creator<LoadScanStop>() {

		@Override
		public LoadScanStop[] newArray(int size) {
			return new LoadScanStop[size];
		}

		@Override
		public LoadScanStop createFromParcel(Parcel source) {
			LoadScanStop stop = new LoadScanStop();

			stop.setStopId(source.readString());
			stop.setStopName(source.readString());
			stop.setRouteId(source.readString());
			stop.setRouteCode(source.readString());
			stop.setRouteDate(source.readString());
			stop.setStopAddress(source.readString());
			stop.setStopContact(source.readString());
			stop.setStopSeq(source.readInt());
			stop.setItemString(source.readString());
			stop.setRef1(source.readString());
			stop.setRef2(source.readString());
			stop.setRef3(source.readString());

			return stop;
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Counts every barcode except overage entries, meaning statuses containing "OS". With statuses
	 * "SC␟", "NS␟SC␟" and "OS␟1␟Overage Item" the count is 2.
	 */
	public int getBarcodeCount() {
		int count = 0;

		Set<String> cusIds = barcodes.keySet();
		HashMap<String, String> value;
		for (String key : cusIds) {
			value = barcodes.get(key);
			keySet: for (String keyChild : value.keySet()) {
				if (value.get(keyChild).contains(
						LoadScanStop.TYPE_BARCODE_OVERAGESCAN)) {
					continue keySet;
				}
				count++;
			}
		}
		return count;
	}

	/**
	 * 获取Load计数
	 */
	public int getBarcodeLoadCount() {
		// A status counts as loaded unless it starts with "NS". Together with
		// getBarcodeNonLoadCount, this adds up to the total number of barcode entries.
		int count = 0;

		Set<String> cusIds = barcodes.keySet();
		HashMap<String, String> value;
		for (String key : cusIds) {
			value = barcodes.get(key);
			keySet: for (String keyChild : value.keySet()) {
				if (value.get(keyChild).startsWith(
						LoadScanStop.TYPE_BARCODE_NONSCAN)) {
					continue keySet;
				}
				count++;
			}
		}
		return count;
	}

	/**
	 * 获取Unload计数
	 */
	public int getBarcodeNonLoadCount() {
		// Counts statuses that start with "NS", the exact complement of getBarcodeLoadCount.
		int count = 0;

		Set<String> cusIds = barcodes.keySet();
		HashMap<String, String> value;
		for (String key : cusIds) {
			value = barcodes.get(key);
			keySet: for (String keyChild : value.keySet()) {
				if (value.get(keyChild).startsWith(
						LoadScanStop.TYPE_BARCODE_NONSCAN)) {
					count++;
				} else {
					continue keySet;
				}
			}
		}
		return count;
	}

	/**
	 * Returns the live map, so changes a caller makes alter this stop.
	 */
	public HashMap<String, HashMap<String, String>> getBarcodes() {
		return barcodes;
	}

	/**
	 * Builds a fresh JSON string from the current map on every call.
	 */
	public String getItemString() {
		return toItemString();
	}

	public String getRef1() {
		return ref1;
	}

	public String getRef2() {
		return ref2;
	}

	public String getRef3() {
		return ref3;
	}

	public String getRouteCode() {
		return routeCode;
	}

	public String getRouteDate() {
		return routeDate;
	}

	public String getRouteId() {
		return routeId;
	}

	public String getStopAddress() {
		return stopAddress;
	}

	public String getStopContact() {
		return stopContact;
	}

	public String getStopId() {
		return stopId;
	}

	public String getStopName() {
		return stopName;
	}

	public int getStopSeq() {
		return stopSeq;
	}

	/**
	 * Marks this barcode as scanned by dropping the first status segment; an
	 * unknown barcode is added to the first customer as an overage item.
	 */
	public void markBarcodeScanned(String barcode) {
		Set<String> cusIds = barcodes.keySet();
		HashMap<String, String> value;
		boolean isExisted = false;
		String[] scanCodes;

		String firstmodel = "";
		for (String key : cusIds) {
			value = barcodes.get(key);
			if (firstmodel.equals("")) {
				firstmodel = key;
			}
			if (value.containsKey(barcode)) {
				isExisted = true;
				scanCodes = value.get(barcode).split(
						LoadScanStop.TYPE_BARCODE_DELIMITER);

				StringBuilder scanItem = new StringBuilder();
				for (int i = 1; i < scanCodes.length; i++) {
					scanItem.append(scanCodes[i]).append(
							LoadScanStop.TYPE_BARCODE_DELIMITER);
				}

				value.put(barcode, scanItem.toString());
				break;
			}
		}
		if (!isExisted) {
			value = barcodes.get(firstmodel);
			if (value != null) {
				value.put(barcode, String.format("%s%s%s%s%s",
						LoadScanStop.TYPE_BARCODE_OVERAGESCAN,
						LoadScanStop.TYPE_BARCODE_DELIMITER, 1,
						LoadScanStop.TYPE_BARCODE_DELIMITER, "Overage Item"));
			}
		}

	}

	/**
	 * 标记此站点所有Barcode已经上传
	 */
	public void markBarcodeSent() {
		Set<String> cusIds = barcodes.keySet();
		HashMap<String, String> value;
		String[] scanCodes;
		String firstmodel = "";
		for (String key : cusIds) {
			value = barcodes.get(key);
			if (firstmodel.equals("")) {
				firstmodel = key;
			}
			StringBuilder scanItem;
			for (String keyChild : value.keySet()) {
				scanCodes = value.get(keyChild).split(
						LoadScanStop.TYPE_BARCODE_DELIMITER);
				scanItem = new StringBuilder();
				for (int i = 1; i < scanCodes.length; i++) {
					scanItem.append(scanCodes[i]).append(
							LoadScanStop.TYPE_BARCODE_DELIMITER);
				}
				value.put(keyChild, value.get(keyChild)
						+ LoadScanStop.TYPE_BARCODE_SENT
						+ LoadScanStop.TYPE_BARCODE_DELIMITER);
			}
		}
	}

	/**
	 * Marks one barcode of this stop as uploaded.
	 */
	public void markBarcodeSent(String barcode) {
		for (HashMap<String, String> value : barcodes.values()) {
			if (value.containsKey(barcode)) {
				value.put(barcode, value.get(barcode)
						+ LoadScanStop.TYPE_BARCODE_SENT
						+ LoadScanStop.TYPE_BARCODE_DELIMITER);
			}
		}
	}

	/**
	 * 反选一条Barcode
	 */
	public void markBarcodeUNScanned(String barcode) {
		Set<String> cusIds = barcodes.keySet();
		HashMap<String, String> value;
		String[] b;
		for (String key : cusIds) {
			value = barcodes.get(key);
			if (value.containsKey(barcode)) {
				b = value.get(barcode).split(LoadScanStop.TYPE_BARCODE_DELIMITER);
				if (LoadScanStop.TYPE_BARCODE_OVERAGESCAN.equals(b[0])) {
					value.remove(barcode);
				} else {
					StringBuilder scanItem = new StringBuilder();
					scanItem.append(LoadScanStop.TYPE_BARCODE_NONSCAN).append(
							LoadScanStop.TYPE_BARCODE_DELIMITER);
					for (int i = 0; i < b.length; i++) {
						scanItem.append(b[i]).append(
								LoadScanStop.TYPE_BARCODE_DELIMITER);
					}
					value.put(barcode, scanItem.toString());
				}
				break;
			}
		}
	}

	/**
	 * [
	 * {CusId:17027,Barcode:[{"a000069d":"NS\u001FSC"},{"a000037":"SC"}]},
	 * {CusId
	 * :1708,Barcode:[{"111111":"NS\u001FSC"},{"222222":"NS\u001FSC"},{"333333"
	 * :"SC"}]}]
	 */
	public void parseBarcodes(String itemString) {
		try {
			barcodes.clear();
			JSONArray jsonArray = new JSONArray(itemString);
			JSONArray jsonBarcodeArray;
			JSONObject jsonCustomerCodeItem, jsonObject;
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject != null) {
					String cusId=jsonObject.optString(KEY_CUSID);
					jsonBarcodeArray = jsonObject.optJSONArray(KEY_BARCODE);
					for (int j = 0; j < jsonBarcodeArray.length(); j++) {
						jsonCustomerCodeItem=jsonBarcodeArray.getJSONObject(j);
					    Iterator<?> its = jsonCustomerCodeItem.keys();
					    while (its.hasNext()) {
							try {
								String itemKey = its.next().toString();
								addBarcodes(cusId,itemKey,jsonCustomerCodeItem.optString(itemKey));
							} catch (Exception e) {
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public void setItemString(String itemString) {
		parseBarcodes(itemString);
	}

	public void setRef1(String ref1) {
		this.ref1 = ref1;
	}

	public void setRef2(String ref2) {
		this.ref2 = ref2;
	}

	public void setRef3(String ref3) {
		this.ref3 = ref3;
	}

	public void setRouteCode(String routeCode) {
		this.routeCode = routeCode;
	}

	public void setRouteDate(String routeDate) {
		this.routeDate = routeDate;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	public void setStopAddress(String stopAddress) {
		this.stopAddress = stopAddress;
	}

	public void setStopContact(String stopContact) {
		this.stopContact = stopContact;
	}

	public void setStopId(String stopId) {
		this.stopId = stopId;
	}

	public void setStopName(String siteName) {
		this.stopName = siteName;
	}

	public void setStopSeq(int stopSeq) {
		this.stopSeq = stopSeq;
	}

	/**
	 * [{CusId:17027,Barcode:[{"a000069d":"NS\u001fSC"},{"a000037":"SC"}]},{
	 * CusId:1708,Barcode:[{"111111":"NS\u001fSC"}]}]
	 * */
	public String toItemString() {
		JSONArray array = new JSONArray();
		Set<String> cusIds = barcodes.keySet();
		
		for (String key : cusIds) {
			try {
				HashMap<String, String> valueChild = barcodes.get(key);
				JSONObject objectCustomer = new JSONObject();
				objectCustomer.put(KEY_CUSID, key);
				JSONArray arrayBC = new JSONArray();
				JSONObject itemBC;
				for (String keyBC : valueChild.keySet()) {
					itemBC = new JSONObject();
					itemBC.put(keyBC, valueChild.get(keyBC));
					arrayBC.put(itemBC);
				}
				objectCustomer.put(KEY_BARCODE, arrayBC);
				array.put(objectCustomer);
			} catch (Exception e) {
				HashMap<String, String> valueChild = barcodes.get(key);
				Logger.error("LoadScanStop","ToJsonItemString error."+key+"Value:"+(valueChild==null?"Null":valueChild.toString()));
			}
		}
		return array.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(stopId);
		dest.writeString(stopName);
		dest.writeString(routeId);
		dest.writeString(routeCode);
		dest.writeString(routeDate);
		dest.writeString(stopAddress);
		dest.writeString(stopContact);
		dest.writeInt(stopSeq);
		dest.writeString(toItemString());
		dest.writeString(ref1);
		dest.writeString(ref2);
		dest.writeString(ref3);
	}

}
