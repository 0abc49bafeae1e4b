/*
 * Receives barcode broadcasts for three intent actions, each carrying the code under its own extra
 * key. It passes the code through StringUtils.removeNonPrintable and hands it to the activity that
 * mainApp reports as current. For the first action, the activity must itself implement
 * BarcodeScanListener. For the other two, when it does not, the receiver searches the activity's
 * declared fields for a BarcodeScanListener and calls the first one that accepts the code. Any
 * other action is ignored.
 */
package app.scanner.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.scan.StringUtils;
import app.scanner.barcode.BarcodeScanListener;

import com.zendania.android.app.mainApp;
import com.zendania.log.Logger;

import java.lang.reflect.Field;

public class BarcodeReceiver extends BroadcastReceiver {
	/**
	 * Extra keys, one per action: EXTRA_BARCODE for the first, EXTRA_BARCODE_TECII for the second
	 * and EXTRA_BARCODE_CIPHERLAB for the third.
	 */
	String EXTRA_BARCODE = "BARCODE";
	String EXTRA_BARCODE_TECII = "com.motorolasolutions.emdk.datawedge.data_string";
	String EXTRA_BARCODE_CIPHERLAB = "Decoder_Data";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.barcode.sendBroadcast")) {
			String barcode = intent.getStringExtra(EXTRA_BARCODE);
			Logger.log("Scanner Receiver", "Receive Barcode:" + barcode);
			Object listener = mainApp.getInstance().getCurrentActivity();
			if (listener instanceof BarcodeScanListener) {
				Logger.log("Scanner Receiver", "Triger Scanned barcode event. for" + barcode);
				((BarcodeScanListener) mainApp.getInstance().getCurrentActivity()).onBarcode(StringUtils.removeNonPrintable(barcode));
			} else {
				// This action has no field fallback, so the code is only logged together with the
				// activity's class name and then dropped.
				Logger.log("Scanner Receiver", "Not find barcode scanned interface in current activity: " + mainApp.getInstance().getCurrentActivity().getClass().getName());
			}


		} else if (intent.getAction().equals("com.zendania.ranger.tc55.RECVR")){

			String barcode = intent.getStringExtra(EXTRA_BARCODE_TECII);
			Logger.log("Scanner Receiver", "Receive Barcode:" + barcode);
			Activity activity = mainApp.getInstance().getCurrentActivity();
			if (activity instanceof BarcodeScanListener) {
				Logger.log("Scanner Receiver", "Triger Scanned barcode event. for" + barcode);
				((BarcodeScanListener) mainApp.getInstance().getCurrentActivity()).onBarcode(StringUtils.removeNonPrintable(barcode));
			} else {
				// The activity is no listener itself: look for a listener field on it
				Field[] fields = activity.getClass().getDeclaredFields();
				BarcodeScanListener listener;
				// getDeclaredFields covers only fields declared in the activity's own class, not
				// inherited ones. A matching field that is null or cannot be read throws inside
				// the try, is logged, and the loop moves on to the next matching field.
				for (Field field : fields) {

					if (BarcodeScanListener.class.isAssignableFrom(field.getType())) {
						try {
							field.setAccessible(true);
							listener = ((BarcodeScanListener) field.get(activity));
							listener.onBarcode(StringUtils.removeNonPrintable(barcode));
							Logger.log("DataWedgeReceiver", "DataWedge->Receiver(Block) found! ->" + listener.getClass().toString());
							// Returning here means at most one field receives the code; if no
							// field takes it, the scan is dropped without any log line.
							return;
						} catch (Exception e) {
							Logger.log("DataWedgeReceiver", "DataWedge->" + e.toString());
						}
					}
				}

			}

		} else if (intent.getAction().equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP")) {
			String barcode = intent.getStringExtra(EXTRA_BARCODE_CIPHERLAB);
			Logger.log("Scanner Receiver", "Receive Barcode:" + barcode);
			Activity activity = mainApp.getInstance().getCurrentActivity();
			if (activity instanceof BarcodeScanListener) {
				Logger.log("Scanner Receiver", "Triger Scanned barcode event. for" + barcode);
				((BarcodeScanListener) mainApp.getInstance().getCurrentActivity()).onBarcode(StringUtils.removeNonPrintable(barcode));
			} else {
				// Same field search as for the second action, with the same first-match return and
				// per-field error logging.
				Field[] fields = activity.getClass().getDeclaredFields();
				BarcodeScanListener listener;
				for (Field field : fields) {

					if (BarcodeScanListener.class.isAssignableFrom(field.getType())) {
						try {
							field.setAccessible(true);
							listener = ((BarcodeScanListener) field.get(activity));
							listener.onBarcode(StringUtils.removeNonPrintable(barcode));
							Logger.log("DataWedgeReceiver", "DataWedge->Receiver(Block) found! ->" + listener.getClass().toString());
							return;
						} catch (Exception e) {
							Logger.log("DataWedgeReceiver", "DataWedge->" + e.toString());
						}
					}
				}

			}
		}
	}
}
