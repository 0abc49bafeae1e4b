/*
 * Collects consolidation scans per customer and sends them in batches tied to a pallet code kept
 * in KeyValueStore under ItemsConsolidation# plus the customer ID. acceptPallectCode and
 * acceptBarcode both send the customer's stored scans through AppData.messageModule and then
 * delete them, so each scan is sent once. Every method uses the customer of
 * AppData.currentLoadCustomerConfig, which must be set first.
 */
package com.zendania.db;

import com.zendania.db.data.base.RecordList;
import com.zendania.db.sqlite3.ConsolidationHelper;
import com.zendania.ui.AppData;

public class ConsolidationStore {
    
    private static ConsolidationHelper consolidattionHelper = new ConsolidationHelper();
    
    private static final String PREFIX_CONSOLIDATION = "ItemsConsolidation#";
    
    public static void acceptBarcode(String barcode, int quantity, String exception) {
        
        try {
          AppData.onDemandCount++;

          BarcodeItem bi = new BarcodeItem();
          bi.barcode = barcode;
          bi.timeStamp = AppData.getCurrentTimestamp();
          bi.quantity = quantity;
          bi.exception = exception;
          bi.cusId = AppData.currentLoadCustomerConfig.customerConfigDetail.customerID;
          bi.scanSeq = AppData.onDemandCount;
          
          // With receiveTimeout 5, the sixth scan finds five stored records, sends those five
          // under the current pallet code and deletes them, then stores itself as the first of the
          // next batch.
          if(AppData.receiveTimeout > 0 && AppData.consolidationStore.getNumberOfRecordsByCusId(AppData.currentLoadCustomerConfig.customerConfigDetail.customerID) == AppData.receiveTimeout){
                String cusPalletCode = KeyValueStore.findRecord(PREFIX_CONSOLIDATION + AppData.currentLoadCustomerConfig.customerConfigDetail.customerID);
                
                AppData.messageModule.storeConsolidationScan(AppData.currentLoadCustomerConfig.customerConfigDetail.customerID, 
                        cusPalletCode, AppData.consolidationStore.itemToRecordListByCustID(AppData.currentLoadCustomerConfig.customerConfigDetail.customerID));

                AppData.consolidationStore.deleteByCusId(AppData.currentLoadCustomerConfig.customerConfigDetail.customerID);
          }
          // Runs after the flush, so the helper receives the incremented onDemandCount. Any
          // exception above skips both this update and the add, while the counter stays
          // incremented.
          consolidattionHelper.updateScannedCountByCustomerId(bi.cusId,AppData.onDemandCount);
          AppData.consolidationStore.addObject(bi);
        }catch(Exception e){
            System.out.println("NIES:"+e.toString());
        }
    }
    
    public static void clearData() {
      //clear all stored pallet codes
      KeyValueStore.deleteAllRecordsStartWith(PREFIX_CONSOLIDATION);
    }
    
    public static void acceptPallectCode(String code) {
        
        String storedCode = KeyValueStore.findRecord(PREFIX_CONSOLIDATION + AppData.currentLoadCustomerConfig.customerConfigDetail.customerID);
        RecordList records = AppData.consolidationStore.itemToRecordListByCustID(AppData.currentLoadCustomerConfig.customerConfigDetail.customerID);
        
        if (storedCode != null) {
          // Repeating the current pallet code sends nothing; only a different code, or null from
          // completeScan, closes the old pallet's batch and resets onDemandCount.
          if (!storedCode.equals(code)) {
            if(records.size() > 0){
                AppData.messageModule.storeConsolidationScan(AppData.currentLoadCustomerConfig.customerConfigDetail.customerID, storedCode,
                    records);
                AppData.consolidationStore.deleteByCusId(AppData.currentLoadCustomerConfig.customerConfigDetail.customerID);
                AppData.onDemandCount = 0;
            }
          }
        }
        
        if(code != null){
            KeyValueStore.putRecord(PREFIX_CONSOLIDATION + AppData.currentLoadCustomerConfig.customerConfigDetail.customerID, code);
        }
      }
    
    public static void completeScan() {
        // Passing null sends any stored scans under the old pallet code without saving a new one;
        // the key is then removed.
        acceptPallectCode(null);
        KeyValueStore.deleteRecord(PREFIX_CONSOLIDATION + AppData.currentLoadCustomerConfig.customerConfigDetail.customerID);
    }
    
    public static String getCurrentPalletCode(){
        
        return KeyValueStore.findRecord(PREFIX_CONSOLIDATION + AppData.currentLoadCustomerConfig.customerConfigDetail.customerID);
    }
    
    
}
