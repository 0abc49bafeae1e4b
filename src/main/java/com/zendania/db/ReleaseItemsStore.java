/*
 * Records a release scan as a BarcodeItem tagged with the current load customer's id, adds it to
 * AppData.releaseStore, and numbers scans through AppData.releaseCount.
 */
package com.zendania.db;

import com.zendania.ui.AppData;

public class ReleaseItemsStore {

    /**
     * Barcode will be added to be barcode store first
     */
    public static void acceptBarcode(String itemCode, int itemPiece,
	    String exceptionCode) {
	try {
	    // The counter is raised before the item is built, so the first scan gets scanSeq 1.
	    AppData.releaseCount++;

	    BarcodeItem barcodeDetail = new BarcodeItem();
	    barcodeDetail.barcode = itemCode;
	    barcodeDetail.timeStamp = AppData.getCurrentTimestamp();
	    barcodeDetail.quantity = itemPiece;
	    barcodeDetail.exception = exceptionCode;
	    barcodeDetail.cusId =
		    AppData.currentLoadCustomerConfig.customerConfigDetail.customerID;
	    barcodeDetail.scanSeq = AppData.releaseCount;
	    AppData.releaseStore.addObject(barcodeDetail);
	} catch (Exception e) {
	    System.out.println("NIES:" + e.toString());
	}
    }

    /**
     * The body is empty, so calling it changes nothing.
     */
    public static void clearData() {
    }
}
