/*
 * Lets the user scan or type barcodes that are recorded as item exceptions for the selected stop,
 * and shows that stop's exception barcodes newest first, with undo and continue buttons. The block
 * works in one of two modes fixed at construction. On-demand mode applies when the exception title
 * is "S" and uses OnDemandRouteStore with either AppData.onDemandStore or onDemandPickupStore,
 * picked by BARCODE_STORE_TYPE. Route mode applies otherwise and uses RouteStore with
 * AppData.deliverStore. A barcode from the scanner (onBarcode) or the accept button goes through
 * the matching accept method, which checks it, stores it, tags the newest stored item with the
 * exception code and redraws the list. refreshScreen is the shared redraw, called after
 * construction, after direct accepts and at the end of button clicks that do not return early.
 */
package com.zendania.ui.blocks;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.exception.dialog.AlertBuilder;
import app.scanner.barcode.BarcodeScanListener;

import com.zendania.android.bluetooth.BluetoothScanner;
import com.zendania.android.app.mainApp;
import com.zendania.android.demo.R;
import com.zendania.db.BarcodeItem;
import com.zendania.db.BarcodeStore;
import com.zendania.db.OnDemandRouteStore;
import com.zendania.db.RouteStore;
import com.zendania.db.data.record.StopRecord;
import com.zendania.ui.AppData;
import com.zendania.ui.CaptureScreen;
import com.zendania.ui.HandsetFeedback;
import com.zendania.ui.MessageDialogs;
import com.zendania.ui.OndemandDeliverOrPicupCountScreen;
import com.zendania.ui.RouteOndemandItemExceptionScreen;
import com.zendania.ui.base.BaseBlock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class OndemandItemExceptionBlock extends BaseBlock implements BarcodeScanListener {
	
	public BarcodeCaptureBlock captureBlock = null;
	private TextView[] dataViews;
	private EditText scanInput;
	private Button acceptButton;
	public LinearLayout scanContainer;
	private ListView exceptionList;
	private Button undoButton;
	private Button continueButton;
	/**
	 * True in on-demand mode. It is set once from the exception title and read by every branch
	 * that picks a store, an accept method or an undo rule.
	 */
	private boolean onDemandMode;
	
	public OndemandItemExceptionBlock(Context context) {
		super(context);
		
		setLayout(R.layout.ondemanditemexception);
		
		// Of the two data views, only the first is written, by refreshScreen, with the stop's
		// address name.
		dataViews = new TextView[2];
		dataViews[0] = (TextView)findViewById(R.id.item_exception_data_1);
		dataViews[1] = (TextView)findViewById(R.id.item_exception_data_2);
		
		scanInput = (EditText)findViewById(R.id.item_exception_scan_input);
		acceptButton = (Button)findViewById(R.id.item_exception_scan_accept);
		scanContainer = (LinearLayout)findViewById(R.id.item_exception_scan);
		captureBlock = new BarcodeCaptureBlock(getContext());
		scanContainer.addView(captureBlock);
		
		exceptionList = (ListView)findViewById(R.id.item_exception_listscan_LV);
		
		undoButton = (Button)findViewById(R.id.item_exception_undolast);
		continueButton = (Button)findViewById(R.id.item_exception_continue);
		
		undoButton.setText(AppData.resources.undoLast);
		continueButton.setText(AppData.resources.continueLabel);
		
		// One listener serves all three buttons and tells them apart by view ID.
		ExceptionButtonListener listener = new ExceptionButtonListener();
		acceptButton.setOnClickListener(listener);
		undoButton.setOnClickListener(listener);
		continueButton.setOnClickListener(listener);
		
		// The mode must be set before refreshScreen, which reads it to choose the list source and
		// the undo rule.
		onDemandMode = RouteOndemandItemExceptionScreen.exceptionTitle.equals("S");
		refreshScreen();
	}
	
	/**
	 * Collects barcodes in deliverStore that belong to the selected stop and whose exception text
	 * contains the route type anywhere (a substring match). Each barcode is prefixed with a space.
	 */
	private String[] getExceptList() {
		Vector scannedItems = AppData.deliverStore.ScanedItems;
		int length = scannedItems.size();
		Vector items = new Vector();
		for(int i = 0; i < length; i++) {
			BarcodeItem item = (BarcodeItem)scannedItems.elementAt(i);
			if(item.stopId.equals(AppData.selectedStop.stopDetail.stopID)) {
				if(item.exception.indexOf(RouteOndemandItemExceptionScreen.routeType) > -1) {
					items.addElement(" " + item.barcode);
				}
			}
		}
		int size = items.size();
		String[] array = new String[size];
		// Copies in reverse so the newest scan comes first. With items A, B, C (size 3), i = 3
		// writes array[0] = C and i = 1 writes array[2] = A.
		for (int i = size; i > 0; i--)
		{
		  array[size - i] = (String) items.elementAt(i - 1);
		}		
		return array;
	}
	
	/**
	 * Returns the newest item in deliverStore whatever its stop, or null when nothing has been
	 * scanned.
	 */
	private BarcodeItem getLastScaned() {
		int size = AppData.deliverStore.ScanedItems.size();
		if(size > 0) {
			Vector scannedItems = AppData.deliverStore.ScanedItems;
			return (BarcodeItem)scannedItems.elementAt(size - 1);	
		} else {
			return null;
		}
	}
	
	/**
	 * Sets the newest scanned item's exception to the route type so getExceptList picks it up,
	 * then redraws the list. Nothing happens when the store is empty.
	 */
	private void undoLastException() {
		BarcodeItem item = getLastScaned();
		if(item != null) {
			item.exception = RouteOndemandItemExceptionScreen.routeType;
			refreshExceptionList();
		}
	}
	
	private void refreshExceptionList() {
		String[] rcrds;
		Map cvText = null;
		List curList = new ArrayList();

		
		// The mode decides the source, and both sources return newest-first arrays.
		if(onDemandMode) {
			rcrds =  getOnDemandExceptList();
		} else {
			rcrds = getExceptList();
		}

		final int rcrdsLength = rcrds.length;
		for (int index = 0; index < rcrdsLength; index++) {
			String values = rcrds[index];
	
			// Each row is a map with the single key that the SimpleAdapter binds to the row's text
			// view.
			cvText = new HashMap();
			cvText.put("exceptionCodeItem",values);		

			curList.add(cvText);
		} 

		SimpleAdapter uqsa = new SimpleAdapter(getContext(),
				curList,
                R.layout.routeondemanditemexceptionlistitem,
                new String[] {"exceptionCodeItem"},
                new int[] {R.id.routeondemandexceptionlistcodeitem} );

		exceptionList.setAdapter(uqsa);
	}
	
	/**
	 * Uses the same stop filter and newest-first order as getExceptList, but over the on-demand
	 * store chosen by BARCODE_STORE_TYPE (1 selects onDemandStore, any other value
	 * onDemandPickupStore). Items are matched against AppData.deviceStatus.
	 */
	private String[] getOnDemandExceptList() {
		BarcodeStore onDemandStore = AppData.onDemandPickupStore;
		if(OnDemandRouteStore.BARCODE_STORE_TYPE == 1) {
			onDemandStore = AppData.onDemandStore;
		}
		Vector scannedItems = onDemandStore.ScanedItems;
		int length = scannedItems.size();
		Vector items = new Vector();
		for(int i = 0; i < length; i++) {
			BarcodeItem item = (BarcodeItem)scannedItems.elementAt(i);
			if(item.stopId.equals(AppData.selectedStop.stopDetail.stopID)) {
				if(item.exception.indexOf(AppData.deviceStatus) > -1) {
					items.addElement(" " + item.barcode);
				}
			}
		}
		int size = items.size();
		String[] array = new String[size];
		for (int i = size; i > 0; i--)
		{
		  array[size - i] = (String) items.elementAt(i - 1);
		}		
		return array;
	}
	
	@Override
	public void onScanData(BluetoothScanner.BluetoothEvent bluetoothEvent) {
		
	}

	@Override
	public void onBarcode(String barcode) {
		// The screen is redrawn here only on a direct accept. The unknown-barcode path redraws
		// from its dialog's OK handler instead.
		boolean res = onDemandMode ? acceptOnDemandBarcode(barcode) : acceptRouteBarcode(barcode);
		if(res) {
			refreshScreen();
		}
		
	}

	
	/**
	 * Route-mode accept. Returns true only when the barcode was stored right away, and false when
	 * it was rejected or left to a dialog.
	 */
	public boolean acceptRouteBarcode(final String barcode) {
		// A stop still in OPN status is marked arrived before the scan is checked.
		if(AppData.selectedStop.status.equals("OPN")) {
			AppData.arriveCurrentStop();
		}
		
		int scanResult = AppData.checkScanResult(barcode, 1);
		
		// Result 3 gives three error beeps and a warning. Only pressing OK stores the barcode,
		// tags it and redraws, so the method returns false while the dialog is open.
		if(scanResult == 3) {	// Invalid/Unknown
			HandsetFeedback.playErrorBeep();
			HandsetFeedback.playErrorBeep();
			HandsetFeedback.playErrorBeep();
			final AlertBuilder alert = new AlertBuilder(getContext());
			alert.setTitle(AppData.resources.warning);
			alert.setMessage(AppData.resources.unknownBarcodeOverage);
			alert.setPositiveButton(AppData.resources.ok, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					RouteStore.acceptBarcode(barcode, 1, RouteOndemandItemExceptionScreen.routeType);
					undoLastException();
					clearInput();
					refreshScreen();
					alert.dismiss();;
				}
			});
			alert.show();
			return false;
		}

		// Result 5 is refused with an error naming the entry that selectedRoute.auditList holds
		// for this barcode, and nothing is stored.
		if(scanResult == 5) {
			HandsetFeedback.playErrorBeep();
			HandsetFeedback.playErrorBeep();
			HandsetFeedback.playErrorBeep();
			MessageDialogs.showError(AppData.resources.error, 
					"\n" + barcode+" belongs to "+AppData.selectedRoute.auditList.get(barcode).toString());
			return false;
		}
		
		// Any other result is stored at once. Tagging must come after acceptBarcode because it
		// works on the newest item in the store.
		RouteStore.acceptBarcode(barcode, 1, RouteOndemandItemExceptionScreen.routeType);
		undoLastException();
		clearInput();
		return true;
	}
	
	/**
	 * On-demand counterpart of acceptRouteBarcode. It arrives the stop when its status is VWD and
	 * stores through OnDemandRouteStore with AppData.deviceStatus as the exception code.
	 */
	public boolean acceptOnDemandBarcode(final String barcode) {
		
		if(AppData.selectedStop.status.equals("VWD")) {
			AppData.arriveCurrentStop();
		}
		
		int scanResult = AppData.checkScanResult(barcode, 1);
		
		if(scanResult == 3) {	// Invalid/Unknown
			HandsetFeedback.playErrorBeep();
			HandsetFeedback.playErrorBeep();
			HandsetFeedback.playErrorBeep();
			final AlertBuilder alert = new AlertBuilder(getContext());
			alert.setTitle(AppData.resources.warning);
			alert.setMessage(AppData.resources.unknownBarcodeOverage);
			alert.setPositiveButton(AppData.resources.ok, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					OnDemandRouteStore.acceptBarcode(barcode, 1, AppData.deviceStatus);
					markLastOnDemandException();
					clearInput();
					
					// Unlike the route dialog, this one is dismissed before the redraw.
					alert.dismiss();;
					refreshScreen();
				}
			});
			alert.show();
		
			return false;
		}

		if(scanResult == 5) {
			HandsetFeedback.playErrorBeep();
			HandsetFeedback.playErrorBeep();
			HandsetFeedback.playErrorBeep();
			MessageDialogs.showError(AppData.resources.error, 
					"\n" + barcode+" belongs to "+AppData.selectedRoute.auditList.get(barcode).toString());
			return false;
		}
		
		OnDemandRouteStore.acceptBarcode(barcode, 1, AppData.deviceStatus);
		markLastOnDemandException();
		clearInput();
		
		return true;
	}

	public void clearInput() {
		scanInput.setText("");		
	}
	
	/**
	 * Sets the newest on-demand item's exception to deviceStatus and redraws the list. It does
	 * nothing when the chosen store is empty.
	 */
	public void markLastOnDemandException() {
		BarcodeItem item =  getLastOnDemandItem();
		if(item != null) {
			item.exception = AppData.deviceStatus;
			refreshExceptionList();
		}
	}
	
	/**
	 * Picks the store the same way as getOnDemandExceptList, so the tagged item and the listed
	 * items come from one store.
	 */
	public BarcodeItem getLastOnDemandItem() {
		int size = 0;
		
		if(OnDemandRouteStore.BARCODE_STORE_TYPE == 1) {
			size = AppData.onDemandStore.ScanedItems.size();
			if(size > 0) {
				Vector scannedItems = AppData.onDemandStore.ScanedItems;
				return (BarcodeItem)scannedItems.elementAt(size - 1);	
			} else {
				return null;
			}
		} else {
			size = AppData.onDemandPickupStore.ScanedItems.size();
			if(size > 0) {
				Vector scannedItems = AppData.onDemandPickupStore.ScanedItems;
				return (BarcodeItem)scannedItems.elementAt(size - 1);	
			} else {
				return null;
			}
		}
		
	}
	
	/**
	 * Writes the stop address, rebuilds the exception list and shows undo only when the relevant
	 * count is above zero.
	 */
	public void refreshScreen() {
		StopRecord stop = AppData.selectedStop;
		
		dataViews[0].setText(stop.stopDetail.addressName);
		refreshExceptionList();
		
		boolean enableUndo;
		
		if(onDemandMode) {
			// On-demand mode counts ackCount, or consolidationCount when BARCODE_STORE_TYPE is 1.
			// Route mode uses pickupCount.
			int stoppedItemsCount = AppData.ackCount;
			if(OnDemandRouteStore.BARCODE_STORE_TYPE == 1) {
				stoppedItemsCount  = AppData.consolidationCount;
			}
			enableUndo = stoppedItemsCount > 0;
		} else {
			enableUndo = (AppData.pickupCount > 0);
		}
		
		if(enableUndo) {
			undoButton.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			undoButton.setVisibility(View.INVISIBLE);
		}
	}
	
    class ExceptionButtonListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            final int id = v.getId();
            if (id == R.id.item_exception_scan_accept) {
            		// The typed text is trimmed, and an empty field does nothing.
            		final String barcode = scanInput.getText().toString().trim();
            		if(barcode == null || barcode.length() <= 0) {
            			return;
            		}
            		boolean res = onDemandMode ? acceptOnDemandBarcode(barcode) : acceptRouteBarcode(barcode);
                	// A refused or deferred barcode returns before refreshScreen. The dialog path
                	// redraws on its own later.
                	if(!res) {
                		return;
                	} 
            		clearInput();
            } else if (id == R.id.item_exception_undolast) {
            		if(onDemandMode) {
            			OnDemandRouteStore.undoLastScan();
            		} else {
            			// Route undo deletes the newest STP entry for this stop and recounts
            			// pickupCount, so refreshScreen can hide the button once none are left.
            			AppData.deliverStore.deleteLastScaned("STP", 
                				AppData.selectedStop.stopDetail.stopID);
	            		AppData.pickupCount = AppData.deliverStore.
	            				getNumberOfRecordsByStopId(AppData.selectedStop.stopDetail.stopID);
            		}
            } else if (id == R.id.item_exception_continue) {
            		if(onDemandMode) {
            			Intent intent = null;
	            		// Store type 2 opens the count screen in pickup mode, 1 opens it in
	            		// deliver mode, and 0 opens the capture screen with the exception title as
	            		// route type. Any other value leaves intent null and stays on this screen.
	            		switch(OnDemandRouteStore.BARCODE_STORE_TYPE) {
		            		case 2: 
		            			OndemandDeliverOrPicupCountScreen.isDeliver = false;
		            			intent = new Intent(
								OndemandItemExceptionBlock.this.getContext(),
								OndemandDeliverOrPicupCountScreen.class);
			            	break;
		            	
		            		case 1: 
		            			OndemandDeliverOrPicupCountScreen.isDeliver = true;
		            			intent = new Intent(
								OndemandItemExceptionBlock.this.getContext(),
								OndemandDeliverOrPicupCountScreen.class);
		            		break;
		            	
		            		case 0:
		            			CaptureScreen.routeType = RouteOndemandItemExceptionScreen.exceptionTitle;
		            			intent = new Intent(
								OndemandItemExceptionBlock.this.getContext(),
								CaptureScreen.class);
		            		break;
	            		}
	            		if(intent == null) {
	            			return;
	            		}
	            		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						OndemandItemExceptionBlock.this.getContext().startActivity(intent);
						// After the next screen starts, the current activity is finished and the
						// method returns before refreshScreen.
						mainApp.getInstance().getCurrentActivity().finish();
						return;
            		} else {
            			// Route mode always goes to the capture screen and then falls through to
            			// refreshScreen.
            			CaptureScreen.routeType = RouteOndemandItemExceptionScreen.exceptionTitle;
            			Intent intent = new Intent(
							OndemandItemExceptionBlock.this.getContext(),
							CaptureScreen.class);
            			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						OndemandItemExceptionBlock.this.getContext().startActivity(intent);
						mainApp.getInstance().getCurrentActivity().finish();
            		}
            }
            refreshScreen();
        }
    }
}
