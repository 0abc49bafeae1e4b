/*
 * Handles receive and induction scans and the per-customer item lists they are checked against.
 * acceptBarcode records each scan, marks the matching barcode of AppData.selectedItem as scanned,
 * and sends the stored scans in batches of AppData.barcodeBatchSize through AppData.messageModule.
 * Item lists arrive as messages saved in KeyValueStore under a receive or induction prefix plus
 * the customer ID, and getAllItems and getAllIndItems rebuild Item arrays from them. undoScan
 * reverses the scanned mark.
 */
package com.zendania.db;

import android.util.Log;

import com.zendania.db.data.Item;
import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.message.InductionItemListMessage;
import com.zendania.db.data.message.ItemListMessage;
import com.zendania.db.data.record.TrailerItemsRecord;
import com.zendania.ui.AppData;

public class ItemStore {

  private static final String PREFIX_RECEIVE = "ItemsReceive#";
  private static final String PREFIX_INDUCTION = "ItemsInduction#";

  /**
   * Barcode type values in an Item's barcodes table start with one of these two prefixes;
   * acceptBarcode and undoScan swap between them.
   */
  public final static String TYPE_BARCODE_SCANNED = "SC";
  public final static String TYPE_BARCODE_NONSCAN = "NS";
  private final static String TYPE_BARCODE_DELIMITER = (char)31 + "";
  /**
   * Every overload lands here; the others supply the current load customer and, in the
   * three-argument form, a non-induction scan.
   */
  public static void acceptBarcode(String barcode, int quantity, String code,String cusId, boolean isInduction) {
    try {
      AppData.loadCount++;

      BarcodeItem bi = new BarcodeItem();
      bi.barcode = barcode;
      bi.timeStamp = AppData.getCurrentTimestamp();
      bi.quantity = quantity;
      bi.exception = code;
      bi.cusId = cusId;
      bi.scanSeq = AppData.loadCount;
      bi.isInduction = isInduction ? "Y":"N";
      
      Item selectedItem = AppData.selectedItem;
      if (selectedItem != null && selectedItem.barcodes.containsKey(barcode)) {
        String typeBarcode = (String)selectedItem.barcodes.get(barcode);
        // String.replace changes every occurrence of NS in the value, not only the leading one. A
        // value already starting with SC is put back unchanged.
        if (typeBarcode.startsWith(TYPE_BARCODE_NONSCAN)) {
          typeBarcode = typeBarcode.replace(TYPE_BARCODE_NONSCAN, TYPE_BARCODE_SCANNED);
        }
        selectedItem.barcodes.put(barcode, typeBarcode);
        AppData.selectedItem = selectedItem;
      }
      
      // The batch is counted for the current load customer even when cusId names another customer.
      // With a batch size of 20, the 21st scan sends the 20 stored scans and deletes them before
      // storing itself. The flush reads AppData.selectedItem, so when it is null the exception is
      // caught below and this scan is not stored.
      if(AppData.barcodeBatchSize > 0 && AppData.receiveStore.getNumberOfRecordsByCusId(AppData.currentLoadCustomerConfig.customerConfigDetail.customerID) == AppData.barcodeBatchSize){
          AppData.messageModule.storeReceiveScan(AppData.selectedItem.customerID,AppData.selectedItem.barcodes.size(), AppData.receiveStore.itemToRecordListByCustID(AppData.currentLoadCustomerConfig.customerConfigDetail.customerID), isInduction);
          AppData.receiveStore.deleteByCusId(AppData.currentLoadCustomerConfig.customerConfigDetail.customerID);
      }
      AppData.receiveStore.addObject(bi);
    }
    catch (Exception ex) {
      System.out.println("NIES:"+ex.toString());
    }
  }
  
  public static void acceptBarcode(String barcode, int quantity, String code, boolean _isInduction ) {

	  acceptBarcode(barcode, quantity, code, AppData.currentLoadCustomerConfig.customerConfigDetail.customerID, _isInduction);

  }
  
  public static void acceptBarcode(String barcode, int quantity, String code) {
    acceptBarcode(barcode, quantity, code,AppData.currentLoadCustomerConfig.customerConfigDetail.customerID,false);
  }

  /**
   * Save item list in database
   * @param itemListMessage ItemListMessage
   */
  public static void addRecord(ItemListMessage itemListMessage) {
    // Overwrites any list already saved for the current customer.
    KeyValueStore.putRecord(PREFIX_RECEIVE + AppData.currentLoadCustomerConfig.customerConfigDetail.customerID,
                            itemListMessage.toMessageString());
  }

  public static void addInductionRecord(InductionItemListMessage inductionItemListMessage) {
    KeyValueStore.putRecord(PREFIX_INDUCTION + AppData.currentLoadCustomerConfig.customerConfigDetail.customerID,
                            inductionItemListMessage.toMessageString());
  }

  /**
   * Remove saved item list of a customer
   * @param customerId String
   */
  public static void deleteByCustomerId(String customerId) {
    // Removes only the receive list; the induction list for that customer stays.
    KeyValueStore.deleteRecord(PREFIX_RECEIVE + customerId);
  }


  /**
   * Removes the saved lists of every customer, not only the current one.
   */
  public static void clearData() {
    //clear all stored item lists
    KeyValueStore.deleteAllRecordsStartWith(PREFIX_RECEIVE);
    KeyValueStore.deleteAllRecordsStartWith(PREFIX_INDUCTION);
  }

  public static Item[] getAllItems() {
    // The previous AppData.holdItems array is emptied and dropped before reading, so it stays null
    // if reading fails.
    if (AppData.holdItems != null) {
      for (int i = 0; i < AppData.holdItems.length; i++) {
    	  AppData.holdItems[i] = null;
      }
      AppData.holdItems = null;
    }


    try {
      ItemListMessage itemListMessage = (ItemListMessage)MessageBase.toMessageObject(KeyValueStore.findRecord(
          PREFIX_RECEIVE + AppData.currentLoadCustomerConfig.customerConfigDetail.customerID));
      int length = itemListMessage.trailers.size();
      Item[] newItems = new Item[length];
      TrailerItemsRecord trailer = null;
      Item itm = null;
      for (int i = 0; i < itemListMessage.trailers.size(); i++) {
        trailer = (TrailerItemsRecord)itemListMessage.trailers.getRecord(i);
        itm = new Item();
        itm.customerID = trailer.customerID;
        itm.trailerID = trailer.trailerID;
        // Each Item shares its trailer's barcodes table by reference, so changes made through the
        // Item also change the trailer's table.
        itm.barcodes = trailer.barcodes;
        newItems[i] = itm;
      }

      // An empty trailer list returns null, as does any exception while reading or parsing, which
      // is only logged.
      if (length > 0) {
        return newItems;
      }
    }
    catch (Exception ex) {
      Log.d("getAllItems", ex.toString());
    }

    return null;
  }
  
  public static Item[] getAllIndItems() {
	    // Follows the same steps as getAllItems, but for the induction list, and clears
	    // AppData.releaseItems first.
	    if (AppData.releaseItems != null) {
	      for (int i = 0; i < AppData.releaseItems.length; i++) {
	    	  AppData.releaseItems[i] = null;
	      }
	      AppData.releaseItems = null;
	    }

	    try {
	      InductionItemListMessage inductionItemListMessage = (InductionItemListMessage)MessageBase.toMessageObject(KeyValueStore.findRecord(
	          PREFIX_INDUCTION + AppData.currentLoadCustomerConfig.customerConfigDetail.customerID));
	      int length = inductionItemListMessage.trailers.size();
	      Item[] newItems = new Item[length];
	      TrailerItemsRecord trailer = null;
	      Item itm = null;
	      for (int i = 0; i < inductionItemListMessage.trailers.size(); i++) {
	        trailer = (TrailerItemsRecord)inductionItemListMessage.trailers.getRecord(i);
	        itm = new Item();
	        itm.customerID = trailer.customerID;
	        itm.trailerID = trailer.trailerID;
	        itm.barcodes = trailer.barcodes;
	        newItems[i] = itm;
	      }

	      if (length > 0) {
	        return newItems;
	      }
	    }
	    catch (Exception ex) {
	      Log.d("getAllIndItems", ex.toString());
	    }

	    return null;
  }
  public static void undoScan(String code) {
    Item selectedItem = AppData.selectedItem;
    if (selectedItem != null && selectedItem.barcodes.containsKey(code)) {
      String typeBarcode = (String)selectedItem.barcodes.get(code);
      // Mirrors the marking in acceptBarcode: SC becomes NS, again everywhere in the value. An
      // unknown code or no selected item leaves everything unchanged.
      if (typeBarcode.startsWith(TYPE_BARCODE_SCANNED)) {
        typeBarcode = typeBarcode.replace(TYPE_BARCODE_SCANNED, TYPE_BARCODE_NONSCAN);
      }
      selectedItem.barcodes.put(code, typeBarcode);
      AppData.selectedItem = selectedItem;
    }
  }
}
