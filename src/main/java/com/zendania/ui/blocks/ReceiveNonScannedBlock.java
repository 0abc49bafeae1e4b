/*
 * Lists the barcodes recorded in the receive store for the current customer and checks each
 * scanned barcode before storing it. onBarcode passes the scan to handleScannedBarcode, which
 * branches on AppData.checkScanResult. Some results store the barcode at once; others beep and
 * show a dialog whose buttons store it or not and then refresh the list. Scans are dropped with an
 * error beep while AppData.sessionActive is set, and handled only when AppData.selectedItem is
 * present.
 */
package com.zendania.ui.blocks;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.exception.dialog.AlertBuilder;
import app.scanner.barcode.BarcodeScanListener;

import com.zendania.android.app.mainApp;
import com.zendania.android.bluetooth.BluetoothScanner;
import com.zendania.android.demo.R;
import com.zendania.db.ItemStore;
import com.zendania.log.Logger;
import com.zendania.ui.AppData;
import com.zendania.ui.HandsetFeedback;
import com.zendania.ui.ReceiveScannedListScreen;
import com.zendania.ui.base.BaseBlock;

public class ReceiveNonScannedBlock  extends BaseBlock implements BarcodeScanListener{
	/**
	 * Last array shown; it is kept between refreshes, so with no selected item the previous
	 * contents are reused.
	 */
	String[] barcodes = null;
	/**
	 * Set only when hosted by ReceiveScannedListScreen: the "TYPE" extra, or the receive label
	 * when the extra is missing or empty. Otherwise it stays null.
	 */
	String type = null; 
	/**
	 * Set by onBarcode; dialog button handlers read this field when pressed, not when the dialog
	 * is created.
	 */
	private String barcode = null;
	private ListView listView = null ;
	public ReceiveNonScannedBlock(Context context) {
		super(context);
		setLayout(R.layout.receive_nonscaned_list_screen_body);
		listView  = (ListView) findViewById(R.id.receive_nonscaned_list); 
		if(context instanceof ReceiveScannedListScreen) {
			Intent i = ((ReceiveScannedListScreen) context).getIntent();
			if(i.hasExtra("TYPE")) {
				type = i.getStringExtra("TYPE");
				if(type == null || "".equals(type)) {
					type = AppData.resources.receive ;
				}
			} else {
				type = AppData.resources.receive ;
			}
		}

		refreshBarcodeList();
	}
	
	
	/**
	 * Returns true when the barcode was stored here or needs no handling, so the caller refreshes.
	 * Returns false when a dialog took over (its buttons refresh) or the beeps failed. Statuses 1
	 * and 2 store with an empty exception; any status not listed returns true without storing.
	 */
	private boolean handleScannedBarcode() {
		boolean ok = false;
		int status = AppData.checkScanResult(barcode, 3);
		switch (status) {

			case 4 :
				
				// A failure while beeping is treated as another alert already pending, and no
				// dialog is shown.
				try {
				HandsetFeedback.playErrorBeep();
				HandsetFeedback.playErrorBeep();
				HandsetFeedback.playErrorBeep();
				} catch(Exception ex) {
					ex.printStackTrace();
					System.out.println("Another alert screen pending");
					return ok;
				}
				// Stays false if the customer config or its detail cannot be read, which leads to
				// the overage dialog with Accept and Continue buttons.
				boolean enforceReturnListValidation=false;
				try {
					enforceReturnListValidation = AppData.getCustomerConfig(
					        AppData.selectedItem.customerID)
					                                            .customerConfigDetail.rejectInvalidBarcode
			          .equals("Y");
				}catch(Exception ex) { 
				}
			
			    try {
				 String msg;
			 	if (enforceReturnListValidation) {
						msg = AppData.resources.invalidBarcodeRejected;
				} else {
					msg = AppData.resources.invalidBarcodeOverage;
				} 
					// Appends the barcode's length and text through the two-placeholder
					// lengthFormat; for a 12-character barcode the first placeholder gets "12".
					msg +=   AppData.resources.fillTwoPlaceholders(
							AppData.resources.lengthFormat,
							String.valueOf(barcode.length()),
							barcode.toString());
				
			 	final AlertBuilder dialog = new AlertBuilder( getContext());
				dialog.setTitle(AppData.resources.alertTitle);
				dialog.setMessage(msg);
			 // In reject mode the only button is OK and nothing is stored. Otherwise Accept stores
			 // the barcode as "Overage" and Continue only closes the dialog.
			 if (enforceReturnListValidation) { 
				dialog.setPositiveButton( AppData.resources.ok,
				             new OnClickListener() {
				                   public void onClick(View v) {
				                	   refreshBarcodeList();
						            dialog.dismiss();
				                   }
			            });
				       
			   } else {
					dialog.setNegativeButton( AppData.resources.accept,
							new OnClickListener() {
							public void onClick(View v) {
								ItemStore.acceptBarcode(barcode,
										 1, "Overage");
								refreshBarcodeList();
								dialog.dismiss();
							}
				
						});
				   
					dialog.setPositiveButton( AppData.resources.continueLabel,
										new OnClickListener() {
												public void onClick(View v) {
													refreshBarcodeList();
													dialog.dismiss();
												}
											});
				}
				
			    dialog.show();
				   
						 } catch (Exception ex) {
							 try {
								System.out
									.println("Another alert screen pending");
							} catch (Exception p2) {
								p2.printStackTrace();
								System.out
										.println("Another alert screen pending");
							}
			 			 
						}

						return ok;

			case 3 :
					HandsetFeedback.playErrorBeep();
					HandsetFeedback.playErrorBeep();
					
								// With audio enabled, the barcode is stored as "Overage" at once
								// and a notice is shown. Without it, the break falls through to
								// the plain store below, after the same two beeps.
								if (AppData.enableAudio) {
									ItemStore.acceptBarcode(barcode,
											 1, "Overage");
									AlertBuilder dialog = new AlertBuilder(
											mainApp.getInstance().getCurrentActivity());
									dialog.setTitle(AppData.resources.alertTitle);
									dialog.setMessage(AppData.resources.overscanMessage);
									dialog.setPositiveButton(" OK ",
											new OnClickListener() {
												public void onClick(View v) {
													refreshBarcodeList();
													dialog.dismiss();
												}
									});
									dialog.show();
									return ok;
								}
				break;

			case 2 :
			case 1 :
				break;

			default :
				return true;
		}
		ItemStore.acceptBarcode(barcode, 1, "");
		return true;
	}

	/**
	 * Reads "CST" records using the customer id from AppData.currentLoadCustomerConfig, not from
	 * the selected item. A single "No Barcode" row stands in when nothing is found.
	 */
	private void refreshBarcodeList() {
		
           if(AppData.selectedItem != null)
           {
        	   barcodes = AppData.receiveStore.getScanedBarcodeArr( "CST", AppData.currentLoadCustomerConfig.customerConfigDetail.customerID  );
           }
           

           if(barcodes == null || barcodes.length <1)
        		   barcodes = new String[]{"No Barcode"};
           ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.receive_nonscaned_list_item ,barcodes);
           
		if(listView ==null)
	   		listView  = (ListView) findViewById(R.id.receive_nonscaned_list) ; 
	     
       listView.setAdapter(adapter);
	
}
 @Override
	public void onScanData(BluetoothScanner.BluetoothEvent event) {
		
	}

	@Override
	public void onBarcode(String barcode) {
		this.barcode = barcode;
		// While a session is active, scans only give an error beep and are never stored.
		if(AppData.sessionActive  ) { 
			Logger.debug("OHandset.vibrate", "OHandset.vibrate for:receivescanedlist Data.isBarcodeScanExceptionAlert");
			HandsetFeedback.playBarcodeErrorBeep();
			return;
		}
		if ( AppData.selectedItem != null) {
			if( handleScannedBarcode())
			   refreshBarcodeList();
		}
		
	}

}
