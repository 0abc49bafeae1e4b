/*
 * Records hold scans for the current customer, numbering each with the incremented
 * AppData.holdCount and adding it straight to AppData.holdStore with no batching.
 */
package com.zendania.db;

import com.zendania.ui.AppData;

public class HoldItemsStore {
	public static void acceptBarcode(String barcode, int quantity, String exception) {
		try {
			AppData.holdCount++;

			BarcodeItem bi = new BarcodeItem();
			bi.barcode = barcode;
			bi.timeStamp = AppData.getCurrentTimestamp();
			bi.quantity = quantity;
			bi.exception = exception;
			bi.cusId = AppData.currentLoadCustomerConfig.customerConfigDetail.customerID;
			
			bi.scanSeq = AppData.holdCount;
			AppData.holdStore.addObject(bi);
		} catch (Exception e) {
			System.out.println("NIES:" + e.toString());
		}
	}

	public static void clearData() {
	}
}
