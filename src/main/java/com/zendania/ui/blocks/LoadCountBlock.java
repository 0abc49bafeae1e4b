/*
 * Handles a load-count screen body where items are scanned or typed in as they are loaded onto a
 * route, either for the whole route or stop by stop. Every code reaches onBarcode, which uses
 * scanLoadItem when loadStop is null and scanLoadItemAtStop otherwise. Both match codes against
 * AppData barcode maps, record accepted ones in LoadItemsStore, and ask through dialogs before
 * taking an overage. updateScanVisibility ends most actions and calls refreshScreen to redraw
 * counts from AppData.loadStore. The Done button finishes the load or steps to an earlier stop,
 * and scan records are handed to AppData.messageModule on background threads.
 */
package com.zendania.ui.blocks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.core.config.ConfigLoader;
import app.exception.dialog.AlertBuilder;
import app.exception.dialog.ExceptionDialog;
import app.exception.dialog.NullContextDialog;
import app.scan.MessageDialog;
import app.scan.ScanDialogs;
import app.scan.StringUtils;
import app.scanner.barcode.BarcodeScanListener;

import com.zendania.android.bluetooth.BluetoothScanner;
import com.zendania.android.demo.R;
import com.zendania.db.BarcodeStore;
import com.zendania.db.LoadItemScanStore;
import com.zendania.db.LoadItemsStore;
import com.zendania.db.LoadScanStop;
import com.zendania.db.common.INetStatusListener;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.CustomerConfigRecord;
import com.zendania.db.sqlite3.LoadScanHelper;
import com.zendania.log.Logger;
import com.zendania.ui.AppData;
import com.zendania.ui.HandsetFeedback;
import com.zendania.ui.LoadCountScreen;
import com.zendania.ui.LoadNonScannedListScreen;
import com.zendania.ui.LoadScanStopListScreen;
import com.zendania.ui.LoadSelectCustomerScreen;
import com.zendania.ui.MainMenuScreen;
import com.zendania.ui.SyncProgressScreen;
import com.zendania.ui.base.BaseBlock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * Receives barcodes through onBarcode, both from the input field and from the Bluetooth scanner
 * once registerScanListener has bound this block to the scanner singleton.
 */
public class LoadCountBlock extends BaseBlock  implements INetStatusListener, BarcodeScanListener {
    /**
     * Set by advanceToNextStop when no earlier stop exists. finishLoad then deletes the route data
     * directly instead of sending it on a thread, and clears the flag again.
     */
    private boolean noMoreStops = false;
    private ImageView scanImageView;
    /**
     * Timestamps in milliseconds used by DoubleTapListener; a value of zero means no tap has been
     * recorded yet.
     */
    private long firstTapTime = 0;
    private long secondTapTime = 0;
    private long tapInterval = 0;
    private TextView customerNameView = null;
    private TextView addressView = null;
    TextView exceptionView = null;
    private TextView countView = null;
    /**
     * Shows the five most recent scanned codes, filled by refreshScreen from AppData.loadStore.
     */
    private TextView[] lastCodeViews = new TextView[5];
    EditText barcodeInput = null;
    private Button acceptButton = null;
    private Button undoButton = null;
    private Button exceptionButton = null;
    private Button doneButton = null;
    /**
     * Recomputed from exceptionView before each scan decision. It is cleared by resetException and
     * by the exception button, so a reason applies to one accepted scan only.
     */
    boolean hasExceptionText = false;
    /**
     * Holds a single entry, used as the undo button text whenever there is something to undo.
     */
    private String[] undoLabels = {AppData.resources.undoLast};
    /**
     * closeAlerts dismisses this only when it is non-null and currently showing.
     */
    NullContextDialog alertDialog;
    /**
     * Decides in updateScanVisibility whether the scan image is GONE or VISIBLE.
     */
    private boolean scanImageHidden;
    /**
     * Null means whole-route mode; non-null means stop mode. This choice changes scan routing, the
     * Done button label, the header text, the counts and which recent codes are listed.
     */
    LoadScanStop loadStop;
    LoadScanHelper loadScanHelper;
    TextView stopNumberView;
    TextView scannedView;
    TextView specialView;
    
    /**
     * AppData.currentLoadCustomerConfig must already be set, because its auditLoad flag is read
     * here without a null check.
     */
    public LoadCountBlock(Context context) {
	super(context);
	new Vector<>();
	alertDialog = null;
	scanImageHidden = false;
	loadStop = null;
	loadScanHelper = new LoadScanHelper();
	// The layout must be inflated before any findViewById call below, since every view lookup
	// searches it.
	setLayout(R.layout.load_count_screen_body_block_tmp);

	customerNameView = (TextView) findViewById(R.id.load_body_customername);
	TextView trailerView = (TextView) findViewById(R.id.load_count_screen_body_trailer);
	addressView = (TextView) findViewById(R.id.load_count_screen_body_address);
	exceptionView = (TextView) findViewById(R.id.load_count_screen_body_for_exception);
	exceptionView.setText("");
	countView = (TextView) findViewById(R.id.load_count_screen_body_cnt2);

	lastCodeViews[0] = (TextView) findViewById(R.id.load_count_screen_body_lastcode_0);
	lastCodeViews[1] = (TextView) findViewById(R.id.load_count_screen_body_lastcode_1);
	lastCodeViews[2] = (TextView) findViewById(R.id.load_count_screen_body_lastcode_2);
	lastCodeViews[3] = (TextView) findViewById(R.id.load_count_screen_body_lastcode_3);
	lastCodeViews[4] = (TextView) findViewById(R.id.load_count_screen_body_lastcode_4);

	barcodeInput = (EditText) findViewById(R.id.load_count_screen_body_edit);
	stopNumberView = (TextView) findViewById(R.id.tvStopNumber);
	scannedView = (TextView) findViewById(R.id.tvScanned);
	specialView = (TextView) findViewById(R.id.tvSpecial);
	acceptButton = (Button) findViewById(R.id.load_count_screen_body_accept);
	undoButton = (Button) findViewById(R.id.load_count_screen_body_undolast);
	exceptionButton = (Button) findViewById(R.id.load_count_screen_body_exception);
	doneButton = (Button) findViewById(R.id.load_count_screen_body_done);
	
	CustomerConfigRecord config = AppData.currentLoadCustomerConfig;
	
	// In audit-load mode the last-scan detail fields start blank.
	if(config.customerConfigDetail.auditLoad.equals("Y")) {
	    specialView.setText("");
	    scannedView.setText("");
	    stopNumberView.setText("");
	}
	scanImageView = (ImageView) findViewById(R.id.load_count_screen_body_scan_image);
	
	// Focus starts on the input so that keyed-in codes land there.
	barcodeInput.requestFocus();
	barcodeInput.setOnTouchListener(new DoubleTapListener());
	barcodeInput.setOnKeyListener(new OnKeyListener() {
	    public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the release of Enter submits the code. Returning false below lets the EditText
		// still handle the key as usual.
		if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
		    new MessageDialog(getCurrentActivity()).checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");
		    String barcodeNumber = barcodeInput.getText().toString().trim();
		    // The field is cleared before the code is handled, so the next entry starts empty even
		    // while a dialog from onBarcode is open.
		    barcodeInput.setText("");
		    barcodeInput.requestFocus();
		    if ((barcodeNumber != null) && (barcodeNumber.length() > 0)) {
			onBarcode(barcodeNumber);
		    } else {
			Toast downloadInProgress = Toast.makeText(getContext(), "Please input barcode",
				Toast.LENGTH_LONG);
			downloadInProgress.show();
		    }
		}
		return false;
	    }
	});
	
	// Each text change schedules a focus request one second later, which brings the cursor back to
	// the field after dialogs or taps move it away.
	this.barcodeInput.addTextChangedListener(new TextWatcher() {
	    public void afterTextChanged(Editable s) {
		// A Handler built with no arguments binds to the current thread's looper, which is the UI
		// thread inside a TextWatcher callback.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
		    public void run() {
			barcodeInput.requestFocus();
		    }
		}, 1000);
	    }

	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	    public void onTextChanged(CharSequence s, int start, int before, int count) {}
	});
	
	// Submits the same way as Enter but does not clear the field itself; clearing comes from
	// resetBarcodeInput in the scan paths.
	this.acceptButton.setOnClickListener(new OnClickListener() {
	    public void onClick(View v) {
		new MessageDialog(getCurrentActivity()).checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");
		String barcodeNumber = barcodeInput.getText().toString().trim();
		if ((barcodeNumber != null) && (barcodeNumber.length() > 0)) {
		    onBarcode(barcodeNumber);
		} else {
		    Toast downloadInProgress = Toast.makeText(getContext(), "Please input barcode",
			    Toast.LENGTH_LONG);
		    downloadInProgress.show();
		}
	    }
	});

	// updateScanVisibility also calls refreshScreen, so the first counts are drawn here.
	// refreshScreen reads AppData.loadItems[0], so load items must exist at construction.
	updateScanVisibility();
	// One listener serves the scan image and the three buttons, dispatching on the view id.
	ButtonClickListener buttonListener = new ButtonClickListener();
	this.scanImageView.setOnClickListener(buttonListener);
	this.undoButton.setOnClickListener(buttonListener);
	this.exceptionButton.setOnClickListener(buttonListener);
	this.doneButton.setOnClickListener(buttonListener);
	
    }
    
    /**
     * Walks sequence numbers downward from lastSeq - 1 and returns the first stop found, or null
     * if none exists down to 1. Example: with lastSeq 5 and a stop only at 3, it tries 4 (null),
     * then 3 (found) and returns that stop. With lastSeq 1 the loop never runs and the result is
     * null.
     */
    private LoadScanStop findPreviousStop(String loadRouteID, int lastSeq) {
	LoadScanHelper helper = new LoadScanHelper();
	int nextSeq = lastSeq - 1;
	LoadScanStop stop = null;
	while (stop == null && nextSeq > 0) {
	    try {
		stop = helper.findStopBySeq(loadRouteID, nextSeq);
		nextSeq--;
	    } catch (Exception e) {
		Logger.error("LoadCountBody", "Find next load stop error:" + e.getMessage(), e);
	    }
	}
	
	return stop;
    }
    
    /**
     * Handles a code in whole-route mode. It returns true when the code was taken or needs no more
     * action, which lets onBarcode refresh the screen. It returns false when the code is rejected
     * or a confirmation dialog is still open; in that case the dialog buttons do the refresh.
     */
    private boolean scanLoadItem(String scannedValue) {
	boolean result = false;
	CustomerConfigRecord config = AppData.currentLoadCustomerConfig;
	// In audit mode, a code already present in loadStore is refused with a double error beep and
	// no further checks.
	if (config.customerConfigDetail.auditLoad.equals("Y")) {
	    if (AppData.loadStore.isScaned(scannedValue)) {
		HandsetFeedback.playErrorBeep();
		HandsetFeedback.playErrorBeep();
		resetBarcodeInput();
		return false;
	    }
	}
	
	// Keeps the raw scan, because scannedValue may be replaced by an extracted package code below.
	String soureScanValue = scannedValue;
	System.out.println("Selected Route Type - " + AppData.selectedRoute.routeHeader.routeType);
	ArrayList<CustomerConfigRecord> selectedCustomers = new ArrayList<CustomerConfigRecord>();
	CustomerConfigRecord detectedConfig = null;
	Logger.info("Load Scan", "1.Data.AURRENT_LOAD:" + String.valueOf(AppData.loadItems.length));
	// More than one customer config for the route marks a commingled route, so each load item is
	// matched under its own customer's rules.
	ArrayList<CustomerConfigRecord> arrayList = AppData.getCustomerConfigsByRoute(AppData.loadItems[0].routeID);
	if (arrayList != null && arrayList.size() > 1) {
	    Logger.info("Load Scan", "Commingle Route Load Scan");
	    // A 2D-enabled customer extracts a package code and ends the loop on its first match.
	    // Other customers match the raw code and keep looping, so several customers can be
	    // collected.
	    for (int x = 0; x < AppData.loadItems.length; x++) {
		detectedConfig = AppData.getCustomerConfig(AppData.loadItems[x].customerID);
		if (detectedConfig != null) {
		    if (detectedConfig.customerConfigDetail.createRouteFrom2DEnabled.equals("Y")) {
			String pkgCode = AppData.extractPackageCode(soureScanValue, detectedConfig.customerConfigDetail);
			if (pkgCode != null && pkgCode.length() > 0 && AppData.loadItems[x].barcodes.containsKey(pkgCode)) {
			    selectedCustomers.add(detectedConfig);
			    scannedValue = pkgCode;
			    break;
			}
		    } else {
			Logger.info("LoadScan", "Add customer:" + detectedConfig.customerConfigDetail.customerName);
			if (AppData.loadItems[x].barcodes.containsKey(scannedValue)) {
			    selectedCustomers.add(detectedConfig);
			}
		    }
		}
	    }
	    // The exception reason is passed through static fields of LoadSelectCustomerScreen, which
	    // does the actual acceptance.
	    if (exceptionView.getText().toString().trim().length() > 0) {
		hasExceptionText = true;
	    } else {
		hasExceptionText = false;
	    }
	    if (hasExceptionText) {
		LoadSelectCustomerScreen.exceptionReason = exceptionView.getText().toString();
	    } else {
		LoadSelectCustomerScreen.exceptionReason = "";
	    }

	    LoadSelectCustomerScreen.scannedBarcode = scannedValue;
	    // Zero or several matching customers count as an overage. A confirm dialog is shown and
	    // its Yes goes to OverageSingleCustomerClickListener with the whole route customer list.
	    // The method returns false once the dialog is shown, and true if building it throws.
	    if (selectedCustomers.size() != 1) {
		closeAlerts();
		LoadSelectCustomerScreen.customers = arrayList;
		LoadSelectCustomerScreen.exceptionReason = "Overage";
		try {
		    HandsetFeedback.playErrorBeep();
		    final AlertBuilder builder = new AlertBuilder(getContext());
		    builder.setTitle(AppData.resources.warning);
		    builder.setMessage("This item is not currently on your route. Would you like to load anyway?");
		    builder.setPositiveButton(AppData.resources.yes, new OverageSingleCustomerClickListener(this, builder, arrayList, scannedValue));
		    builder.setNegativeButton(AppData.resources.no, new OnClickListener() {
			public void onClick(View view) {
			    updateScanVisibility();
			    resetBarcodeInput();
			    builder.dismiss();
			}
		    });
		    builder.show();
		    result = false;
		} catch (Exception e) {
		    System.out.println("Another alert screen pending");
		    result = true;
		}
		return result;
	    } else {
		// Exactly one match: the static selectedCustomerId is set before acceptSelectedCustomer,
		// which reads it, and then the stop details are shown.
		Logger.debug("LoadItemsStore", "2. accepted barcode: " + exceptionView.getText().toString());
		LoadSelectCustomerScreen.selectedCustomerId = selectedCustomers.get(0).customerConfigDetail.customerID;
		LoadSelectCustomerScreen.acceptSelectedCustomer();
		showScannedItem(scannedValue);
		return true;
	    }
	} else {
	    // Single-customer route: the code is checked against the route as a whole.
	    String singleRoutePkgCode = null;
	    // For 2D-enabled customers the package code is extracted through the current activity,
	    // which the cast requires to be a SyncProgressScreen. A null result aborts with false.
	    if (AppData.currentLoadCustomerConfig.customerConfigDetail.createRouteFrom2DEnabled.equals("Y")) {
		singleRoutePkgCode = AppData.extractPackageCode(soureScanValue, (SyncProgressScreen)getCurrentActivity());
		if (singleRoutePkgCode != null) {
		    scannedValue = singleRoutePkgCode;
		} else {
		    return false;
		}
	    }
	    Logger.info("Load Scan", "Load scan:" + scannedValue + String.valueOf(scannedValue.length()));
	    // Defaults to 1, so a failing checkScanResult is treated the same as a found item.
	    int itemCheck = 1;
	    try {
		itemCheck = AppData.checkScanResult(scannedValue, 2);
	    } catch (Exception e) {
		e.printStackTrace();
	    }

	    Logger.info("Load Scan", "Load scan result:" + String.valueOf(itemCheck));
	    // Result 1 shows the item's stop details; any other result closes alerts and pauses the
	    // camera scanner first.
	    if (itemCheck == 1) {
		showScannedItem(scannedValue);
	    }else {
	    	closeAlerts();
	    }

	    // Exception text takes precedence over the check result: the code is accepted with that
	    // reason whatever itemCheck was.
	    hasExceptionText = StringUtils.isNotEmpty(exceptionView.getText().toString());
	    if (hasExceptionText) {
		LoadItemsStore.acceptBarcode(scannedValue, 1, exceptionView.getText().toString());
		result = true;
		resetBarcodeInput();
		
		return result;
	    } else {
		
		// Results 1 and 2 are accepted with no reason.
		if (itemCheck == 1 || itemCheck == 2) {
		    LoadItemsStore.acceptBarcode(scannedValue, 1, "");
		    result = true;
		    resetBarcodeInput();
		    
		    return result;
        	} else {
        	    // Result 3 asks whether to load the item anyway. Yes records it with reason
        	    // "Overage" and shows the code with empty stop details.
        	    if (itemCheck == 3) {
        		HandsetFeedback.playErrorBeep();
        		HandsetFeedback.playErrorBeep();
        		HandsetFeedback.playErrorBeep();
        		final AlertBuilder builder = new AlertBuilder(getContext());
        		builder.setTitle(AppData.resources.warning);
        		builder.setMessage("This item is not currently on your route. Would you like to load anyway?");
        		final String scanValue = scannedValue;
        		builder.setPositiveButton(AppData.resources.yes, new OnClickListener() {
        		    public void onClick(View v) {
        			LoadItemsStore.acceptBarcode(scanValue, 1, "Overage");
        			resetBarcodeInput();
        			builder.dismiss();
        			updateScanVisibility();
        			scannedView.setText(scanValue);
        			specialView.setText("");
        			stopNumberView.setText("");
        		    }
        		});
        		builder.setNegativeButton(AppData.resources.no, new OnClickListener() {
        		    public void onClick(View v) {
        			builder.dismiss();
        			resetBarcodeInput();
        			updateScanVisibility();
        		    }
        		});
        		builder.show();
        		return false;
    		    } else {
        		// Result 4 marks an invalid barcode. If the first load item's customer has
        		// rejectInvalidBarcode "Y", only an OK button is offered; otherwise Yes records an
        		// overage. The message appends the code's length and text, so "ABC12" reports
        		// length 5.
        		if (itemCheck == 4) {
        		    HandsetFeedback.playErrorBeep();
        		    HandsetFeedback.playErrorBeep();
        		    try {
        			    CustomerConfigRecord loadConfig = AppData.getCustomerConfig(AppData.loadItems[0].customerID);
        			    boolean flag = loadConfig.customerConfigDetail.rejectInvalidBarcode.equals("Y");
        			    final AlertBuilder builder = new AlertBuilder(getContext());
					String msg = flag ? AppData.resources.invalidBarcodeRejected : AppData.resources.invalidBarcodeOverage;
        			builder.setTitle(AppData.resources.warning);
	    				builder.setMessage(msg + AppData.resources.fillTwoPlaceholders(AppData.resources.lengthFormat, String.valueOf(scannedValue.length()), scannedValue.toString()));
        			if (flag) {
        			    builder.setNeutralButton(AppData.resources.ok, new OnClickListener() {
        					public void onClick(View v) {
	    					updateScanVisibility();
	    					barcodeInput.requestFocus();
	    					builder.dismiss();
	    					resetBarcodeInput();
        					}
        			    });
        			} else {
        			    final String scanValue = scannedValue;
        			    builder.setPositiveButton(AppData.resources.yes, new OnClickListener() {
        					public void onClick(View v) {
	    					LoadItemsStore.acceptBarcode(scanValue, 1, "Overage");
	    					resetBarcodeInput();
	    					builder.dismiss();
	    					updateScanVisibility();
	    					scannedView.setText(scanValue);
	    					specialView.setText("");
	    					stopNumberView.setText("");
        					}
        			    });
        			    builder.setNegativeButton(AppData.resources.no, new OnClickListener() {
        					public void onClick(View v) {
	    					builder.dismiss();
	    					barcodeInput.requestFocus();
	    					updateScanVisibility();
	    					
        					}
        			    });
        			}
        			builder.show();
        			return false;
        		    } catch (Exception e) {
        			System.out.println("Another alert screen pending");
        			return false;
        		    }
        		} else {
        		    // Any other result returns true without recording anything.
        		    return true;
        		}
    		    }
        	}
	    }
	}
    }
    
    /**
     * Handles a code in stop mode using loadStop's barcode maps, which are keyed by customer id
     * and then by barcode. A code already scanned at this stop beeps and returns true. Accepted
     * codes are recorded with the stop id, marked scanned on loadStop and written back through
     * updateLoadStop.
     */
    private boolean scanLoadItemAtStop(String scannedValue) {
	// Computed first because, in both branches, exception text makes the code be accepted without
	// matching it to a customer.
	hasExceptionText = exceptionView.getText().toString().trim().length() > 0;
	String soureScanValue = scannedValue;
	ArrayList<CustomerConfigRecord> selectedCustomers = new ArrayList<CustomerConfigRecord>();
	CustomerConfigRecord detectedConfig = null;
	Logger.info("Load Scan", "1.Data.AURRENT_LOAD:" + String.valueOf(AppData.loadItems.length));
	ArrayList<CustomerConfigRecord> arrayList = AppData.getCustomerConfigsByRoute(AppData.loadItems[0].routeID);
	String overageStr= "This item does not belong to any stops, Do you want to accept this item as an overage?";
	HashMap<String, HashMap<String, String>> stopsBarcodes = loadStop.getBarcodes();
    	
	// A stop shared by several customers: each customer's map is tried.
	if(stopsBarcodes.size() > 1) {
	    Set<String> keys = stopsBarcodes.keySet();
	    // A non-2D customer is added when its map holds the raw code. The first 2D customer whose
	    // extraction gives a non-empty code is chosen and ends the loop.
	    for(String cutomerId : keys) {
		detectedConfig = AppData.getCustomerConfig(cutomerId);
		if (detectedConfig == null) {
		    continue;
		}else {
		    if(!detectedConfig.customerConfigDetail.createRouteFrom2DEnabled.equals("Y")) {
			String customerName = detectedConfig.customerConfigDetail.customerName;
			Logger.info("LoadScan", "Add customer:" + customerName);
			if (stopsBarcodes.get(cutomerId).containsKey(scannedValue)) {
			    selectedCustomers.add(detectedConfig);
			}
			continue;
		    }else {
			String pkgCode = AppData.extractPackageCode(soureScanValue, detectedConfig.customerConfigDetail);
			if(null != pkgCode && pkgCode.length() > 0) {
			    scannedValue = pkgCode;
			    selectedCustomers.add(detectedConfig);
			    break;
			}
		    }
		}
	    }

	    // The duplicate check uses the possibly extracted code, so a 2D scan and its package code
	    // count as the same item.
	    boolean scaned = loadStop.checkBarcodeScanned(scannedValue);
	    if (scaned) {
		HandsetFeedback.playErrorBeep();
		return true;
	    }
	    if (!hasExceptionText) {
		LoadSelectCustomerScreen.scannedBarcode = scannedValue;
		LoadSelectCustomerScreen.exceptionReason = "";
		// Anything but exactly one match becomes an overage prompt. If another stop on the same
		// route owns the code, the message names that stop.
		if (selectedCustomers.size() != 1) {
		    LoadSelectCustomerScreen.customers = arrayList;
		    LoadSelectCustomerScreen.exceptionReason = "Overage";
		    try {
			HandsetFeedback.playErrorBeep();
			// The stop id is captured now so that OverageConfirmClickListener still gets this stop
			// even if loadStop changes before Yes is pressed.
			final String currentStopId = loadStop.getStopId();
			final AlertBuilder builder = new AlertBuilder(getContext());
			builder.setTitle(AppData.resources.warning);
			LoadScanStop scanStop = loadScanHelper.findStopByBarcode(loadStop.getRouteId(), scannedValue);
			if(null != scanStop) {
			    overageStr = String.format("This item does not belong to the current stop, but belongs to stop: < %s > . Do you want to accept this item as an overage?", scanStop.getStopName());
			}
			builder.setMessage(overageStr);
			builder.setPositiveButton(AppData.resources.yes, new OverageConfirmClickListener(this, builder, arrayList, scannedValue, currentStopId));
			builder.setNegativeButton(AppData.resources.no, new OnClickListener() {
			    public void onClick(View view) {
				updateScanVisibility();
				resetBarcodeInput();
				builder.dismiss();
			    }
			});
			builder.show();
			return false;
		    } catch (Exception e) {
			System.out.println("Another alert screen pending");
			return true;
		    }
		} else {
		    Logger.debug("LoadItemsStore", "5. accepted barcode: " + exceptionView.getText().toString());
		    // One match: the code is recorded as a commingle barcode for that customer and this
		    // stop, and the stop is saved straight away.
		    LoadSelectCustomerScreen.selectedCustomerId = selectedCustomers.get(0).customerConfigDetail.customerID;
		    LoadItemsStore.acceptCommingleBarcode(scannedValue, 1, "", 
			    	selectedCustomers.get(0).customerConfigDetail.customerID, loadStop.getStopId());
		    loadStop.markBarcodeScanned(scannedValue);
		    loadScanHelper.updateLoadStop(loadStop);
		    return true;
		}
	    }else {
		// With exception text, the code is recorded with that reason. Control then falls through
		// to the shared save and reset at the end of the method.
		LoadItemsStore.acceptBarcode(scannedValue, 1, exceptionView.getText().toString(), loadStop.getStopId());
		loadStop.markBarcodeScanned(scannedValue);
	    }
	}else {
	    // With exactly one customer key that customer is used; with none, the first load item's
	    // customer is used.
	    String customerID;
	    if(stopsBarcodes.size() == 1) {
		customerID = stopsBarcodes.keySet().toArray()[0].toString();
	    }else {
		customerID = AppData.loadItems[0].customerID;
	    }
	    detectedConfig = AppData.getCustomerConfig(customerID);
	    CustomerConfigRecord loadConfig = detectedConfig;
	    // A null extraction returns false. An empty one leaves the raw code in place: for "", the
	    // inner length test fails and scannedValue is unchanged.
	    if (loadConfig.customerConfigDetail.createRouteFrom2DEnabled.equals("Y")) {
		String singleRoutePkgCode = AppData.extractPackageCode(soureScanValue, (SyncProgressScreen)getCurrentActivity());
		if (singleRoutePkgCode != null) {
		    if (singleRoutePkgCode != null && singleRoutePkgCode.length() > 0) {
			selectedCustomers.add(detectedConfig);
			scannedValue = singleRoutePkgCode;
		    }
		} else {
		    return false;
		}
	    } else {
		String customerName = loadConfig.customerConfigDetail.customerName;
		Logger.info("LoadScan", "Add customer:" + customerName);
		selectedCustomers.add(detectedConfig);
	    }
	    
	    boolean scaned = this.loadStop.checkBarcodeScanned(scannedValue);
	    if (scaned) {
		HandsetFeedback.playErrorBeep();
		return true;
	    }
	    if (!hasExceptionText) {
		// A code not on this stop opens an overage dialog whose Yes goes to
		// BarcodeScanClickListener. The method still returns true while that dialog is open, so
		// onBarcode refreshes at once.
		if (!loadStop.contentBarcode(scannedValue)) {
		    LoadScanStop scanStop = loadScanHelper.findStopByBarcode(loadStop.getRouteId(), scannedValue);
		    if(null != scanStop) {
			overageStr = String.format("This item does not belong to the current stop, but belongs to stop: < %s > . Do you want to accept this item as an overage?", scanStop.getStopName());
		    }
		    HandsetFeedback.playErrorBeep();
		    final AlertBuilder builder = new AlertBuilder(getContext());
		    builder.setTitle(AppData.resources.warning);
		    builder.setMessage(overageStr);
		    builder.setPositiveButton(AppData.resources.yes, new BarcodeScanClickListener(this, scannedValue, customerID, builder));
		    builder.setNegativeButton(AppData.resources.no, new OnClickListener() {
			public void onClick(View view) {
			    builder.dismiss();
			    resetBarcodeInput();
			    updateScanVisibility();
			}
		    });
		    builder.show();
		}else {
		    LoadItemsStore.acceptCommingleBarcode(scannedValue, 1, "", customerID, loadStop.getStopId());
		    loadStop.markBarcodeScanned(scannedValue);
		    loadScanHelper.updateLoadStop(loadStop);
		    resetBarcodeInput();
		}
		return true;
	    }else {
		LoadItemsStore.acceptBarcode(scannedValue, 1, exceptionView.getText().toString(), loadStop.getStopId());
		loadStop.markBarcodeScanned(scannedValue);
	    }
	}
	// Reached only by the exception-text branches; the other paths return earlier.
	loadScanHelper.updateLoadStop(loadStop);
	resetBarcodeInput();
	
	return true;
    }
    
    /**
     * Finds the first load item holding the barcode and splits its stored data. With 6 or more
     * elements, the stop name is at index 5 and the special field at 6. With 4 or 5 elements they
     * are at 3 and 4. Example: 7 elements use indexes 5 and 6, 5 elements use 3 and 4, and 3
     * elements leave both empty. The result goes to ScanDialogs and to the three detail views.
     */
    private void showScannedItem(String barcode) {
	String stopName = "";
        String special = "";
    	if(AppData.loadItems != null && AppData.loadItems.length > 0) {
    	    int i = 0;
    	    for(i=0; i<AppData.loadItems.length; ++i) {
    		if(!AppData.loadItems[i].barcodes.containsKey(barcode)) {
    		    continue;
    		}
    		// barcode data fields are separated by the unit separator character
    		String barcodeData = (String) AppData.loadItems[i].barcodes.get(barcode);
    		Vector<String> barcodeElements = StringUtils.split(barcodeData, "\u001f");
    		// Parse errors are swallowed, leaving the blank defaults.
    		try { 
    		    if (barcodeElements.size() >= 6) {
			stopName = (String) barcodeElements.elementAt(5);
			if(barcodeElements.size() > 6) {
			    special = (String) barcodeElements.elementAt(6);
			}
		    } else if (barcodeElements.size() >= 4) {
			stopName = (String) barcodeElements.elementAt(3);
			if(barcodeElements.size() > 4) {
			    special = (String) barcodeElements.elementAt(4);
			}
		    }
    		}catch(Exception e) {
    		    
    		}
    		break;
    	    }
    	}
        // getScanDialogs is called before each use of the static ScanDialogs methods, as in the
        // other scanner helpers here.
        AppData.getScanDialogs();
	ScanDialogs.updateDialog(2, "", "", stopName, barcode, special);
	stopNumberView.setText(stopName);
        scannedView.setText(barcode);
        specialView.setText(special);
    }
    
    /**
     * Opens the camera scanner. Except in short-range mode, the activity is first set to
     * orientation 0, which Android's ActivityInfo defines as landscape.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public void openScanner(boolean forShortRange) {
	if (!forShortRange) {
	    ((Activity) context).setRequestedOrientation(0);
	}
	AppData.getScanDialogs();
	ScanDialogs.showScanner(getContext(), this, forShortRange);
    }
    
    /**
     * Runs after each successful scan so the next scan carries no leftover reason and the button
     * again offers to pick one.
     */
    private void resetException() {
	exceptionView.setText("");
	exceptionButton.setText(AppData.resources.exceptions);
	hasExceptionText = false;
    }
    
    /**
     * Pauses the camera scanner and hides any open alertDialog before a new dialog or result is
     * shown.
     */
    private void closeAlerts() {
	AppData.getScanDialogs();
	ScanDialogs.pauseScanner();
	if (alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
	
    }
    
    /**
     * Two ACTION_DOWN events strictly between 0 and 500 ms apart open LoadNonScannedListScreen, if
     * load items exist. Example: taps at 1000 and 1300 give 300, so the list opens and both times
     * reset. Taps at 1000 and 1800 give 800, so the second tap becomes the new first tap.
     */
    class DoubleTapListener implements OnTouchListener {
	
	// a second tap within 500 ms opens the list of items not yet scanned
	public boolean onTouch(View v, MotionEvent event) {
	    if (event.getAction() == MotionEvent.ACTION_DOWN) {
		if (firstTapTime == 0)
		    firstTapTime = System.currentTimeMillis();
		else {
		    if (secondTapTime == 0) {
			secondTapTime = System.currentTimeMillis();
			tapInterval = secondTapTime - firstTapTime;
			if ((tapInterval > 0) && (tapInterval < 500)) {
			    System.out.println("double");
			    firstTapTime = 0;
			    secondTapTime = 0;
			    if (AppData.loadItems.length > 0) {
				Intent intent = new Intent(getContext(), LoadNonScannedListScreen.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getCurrentActivity().startActivity(intent);
			    }
			} else {
			    firstTapTime = System.currentTimeMillis();
			    secondTapTime = 0;
			    System.out.println("touch");
			}
		    }
		}
	    }
	    
	    // Returning false leaves the touch to the EditText, so cursor placement and focus still
	    // work.
	    return false;
	}
    }
    
    
    /**
     * Common entry for typed, accepted and scanner-delivered codes. The code is passed through
     * getAuditedScan with mode 2. While AppData.sessionActive is set, it only beeps. Null load
     * items are ignored. After a true result, the stop is saved, the exception cleared and the
     * screen redrawn.
     */
    @Override
    public void onBarcode(String scannedValue) {
	
	scannedValue = AppData.getAuditedScan(scannedValue, 2);
	if (AppData.sessionActive) {
	    Logger.debug("OHandset.vibrate", "OHandset.vibrate for:loadscan Data.isBarcodeScanExceptionAlert");
	    HandsetFeedback.playBarcodeErrorBeep();
	} else {
		if (AppData.loadItems == null) {
	    	} else {
		boolean saveSucc = this.loadStop == null ? scanLoadItem(scannedValue) : scanLoadItemAtStop(scannedValue);
		if (saveSucc) {
		    LoadScanHelper helper = new LoadScanHelper();
		    helper.updateLoadStop(this.loadStop);
		    resetException();
		    updateScanVisibility();
		}
	    }
	}
    }
    

    /**
     * Routes Bluetooth scanner data to this block. unregisterScanListener clears it with a null
     * cast to the listener type.
     */
    public void registerScanListener() {
	BluetoothScanner.getInstance().setScanListener(this);
    }
    
    /**
     * Clears and refocuses the input. Errors are printed rather than thrown, so dialog callbacks
     * that call this keep running.
     */
    public void resetBarcodeInput() {
	try {
	    if (barcodeInput != null) {
		barcodeInput.setText("");
		barcodeInput.requestFocus();
	    }
	}catch(Exception e) {
	    e.printStackTrace();
	}
    }
    
    /**
     * Restarts the camera scanner in short-range mode with this block as listener.
     */
    public void connectScanner() {
	AppData.getScanDialogs();
	ScanDialogs.restartScanner(getContext(), this, true);
    }
    
    public void unregisterScanListener() {
	BluetoothScanner.getInstance().setScanListener((BarcodeScanListener) null);
    }

    @Override
    public void onScanData(BluetoothScanner.BluetoothEvent scannedStatus) {
    }
    
    public LoadScanStop getLoadStop() {
	return this.loadStop;
    }

    /**
     * Needs a non-null loadStop. On a background thread, the scans are sent per customer tagged
     * with this stop id, then items are reloaded or cleared. Meanwhile the UI thread moves
     * loadStop to the closest earlier sequence. Example: at sequence 3 with a stop at 2, loadStop
     * becomes stop 2; at sequence 1, or with none earlier, it becomes null and noMoreStops is set.
     */
    public void advanceToNextStop() {
	// Captured before the thread starts, because loadStop is replaced below while the thread may
	// still be running.
	final String stopId = this.loadStop.getStopId();
	Thread saveBarcodesThread = new Thread() {
	    public void run() {
		// Priority 1 is Thread.MIN_PRIORITY, so the upload yields to the UI.
		setPriority(1);
		// Blocks LoadCountScreen while saving. The catch below swallows errors, so the flag is
		// always set back to true.
		LoadCountScreen.enabled = false;
		
		try {
		    Hashtable carrierTable = AppData.loadStore.itemToRecordListByRouteIdAndCustomerId(AppData.loadItems[0].routeID);
		    // Only customers with records in the table are sent; barcodes.size() passes each
		    // customer's expected item count.
		    if(carrierTable.size() > 0) {
    		        for(int i=0;i<AppData.loadItems.length;++i){
		    	    if(carrierTable.containsKey(AppData.loadItems[i].customerID)) {
		    		AppData.messageModule.storeLoadScan(AppData.loadItems[i].customerID, AppData.loadItems[i].routeID, 
		    			AppData.loadItems[i].barcodes.size(), (RecordList)carrierTable.get(AppData.loadItems[i].customerID), 
		    				    AppData.loadItems[i].trailerID, stopId);
			    }
    		 	}
		    }		
		    // If LoadItemsStore still holds records they are reloaded; otherwise the per-route
		    // item array is cleared and the store emptied.
		    if(LoadItemsStore.getNumberOfRecords()>0) LoadItemsStore.getAllItems(true, true);
		    else{
		    	for(int j=0;j<AppData.loadItemsByRoute.length;j++){
		    		AppData.loadItemsByRoute[j] = null;
		    	}
		    	AppData.loadItemsByRoute=null;
	    		LoadItemsStore.deleteAll();
		    }
		}catch(Exception ex) {
        		System.out.println("LoadCountScreen on Done - " + ex.toString());
		}
	   
		AppData.loadCount = 0;
		System.gc();
		LoadCountScreen.enabled = true;
	    }
        };
        saveBarcodesThread.start();
        
	// Runs on the UI thread right after start, in parallel with the upload.
	String currentRouteId = loadStop.getRouteId();
	int currentStopSeq = loadStop.getStopSeq();
	if(currentStopSeq>1) {
	    this.loadStop = findPreviousStop(currentRouteId, currentStopSeq);
	    if (this.loadStop == null) {
		this.noMoreStops = true;
	    }
	}else {
	    this.loadStop = null;
	    this.noMoreStops = true;
	}
	updateScanVisibility();
    }
    
    /**
     * When stops remain, or in route mode, a background thread sends the scans with an empty stop
     * id and then deletes this route's data. When noMoreStops is set, advanceToNextStop already
     * sent the data, so the route is only deleted here. Either way the main menu opens at once.
     */
    public void finishLoad() {
	if(!noMoreStops) {
	    Thread saveBarcodesThread = new Thread() {
		public void run() {
		    setPriority(1);
		    LoadCountScreen.enabled = false;
        		try {
        		    Hashtable carrierTable = AppData.loadStore.itemToRecordListByRouteIdAndCustomerId(AppData.loadItems[0].routeID);
		    	    if(carrierTable.size() > 0) {
    		    		for(int i=0;i<AppData.loadItems.length;i++){
        		    		if(carrierTable.containsKey(AppData.loadItems[i].customerID)) {
        		    		    AppData.messageModule.storeLoadScan(AppData.loadItems[i].customerID, AppData.loadItems[i].routeID,
                					AppData.loadItems[i].barcodes.size(), (RecordList)carrierTable.get(AppData.loadItems[i].customerID),
		        			        AppData.loadItems[i].trailerID, "");
        		    		}
        		 	}
        		    	
        		    	// Scanned records for the route are deleted only when there were records
        		    	// to send.
        		    	AppData.loadStore.deleteByRouteId(AppData.loadItems[0].routeID);
		    	    }
        		    LoadItemsStore.deleteRecordByRouteIdForLoad(AppData.loadItems[0].routeID);
        		    if(LoadItemsStore.getNumberOfRecords() > 0) LoadItemsStore.getAllItems(true, true);
        		    else{
    			    	for(int j=0;j<AppData.loadItemsByRoute.length;j++){
    			    		AppData.loadItemsByRoute[j] = null;
    			    	}
    			    	AppData.loadItemsByRoute=null;
    		    		LoadItemsStore.deleteAll();
        		    }
        		}catch (Exception ex) {
        		    System.out.println("LoadCountScreen on Done - " + ex.toString());
        		}
        	
        		AppData.loadCount = 0;
        		LoadCountScreen.enabled = true;
		}
	    };
	    saveBarcodesThread.start();
	}else {
	    AppData.loadStore.deleteByRouteId(AppData.loadItems[0].routeID);
	    LoadItemsStore.deleteRecordByRouteIdForLoad(AppData.loadItems[0].routeID);
	}
	// Reset so that a later load starts with the threaded send again.
	noMoreStops = false;
	// Navigation does not wait for the background thread to finish.
	Intent intent = new Intent(getContext(), MainMenuScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getCurrentActivity().startActivity(intent);
    }
    
    /**
     * Requires AppData.loadItems to be non-empty, since element 0 is read at the start and again
     * near the end. The undo button is enabled only when the route has stored scans. The header
     * shows the route code with Done, or in stop mode the stop name with Next Stop and "sequence)
     * address".
     */
    public void refreshScreen() {
	BarcodeStore store = AppData.loadStore;
	
	AppData.loadCount = store.getNumberOfRecordsByRouteId(AppData.loadItems[0].routeID);
	
	if (AppData.loadCount > 0) {
	    undoButton.setText(undoLabels[0]);
	    undoButton.setEnabled(true);
	} else {
	    undoButton.setEnabled(false);
	}
	if (AppData.loadItems != null) {
	    if (loadStop == null) {
		customerNameView.setText(AppData.getRouteCodeById(AppData.loadItems[0].routeID));
		doneButton.setText(R.string.done);
		addressView.setText("");
	    } else {
		customerNameView.setText(loadStop.getStopName());
		doneButton.setText(R.string.next_stop);
		addressView.setText(loadStop.getStopSeq() + ")  " + loadStop.getStopAddress());
	    }
	    CustomerConfigRecord config = AppData.currentLoadCustomerConfig;
	    // Outside audit mode the label counts scanned codes for the route, tagged "RUT".
	    if(!config.customerConfigDetail.auditLoad.equals("Y")) {
		countView.setText(AppData.resources.fillPlaceholder(AppData.resources.scanCountLabel, String.valueOf(store.getScanedBarcodeArr("RUT", AppData.loadItems[0].routeID).length)));
	    }else {
		// the count label takes the loaded count first, then the total
		if(loadStop == null) {
		    countView.setText(AppData.resources.fillPlaceholder(AppData.resources.fillPlaceholder(AppData.resources.cartonCountLabel, String.valueOf(AppData.loadCount)), String.valueOf(AppData.countLoadBarcodes()))); 
		}else {
		    specialView.setText("");
		    scannedView.setText("");
		    stopNumberView.setText("");
		    countView.setText(AppData.resources.fillPlaceholder(AppData.resources.fillPlaceholder(AppData.resources.cartonCountLabel, String.valueOf(loadStop.getBarcodeLoadCount())), String.valueOf(loadStop.getBarcodeCount())));
		}
	    }
	} else {
	    countView.setText("NO ITEMS");
	    lastCodeViews[0].setText(" ");
	    lastCodeViews[1].setText(" ");
	    lastCodeViews[2].setText(" ");
	    lastCodeViews[3].setText(" ");
	    lastCodeViews[4].setText(" ");
	}
	// In route mode all five recent codes are shown in order. In stop mode only codes on the
	// current stop are packed to the top. Example: if entries 0, 2 and 4 belong to the stop, they
	// fill views 0, 1 and 2.
	String[] laster5ScanedBarcode = AppData.loadStore.getLaster5ScanedBarcode(
				"RUT", AppData.loadItems[0].routeID);
	lastCodeViews[0].setText("");
	lastCodeViews[1].setText("");
	lastCodeViews[2].setText("");
	lastCodeViews[3].setText(" ");
	lastCodeViews[4].setText(" ");
	if(laster5ScanedBarcode != null) {
	    if(loadStop == null) {
		lastCodeViews[0].setText(laster5ScanedBarcode[0]);
		lastCodeViews[1].setText(laster5ScanedBarcode[1]);
		lastCodeViews[2].setText(laster5ScanedBarcode[2]);
		lastCodeViews[3].setText(laster5ScanedBarcode[3]);
		lastCodeViews[4].setText(laster5ScanedBarcode[4]);
	    }else {
		int cnt = 0;
		// Assumes the recent-code array has at least five entries.
		for(int i=0;i<5;++i) {
		    boolean isAtCurrentStop = loadStop.contentBarcode(laster5ScanedBarcode[i]);
		    if (isAtCurrentStop) {
			lastCodeViews[cnt].setText(laster5ScanedBarcode[i]);
			cnt++;
		    }
		}
	    }
	}
    }
    
    /**
     * Asks to confirm the stop using its loaded and total counts. Yes sends this stop's scans
     * through saveLoadScan and opens LoadScanStopListScreen with request code 1; No redraws the
     * screen.
     */
    public void confirmStopDone() {
	int count = loadStop.getBarcodeLoadCount();
	int total = loadStop.getBarcodeCount();
	final AlertBuilder builder = new AlertBuilder(getContext());
	builder.setTitle(AppData.resources.warning);
	builder.setMessage(AppData.resources.fillTwoPlaceholders(AppData.resources.confirmStopCompleted, String.valueOf(count), String.valueOf(total)));
	builder.setPositiveButton(AppData.resources.yes, new OnClickListener() {
	    public void onClick(View v) {
		builder.dismiss();
		// The stop id is read at click time, not when the dialog was built.
		String currentStopId = loadStop.getStopId();
		saveLoadScan(currentStopId);
		Intent scanStopIntent = new Intent(context, LoadScanStopListScreen.class);
	        ((Activity) context).startActivityForResult(scanStopIntent, 1);
	    }
	});
	builder.setNegativeButton(AppData.resources.no, new OnClickListener() {
	    public void onClick(View v) {
		builder.dismiss();
		refreshScreen();
	    }
	});
	builder.show();
    }
    
    class ButtonClickListener implements OnClickListener {
	public void onClick(View v) {
	    switch (v.getId()) {
	    // The scan image opens the camera scanner in landscape.
	    case R.id.load_count_screen_body_scan_image:
		new MessageDialog(getCurrentActivity()).checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");
		openScanner(false);
	        break;
	    // Done first merges this route's scanned codes into a LoadItemScanStore saved through
	    // ConfigLoader under the route id. It then asks for confirmation: finishLoad in route
	    // mode, advanceToNextStop in stop mode.
	    case R.id.load_count_screen_body_done:
		AppData.loadCount = AppData.loadStore.getNumberOfRecordsByRouteId(AppData.loadItems[0].routeID);
	        String loadRouteId = AppData.loadItems[0].routeID;
	        try {
	            ConfigLoader config = new ConfigLoader(getCurrentActivity().getApplication());
	            LoadItemScanStore itemScan = (LoadItemScanStore) config.read(loadRouteId);
	            if (itemScan != null) {
	        	Long oldTime = itemScan.getCurrentTime();
	        	Long currentTime = System.currentTimeMillis();
	        	// saved scan data expires after a week
	        	if(currentTime - oldTime >= 7*24*60*60*1000) {
	        	    config.remove(loadRouteId);
	        	}
	        	itemScan.setRouteId(loadRouteId);
	        	itemScan.setCurrentTime(currentTime);
	        	itemScan.setAuditLoad(AppData.currentLoadCustomerConfig.customerConfigDetail.auditLoad);
	        	itemScan.setTotalBarcodes(AppData.countLoadBarcodes());
	            } else {
	        	itemScan = new LoadItemScanStore();
	        	itemScan.setRouteId(loadRouteId);
	        	itemScan.setCurrentTime(System.currentTimeMillis());
	        	itemScan.setAuditLoad(AppData.currentLoadCustomerConfig.customerConfigDetail.auditLoad);
	        	itemScan.setTotalBarcodes(AppData.countLoadBarcodes());
	            }
	            Vector loadRouteArray = AppData.loadStore.getScanedBarcodeByRouteId(loadRouteId);
	            // Codes already in the saved list are skipped, so each code appears once.
	            for (int i = 0; i<loadRouteArray.size(); ++i) {
	        	String barcode = (String) loadRouteArray.get(i);
	        	if (itemScan.getLoadedBarcodes().contains(barcode)) {
	        	    continue;
	        	}else {
	        	    itemScan.getLoadedBarcodes().add(barcode);
	        	}
	            }
	            config.save(loadRouteId, itemScan);
	        } catch (Exception e) {
	   	    e.printStackTrace();
	        }
	        
	        int count = AppData.loadCount;
	        int total = AppData.getRouteItemCount(AppData.loadItems[0].routeID);
	        
	        if(loadStop == null) {
	    	    try {
	    		final AlertBuilder builder = new AlertBuilder(getContext());
	    		builder.setTitle(AppData.resources.warning);
	    		builder.setMessage(AppData.resources.fillTwoPlaceholders(AppData.resources.confirmLoadCompleted, String.valueOf(AppData.loadCount), String.valueOf(AppData.getRouteItemCount(AppData.loadItems[0].routeID))));
	    		builder.setPositiveButton(AppData.resources.yes, new OnClickListener() {
	    		    public void onClick(View v) {
	    			builder.dismiss();
	    			finishLoad();
	    		    }
	    		});
	    		builder.setNegativeButton(AppData.resources.no, new OnClickListener() {
	    		    public void onClick(View v) {
	    			builder.dismiss();
	    			refreshScreen();
	    		    }
	    		});
	    		builder.show();
	    	    } catch (Exception e) {
	    		System.out.println("Another alert screen pending");
	    	    }
	        }else {
	            int confirmCount = loadStop.getBarcodeLoadCount();
	            int scanedCount = loadStop.getBarcodeCount();
	            final AlertBuilder builder = new AlertBuilder(getContext());
	            builder.setTitle(AppData.resources.warning);
	            // The message is filled with the stop's loaded count first, then its total.
	            builder.setMessage(AppData.resources.fillTwoPlaceholders(AppData.resources.confirmStopCompleted, String.valueOf(confirmCount), String.valueOf(scanedCount)));
	            builder.setPositiveButton(AppData.resources.yes, new OnClickListener() {
	        	public void onClick(View v) {
	        	    builder.dismiss();
	        	    advanceToNextStop();
	        	}
	            });
	            builder.setNegativeButton(AppData.resources.no, new OnClickListener() {
	        	public void onClick(View v) {
	        	    builder.dismiss();
	        	    refreshScreen();
	        	}
	            });
	            builder.show();
	        }
		break;
	    case R.id.load_count_screen_body_exception:
		// The button's label selects the action: when it reads the exceptions text, a reason
		// dialog opens and receives the view and button to update; otherwise the current reason is
		// cleared.
		if (((Button) v).getText().toString().equals(AppData.resources.exceptions)) {
			new ExceptionDialog(getContext(), 5, exceptionView, exceptionButton).show();
		} else {
		    exceptionView.setText("");
		    exceptionButton.setText(AppData.resources.exceptions);
		    hasExceptionText = false;
		}
		updateScanVisibility();
	        
		break;
	    // Removes the last scanned code for the route, recounts, undoes it in LoadItemsStore and
	    // blanks the detail views. In stop mode the code is also unmarked on loadStop and the stop
	    // saved.
	    case R.id.load_count_screen_body_undolast:
	        try {
	            BarcodeStore store = AppData.loadStore;
	            String undoLastBarcode = store
	        	    .deleteLastScaned("RUT", AppData.loadItems[0].routeID);
	            AppData.loadCount = store.getNumberOfRecordsByRouteId(AppData.loadItems[0].routeID);
	            LoadItemsStore.undoScan(undoLastBarcode);
	            stopNumberView.setText("");
	            scannedView.setText("");
	            specialView.setText("");
	            if(loadStop != null) {
	        	loadStop.markBarcodeUNScanned(undoLastBarcode);
	        	LoadScanHelper helper = new LoadScanHelper();
	        	helper.updateLoadStop(loadStop);
	            }
	            updateScanVisibility();
	            
	        } catch (Exception e) {
	            Logger.error("Load Scan Body", "Undo last exception" + e.getMessage(), e);
	        }
	        
		break;
	    }
	}
    }
    
    /**
     * Sends the scans per customer tagged with the given stop id on a low-priority thread, then
     * reloads or clears the item stores. Callers get no completion signal other than
     * LoadCountScreen.enabled turning back to true.
     */
    public void saveLoadScan(final String currentStopId) {
	Thread saveBarcodesThread = new Thread() {
	    public void run() {
		setPriority(1);
		LoadCountScreen.enabled = false;
		try {
		    Hashtable carrierTable = AppData.loadStore.itemToRecordListByRouteIdAndCustomerId(AppData.loadItems[0].routeID);
		    if(carrierTable.size() > 0) {
		        for(int i=0;i<AppData.loadItems.length;i++){
		    	    if(carrierTable.containsKey(AppData.loadItems[i].customerID)) {
		    		AppData.messageModule.storeLoadScan(AppData.loadItems[i].customerID, AppData.loadItems[i].routeID,
		    			AppData.loadItems[i].barcodes.size(), (RecordList)carrierTable.get(AppData.loadItems[i].customerID), AppData.loadItems[i].trailerID, currentStopId);
		    	    }
		        }
		    }       
		    if(LoadItemsStore.getNumberOfRecords()>0) LoadItemsStore.getAllItems(true, true);
		    else{
		        for(int j=0;j<AppData.loadItemsByRoute.length;j++){
		            AppData.loadItemsByRoute[j] = null;
		        }
		        AppData.loadItemsByRoute=null;
		        LoadItemsStore.deleteAll();
		    }
		}catch (Exception ex) {
        	    System.out.println("LoadCountScreen on Done - " + ex.toString());
		}
		AppData.loadCount = 0;
		System.gc();
		LoadCountScreen.enabled = true;
	    }
	};
	saveBarcodesThread.start();
    }
    
    /**
     * Most actions end here, so the visibility update is always followed by a full refreshScreen.
     */
    public void updateScanVisibility() {
	if (scanImageHidden)
	    scanImageView.setVisibility(View.GONE);
	else if (!scanImageHidden) {
	    scanImageView.setVisibility(View.VISIBLE);
	}
	refreshScreen();
    }
    
    @Override
    public void onNetStatusChanged() {
	
    }


    /**
     * refreshScreen overwrites this text whenever load items exist.
     */
    public void setAddress(String address) {
	this.addressView.setText(address);
    }
    
    /**
     * refreshScreen overwrites this text whenever load items exist.
     */
    public void setCustName(String customerName) {
	this.customerNameView.setText(customerName);
    }


    /**
     * Entering stop mode from route mode first sends the route-mode scans with an empty stop id.
     * Moving between stops, or back to null, sends nothing.
     */
    public void setLoadStop(LoadScanStop currentStop) {
	if (this.loadStop == null && currentStop != null) {
	    saveLoadScan("");
	}
	this.loadStop = currentStop;
    }
    

}
