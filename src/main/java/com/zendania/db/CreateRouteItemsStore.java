/*
 * Records a scan for the route being created. Once loadTimeout scans are stored for the current
 * customer, it sends them as a new-route message before storing the new one.
 */
package com.zendania.db;

import com.zendania.log.Logger;
import com.zendania.ui.AppData;

public class CreateRouteItemsStore {
	public static void acceptBarcode(String barcode, String actualCode) {
		try {
			AppData.textCount++;
			
			BarcodeItem bi = new BarcodeItem();
			bi.barcode = barcode;
			bi.timeStamp = AppData.getCurrentTimestamp();
			bi.quantity = 1;
			bi.exception = "";
			bi.cusId = AppData.currentLoadCustomerConfig.customerConfigDetail.customerID;
			bi.rutId = AppData.routePlan.routeCode;
			bi.scanSeq = AppData.textCount;
			bi.actualCode = actualCode == null ? "" : actualCode;
			
			// The batch is counted by customer but listed and deleted by route code, both with the
			// argument 3. With loadTimeout 10, the eleventh scan sends the ten stored scans and
			// starts a new batch.
			if(AppData.loadTimeout > 0 && AppData.createRoutePickupStore.getNumberOfRecordsByCusId(AppData.currentLoadCustomerConfig.customerConfigDetail.customerID) == AppData.loadTimeout){
				AppData.messageModule.storeNewRouteScan(AppData.currentLoadCustomerConfig.customerConfigDetail.customerID,
						AppData.routePlan.routeCode, AppData.createRoutePickupStore.itemToRecordListByRouteID(AppData.routePlan.routeCode, 3));
				AppData.createRoutePickupStore.deleteByRouteId(AppData.routePlan.routeCode, 3);
			}
			AppData.createRoutePickupStore.addObject(bi);
		} catch (Exception e) {
			System.out.println("NIES:" + e.toString());
			Logger.logError("CreateRouteItemsStore.acceptBarcode():", "CreateRouteItemsStore acceptBarcode Error", e );
		}
	}
}
