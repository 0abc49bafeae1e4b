/*
 * Records item exceptions for the selected on-demand stop. Barcodes arrive from a scanner through
 * onBarcode or from the text field through the submit button, and both go through
 * acceptScannedBarcode, which writes them to the active on-demand barcode store with
 * AppData.deviceStatus as their exception. The static OnDemandRouteStore.BARCODE_STORE_TYPE picks
 * that store in several methods: the pickup store when it is 1, otherwise the general on-demand
 * store. refreshScreen rebuilds the title, address, exception list and undo button from shared
 * AppData state, and it runs after each immediate accept and after each undo.
 */
package com.zendania.ui.blocks;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.exception.dialog.AlertBuilder;
import app.model.ColorTheme;
import app.scanner.barcode.BarcodeScanListener;

import com.zendania.android.bluetooth.BluetoothScanner;
import com.zendania.android.demo.R;
import com.zendania.db.BarcodeItem;
import com.zendania.db.BarcodeStore;
import com.zendania.db.OnDemandRouteStore;
import com.zendania.db.data.record.StopRecord;
import com.zendania.log.Logger;
import com.zendania.ui.AppData;
import com.zendania.ui.CaptureScreen;
import com.zendania.ui.HandsetFeedback;
import com.zendania.ui.OnDemandItemExceptionMenuScreen;
import com.zendania.ui.OnDemandItemExceptionScreen;
import com.zendania.ui.base.BaseBlock;

import java.util.Vector;

/**
 * OnDemand Exception Block
 */

public class OnDemandExceptionBlock extends BaseBlock implements BarcodeScanListener, View.OnClickListener {
   
	private TextView titleView = null;
    // Use EditText Input Field 
    private EditText inputField = null;
    
    /**
     * Set by refreshScreen from the hosting activity's "title" intent extra.
     */
    private String screenTitle = "";

    /**
     * refreshScreen writes the stop address into index 0.
     */
    private TextView[] dataViews = new TextView[2];
    
    private ListView exceptionListView = null;
    
    private Context appContext = null;
    
    /**
     * Label shown on the undo button whenever refreshScreen makes it visible.
     */
    private String[] actionLabels = new String[]{AppData.resources.undoLast};

    /**
     * The left button opens the exception menu, the right button opens capture and the undo button
     * reverts the last scan; all are dispatched in onClick.
     */
    Button leftButton = null;
    Button undoButton = null;
    Button rightButton = null;

    /**
     * The views are bound before refreshScreen runs, because refreshScreen dereferences them.
     */
    public OnDemandExceptionBlock(Context context) {
        super(context);
        appContext = context;
        this.setLayout(R.layout.ondemand_item_exception_screen_body);
        this.setBgColor(ColorTheme.background);
        this.setFocusable(true);

        titleView = (TextView) findViewById(R.id.ondemand_item_excption_screen_title);
        dataViews[0] = (TextView) findViewById(R.id.ondemand_item_excption_screen_data1);
        dataViews[1] = (TextView) findViewById(R.id.ondemand_item_excption_screen_data2);
 
        // Text Input Field 
        inputField = (EditText) findViewById(R.id.ondemand_item_excption_screen__body_ET);
        
        // Manual-entry submit button; its onClick case sends the trimmed text through the same
        // acceptScannedBarcode path as a scan.
        Button button = (Button) this.findViewById(R.id.ondemand_item_excption_screen__body_BTN);

        exceptionListView = (ListView) findViewById(R.id.ondemand_item_excption_screen_body_listview);

        // - Left, middle and right buttons show different label corresponding to different tasks. 

        leftButton = (Button) findViewById(R.id.ondemand_item_excption_screen_body_left);
        leftButton.setText(AppData.resources.menuLabel);

        rightButton = (Button) findViewById(R.id.ondemand_item_excption_screen_body_right);
        rightButton.setText(AppData.resources.captureLabel);

        undoButton = (Button) findViewById(R.id.ondemand_item_excption_screen_body_undo);

        button.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);

        // Refresh the screen
        this.refreshScreen();
    }
    
    /**
     * Does nothing when the active store is empty (getLastScaned returns null).
     */
    private void showExceptionList() {
    	
    	BarcodeItem barcodeItem = getLastScaned();
        if (barcodeItem != null) {
            // The newest item's exception is overwritten with the current deviceStatus before
            // listing, so it passes the indexOf filter in getExceptList, provided its stopId
            // matches the selected stop.
            barcodeItem.exception = AppData.deviceStatus;  
            String[] exceptList = getExceptList();
            ArrayAdapter<String> expectListAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_expandable_list_item_1, exceptList);
            if (exceptList != null || exceptList.length > 0) {
                exceptionListView.setAdapter(expectListAdapter);
            }
        }
    	
    }
    
    /**
     * Exceptions are printed rather than rethrown, so a failure here does not interrupt the accept
     * steps that call it.
     */
    private void clearInput() {
    	try {
    		inputField.setText("");
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Keeps the barcodes of items at the selected stop whose exception contains the current
     * deviceStatus, adds a leading space to each and reverses the order; returns an empty array
     * when nothing matches.
     */
    private String[] getExceptList() {
    	
    	// Same store choice as getLastScaned: type 1 uses the pickup store, any other value uses
    	// the general store.
    	BarcodeStore dataStore = (OnDemandRouteStore.BARCODE_STORE_TYPE == 1) ? AppData.onDemandPickupStore : AppData.onDemandStore;
    	Vector items =  dataStore.ScanedItems;
    	Vector exList = new Vector();
    	
    	for(int i=0; i<items.size(); i++) {
    		
        	BarcodeItem barcodeItem = (BarcodeItem) items.elementAt(i);
        	// The match is a substring test, so an exception string that merely contains
        	// deviceStatus also qualifies.
        	if (barcodeItem.stopId.equals(AppData.selectedStop.stopDetail.stopID) && barcodeItem.exception.indexOf(AppData.deviceStatus) > -1) {
        		exList.addElement(" " + barcodeItem.barcode);
        	}
    	}
    	
        // Newest entries first
        String[] exceptList = new String[exList.size()];
        // Trace with exList [A, B, C]: i=3 gives exceptList[0]=C, i=2 gives [1]=B, i=1 gives
        // [2]=A, so the result is [C, B, A].
        for (int i=exList.size(); i>0; i--) {
        	exceptList[exceptList.length - i] = (String) exList.elementAt( i-1 );
        }
        return exceptList;
        
    }
    
    /**
     * Returns the last element of the active store's ScanedItems vector, or null when the vector
     * is empty.
     */
    @SuppressWarnings("unchecked")
	private BarcodeItem getLastScaned() {
    	
    	int itemCount = 0;
    	BarcodeItem barcodeItem = null;

        if (OnDemandRouteStore.BARCODE_STORE_TYPE == 1) {
            itemCount = AppData.onDemandPickupStore.ScanedItems.size();
        	if (itemCount <= 0) {
				return null;
            } else {
	            barcodeItem = (BarcodeItem) AppData.onDemandPickupStore.ScanedItems.elementAt( itemCount - 1 );
	            return barcodeItem;
            }
        } else {
            itemCount = AppData.onDemandStore.ScanedItems.size();
        	if (itemCount <= 0) {
				return null;
            } else {
            	barcodeItem = (BarcodeItem) AppData.onDemandStore.ScanedItems.elementAt( itemCount - 1 );
            	return barcodeItem;	
            }
        }
    }

    /**
     * Raw scanner events are ignored; only decoded barcodes delivered to onBarcode are handled.
     */
    @Override
    public void onScanData(BluetoothScanner.BluetoothEvent event) {
    }

	@Override
	public void onBarcode(String str) {

		// While AppData.sessionActive is true, scans are rejected with an error beep and nothing
		// is stored.
		if (AppData.sessionActive) {
			Logger.debug("OHandset.vibrate", "OHandset.vibrate for:ondemanditemexception Data.isBarcodeScanExceptionAlert");
			HandsetFeedback.playBarcodeErrorBeep();
			return;	    		
		}
		
		// refreshScreen runs only on an immediate accept; in the dialog cases the dialog's button
		// finishes the work.
		boolean rv = acceptScannedBarcode(str);
		
		if (rv) {
			refreshScreen();
		}
		
	}
    
    /**
     * Accept one scanned or input barcode
     */
    public boolean acceptScannedBarcode(final String barcode) {
		// Result codes from checkScanResult: 3 asks for confirmation and stores only on accept, 5
		// reports the owning entry and stores nothing, and any other value stores at once and
		// returns true; false means a dialog was shown.
		int rv = 0;
		
		// When the stop status is "VWD", arrival is recorded before the barcode is checked.
		if(AppData.selectedStop.status.equals("VWD")) {
			AppData.arriveCurrentStop();
        }
		
		rv = AppData.checkScanResult(barcode, 1);
		
		AlertBuilder dialog;
		
		switch(rv) {
		
			// Three error beeps, then a confirmation dialog; the barcode stays unstored unless the
			// user presses accept.
			case 3:
				
				HandsetFeedback.playErrorBeep();
				HandsetFeedback.playErrorBeep();
				HandsetFeedback.playErrorBeep();
				
				dialog = new AlertBuilder(appContext);
				
				dialog.setTitle(AppData.resources.confirmation);
				dialog.setMessage(AppData.resources.auditedBarcodeMessage);
				final AlertBuilder auditedDialog = dialog;
				dialog.setNeutralButton(AppData.resources.accept, new View.OnClickListener()
		       	{
		           public void onClick(View v)
		           {
		        	    // Same store, list and clear steps as the default case, run from the
		        	    // button; the list is updated through showExceptionList, not
		        	    // refreshScreen.
		        	    OnDemandRouteStore.acceptBarcode(barcode, 1, AppData.deviceStatus);
		        	    showExceptionList();
		        	    clearInput();
		        	    auditedDialog.dismiss();
		           }
		       	});

				break;
				
			// The barcode belongs to another entry in selectedRoute.auditList; nothing is stored,
			// and OK refreshes the screen.
			case 5: 
				
				HandsetFeedback.playErrorBeep();
				HandsetFeedback.playErrorBeep();
				HandsetFeedback.playErrorBeep();
				
				dialog = new AlertBuilder(appContext);
				
				dialog.setTitle(AppData.resources.errorTitle);
				// The message is built from the auditList value mapped to this barcode.
				dialog.setMessage("\n" + barcode + " belongs to " + AppData.selectedRoute.auditList.get(barcode).toString());
				final AlertBuilder notSelectedDialog = dialog;
				dialog.setNeutralButton("OK", new View.OnClickListener()
		       	{
		           public void onClick(View v)
		           {
		        	   		refreshScreen();
		        	   		notSelectedDialog.dismiss();
		           }
		       	});
				
				break;
				
			// Every other result code stores the barcode tagged with the current deviceStatus.
			default:
				
				OnDemandRouteStore.acceptBarcode(barcode, 1, AppData.deviceStatus);
				showExceptionList();
				clearInput();
				return true;
			
		}
		
		// Reached only from cases 3 and 5, which both assign dialog before breaking.
		dialog.show();
		
		return false;
	}   

    /**
     * Refresh screen UI
     */
    public void refreshScreen() {

        // Fills the address, title, input, list and undo button from the current AppData state.
        StopRecord stop = AppData.selectedStop;
        
        dataViews[0].setText(stop.stopDetail.addressName);
        
        // A failure while reading the intent is printed, and the refresh continues, so the list
        // and undo button still update.
        try {
            Intent i = this.getCurrentActivity().getIntent();
            String title = i.getStringExtra("title");
            screenTitle = title;
            
            titleView.setText(title);
            inputField.setText("");
        } catch (Exception e) {
            System.out.println("DeliveryItemExceptionScreen: " + e.toString());
        }
        
        String[] exceptList = getExceptList();
        ArrayAdapter<String> expectListAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_expandable_list_item_1, exceptList);
        if (exceptList != null || exceptList.length > 0) {
            exceptionListView.setAdapter(expectListAdapter);    
        }

        // Type 1 shows undo when ackCount > 0 and otherwise leaves its visibility unchanged; other
        // types show it when consolidationCount > 0 and hide it otherwise.
        if(OnDemandRouteStore.BARCODE_STORE_TYPE == 1) {
        	if(AppData.ackCount > 0) {
                this.undoButton.setText(actionLabels[0]);
                this.undoButton.setVisibility(View.VISIBLE);
            }
        } else {

            if(AppData.consolidationCount > 0) {

                this.undoButton.setText(actionLabels[0]);
                this.undoButton.setVisibility(View.VISIBLE);
                
            } else {
                this.undoButton.setVisibility(View.INVISIBLE);
            }
        }
        
    }

    /**
     * Default button click event handler
     */
    @Override
    public void onClick(View v) {
        // Dispatch is by view id; ids not listed fall through and do nothing.
        Intent myIntent;

        switch(v.getId()) {

            case R.id.ondemand_item_excption_screen_body_left:

                // Go to the OnDemandItemExceptionMenuScreen
                myIntent = new Intent(this.getContext(),  OnDemandItemExceptionMenuScreen.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, an existing instance of the target activity in the
                // task is brought forward and the activities above it are finished.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                this.getCurrentActivity().startActivity(myIntent);

                break;

            case R.id.ondemand_item_excption_screen_body_right:
            	
            	// Capture is available only when the store type is 0; for other types this button
            	// does nothing.
            	if (OnDemandRouteStore.BARCODE_STORE_TYPE != 0) {return;}
            	
                // Go to the CaptureScreen
                myIntent = new Intent(this.getContext(),  CaptureScreen.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The capture screen receives OnDemandItemExceptionScreen.exceptionType under the
                // "STRTYPE" key.
                myIntent.putExtra("STRTYPE", OnDemandItemExceptionScreen.exceptionType);
                 
                this.getCurrentActivity().startActivity(myIntent);

                break;

            case R.id.ondemand_item_excption_screen_body_undo:

            	// The undo changes the store and the counters, so the refresh redraws the list and
            	// the undo button's visibility.
            	OnDemandRouteStore.undoLastScan();

                this.refreshScreen();

                break;

            case R.id.ondemand_item_excption_screen__body_BTN:

                // Input is trimmed; blank or whitespace-only text is ignored.
                String scannedStr = inputField.getText().toString().trim();
                if (scannedStr != null && scannedStr.length() > 0) {
	            	boolean rv = acceptScannedBarcode(scannedStr);
 	                // Clearing and refreshing happen only on an immediate accept; in the dialog
 	                // cases these steps wait for the dialog.
 	                if (rv) {
 	                	clearInput();
 	                	this.refreshScreen();
 	                }
                }

                break;
        }
    }
    
}
