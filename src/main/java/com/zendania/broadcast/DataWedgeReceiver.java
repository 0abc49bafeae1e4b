/*
 * Hands barcodes from a DataWedge scan intent to a BarcodeScanListener found on the owning
 * activity. That listener is the activity itself if it implements the interface; otherwise it is
 * the first declared field of that type that holds an object. handleScan then passes the scanned
 * string to onBarcode when the action matches.
 */
package com.zendania.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.scanner.barcode.BarcodeScanListener;
import com.zendania.log.Logger;

import java.lang.reflect.Field;

public class DataWedgeReceiver extends BroadcastReceiver {
	
	private Activity activity = null;
	
	public DataWedgeReceiver(Activity activity){
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug("DataWedgeReceiver", "DataWedge->onReceive!");
		BarcodeScanListener bsl = null;
		if(BarcodeScanListener.class.isInstance(this.activity)){
			bsl = (BarcodeScanListener)this.activity;
			Logger.debug("DataWedgeReceiver", "DataWedge->Receiver(Activity) found!");
		}else{
			// getDeclaredFields covers only the activity's own class, not its superclasses, and
			// setAccessible opens private fields. A field holding null fails at the log call, is
			// caught, and the search moves on.
			Field fields[] =this.activity.getClass().getDeclaredFields();
	        for (Field mfield: fields) 
	        {
	            if (BarcodeScanListener.class.isAssignableFrom(mfield.getType())) 
	            {
	            	try {
	            		mfield.setAccessible(true);
						bsl = (BarcodeScanListener)mfield.get(activity);
						Logger.debug("DataWedgeReceiver", "DataWedge->Receiver(Block) found! ->"+bsl.getClass().toString());
						break;
					} catch (Exception e) {
						Logger.debug("DataWedgeReceiver", "DataWedge->"+e.toString());
					}
	            }
	        }
		}
		if(bsl!=null){
			this.handleScan(bsl, intent);
		}else{
			Logger.debug("DataWedgeReceiver", "DataWedge->bsl is null");
		}
	}	
	
	private void handleScan(BarcodeScanListener bsl, Intent intent){
		// Other actions are ignored. A null or empty barcode is only logged, and exceptions thrown
		// by the listener are caught and logged.
		if (intent.getAction().contentEquals("com.zendania.android.datawedge.RECVR")) {
			String barcode = intent.getStringExtra("com.motorolasolutions.emdk.datawedge.data_string");

            if (barcode!=null && !barcode.isEmpty()) {
                try {
                	bsl.onBarcode(barcode);
                } catch (Exception e)
                {
                    Logger.debug("DataWedgeReceiver", "DataWedge->OnScannedBarcode failed:"+e.toString());
                }
            }else{
            	Logger.debug("DataWedgeReceiver", "DataWedge->data is null or empty!");
            }
        }
	}
}
