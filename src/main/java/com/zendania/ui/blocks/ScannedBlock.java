/*
 * Lists the barcodes already scanned for a load, either for one stop or for the whole route, and
 * accepts further scans into LoadItemsStore. The host context must be a LoadScannedListScreen, and
 * its scan stop decides the source. With a stop, populateFromStop lists that stop's barcodes whose
 * status does not start with NS. Without one, populateFromRoute asks AppData.loadStore for the
 * route's scanned barcodes. Each scan goes through acceptScan, and when it returns true the list
 * is rebuilt from the same source; unknown or invalid barcodes raise a dialog whose OK stores them
 * as overage and moves to the non-scanned list screen.
 */
package com.zendania.ui.blocks;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.exception.dialog.AlertBuilder;
import app.scanner.barcode.BarcodeScanListener;

import com.zendania.android.bluetooth.BluetoothScanner;
import com.zendania.android.demo.R;
import com.zendania.db.LoadItemsStore;
import com.zendania.db.LoadScanStop;
import com.zendania.log.Logger;
import com.zendania.ui.AppData;
import com.zendania.ui.HandsetFeedback;
import com.zendania.ui.LoadCountScreen;
import com.zendania.ui.LoadNonScannedListScreen;
import com.zendania.ui.LoadScannedListScreen;
import com.zendania.ui.base.BaseBlock;

import java.util.HashMap;
import java.util.Vector;

public class ScannedBlock extends BaseBlock implements BarcodeScanListener{
    private LoadScanStop scanStop;
    /**
     * Status prefix of barcodes not yet scanned. Entries starting with it are left out of the stop
     * list.
     */
    public String notScannedStatus = "NS";

	/**
	 * The barcode being handled. It is set by onBarcode and read by acceptScan and its dialog.
	 */
	private String currentBarcode = null;
	private ListView listView = null;
	String[] barcodes = null;
	
	public ScannedBlock(Context context){
		super(context);
		OpenCountListener openCountListener= new OpenCountListener();
        
		setLayout(R.layout.load_nonscaned_list_screen_body);
		
		listView = (ListView) findViewById(R.id.load_nonscaned_list);
		
		// The cast throws ClassCastException if the block is hosted by any other kind of context.
		scanStop = ((LoadScannedListScreen) context).getScanStop();
		if(scanStop != null) {
            populateFromStop();
        } else {
            populateFromRoute();
        }
	}

	private void populateFromStop() {
		StringBuffer itemBuff = new StringBuffer();
		Vector vec = new Vector();
		
		if(scanStop != null) {
            // getBarcodes maps each key to an inner map of barcode to status, and every inner map
            // is walked.
            for (String key : scanStop.getBarcodes().keySet()) {
                HashMap<String, String> barcodes = (HashMap<String, String>) scanStop.getBarcodes().get(key);
                for (String barcode : barcodes.keySet()) {
                    String status = barcodes.get(barcode);
                    
                    if(!status.startsWith(notScannedStatus)) {
                        vec.add(barcode);
                    }
                    
                    itemBuff.delete(0, itemBuff.length());
                    
                }
            }
        }
		int items = vec.size();
		barcodes = null;
		// With no barcodes a one-entry placeholder array is used. copyInto then copies nothing, so
		// the placeholder stays.
		if(vec.size()>0){
			barcodes = new String[vec.size()];
		}else{
			barcodes = new String[]{"No Barcode"};
		}
		vec.copyInto(barcodes);
		ArrayAdapter<String> aa = new ArrayAdapter<String>(getContext(), R.layout.receive_nonscaned_list_item,barcodes);
		
		if (this.listView == null)
			this.listView = (ListView) findViewById(R.id.receive_nonscaned_list);
		this.listView.setAdapter(aa);
	}

	private void populateFromRoute() {
		
		if(AppData.loadItems != null) {
			// Only the first load item's route ID is used to look up the scanned barcodes.
			barcodes = AppData.loadStore.getScanedBarcodeArr("RUT", AppData.loadItems[0].routeID);
		}
		
		// A null or empty result is replaced by the placeholder so the list shows one row.
		if(barcodes == null || barcodes.length < 1) {
			barcodes = new String[] {"No Barcode"};
		}
		ArrayAdapter<String> aa = new ArrayAdapter<String>(getContext(), R.layout.receive_nonscaned_list_item,barcodes);
		
		if (this.listView == null)
			this.listView = (ListView) findViewById(R.id.receive_nonscaned_list);
		this.listView.setAdapter(aa);
	}
	
	@Override
	public void onScanData(BluetoothScanner.BluetoothEvent bluetoothEvent) {
		
	}

	@Override
	public void onBarcode(String barcode) {
		currentBarcode = barcode;
		// While AppData.sessionActive is true, a scan is refused with an error beep and is not
		// stored.
		if(AppData.sessionActive) {
			Logger.log("OHandset.vibrate", "OHandset.vibrate for:loadscan Data.isBarcodeScanExceptionAlert");
			HandsetFeedback.playBarcodeErrorBeep();
		}  else {
		
		// Because of the short-circuit &&, acceptScan runs only when load items exist. The list is
		// rebuilt only when it returns true.
		if (AppData.loadItems != null && acceptScan()) {
			 if (scanStop != null) {
				 populateFromStop();
			 } else {
				 populateFromRoute();
			 }
		}
		}
	}
	
	public boolean acceptScan() {
		// Mode 2 is passed to the shared scan check, and results 1 and 2 store the barcode with an
		// empty exception code.
		int scanResult = AppData.checkScanResult(currentBarcode, 2);
		boolean isValid = true;
		String exMessage = AppData.resources.unknownBarcodeOverage;
		
		switch(scanResult) {
		case 1:
			case 2:
				LoadItemsStore.acceptBarcode(currentBarcode, 1, "");
				break;
			// Result 3 beeps twice and uses the unknown message, while result 4 beeps three times
			// and uses the invalid message. Either way the method returns false, and storing waits
			// for the dialog.
			case 3:
			case 4:	// Invalid/Unknown
				isValid = false;
				HandsetFeedback.playErrorBeep();
				if(scanResult == 4)  {
					exMessage = AppData.resources.invalidBarcodeOverage;
					HandsetFeedback.playErrorBeep();
				}
			 HandsetFeedback.playErrorBeep();
             final AlertBuilder alert;

             try {
                 alert = new AlertBuilder(getContext());
                 alert.setTitle(AppData.resources.itemException);
                 alert.setMessage(exMessage);
                 // OK dismisses the dialog, stores the barcode as Overage and opens the
                 // non-scanned list. currentBarcode is read at that moment, so it must still hold
                 // the scanned code.
                 alert.setPositiveButton(AppData.resources.ok, new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         alert.dismiss();
                         LoadItemsStore.acceptBarcode(currentBarcode, 1, "Overage");
                         Intent intent = new Intent(getContext(), LoadNonScannedListScreen.class);
                         intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                         getCurrentActivity().startActivity(intent);
                     }
                 });
                 alert.show();
             } catch (Exception e) {
                 e.printStackTrace();
                 System.out.println("Another alert screen pending");
             }
                break;
		}
		// Any result other than 1 to 4 returns true without storing, so the caller still redraws
		// the list.
		return isValid;
	}
	
	/**
	 * Opens the load count screen on a tap. The row's position and id are not read.
	 */
	class OpenCountListener implements AdapterView.OnItemClickListener {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	    	Intent intent = new Intent(getContext(), LoadCountScreen.class);
		  	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		  	getCurrentActivity().startActivity(intent);
	    }
	}
}
