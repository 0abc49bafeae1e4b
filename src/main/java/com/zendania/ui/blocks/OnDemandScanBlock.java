/*
 * Runs the barcode-scanning screen block for a single stop, with two flows chosen by the route
 * type in CaptureScreen.routeType or the selected route header. Route type "S" uses the on-demand
 * stores and sweep rules. Other route types use RouteStore and the deliver store. Scans arrive
 * from the Enter key, the accept button, the camera scanner or the Bluetooth scanner, and all of
 * them reach onBarcode. onBarcode stores the audited code in the static lastBarcode and sends it
 * to the stop-scan or on-demand handler. When an item exception is pending, it goes to an
 * exception-aware handler instead. The handlers accept, reject or prompt through dialogs, then
 * refresh the counts, last code, property code and exception list from the shared RouteData state.
 */
package com.zendania.ui.blocks;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.exception.dialog.AlertBuilder;
import app.exception.dialog.ExceptionDialog2;
import app.ui.dialog.ScanActionDialog;
import app.ui.dialog.StopChoiceDialog;
import app.ui.listener.ActionListener;
import app.scan.MessageDialog;
import app.scan.PermissionChecker;
import app.scan.ScanDialogs;
import app.scan.StringUtils;
import app.scanner.barcode.BarcodeScanListener;

import com.zendania.android.app.mainApp;
import com.zendania.android.bluetooth.BluetoothScanner;
import com.zendania.android.demo.R;
import com.zendania.db.BarcodeItem;
import com.zendania.db.OnDemandRouteStore;
import com.zendania.db.RouteStore;
import com.zendania.db.data.UnscannedException;
import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.CustomerConfigRecord;
import com.zendania.db.data.record.StopDetailRecord;
import com.zendania.db.data.record.StopRecord;
import com.zendania.db.sqlite3.SweepScanHelper;
import com.zendania.log.Logger;
import com.zendania.ui.CaptureScreen;
import com.zendania.ui.HandsetFeedback;
import com.zendania.ui.MessageDialogs;
import com.zendania.ui.RouteData;
import com.zendania.ui.SyncProgressScreen;
import com.zendania.ui.base.BaseBlock;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class OnDemandScanBlock extends BaseBlock implements BarcodeScanListener, ActionListener {

    /**
     * Holds the audited form of the latest scan. It is static, so every instance shares it. The
     * scan handlers read and overwrite this field rather than their own parameters, so it must be
     * set before any of them runs.
     */
    public static String lastBarcode;
    /**
     * These labels are read from RouteData.resources when the class is initialised, so the
     * resources must be loaded before this class is first used. Button text is compared against
     * them in the two action handlers.
     */
    private final static String DONE_LABEL = RouteData.resources.done;
    private final static String BACK_LABEL = RouteData.resources.back;
    private final static String EXCEPTIONS_LABEL = RouteData.resources.exceptions;

    /**
     * Set to true when a non-zero row of the exception list is picked. While true, onBarcode sends
     * scans to handleScannedBarcode or processBarcodeScan. After a successful accept it is reset
     * to false.
     */
    boolean exceptionPending = false;
    /**
     * Turns true in the constructor when any of the stop customer's item-exception flags is "Y".
     * Only then does a non-zero send count make the exception button visible.
     */
    boolean hasItemExceptions = false;
    /**
     * Used by processOnDemandScan to look up sweep barcodes by stop and to find delivery stops for
     * a barcode.
     */
    SweepScanHelper sweepScanHelper = null;

    private TextView stopNameText;

    private LinearLayout propertyLayout;
    private TextView propertyLabel;
    private TextView propertyText;
    private RadioGroup scanModeGroup;
    public RadioButton dScanRadio;
    public RadioButton pScanRadio;

    private EditText barcodeInput;
    private ImageView scanImage;

    private Button acceptButton;
    private TextView lastCodeText;
    private Button undoButton;
    private Button exceptionButton;
    private TextView currentExceptionText;
    private ListView exceptionList;
    private TextView scannedCountText;
    private TextView itemsText;

    private CaptureScreen captureScreen;
    private boolean scanImageHidden = false;
    /**
     * For a DP stop this holds "D" or "P", copied from CaptureScreen.pendingAction. For other
     * stops it holds the stop type. It feeds the property-scan lookups, the on-demand counters and
     * where a chosen exception is saved.
     */
    String scanMode = "";

    /**
     * Builds the view, wires the listeners and sets the first scan mode and exception-button state
     * from RouteData. RouteData.selectedRoute and RouteData.selectedStop must already be set,
     * because they are read without null checks.
     */
    public OnDemandScanBlock(Context context) {
        super(context);

        // The layout must be set before the findViewById calls below, because those lookups search
        // the inflated layout.
        setLayout(R.layout.route_ondemand_count_3);
        stopNameText = (TextView)findViewById(R.id.route_ondemand_scan_stopname);

        // Property Code UI
        propertyLayout = (LinearLayout)findViewById(R.id.route_ondemand_scan_property_layout);
        propertyLabel = (TextView)findViewById(R.id.route_ondemand_scan_property_label);
        propertyText = (TextView)findViewById(R.id.route_ondemand_scan_property);

        // D&P scan mode
        scanModeGroup = (RadioGroup) findViewById(R.id.route_ondemand_scan_radiogroup);
        dScanRadio = (RadioButton) findViewById(R.id.route_ondemand_scan_d_scan);
        pScanRadio = (RadioButton) findViewById(R.id.route_ondemand_scan_p_scan);


        // barcode input
        barcodeInput = (EditText) findViewById(R.id.route_ondemand_scan_input);
        scanImage = (ImageView) findViewById(R.id.route_ondemand_scan_image);

        // barcode accept button
        acceptButton = (Button) findViewById(R.id.route_ondemand_scan_accept);

        // last barcode and undo button
        lastCodeText = (TextView)findViewById(R.id.route_ondemand_scan_lastcode);
        undoButton = (Button)findViewById(R.id.route_ondemand_scan_undolastbarcode);

        // Exception button
        exceptionButton = (Button)findViewById(R.id.route_exception);
        currentExceptionText = (TextView)findViewById(R.id.route_ondemand_scan_current_exception);
        exceptionList = (ListView)findViewById(R.id.route_ondemand_scan_exceptionlistview);

        // scan count text
        scannedCountText = (TextView)findViewById(R.id.route_ondemand_scan_scanedNO);
        itemsText = (TextView)findViewById(R.id.route_ondemand_scan_barcode_items);

        // One listener instance serves all six clickable views and branches on the view id. Any id
        // it does not list falls to the label-based action dispatch.
        ButtonClickListener clickListener = new ButtonClickListener();
        scanImage.setOnClickListener(clickListener);
        acceptButton.setOnClickListener(clickListener);
        undoButton.setOnClickListener(clickListener);
        exceptionButton.setOnClickListener(clickListener);
        scannedCountText.setOnClickListener(clickListener);
        itemsText.setOnClickListener(clickListener);


        barcodeInput.requestFocus();
        // Reads and clears the field only on the key-up of Enter, so a key press is handled once
        // and not twice.
        barcodeInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-up event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_UP) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Checks location services on every Enter before reading the input. A disabled
                    // setting therefore prompts the user each time a code is submitted.
                    MessageDialog msg = new MessageDialog(getCurrentActivity());
                    msg.checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");

                    // The text is taken and the field emptied before onBarcode runs. Empty input
                    // is ignored, and the rest is trimmed, so " 123 " is handled as "123".
                    String barcodeInputString = barcodeInput.getText().toString();
                    barcodeInput.setText("");
                    barcodeInput.requestFocus();
                    if (barcodeInputString.length() > 0)
                        onBarcode(barcodeInputString.trim());
                }
                // Returning false leaves the key event unconsumed, so the default handling of the
                // EditText still runs.
                return false;
            }
        });

        // Keep the focus on the barcode input
        barcodeInput.addTextChangedListener(new TextWatcher() {
            // Each edit posts a task one second later to take focus back to the input. This keeps
            // hardware-scanner keystrokes landing in the field even after a dialog or tap moved
            // focus away.
            public void afterTextChanged(Editable s) {
                // A Handler created with no Looper argument binds to the current thread's looper,
                // which here is the UI thread that delivers text-change callbacks.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        barcodeInput.requestFocus();
                    }
                }, 1000);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // The radio change listener exists only for route type "S" with a DP stop. On other stops
        // the radio group does not change the mode.
        if (RouteData.selectedRoute.routeHeader.routeType.equals("S") && RouteData.selectedStop.stopDetail.stopType.equals("DP")) {
            scanModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Any checked id other than the two radios returns early. That leaves
                    // pendingAction and the view unchanged.
                    String selectedMode = "D";
                    switch(group.getCheckedRadioButtonId()) {
                        case R.id.route_ondemand_scan_d_scan:
                            selectedMode = "D";
                            break;
                        case R.id.route_ondemand_scan_p_scan:
                            selectedMode = "P";
                            break;
                        default:
                            return;
                    }
                    // The chosen mode is stored in the static CaptureScreen.pendingAction.
                    // refreshScanView then reads it into scanMode and picks the store type.
                    CaptureScreen.pendingAction = selectedMode;
                    refreshScanView();
                }
            });
        }

        // Checking the P radio fires the change listener above when it was set, and that listener
        // stores "P" and refreshes. Every other case refreshes directly.
        if (RouteData.selectedStop.stopDetail.stopType.equals("DP") && CaptureScreen.pendingAction.equals("P")) {
            pScanRadio.setChecked(true);
        } else {
            refreshScanView();
        }

        // This separate CaptureScreen instance is only queried for its capture items when the
        // exception button is pressed.
        captureScreen = new CaptureScreen();

        // Find the current stop's customer config and the other customer configs
        ArrayList<CustomerConfigRecord> otherCustomerConfigs = new ArrayList<CustomerConfigRecord>();
        // Splits the configs into the one whose customer ID matches the selected stop and the
        // other configs. IDs starting with "-" are left out of the others list. If several configs
        // match, the last one wins.
        CustomerConfigRecord currentStopCustomerConfig = null;
        if (RouteData.customerConfigs != null) {
            for (int i = 0; i < RouteData.customerConfigs.length; i++) {
                CustomerConfigRecord conf = RouteData.customerConfigs[i];

                if (conf.customerConfigDetail.customerID.equals(RouteData.selectedStop.stopDetail.customerID))
                    currentStopCustomerConfig = conf;
                else if (!conf.customerConfigDetail.customerID.startsWith("-"))
                    otherCustomerConfigs.add(conf);
            }
        }

        // For non-"S" routes, the loop runs over the size of the item-exceptions list and reads
        // the matching index of the flags list. A single "Y" sets hasItemExceptions and ends the
        // loop.
        if (!RouteData.selectedRoute.routeHeader.routeType.equals("S")) {
            for (int i = 0; i < currentStopCustomerConfig.getItemExceptions().size(); i++) {
                if (currentStopCustomerConfig.getItemExceptionsFlag().get(i).equals("Y")) {
                    hasItemExceptions = true;
                    break;
                }
            }
        }

        if (!RouteData.selectedRoute.routeHeader.routeType.equals("S")) {
            Vector<String> nonScannedList = getNonScannedList();
            // The send count is filled from the non-scanned list only while it is 0. For example,
            // 4 unscanned entries give 4, and a nonzero value from an earlier stop screen is kept.
            if (RouteData.sendCount == 0) {
                RouteData.sendCount = nonScannedList.size();
            }
            int scanNO = RouteData.sendCount;
            // A count of 0 hides the exception button. A count of 1 or more shows it only when
            // hasItemExceptions is true, and otherwise its layout visibility is left as it was.
            if (scanNO == 0) {
                exceptionButton.setVisibility(View.GONE);
            } else if (scanNO >= 1 && hasItemExceptions) {
                exceptionButton.setVisibility(View.VISIBLE);

            }
        }


        // Created last, after the view refresh, because only processOnDemandScan uses it.
        sweepScanHelper = new SweepScanHelper();
    }

    /**
     * Handles an "S"-route scan while an item exception is pending. A true result lets onBarcode
     * clear the exception state and refresh. The property gate reads the static lastBarcode, while
     * the result check uses the raw barcode argument.
     */
    private boolean handleScannedBarcode(final String barcode) {
        // A stop still in "VWD" status is arrived before any checks, so even a rejected scan marks
        // the arrival.
        if (RouteData.selectedStop.status.equals("VWD"))
            RouteData.arriveCurrentStop();

        // When property scanning applies to the current scan mode, a "PRP:" code only sets the
        // property. For example, "PRP:A12" stores "A12" and is saved to the stop. Any other code
        // is refused until a property code exists.
        if (RouteData.lookupDemoValue(RouteData.selectedStop.customerParams.propertyScan, scanMode)) {
            if (lastBarcode.startsWith("PRP:")) {
                RouteData.selectedStop.currentPropertyCode = lastBarcode.substring(4);
                OnDemandRouteStore.updateStop(RouteData.selectedStop);
                clearInput();
                return true;
            } else if (RouteData.selectedStop.currentPropertyCode.length() == 0) {
                clearInput();
                MessageDialogs.showError(RouteData.resources.error, "\nScan a property code first.");
                return false;
            }
        }

        // Check barcode
        int result = RouteData.checkScanResult(barcode, 1);

        // Overage
        if (result == 3) {
            // A result of 3 gives three error beeps and opens the overage prompt. Nothing is
            // stored unless the user answers yes.
            HandsetFeedback.playErrorBeep();
            HandsetFeedback.playErrorBeep();
            HandsetFeedback.playErrorBeep();

            // The dialog handlers refresh the view themselves, because this method returns false
            // right after show() and onBarcode skips its refresh.
            final AlertBuilder alert = new AlertBuilder(getContext());
            alert.setTitle(RouteData.resources.warning);
            alert.setMessage(RouteData.resources.unknownBarcodeOverage);

            // Yes accepts the barcode with the current device status as its exception. It then
            // clears every piece of pending-exception state, so the next scan takes the normal
            // path.
            alert.setPositiveButton(RouteData.resources.yes, new View.OnClickListener() {
                public void onClick(View v) {
                    OnDemandRouteStore.acceptBarcode(barcode, 1, RouteData.deviceStatus);
                    clearInput();
                    exceptionPending = false;
                    selectedException = null;
                    RouteData.deviceStatus = "";
                    alert.dismiss();

                    refreshScanView();
                }
            });

            // No stores nothing and keeps the exception pending. The next scan therefore comes
            // back to this method.
            alert.setNegativeButton(RouteData.resources.no, new View.OnClickListener() {
                public void onClick(View v) {
                    refreshScanView();
                    alert.dismiss();
                }
            });

            alert.show();
            // Returning false before the user answers stops onBarcode from clearing the exception
            // state early.
            return false;


        } else if (result == 5) {

            // A result of 5 beeps three times and shows the auditList entry for the barcode. The
            // barcode is not stored.
            HandsetFeedback.playErrorBeep();
            HandsetFeedback.playErrorBeep();
            HandsetFeedback.playErrorBeep();

            MessageDialogs.showError(RouteData.resources.error, "\n" + barcode + " belongs to " +
                    RouteData.selectedRoute.auditList.get(barcode).toString());
            return false;
        } else {
            // Every other result is accepted with the pending device status, and true tells
            // onBarcode to reset the exception fields.
            OnDemandRouteStore.acceptBarcode(barcode, 1, RouteData.deviceStatus);
            clearInput();
            return true;
        }
    }

    /**
     * Builds the display lines for barcodes still marked non-scanned. The row format depends on
     * the route type, and non-"S" routes also include the joined stops. A null selected stop gives
     * an empty list.
     */
    private Vector<String> getNonScannedList() {
        Vector<String> nonScannedList = new Vector<String>();
        StringBuffer sb = new StringBuffer();
        int count = 1;

        // For "S" routes, the list shows the delivery barcode table, or the pickup table when the
        // P radio is checked. It skips any key already in the scanned list.
        if (RouteData.selectedRoute.routeHeader.routeType.equals("S") &&
                RouteData.selectedStop != null) {

            Hashtable<String,String> itemBarcodes = RouteData.selectedStop.stopDetail.itemBarCodes;
            if(pScanRadio.isChecked()) {
                itemBarcodes = RouteData.selectedStop.stopDetail.pickupItems;
            }

            // The scanned list is built first so each key can be tested with contains().
            Vector<String> scanedList = getScannedList();

            // Only values starting with the non-scan type marker count. The running counter
            // numbers them, so the first row is count 1 padded to width 2, then a space and the
            // key.
            for ( Enumeration<String> e = itemBarcodes.keys(); e.hasMoreElements(); ) {
                String key = e.nextElement();
                String value = itemBarcodes.get(key);
                if (value.startsWith(RecordBase.TYPE_BARCODE_NONSCAN)) {
                    if (!scanedList.contains(key)) {
                        sb.append(StringUtils.padLeft(String.valueOf(count++), 2, ' '));
                        sb.append(" ");
                        sb.append(key);
                        nonScannedList.addElement(sb.toString());
                    }
                }

                // The builder is emptied after every key, whether or not a row was added, so rows
                // never carry text from the previous key.
                sb.delete(0, sb.length());;
            }
        } else if (!RouteData.selectedRoute.routeHeader.routeType.equals("S") &&
                RouteData.selectedStop != null) {
            // Non-"S" branch, built from the selected stop's item barcodes and then each joined
            // stop.
            if (RouteData.selectedStop != null) {
                for (Enumeration<String> e = RouteData.selectedStop.stopDetail.itemBarCodes.keys(); e.hasMoreElements();) {
                    String key = e.nextElement();
                    String value = RouteData.selectedStop.stopDetail.itemBarCodes.get(key);
                    Log.e("getNonScannedList---","-----" + value);
                    if (value.startsWith(RecordBase.TYPE_BARCODE_NONSCAN)) {
                        // A non-scan value is split on the barcode delimiter. With three or more
                        // parts, part 1 is the quantity and part 2 is the description. Shorter
                        // values fall back to the counter-numbered row.
                        Vector strings = StringUtils.split(value, RecordBase.TYPE_BARCODE_DELIMITER);
                        if (strings.size() >= 3) {
                            String qty = (String)strings.elementAt(1);
                            String desc = (String)strings.elementAt(2);

                            // The quantity is padded to width 3 and put before the key, and the
                            // description goes on its own line after a newline.
                            sb.append(StringUtils.padLeft(qty, 3, ' '));
                            sb.append(" ");
                            sb.append(key);
                            sb.append("\n");
                            sb.append(desc);

                            nonScannedList.addElement(sb.toString());
                        } else {
                            // The fallback row uses the shared counter, so numbering continues
                            // across the fallback rows only.
                            sb.append(StringUtils.padLeft(String.valueOf(count++), 2, ' '));
                            sb.append(" ");
                            sb.append(key);
                            nonScannedList.addElement(sb.toString());
                        }


                        sb.delete(0, sb.length());;
                    }

                    sb.delete(0, sb.length());;
                }
                // Joined stops

                if(RouteData.selectedStop.joinedStops.size()>0){
                    // Joined stops follow the same format rules. Here the description stays on the
                    // key's line when the key and raw value together are under 30 characters, and
                    // otherwise it moves to a new line.
                    for(int i = 0 ; i < RouteData.selectedStop.joinedStops.size() ; i ++){
                        StopRecord stop = (StopRecord)RouteData.selectedStop.joinedStops.getRecord(i);
                        for (Enumeration<String> e = stop.stopDetail.itemBarCodes.keys(); e.hasMoreElements();) {
                            String key = e.nextElement();
                            String value = stop.stopDetail.itemBarCodes.get(key);
                            if (value.startsWith(RecordBase.TYPE_BARCODE_NONSCAN)) {
                                Vector strings = StringUtils.split(value, RecordBase.TYPE_BARCODE_DELIMITER);
                                if (strings.size() >= 3) {
                                    String qty = (String)strings.elementAt(1);
                                    String desc = (String)strings.elementAt(2);
                                    // Worked case: key "B1" (2 characters) with a value of 20
                                    // characters sums to 22, under 30, so the row reads quantity,
                                    // key and description on one line.
                                    if((key.length()+value.length()) < 30) {
                                        sb.append(StringUtils.padLeft(qty, 3, ' '));
                                        sb.append(" ");
                                        sb.append(key);
                                        sb.append(" ");
                                    } else {
                                        sb.append(StringUtils.padLeft(qty, 3, ' '));
                                        sb.append(" ");
                                        sb.append(key);
                                        sb.append("\n");
                                    }
                                    sb.append(desc);
                                    nonScannedList.addElement(sb.toString());
                                } else {
                                    sb.append(StringUtils.padLeft(String.valueOf(count++), 2, ' '));
                                    sb.append(" ");
                                    sb.append(key);
                                    nonScannedList.addElement(sb.toString());
                                }
                                sb.delete(0, sb.length());;
                            }
                        }
                    }
                }
            }
        }

        // An empty vector is returned when no entries qualify. The dialog callers then add a "No
        // Barcode" placeholder.
        return nonScannedList;
    }

    /**
     * Lists the scanned barcodes for the selected stop. On "S" routes it reads the on-demand
     * delivery store, or the pickup store when the P radio is checked. On other routes it reads
     * the deliver store for the stop and every joined stop.
     */
    private Vector<String> getScannedList() {
        Vector<String> scannedList = new Vector<String>();
        // The branch depends on CaptureScreen.routeType, not on the selected route header that
        // getNonScannedList uses. Both must agree for the two lists to line up.
        if(CaptureScreen.routeType.equals("S")){
            RecordList deliverItems = RouteData.onDemandStore.itemToRecordList(RouteData.selectedStop.stopDetail.stopID);
            if(pScanRadio.isChecked()){
                deliverItems = RouteData.onDemandPickupStore.itemToRecordList(RouteData.selectedStop.stopDetail.stopID);
            }
            if (deliverItems != null && deliverItems.size() > 0) {
                for(int i =0;i<deliverItems.size();i++){
                    System.out.println(deliverItems.getRecord(i).toRecordString());
                    // Each record string is split on RecordBase.DELIMITER, with a backslash added
                    // so a single regex-special delimiter is matched literally. Field 2 is the
                    // listed barcode.
                    String[] deliverItem = deliverItems.getRecord(i).toRecordString().split("\\"+ RecordBase.DELIMITER);
                    System.out.println(deliverItem.toString());
                    // A non-empty field 5 is appended after a comma. For example, fields 2 = "B7"
                    // and 5 = "Damage" give "B7,Damage", and an empty field 5 gives just "B7".
                    if(deliverItem[5] != null && deliverItem[5].length() >=1 ){
                        scannedList.add(deliverItem[2] + "," + deliverItem[5]);
                    } else {
                        scannedList.add(deliverItem[2]);
                    }
                }
            }
        } else if (!CaptureScreen.routeType.equals("S")) {
            // This path has no null or size guard on the returned list, so itemToRecordList must
            // return a list here.
            RecordList deliverItems = RouteData.deliverStore.itemToRecordList(RouteData.selectedStop.stopDetail.stopID);
            for(int i =0;i<deliverItems.size();i++){
                System.out.println(deliverItems.getRecord(i).toRecordString());
                String[] deliverItem = deliverItems.getRecord(i).toRecordString().split("\\"+RecordBase.DELIMITER);
                System.out.println(deliverItem.toString());
                if(deliverItem[5] != null && deliverItem[5].length() >=1 ){
                    scannedList.add(deliverItem[2] + "," + deliverItem[5]);
                } else {
                    scannedList.add(deliverItem[2]);
                }
            }

            // Scans recorded against joined stops are added after the main stop's own scans, in
            // joined-stop order.
            if(RouteData.selectedStop.joinedStops.size()>0){
                for(int i = 0 ; i < RouteData.selectedStop.joinedStops.size() ; i ++){
                    StopRecord stop = (StopRecord)RouteData.selectedStop.joinedStops.getRecord(i);
                    RecordList jDeliverItems = RouteData.deliverStore.itemToRecordList(stop.stopDetail.stopID);
                    for(int j =0 ; j < jDeliverItems.size();j++){
                        System.out.println(jDeliverItems.getRecord(j).toRecordString());
                        String[] deliverItem = jDeliverItems.getRecord(j).toRecordString().split("\\"+RecordBase.DELIMITER);
                        System.out.println(deliverItem.toString());
                        if(deliverItem[5]!=null && deliverItem[5].length() >=1){
                            scannedList.add(deliverItem[2]+ "," + deliverItem[5]);
                        } else {
                            scannedList.add(deliverItem[2]);
                        }
                    }
                }
            }
        }
        return scannedList;
    }

    /**
     * The exception text chosen in the list. It is null when none has been picked and "" after
     * picking the "no exceptions" row. The adapter shows the radio mark on the row equal to it.
     */
    String selectedException;

    /**
     * Handles a non-"S"-route scan while an item exception is pending. It returns true only when
     * the barcode is stored, or when a "PRP:" property code is taken.
     */
    private boolean processBarcodeScan() {

        // An "OPN" stop is arrived before checking the barcode, so the arrival is recorded even if
        // the scan is refused.
        if (RouteData.selectedStop.status.equals("OPN"))
            RouteData.arriveCurrentStop();

        // Property gating here uses the current load's customer config and the stop type, not the
        // stop's own params as on "S" routes.
        if (RouteData.lookupDemoValue(RouteData.currentLoadCustomerConfig.customerConfigDetail.propertyScan,RouteData.selectedStop.stopDetail.stopType)) {
            if (lastBarcode.startsWith("PRP:")) {
                RouteData.selectedStop.currentPropertyCode = lastBarcode.substring(4);
                RouteStore.updateRecord(RouteData.selectedStop);
                clearInput();
                return true;
            } else if (RouteData.selectedStop.currentPropertyCode.length() == 0) {
                clearInput();
                MessageDialogs.showError(RouteData.resources.error, "\nScan a property code first.");
                return false;
            }
        }

        String packageCode = null;
        // With 2D route creation on, the package code is pulled out of the scan. A null result
        // aborts the scan and returns false, so onBarcode does not refresh.
        if (RouteData.currentLoadCustomerConfig.customerConfigDetail.createRouteFrom2DEnabled.equals("Y")) {
            packageCode = RouteData.extractPackageCode(lastBarcode, (SyncProgressScreen) null);
            if (packageCode == null) {
                return false;
            }
        }

        // The audited package code, or the raw scan when there is none, replaces lastBarcode. The
        // later dialogs and store calls all use this audited value.
        final String auditedBarcode = RouteData.getAuditedScan(packageCode == null ? lastBarcode : packageCode, 1);
        lastBarcode = auditedBarcode;
        int result = RouteData.checkScanResult(auditedBarcode, 1);

        // A result of 3 beeps three times and asks before accepting the overage.
        if (result == 3) {
            HandsetFeedback.playErrorBeep();
            HandsetFeedback.playErrorBeep();
            HandsetFeedback.playErrorBeep();

            final AlertBuilder alert = new AlertBuilder(getContext());
            alert.setTitle(RouteData.resources.warning);
            alert.setMessage(RouteData.resources.unknownBarcodeOverage);

            // Yes stores the barcode with the pending device status and removes it from the
            // unscanned-exception table. It then clears all pending-exception state and refreshes.
            alert.setPositiveButton(RouteData.resources.yes, new View.OnClickListener() {
                public void onClick(View v) {
                    RouteStore.acceptBarcode(auditedBarcode, 1, RouteData.deviceStatus);
                    UnscannedException.removeData(auditedBarcode);
                    clearInput();
                    exceptionPending = false;
                    selectedException = null;
                    RouteData.deviceStatus = "";
                    alert.dismiss();

                    refreshScanView();
                }
            });

            // No leaves the exception pending and only refreshes and refocuses the input.
            alert.setNegativeButton(RouteData.resources.no, new View.OnClickListener() {
                public void onClick(View v) {
                    refreshScanView();
                    barcodeInput.requestFocus();
                    alert.dismiss();
                }
            });

            alert.show();
            return false;
        } else if (result == 5) {

            HandsetFeedback.playErrorBeep();
            HandsetFeedback.playErrorBeep();
            HandsetFeedback.playErrorBeep();

            MessageDialogs.showError(RouteData.resources.error, "\n" + auditedBarcode + " belongs to " +
                    RouteData.selectedRoute.auditList.get(auditedBarcode).toString());
            return false;
        } else {

            // Accepted scans are also removed from the UnscannedException data. This keeps the
            // click gating in refreshStopInfo in step with the store.
            RouteStore.acceptBarcode(auditedBarcode, 1, RouteData.deviceStatus);
            UnscannedException.removeData(auditedBarcode);
            clearInput();
        }

        return true;
    }

    private void reset() {
    }

    /**
     * Holds the last array built by loadExceptionItems. The click listener indexes it by list
     * position, so it must match what the adapter shows.
     */
    private String []exceptionItems;

    /**
     * Builds the exception choices, with "no exceptions" always first. For example, a non-"S"
     * config listing only "Refused" becomes "no exceptions", "Damage", "Overage", "Refused".
     */
    private String[] loadExceptionItems() {
        StopRecord currentStop = RouteData.selectedStop;
        Vector<String> itemExceptions = new Vector<String>();
        Vector<String> tempItemExceptions = null;
        itemExceptions.add("Damage");
        itemExceptions.add("Overage");

        CustomerConfigRecord currentCustConfig = null;

        // "S" routes use fixed "Damage" and "Overage" entries followed by each entry of
        // RouteData.loadQueue, and no customer config is read.
        if (RouteData.selectedRoute.routeHeader.routeType.equals("S")){
            if (RouteData.loadQueue != null) {
                for (int i = 0; i < RouteData.loadQueue.size(); i++){
                    itemExceptions.add((String) RouteData.loadQueue.elementAt(i));

                }
            }

        } else {
            // A failed config lookup, or a config with no item exceptions, falls back to an empty
            // list, so Damage and Overage are still offered.
            try {
                currentCustConfig = RouteData.getCustomerConfig(currentStop.stopDetail.customerID);
                tempItemExceptions = currentCustConfig.getItemExceptions();
            } catch (Exception e) {
                tempItemExceptions = new Vector<String>();
            }
            if (tempItemExceptions == null) {
                tempItemExceptions = new Vector<String>();
            }

            // Damage is inserted at index 0 and Overage at index 1 only when missing. The order in
            // the list then becomes Damage, Overage, then the remaining config entries.
            if (!tempItemExceptions.contains("Damage")) {
                tempItemExceptions.add(0, "Damage");
            }

            if (!tempItemExceptions.contains("Overage")) {
                tempItemExceptions.add(1, "Overage");
            }
            itemExceptions = tempItemExceptions;
        }

        // Index 0 becomes "no exceptions", which the click listener treats as clearing the
        // selection.
        itemExceptions.add(0, "no exceptions");
        exceptionItems = new String[itemExceptions.size()];

        itemExceptions.copyInto(exceptionItems);

        return exceptionItems;
    }

    /**
     * Redraws the mode-dependent parts of the screen and rebuilds the exception list. It is called
     * after each handled scan and after every dialog answer that changes data.
     */
    private void refreshScanView() {
        if (scanImageHidden)
            scanImage.setVisibility(View.GONE);
        else if (!scanImageHidden)
            scanImage.setVisibility(View.VISIBLE);

        // On "S" routes a DP stop shows the D/P radios and takes scanMode from pendingAction. Mode
        // "D" sets store type 2 and "P" sets 1, and any other stop sets store type 0 with scanMode
        // equal to the stop type.
        if (RouteData.selectedRoute.routeHeader.routeType.equals("S")) {
            if (RouteData.selectedStop.stopDetail.stopType.equals("DP")) {
                scanModeGroup.setVisibility(View.VISIBLE);

                // If pendingAction is neither "D" nor "P", scanMode takes that value and the store
                // type keeps its previous setting.
                scanMode = CaptureScreen.pendingAction;
                if (scanMode.equals("D")) {
                    OnDemandRouteStore.BARCODE_STORE_TYPE = 2;
                } else if (scanMode.equals("P")) {
                    OnDemandRouteStore.BARCODE_STORE_TYPE = 1;
                }
            } else {
                OnDemandRouteStore.BARCODE_STORE_TYPE = 0;
                scanMode = RouteData.selectedStop.stopDetail.stopType;

                scanModeGroup.setVisibility(View.GONE);
            }

            refreshOnDemandInfo();
        } else {
            refreshStopInfo();
        }

        // The property text and current exception are written after the route-specific refresh, so
        // they show the stop's latest values.
        propertyText.setText(RouteData.selectedStop.currentPropertyCode);
        currentExceptionText.setText(selectedException == null ? "" : selectedException);

        // A new adapter and item array are built on each refresh. This picks up changed load
        // queues or configs and keeps exceptionItems in step with the rows shown.
        exceptionAdapter = new ExceptionAdapter(getContext(), loadExceptionItems());
        exceptionList.setAdapter(exceptionAdapter);
        exceptionAdapter.notifyDataSetChanged();

        // The click listener is also replaced on each refresh, though it keeps no state of its
        // own.
        exceptionClickListener = new ExceptionItemClickListener();
        exceptionList.setOnItemClickListener(exceptionClickListener);
    }

    ExceptionAdapter exceptionAdapter;
    ExceptionItemClickListener exceptionClickListener;

    /**
     * Applies a picked exception row to the block and to the shared RouteData and CaptureScreen
     * state, so the next scan takes the pending-exception path.
     */
    private class ExceptionItemClickListener implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            // Position 0 clears the exception: selectedException and deviceStatus become "" and
            // exceptionPending becomes false. Any other position uses the text at that index of
            // exceptionItems and sets the exception as pending.
            if (position > -1 && exceptionItems != null) {
                selectedException = position == 0 ? "" : exceptionItems[position];
                currentExceptionText.setText(position == 0 ? "" : selectedException);
                RouteData.deviceStatus = position == 0 ? "" : selectedException;
                exceptionPending = !(position == 0);
                // On a DP stop in pickup mode the choice is saved as CaptureScreen.savedMode. In
                // every other case it is saved as CaptureScreen.savedStatus.
                if (RouteData.selectedStop.stopDetail.stopType.equals("DP") && scanMode.equals("P")) {
                    CaptureScreen.savedMode = selectedException;
                } else {
                    CaptureScreen.savedStatus = selectedException;
                }
            }

            // Redraws the rows so the radio mark moves to the newly selected text.
            if (exceptionAdapter != null)
                exceptionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScanData(BluetoothScanner.BluetoothEvent e){}

    /**
     * Common entry for every barcode source. It stores the audited code in lastBarcode, then
     * routes it by route type and by whether an exception is pending.
     */
    @Override
    public void onBarcode(String barcode) {
        // The scan is audited before the session and stop checks, so lastBarcode changes even when
        // the scan is then ignored.
        lastBarcode = RouteData.getAuditedScan(barcode, 1);

        // While RouteData.sessionActive is set, scans only produce an error beep and are dropped.
        if(RouteData.sessionActive)
        {
            Logger.info("OHandset.vibrate", "OHandset.vibrate for:stopscan Data.isBarcodeScanExceptionAlert");
            HandsetFeedback.playBarcodeErrorBeep();
            return;
        }
        if (RouteData.selectedStop == null) {
            return;
        }

        // With no exception pending the normal stop handler runs. With one pending, the exception
        // handler runs, and on success the exception selection, its flag and the device status are
        // all cleared.
        if (CaptureScreen.routeType.equals("S")) {
            if (!exceptionPending) {
                if (!processOnDemandScan())
                    return;
            } else if (!handleScannedBarcode(barcode))
                return;
            else {
                exceptionPending = false;
                selectedException = null;
                RouteData.deviceStatus = "";
            }
        } else {
            // Same structure for non-"S" routes, using processStopScan and processBarcodeScan.
            if (!exceptionPending) {
                if (!processStopScan())
                    return;
            } else if (processBarcodeScan()) {
                exceptionPending = false;
                selectedException = null;
                RouteData.deviceStatus = "";
            } else return;
        }

        // This runs only when the chosen handler returned true. A false return means a dialog or
        // error is showing and will refresh on its own.
        barcodeInput.requestFocus();
        refreshScanView();
    }

    /**
     * Handles non-"S"-route control labels taken from button text. Undo and the two property
     * actions fall through to refreshStopInfo. Every other recognised label returns early.
     */
    public void onActionSelected(String label) {

        if (label.equals(RouteData.resources.undoLast)) {
            // Removes the last "STP" scan for the stop from the deliver store. It then recomputes
            // pickupCount from the store rather than decrementing it.
            String undoBarcode = RouteData.deliverStore.deleteLastScaned("STP",RouteData.selectedStop.stopDetail.stopID);
            RouteData.pickupCount = RouteData.deliverStore.getNumberOfRecordsByStopId(RouteData.selectedStop.stopDetail.stopID);
            barcodeInput.setText("");
            barcodeInput.requestFocus();
            RouteStore.undoScanRoute(undoBarcode, RouteData.selectedStop.stopDetail.stopID);
            // The removed barcode is also undone on every joined stop, because scans may have been
            // matched against any of them.
            if(RouteData.selectedStop.joinedStops.size() > 0){
                for(int i = 0 ; i < RouteData.selectedStop.joinedStops.size() ; i ++){
                    StopRecord tempStop = (StopRecord)RouteData.selectedStop.joinedStops.getRecord(i);
                    RouteStore.undoScanRoute(undoBarcode, tempStop.stopDetail.stopID);
                }
            }

        } else if (label.equals("NEXT PROPERTY")) {
            // Clearing the property code makes the next scan require a new "PRP:" code whenever
            // property scanning is on.
            RouteData.selectedStop.currentPropertyCode = "";

            RouteStore.updateRecord(RouteData.selectedStop);

        } else if (label.equals("UNDO LAST PROPERTY")) {
            // The deliver store removes the last property and returns the code to show next.
            RouteData.selectedStop.currentPropertyCode = RouteData.deliverStore.deleteLastProperty(RouteData.selectedStop.currentPropertyCode);
            RouteStore.updateRecord(RouteData.selectedStop);
            RouteData.pickupCount = RouteData.deliverStore.getNumberOfRecordsByStopId(RouteData.selectedStop.stopDetail.stopID);
        } else if (label.equals(EXCEPTIONS_LABEL)) {
            // The exceptions label is handled elsewhere, so it returns without a refresh.
            return;
        } else if(label.equals("CANCEL EXCPTS")){
            exceptionPending = false;
            return;
        } else if(label.equals(BACK_LABEL)){
            clearInput();
            ((CaptureScreen)getContext()).finish();
            return;
        } else if (label.equals(DONE_LABEL)) {
            // Done marks the stop arrived before asking, even if the user then answers no.
            RouteData.arriveCurrentStop();

            String confirmationMessage = null;
            // The expected total is totalPieces, or joinedTotalPieces when joined stops exist. For
            // example, total 10 with pickupCount 7 fills the message with 3 remaining, 7 scanned
            // and 10 total.
            if(RouteData.pickupCount < (RouteData.selectedStop.joinedStops.size() == 0 ? RouteData.selectedStop.stopDetail.totalPieces : RouteData.selectedStop.joinedTotalPieces)){
                confirmationMessage = RouteData.resources.fillThreePlaceholders(RouteData.resources.confirmStopComplete,
                        String.valueOf((RouteData.selectedStop.joinedStops.size() == 0 ? RouteData.selectedStop.stopDetail.totalPieces : RouteData.selectedStop.joinedTotalPieces) - RouteData.pickupCount),
                        String.valueOf(RouteData.pickupCount),
                        String.valueOf(RouteData.selectedStop.joinedStops.size() == 0 ? RouteData.selectedStop.stopDetail.totalPieces :RouteData.selectedStop.joinedTotalPieces));
            } else {
                // When everything is counted, stops whose customer audits delivery also report how
                // many items are still non-scanned, or else show the plain completion message.
                CustomerConfigRecord customerRecord = RouteData.getCustomerConfig(RouteData.selectedStop.stopDetail.customerID);

                if(customerRecord != null && customerRecord.customerConfigDetail.auditDelivery.equals("Y")) {
                    int itemNotScanCount = RouteData.selectedStop.numberOfNonScannedItems();

                    if(itemNotScanCount > 0)
                        confirmationMessage = RouteData.resources.fillPlaceholder(RouteData.resources.confirmIncompleteItems, String.valueOf(itemNotScanCount));
                    else
                        confirmationMessage = RouteData.resources.confirmScanCompleted;

                } else
                    confirmationMessage = RouteData.resources.confirmScanCompleted;
            }

            try {
                // The context is cast to an Activity so that Yes can finish it. A failure while
                // building or showing the alert is caught and only printed.
                final Activity activity = (Activity)getContext();


                final AlertBuilder alert = new AlertBuilder(activity);
                alert.setTitle(RouteData.resources.warning);
                alert.setMessage(confirmationMessage);

                // Yes closes the dialog and finishes the hosting activity. No only closes it and
                // leaves the scan screen open.
                alert.setPositiveButton(RouteData.resources.yes, new View.OnClickListener() {
                    public void onClick(View v) {
                        alert.dismiss();
                        barcodeInput.requestFocus();
                        activity.finish();
                    }
                });

                alert.setNegativeButton(RouteData.resources.no, new View.OnClickListener() {
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });

                alert.show();

            } catch (Exception e) {
                System.out.println("Another alert screen pending");
            }
            return;
        } else {
            return;
        }

        refreshStopInfo();
    }


    /**
     * The "S"-route counterpart of onActionSelected. It uses OnDemandRouteStore and
     * consolidationCount, and ends with refreshOnDemandInfo.
     */
    public void onStopActionSelected(String label) {
        if (label.equals(RouteData.resources.undoLast)) {
            // Undo here takes no stop argument, and the counters are left to the on-demand
            // refresh.
            OnDemandRouteStore.undoLastScan();

        } else if (label.equals("NEXT PROPERTY")) {
            RouteData.selectedStop.currentPropertyCode = "";
            OnDemandRouteStore.updateStop(RouteData.selectedStop);

        } else if (label.equals("UNDO LAST PROPERTY")) {
            RouteData.selectedStop.currentPropertyCode = OnDemandRouteStore.undoLastProperty(RouteData.selectedStop.currentPropertyCode);
            OnDemandRouteStore.updateStop(RouteData.selectedStop);
        } else if (label.equals(EXCEPTIONS_LABEL)) {
            return;
        } else if(label.equals("CANCEL EXCPTS")){
            exceptionPending = false;
            return;
        } else if(label.equals(BACK_LABEL)){
            clearInput();
            ((CaptureScreen)getContext()).finish();
            return;
        } else if (label.equals(DONE_LABEL)) {
            RouteData.arriveCurrentStop();
            String confirmationMessage = null;
            // Completion compares consolidationCount with the stop's totalPieces only, without
            // joined stops. For example, 3 of 5 reports 2 remaining.
            if(RouteData.consolidationCount < RouteData.selectedStop.stopDetail.totalPieces){
                confirmationMessage = RouteData.resources.fillThreePlaceholders(RouteData.resources.confirmStopComplete, String.valueOf(RouteData.selectedStop.stopDetail.totalPieces-RouteData.consolidationCount),
                        String.valueOf(RouteData.consolidationCount),String.valueOf(RouteData.selectedStop.stopDetail.totalPieces));
            } else {
                confirmationMessage = RouteData.resources.confirmScanCompleted;
            }

            try {
                final AlertBuilder alert = new AlertBuilder(getContext());
                alert.setTitle(RouteData.resources.warning);
                alert.setMessage(confirmationMessage);

                // Yes clears the input and finishes the hosting CaptureScreen before dismissing
                // the alert.
                alert.setPositiveButton(RouteData.resources.yes, new View.OnClickListener() {
                    public void onClick(View v) {

                        clearInput();
                        ((CaptureScreen)getContext()).finish();
                        alert.dismiss();
                    }
                });

                alert.setNegativeButton(RouteData.resources.no, new View.OnClickListener() {


                    // No refreshes the on-demand info so the counts are up to date after the
                    // prompt.
                    public void onClick(View v) {
                        refreshOnDemandInfo();
                        alert.dismiss();
                    }
                });

                alert.show();

            } catch (Exception e) {
                System.out.println("Another alert screen pending");
            }
            return;
        } else {
            return;
        }

        refreshOnDemandInfo();
    }

    /**
     * Re-enables clicks on the hosting screen. The block's context must be a CaptureScreen for the
     * cast to work.
     */
    @Override
    public void invoke() {

        ((CaptureScreen)getContext()).setViewClickEnabled(true);
    }


    /**
     * Attaches this block only when the Bluetooth scanner has no listener, so a listener already
     * set elsewhere is not replaced.
     */
    public void registerBluetoothListener() {
        if (BluetoothScanner.getInstance().getListener() == null) {
            BluetoothScanner.getInstance().setListener(this);
        }
    }


    /**
     * Empties the input and takes focus back, so the next hardware scan goes into the field.
     */
    public void clearInput() {
        barcodeInput.setText("");
        barcodeInput.requestFocus();
    }

    /**
     * Normal non-"S"-route scan handler. It returns true when onBarcode should refresh, and false
     * when an error or dialog is showing that handles its own refresh.
     */
    public boolean processStopScan() {
        boolean hasANStop = RouteData.hasActiveRouteStop();

        // Java evaluates && before ||, so the scan proceeds when no other route stop is active and
        // this stop is "OPN", or when the stop is "ARR" or "EXC" whatever the active-stop state.
        if (!hasANStop && RouteData.selectedStop.status.equals("OPN") || RouteData.selectedStop.status.equals("ARR") || RouteData.selectedStop.status.equals("EXC")) {

            // Opening scan: the stop is arrived, and if location scanning is on and the scan
            // equals the stop's location code, it only records the current location.
            if(RouteData.selectedStop.status.equals("OPN")){
                RouteData.arriveCurrentStop();

                // Scan the location code when the stop is opened
                CustomerConfigRecord customerConfig = RouteData.currentLoadCustomerConfig;
                if (customerConfig != null && customerConfig.customerConfigDetail.locationScan.equals("Y")) {
                    if (RouteData.selectedStop.stopDetail.locationCode.equals(lastBarcode)) {
                        RouteData.currentLocationCode = lastBarcode;
                        clearInput();
                        return true;
                    }
                }
            }

            // The property gate works as in processBarcodeScan: a "PRP:" scan sets and saves the
            // property, and without a stored property any other scan is refused.
            if (RouteData.lookupDemoValue(RouteData.currentLoadCustomerConfig.customerConfigDetail.propertyScan,RouteData.selectedStop.stopDetail.stopType)) {
                if (lastBarcode.startsWith("PRP:")) {
                    RouteData.selectedStop.currentPropertyCode = lastBarcode.substring(4);
                    RouteStore.updateRecord(RouteData.selectedStop);
                    clearInput();
                    return true;
                } else if (RouteData.selectedStop.currentPropertyCode.length() == 0) {
                    clearInput();
                    MessageDialogs.showError(RouteData.resources.error, "\nScan a property code first.");
                    return false;
                }
            }

            // Check barcodes for the load process
            String packageCode = null;
            // The 2D package-code step is the same as in processBarcodeScan. A failed extraction
            // returns false with no refresh.
            if (RouteData.currentLoadCustomerConfig.customerConfigDetail.createRouteFrom2DEnabled.equals("Y")) {
                packageCode = RouteData.extractPackageCode(lastBarcode, (SyncProgressScreen) null);
                if (packageCode == null) {
                    return false;
                }
            }

            // lastBarcode is replaced by its audited form before checking, and every branch below
            // stores or shows that audited value.
            lastBarcode = RouteData.getAuditedScan(packageCode == null ? lastBarcode : packageCode, 1);
            int result = RouteData.checkScanResult(lastBarcode, 1);

            // Results 1 and 2 are stored with an empty status, removed from the
            // unscanned-exception table and accepted without a prompt.
            if (result == 1 || result == 2) {

                RouteData.arriveCurrentStop();
                RouteStore.acceptBarcode(lastBarcode, 1, "");
                UnscannedException.removeData(lastBarcode);
                clearInput();
                return true;

            } else if (result == 3) {

                // A result of 3 beeps three times. It then picks one of three overage dialogs
                // based on the customers at this load and the stop's joined stops.
                HandsetFeedback.playErrorBeep();
                HandsetFeedback.playErrorBeep();
                HandsetFeedback.playErrorBeep();

                // Get the other customer configs at the load
                ArrayList<CustomerConfigRecord> otherCustomerConfigs = new ArrayList<CustomerConfigRecord>();
                CustomerConfigRecord currentStopCustomerConfig = null;
                // Rebuilds the current and other customer configs the same way the constructor
                // does, because the constructor does not keep them in fields.
                if (RouteData.customerConfigs != null) {
                    for (int i = 0; i < RouteData.customerConfigs.length; i++) {
                        CustomerConfigRecord conf = RouteData.customerConfigs[i];

                        if( conf.customerConfigDetail.customerID.equals(RouteData.selectedStop.stopDetail.customerID))
                            currentStopCustomerConfig = conf;
                        else if (!conf.customerConfigDetail.customerID.startsWith("-"))
                            otherCustomerConfigs.add(conf);
                    }
                }
                // Group line and other routes
                boolean hasGroup = false;
                // hasGroup becomes true when any other customer at the load has customerNameFlag
                // "Y".
                for(int i =0;i<otherCustomerConfigs.size();i++){
                    CustomerConfigRecord otherCustomerRecord = otherCustomerConfigs.get(i);
                    if(otherCustomerRecord.customerConfigDetail.customerNameFlag.equals("Y")){
                        hasGroup = true;
                        break;
                    }
                }
                // For flag values "Y" and "N", exactly one of the three dialog branches below
                // opens. This one opens when the flag is "N", or when it is "Y" with no grouped
                // customer, unless there are also no other customers and no joined stops.
                if(currentStopCustomerConfig.customerConfigDetail.customerNameFlag.equals("N") || (currentStopCustomerConfig.customerConfigDetail.customerNameFlag.equals("Y") && !hasGroup && !(otherCustomerConfigs.size() == 0 && (RouteData.selectedStop.joinedStops == null || RouteData.selectedStop.joinedStops.size() == 0)))){

                    final AlertBuilder alert = new AlertBuilder(getContext());
                    alert.setTitle(RouteData.resources.warning);
                    alert.setMessage(RouteData.resources.unknownBarcodeOverage);
                    // branchStop is the config whose ID matched the stop's customer, so the
                    // equality test in the handler takes the plain "Overage" path.
                    final CustomerConfigRecord branchStop = currentStopCustomerConfig;
                    alert.setPositiveButton(RouteData.resources.yes, new View.OnClickListener() {
                        public void onClick(View v) {
                            alert.show();
                            // A matching customer stores "Overage" on this stop. Otherwise the
                            // barcode is stored as "NEW Overage" under the other customer's ID.
                            if (branchStop.customerConfigDetail.customerID.equals(RouteData.selectedStop.stopDetail.customerID)) {
                                RouteStore.acceptBarcode(lastBarcode, 1, "Overage");
                            } else {
                                RouteStore.acceptBarcode(lastBarcode, 1, "NEW Overage", null, branchStop.customerConfigDetail.customerID);
                            }
                            UnscannedException.removeData(lastBarcode);
                            clearInput();
                            alert.dismiss();
                            refreshStopInfo();
                        }
                    });

                    alert.setNegativeButton(RouteData.resources.no, new View.OnClickListener() {
                        public void onClick(View v) {

                            refreshStopInfo();
                            barcodeInput.requestFocus();
                            alert.dismiss();
                        }
                    });

                    alert.show();
                }

                // With no other customers, no joined stops and flag "Y", the barcode is first
                // checked against this customer's rules.
                if (otherCustomerConfigs.size() == 0 && (RouteData.selectedStop.joinedStops == null || RouteData.selectedStop.joinedStops.size() == 0) && (currentStopCustomerConfig.customerConfigDetail.customerNameFlag.equals("Y"))) {

                    final AlertBuilder alert = new AlertBuilder(getContext());
                    alert.setTitle(RouteData.resources.warning);
                    // When rejectInvalid is "Y", an invalid barcode gets an OK-only message.
                    // Otherwise the message uses the overage wording, and the yes/no prompt below
                    // follows.
                    boolean rejectInvalid = currentStopCustomerConfig.customerConfigDetail.rejectInvalidBarcode.equals("Y");
                    String warningMsg = (rejectInvalid) ? RouteData.resources.invalidBarcodeRejected : RouteData.resources.invalidBarcodeOverage;

                    // The message appends the length format filled with the barcode length and the
                    // barcode itself. For example, "12345" fills in 5 and "12345".
                    if (!RouteData.isBarcodeValid(lastBarcode, currentStopCustomerConfig.customerConfigDetail.customerID) && rejectInvalid) {
                        alert.setMessage(warningMsg + RouteData.resources.fillTwoPlaceholders(RouteData.resources.lengthFormat, String.valueOf(lastBarcode.length()), lastBarcode.toString()));
                        alert.setPositiveButton(RouteData.resources.ok, new View.OnClickListener() {
                            public void onClick(View v) {
                                clearInput();
                                refreshStopInfo();
                                alert.dismiss();
                            }
                        });

                    } else {

                        // A valid barcode, or an invalid one that is not rejected, gets the
                        // standard overage question.
                        alert.setMessage(RouteData.resources.unknownBarcodeOverage);
                        final CustomerConfigRecord branchStop = currentStopCustomerConfig;
                        alert.setPositiveButton(RouteData.resources.yes, new View.OnClickListener() {
                            public void onClick(View v) {
                                alert.show();
                                if (branchStop.customerConfigDetail.customerID.equals(RouteData.selectedStop.stopDetail.customerID)) {
                                    RouteStore.acceptBarcode(lastBarcode, 1, "Overage");
                                } else {
                                    RouteStore.acceptBarcode(lastBarcode, 1, "NEW Overage", null, branchStop.customerConfigDetail.customerID);
                                }
                                UnscannedException.removeData(lastBarcode);
                                clearInput();
                                alert.dismiss();
                                refreshStopInfo();
                            }
                        });

                        alert.setNegativeButton(RouteData.resources.no, new View.OnClickListener() {
                            public void onClick(View v) {
                                refreshStopInfo();
                                barcodeInput.requestFocus();
                                alert.dismiss();
                            }
                        });
                    }

                    alert.show();
                } else {


                    // A grouped customer exists, so the user picks either a customer or one of the
                    // joined stops from a choice dialog.
                    if(currentStopCustomerConfig.customerConfigDetail.customerNameFlag.equals("Y") && hasGroup){
                        final StopChoiceDialog choiceDialog = new StopChoiceDialog(getContext());
                        // Multiple-stop mode is used when joined stops exist. The mode later
                        // decides whether a customer pick can be stored as a plain "Overage".
                        choiceDialog.setMode((RouteData.selectedStop.joinedStops != null && RouteData.selectedStop.joinedStops.size() > 0) ? StopChoiceDialog.StopMode.MULTIPLE_STOP : StopChoiceDialog.StopMode.SINGLE_STOP);
                        choiceDialog.dialogHeight = RouteData.signatureHeight;
                        choiceDialog.dialogWidth = RouteData.signatureWidth;

                        choiceDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                // A customer pick first checks the barcode against that customer's
                                // rules and prompts when it is invalid. A valid barcode is stored
                                // at once.
                                final CustomerConfigRecord branchStop = choiceDialog.getCustomerAt(position);
                                if (!RouteData.isBarcodeValid(lastBarcode, branchStop.customerConfigDetail.customerID)) {
                                    boolean rejectInvalid = branchStop.customerConfigDetail.rejectInvalidBarcode.equals("Y");
                                    String warningMsg = (rejectInvalid) ? RouteData.resources.invalidBarcodeRejected : RouteData.resources.invalidBarcodeOverage;

                                    final AlertBuilder alert = new AlertBuilder(getContext());
                                    alert.setTitle(RouteData.resources.warning);
                                    alert.setMessage(warningMsg + RouteData.resources.fillTwoPlaceholders(RouteData.resources.lengthFormat, String.valueOf(lastBarcode.length()), lastBarcode.toString()));
                                    if (rejectInvalid) {
                                        alert.setPositiveButton(RouteData.resources.ok, new View.OnClickListener() {
                                            public void onClick(View v) {
                                                clearInput();
                                                refreshStopInfo();
                                                alert.dismiss();
                                            }
                                        });
                                    } else {
                                        alert.setPositiveButton(RouteData.resources.yes, new View.OnClickListener() {
                                            public void onClick(View v) {
                                                // In single-stop mode the stop's own customer stores
                                                // "Overage" and any other customer stores "NEW
                                                // Overage". Multiple-stop mode always uses "NEW
                                                // Overage" with the picked customer's ID.
                                                if (choiceDialog.getMode().equals(StopChoiceDialog.StopMode.SINGLE_STOP)) {
                                                    if (branchStop.customerConfigDetail.customerID.equals(RouteData.selectedStop.stopDetail.customerID)) {
                                                        RouteStore.acceptBarcode(lastBarcode, 1, "Overage");
                                                    } else {
                                                        RouteStore.acceptBarcode(lastBarcode, 1, "NEW Overage", null, branchStop.customerConfigDetail.customerID);
                                                    }
                                                    UnscannedException.removeData(lastBarcode);
                                                } else {
                                                    if (branchStop != null) {
                                                        RouteStore.acceptBarcode(lastBarcode, 1, "NEW Overage", null, branchStop.customerConfigDetail.customerID);
                                                        UnscannedException.removeData(lastBarcode);
                                                    }
                                                }

                                                clearInput();
                                                refreshStopInfo();
                                                alert.dismiss();
                                            }
                                        });
                                        alert.setNegativeButton(RouteData.resources.no, new View.OnClickListener() {
                                            public void onClick(View v) {
                                                clearInput();
                                                refreshStopInfo();
                                                alert.dismiss();
                                            }
                                        });
                                    }

                                    alert.show();
                                } else {
                                    // Valid-barcode path with the same single and multiple-stop
                                    // rules as the invalid-but-accepted path above.
                                    if (choiceDialog.getMode().equals(StopChoiceDialog.StopMode.SINGLE_STOP)) {
                                        if (branchStop.customerConfigDetail.customerID.equals(RouteData.selectedStop.stopDetail.customerID)) {
                                            RouteStore.acceptBarcode(lastBarcode, 1, "Overage");
                                        } else {
                                            RouteStore.acceptBarcode(lastBarcode, 1, "NEW Overage", null, branchStop.customerConfigDetail.customerID);
                                        }
                                        UnscannedException.removeData(lastBarcode);
                                    } else {
                                        if (branchStop != null) {
                                            RouteStore.acceptBarcode(lastBarcode, 1, "NEW Overage", null, branchStop.customerConfigDetail.customerID);
                                            UnscannedException.removeData(lastBarcode);
                                        }
                                    }
                                }

                                // These run on every customer pick, even while the invalid-barcode
                                // alert is still open, so the choice dialog closes straight away.
                                clearInput();
                                refreshStopInfo();
                                choiceDialog.dismiss();
                            }
                        });

                        // Picking a joined stop stores the barcode as "Overage" against that
                        // stop's ID with no customer ID. A null stop stores nothing.
                        choiceDialog.setOnStopClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                StopDetailRecord stop = choiceDialog.getStopAt(position);
                                if (stop != null) {
                                    RouteStore.acceptBarcode(lastBarcode, 1, "Overage", stop.stopID, null);
                                    UnscannedException.removeData(lastBarcode);
                                }

                                clearInput();
                                refreshStopInfo();
                                choiceDialog.dismiss();
                            }
                        });

                        // The input is cleared on any dismissal, including cancelling the dialog
                        // without a choice.
                        choiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                clearInput();
                            }
                        });
                        choiceDialog.show();
                    }
                }
            } else if (result == 5) {
                // A result of 5 shows which auditList entry the barcode belongs to and stores
                // nothing.
                HandsetFeedback.playErrorBeep();
                HandsetFeedback.playErrorBeep();
                HandsetFeedback.playErrorBeep();

                MessageDialogs.showError(RouteData.resources.error, "\n" + lastBarcode + " belongs to " +
                        RouteData.selectedRoute.auditList.get(lastBarcode).toString());
            } else if (result == 4) {
                // A result of 4 beeps twice and offers the customer's invalid-barcode handling. If
                // the config lookup or dialog setup throws, it is only printed.
                HandsetFeedback.playErrorBeep();
                HandsetFeedback.playErrorBeep();

                try {

                    CustomerConfigRecord customerConfig = RouteData.getCustomerConfig(RouteData.selectedStop.stopDetail.customerID);
                    boolean rejectInvalid = customerConfig.customerConfigDetail.rejectInvalidBarcode.equals("Y");
                    String warningMsg = (rejectInvalid) ? RouteData.resources.invalidBarcodeRejected : RouteData.resources.invalidBarcodeOverage;

                    final AlertBuilder alert = new AlertBuilder(getContext());
                    alert.setTitle(RouteData.resources.warning);
                    alert.setMessage(warningMsg + RouteData.resources.fillTwoPlaceholders(RouteData.resources.lengthFormat, String.valueOf(lastBarcode.length()), lastBarcode.toString()));

                    if (rejectInvalid) {
                        alert.setPositiveButton(RouteData.resources.ok, new View.OnClickListener() {
                            public void onClick(View v) {
                                clearInput();
                                refreshStopInfo();
                                alert.dismiss();
                            }
                        });
                    } else {
                        // Accepting an invalid barcode stores it as "Overage" and arrives the
                        // stop.
                        alert.setPositiveButton(RouteData.resources.yes, new View.OnClickListener() {
                            public void onClick(View v) {
                                RouteStore.acceptBarcode(lastBarcode, 1, "Overage");
                                UnscannedException.removeData(lastBarcode);
                                RouteData.arriveCurrentStop();
                                clearInput();
                                refreshStopInfo();
                                alert.dismiss();
                            }
                        });

                        alert.setNegativeButton(RouteData.resources.no, new View.OnClickListener() {
                            public void onClick(View v) {
                                clearInput();
                                refreshStopInfo();
                                alert.dismiss();
                            }
                        });
                    }

                    alert.show();

                } catch (Exception e) {
                    System.out.println("Another alert screen pending");
                }
            } else {
                // Any other result only tells the user the package belongs to another stop. It
                // returns true, so onBarcode also refreshes behind the alert.
                final AlertBuilder alert = new AlertBuilder(getContext());
                alert.setTitle(RouteData.resources.information);
                alert.setMessage("This package belongs to a different stop on your route and cannot be scanned to this stop.");
                alert.setPositiveButton(RouteData.resources.ok, new View.OnClickListener() {
                    public void onClick(View v) {
                        clearInput();
                        alert.dismiss();
                    }
                });

                alert.show();
                return true;
            }

            // Results 3, 4 and 5, and the dialog-less case of result 3, return false, so onBarcode
            // leaves refreshing to the dialogs.
            return false;
        } else {
            // A stop in a status that does not allow scanning gives one beep and returns true, so
            // the view still refreshes.
            HandsetFeedback.playErrorBeep();
            return true;
        }
    }

    /**
     * Clears whatever listener the Bluetooth scanner has, not only this block. showPickupDialog
     * relies on this while its dialog is open.
     */
    public void unregisterBluetoothListener() {
        if (BluetoothScanner.getInstance().getListener() != null) {
            BluetoothScanner.getInstance().setListener((BarcodeScanListener) null);
        }
    }

    /**
     * Normal "S"-route scan handler. It covers sweep routing for stops with a sweep type and the
     * plain accept and overage handling for the rest.
     */
    public boolean processOnDemandScan() {

        boolean hasANStop = RouteData.hasActiveStop();

        // Same precedence as processStopScan: a "VWD" stop with no active stop, or a stop already
        // "ARR" or "EXC", may scan.
        if (!hasANStop && RouteData.selectedStop.status.equals("VWD") || RouteData.selectedStop.status.equals("ARR") || RouteData.selectedStop.status.equals("EXC")) {

            if(RouteData.selectedStop.status.equals("VWD")){
                RouteData.arriveCurrentStop();
                // A scanned location code only records the current location
                if (RouteData.selectedStop.stopDetail.locationCode.equals(lastBarcode)) {
                    // A location-code match returns true without clearing here. onBarcode then
                    // refreshes, and refreshOnDemandInfo empties the input.
                    RouteData.currentLocationCode = lastBarcode;
                    return true;
                }
            }

            // Property gating reads the stop's own customer params with the current scan mode, and
            // a refused scan also beeps.
            if (RouteData.lookupDemoValue(RouteData.selectedStop.customerParams.propertyScan, scanMode)) {
                if (lastBarcode.startsWith("PRP:")) {
                    RouteData.selectedStop.currentPropertyCode = lastBarcode.substring(4);
                    OnDemandRouteStore.updateStop(RouteData.selectedStop);
                    clearInput();
                    return true;
                } else if (RouteData.selectedStop.currentPropertyCode.length() == 0) {
                    clearInput();
                    MessageDialogs.showError(RouteData.resources.error, "\nScan a property code first.");
                    HandsetFeedback.playErrorBeep();
                    return false;
                }
            }

            int sweepType = RouteData.getSweepStopType();
            // The type sent to the result check follows the stop type. DP stops use the radio, so
            // "P" is sent when pickup is checked and "D" otherwise.
            String routeType = "";
            if (RouteData.selectedStop.stopDetail.stopType.equals("D")) {
                routeType = "D";
            } else if (RouteData.selectedStop.stopDetail.stopType.equals("P")) {
                routeType = "P";
            } else if (RouteData.selectedStop.stopDetail.stopType.equals("DP")) {
                if(pScanRadio.isChecked())
                    routeType = "P";
                else
                    routeType = "D";
            }

            // Audits lastBarcode and clears the input before the result check. Every path below
            // therefore starts with an empty field.
            lastBarcode = RouteData.getAuditedScan(lastBarcode, 1);
            clearInput();

            int scanresult = RouteData.checkScanResultWithType(lastBarcode, 1,routeType);
            // Sweep routing applies only when the sweep type is positive and the typed check gives
            // 2, 3 or 4. All other results fall through to the plain handling further down.
            if ((RouteData.selectedStop != null && sweepType > 0) && (scanresult == 2 || scanresult == 3 || scanresult == 4 )) {
                // customerAllowOverage is 0 when the config lookup throws, 1 when rejectInvalid is
                // "Y" and 2 otherwise. Only 1 with an invalid barcode stops the sweep here.
                int customerAllowOverage = 0;
                try
                {
                    CustomerConfigRecord currentStopCustConfig = RouteData.getCustomerConfig(RouteData.selectedStop.stopDetail.customerID);
                    customerAllowOverage = currentStopCustConfig.customerConfigDetail.rejectInvalidBarcode.equals("Y") ? 1 : 2;
                } catch (Exception e) {
                }

                try {

                    if(customerAllowOverage == 1 && !RouteData.isBarcodeValid(lastBarcode, RouteData.selectedStop.stopDetail.customerID)) {
                        String warningMsg = RouteData.resources.invalidBarcodeRejected;
                        final AlertBuilder alert = new AlertBuilder(getContext());
                        alert.setTitle(RouteData.resources.warning);
                        alert.setMessage(warningMsg + RouteData.resources.fillTwoPlaceholders(RouteData.resources.lengthFormat, String.valueOf(lastBarcode.length()), lastBarcode.toString()));

                        alert.setPositiveButton(RouteData.resources.ok, new View.OnClickListener() {
                            public void onClick(View v) {
                                clearInput();
                                refreshOnDemandInfo();
                                alert.dismiss();
                            }
                        });
                        alert.show();
                        HandsetFeedback.playErrorBeep();

                        clearInput();
                        return false;
                    }
                } catch (Exception e) {
                    // A failure while building the reject alert is printed, and the sweep routing
                    // continues as if the barcode had passed.
                    System.out.println("Another alert screen pending");
                }

                // Holds the sweep helper's match for this stop. When it is found, the barcode is
                // stored under the item's own stop ID.
                BarcodeItem item = null;
                // Sweep type 1: a P stop sends the barcode to the first forward stop with store
                // type 0 and returns true silently when there is none. A D stop must find a
                // matching item or opens the pickup dialog, and other stop types return without
                // storing.
                if (sweepType == 1) {
                    if (RouteData.selectedStop.stopDetail.stopType.equals("P")) {
                        HandsetFeedback.playErrorBeep();
                        ArrayList<StopRecord> forwardStops = RouteData.getSweepForwardStops(sweepType);
                        if (forwardStops.size() <= 0) {
                            return true;
                        }
                        String proposedStopId = forwardStops.get(0).stopDetail.stopID;
                        OnDemandRouteStore.BARCODE_STORE_TYPE = 0;
                        OnDemandRouteStore.acceptBarcode(lastBarcode, 1, "", proposedStopId);
                    } else if (RouteData.selectedStop.stopDetail.stopType.equals("D")) {
                        OnDemandRouteStore.BARCODE_STORE_TYPE = 2;

                        // Looks up the scanned barcode among the sweep items of this stop. A null
                        // result means no match.
                        item = sweepScanHelper.ValidateAuditeScanedBarcodeByStopID(RouteData.selectedStop.stopDetail.stopID, lastBarcode);
                        if (item == null) {
                            HandsetFeedback.playErrorBeep();
                            showPickupDialog(sweepType, "D", lastBarcode);
                            return true;
                        }

                        OnDemandRouteStore.acceptBarcode(lastBarcode, 1, "", item.stopId);
                    } else {
                        return true;
                    }
                } else if (sweepType == 2) {
                    // Sweep type 2: a P stop always opens the pickup dialog, and stop types other
                    // than D return without storing.
                    if (RouteData.selectedStop.stopDetail.stopType.equals("P")){
                        HandsetFeedback.playErrorBeep();
                        OnDemandRouteStore.BARCODE_STORE_TYPE = 0;
                        showPickupDialog(sweepType, "P", lastBarcode);
                        return true;
                    } else if (!RouteData.selectedStop.stopDetail.stopType.equals("D")) {
                        return true;
                    }

                    HandsetFeedback.playErrorBeep();
                    // A D stop stores the barcode against the first backward stop with store type
                    // 2. When there are no backward stops nothing is stored, but the refresh below
                    // still runs.
                    ArrayList <StopRecord> backwardStops = RouteData.getSweepBackwardStops(sweepType);
                    if (backwardStops.size() > 0) {
                        String proposedStopId = backwardStops.get(0).stopDetail.stopID;
                        OnDemandRouteStore.BARCODE_STORE_TYPE = 2;
                        OnDemandRouteStore.acceptBarcode(lastBarcode, 1, "", proposedStopId);
                    }
                } else if (sweepType == 3) {
                    // Sweep type 3: pickup scans on P stops, and on DP stops with the P radio, go
                    // to the pickup dialog. DP sets store type 1 and P sets 0.
                    if (RouteData.selectedStop.stopDetail.stopType.equals("P")
                            || (RouteData.selectedStop.stopDetail.stopType.equals("DP") && pScanRadio.isChecked())) {

                        HandsetFeedback.playErrorBeep();
                        if (!RouteData.selectedStop.stopDetail.stopType.equals("P")) {
                            OnDemandRouteStore.BARCODE_STORE_TYPE = 1;
                        } else {
                            OnDemandRouteStore.BARCODE_STORE_TYPE = 0;
                        }

                        showPickupDialog(sweepType, "P", lastBarcode);
                        return true;
                    } else if (RouteData.selectedStop.stopDetail.stopType.equals("D")
                            || (RouteData.selectedStop.stopDetail.stopType.equals("DP") && dScanRadio.isChecked())) {
                        if (RouteData.selectedStop.stopDetail.stopType.equals("D")){
                            OnDemandRouteStore.BARCODE_STORE_TYPE = 0;
                        } else {
                            OnDemandRouteStore.BARCODE_STORE_TYPE = 2;
                        }
                        OnDemandRouteStore.BARCODE_STORE_TYPE = 2;

                        // Delivery scans under sweep type 3 first look for a matching item on this
                        // stop. When none is found, they search for delivery stops that carry the
                        // barcode.
                        item = sweepScanHelper.ValidateAuditeScanedBarcodeByStopID(RouteData.selectedStop.stopDetail.stopID, lastBarcode);
                        if (item == null) {
                            HandsetFeedback.playErrorBeep();
                            // Find on-demand stops

                            ArrayList<BarcodeItem> barcodeItems = sweepScanHelper.getDeliveryStopsByBarcode(lastBarcode);
                            // The barcode is offered to another stop only when a continuation stop
                            // shares the selected stop's order ID.
                            if (barcodeItems.size() > 0) {
                                String proposedStopId = "";
                                String stopName = null;

                                // Get stopName and stopId
                                for (BarcodeItem barcodeItem : barcodeItems) {
                                    // Each item with a continuation stop overwrites stopName, so
                                    // the last such item decides. For example, a match followed by
                                    // a non-matching order gives null and leads to the pickup
                                    // dialog.
                                    String orderSameID = RouteData.selectedStop.orderID;
                                    StopRecord paraStop = RouteData.getContinuationStop(barcodeItem.peerStopId);
                                    if (paraStop != null) {
                                        if (paraStop.orderID.equals(orderSameID)) {
                                            stopName = paraStop.stopDetail.addressName;
                                            proposedStopId = barcodeItem.stopId;
                                        } else {
                                            stopName = null;
                                        }
                                    }
                                }

                                // The prompt names the matching stop. Yes stores the barcode there
                                // with store type 2, and No stores nothing.
                                if (stopName != null) {
                                    final AlertBuilder alert = new AlertBuilder(getContext());
                                    alert.setTitle(RouteData.resources.warning);
                                    alert.setMessage("Barcode belong to Stop [" + stopName + "], are you sure you want to deliver?");
                                    final String paraStopId = proposedStopId;
                                    alert.setPositiveButton(RouteData.resources.yes, new View.OnClickListener() {
                                        public void onClick(View v) {
                                            OnDemandRouteStore.BARCODE_STORE_TYPE = 2;
                                            OnDemandRouteStore.acceptBarcode(lastBarcode, 1, "", paraStopId);
                                            clearInput();
                                            refreshOnDemandInfo();
                                            alert.dismiss();
                                        }
                                    });
                                    alert.setNegativeButton(RouteData.resources.no, new View.OnClickListener() {
                                        public void onClick(View v) {
                                            alert.dismiss();
                                        }
                                    });
                                    // Made non-cancelable so the prompt closes only through Yes or
                                    // No.
                                    alert.setCancelable(false);
                                    alert.show();
                                    return true;
                                }
                            }

                            showPickupDialog(sweepType, "D", lastBarcode);
                            return true;
                        } else {
                            // An item found on this stop is stored only when its peer stop is the
                            // selected stop. Otherwise it returns true without storing.
                            if (!item.peerStopId.equals(RouteData.selectedStop.stopDetail.stopID)) {
                                return true;
                            } else {
                                OnDemandRouteStore.acceptBarcode(lastBarcode, 1, "", item.stopId);
                            }
                        }
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }


                // Shared ending for every sweep branch that stored a barcode or found no backward
                // stop.
                clearInput();
                refreshOnDemandInfo();
                return true;
            }

            // Plain handling for results that skipped the sweep routing, using the same typed
            // check.
            int result = RouteData.checkScanResultWithType(lastBarcode, 1,routeType);
            // Results 1 and 2 arrive the stop and store the barcode with an empty status.
            if (result == 1 || result == 2) {
                RouteData.arriveCurrentStop();
                OnDemandRouteStore.acceptBarcode(lastBarcode, 1, "");
                clearInput();
                return true;
            } else if (result == 3) {

                // A result of 3 stores "Overage" only on Yes. Both answers refresh the on-demand
                // view.
                HandsetFeedback.playErrorBeep();
                HandsetFeedback.playErrorBeep();
                HandsetFeedback.playErrorBeep();

                final AlertBuilder alert = new AlertBuilder(getContext());
                alert.setTitle(RouteData.resources.warning);
                alert.setMessage(RouteData.resources.unknownBarcodeOverage);
                alert.setPositiveButton(RouteData.resources.yes, new View.OnClickListener() {
                    public void onClick(View v) {
                        OnDemandRouteStore.acceptBarcode(lastBarcode,1, "Overage");
                        alert.dismiss();
                        clearInput();
                        refreshOnDemandInfo();
                    }
                });

                alert.setNegativeButton(RouteData.resources.no, new View.OnClickListener() {
                    public void onClick(View v) {
                        clearInput();
                        refreshOnDemandInfo();
                        alert.dismiss();
                    }
                });

                alert.show();

            } else if (result == 5) {
                HandsetFeedback.playErrorBeep();
                HandsetFeedback.playErrorBeep();
                HandsetFeedback.playErrorBeep();

                MessageDialogs.showError(RouteData.resources.error, "\n" + lastBarcode + " belongs to " +
                        RouteData.selectedRoute.auditList.get(lastBarcode).toString());
            } else if (result == 4) {
                HandsetFeedback.playErrorBeep();
                HandsetFeedback.playErrorBeep();

                // rejectInvalid stays false when the config lookup throws, so the barcode can
                // still be accepted as overage.
                boolean rejectInvalid = false;
                try {
                    CustomerConfigRecord customerConfig = RouteData.getCustomerConfig(RouteData.selectedStop.stopDetail.customerID);
                    rejectInvalid = customerConfig.customerConfigDetail.rejectInvalidBarcode.equals("Y");
                } catch(Exception e) {
                }

                try {

                    String warningMsg = (rejectInvalid) ? RouteData.resources.invalidBarcodeRejected : RouteData.resources.invalidBarcodeOverage;
                    final AlertBuilder alert = new AlertBuilder(getContext());
                    alert.setTitle(RouteData.resources.warning);
                    alert.setMessage(warningMsg + RouteData.resources.fillTwoPlaceholders(RouteData.resources.lengthFormat, String.valueOf(lastBarcode.length()), lastBarcode.toString()));

                    if (rejectInvalid) {
                        alert.setPositiveButton(RouteData.resources.ok, new View.OnClickListener() {
                            public void onClick(View v) {
                                clearInput();
                                refreshOnDemandInfo();
                                alert.dismiss();
                            }
                        });
                    } else {
                        alert.setPositiveButton(RouteData.resources.yes, new View.OnClickListener() {
                            public void onClick(View v) {
                                RouteData.arriveCurrentStop();
                                OnDemandRouteStore.acceptBarcode(lastBarcode, 1, "Overage");

                                clearInput();
                                refreshOnDemandInfo();
                                alert.dismiss();
                            }
                        });

                        alert.setNegativeButton(RouteData.resources.no, new View.OnClickListener() {
                            public void onClick(View v) {
                                clearInput();
                                refreshOnDemandInfo();
                                alert.dismiss();
                            }
                        });
                    }

                    alert.show();

                } catch (Exception e) {
                    System.out.println("Another alert screen pending");
                }
            } else {
                // Any other result is ignored and returns true so the view refreshes. When the
                // stop status does not allow scanning, the method also returns true.
                return true;
            }

            return false;
        } else {
            return true;
        }
    }


    /**
     * Opens the pickup action dialog for a barcode the sweep rules could not place.
     */
    private void showPickupDialog(int sweepType, String stopType, String barcode){
        RouteData.getScanDialogs();
        ScanDialogs.dismissScanner();
        // The camera scanner is closed and Bluetooth scans are detached while the dialog is open,
        // so a scan cannot reach this block in the middle of the action.
        unregisterBluetoothListener();

        Logger.debug("Scan Dialog", "Open Random Pickup Dialog.");

        final ScanActionDialog scanActionDialog = new ScanActionDialog(getContext());

        scanActionDialog.setStoreType(sweepType);
        scanActionDialog.setStopType(stopType);
        scanActionDialog.setBarcode(barcode);
        // On dismissal the input is cleared, the counts are refreshed and Bluetooth is attached
        // again if no other listener took it.
        scanActionDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                clearInput();
                refreshOnDemandInfo();
                registerBluetoothListener();
            }
        });
        scanActionDialog.show();
    }

    /**
     * Shows the non-scanned rows in an exception dialog with this block as its listener. An empty
     * list shows a single "No Barcode" row.
     */
    public void showNonScannedList(){
        final ExceptionDialog2 alert = new ExceptionDialog2(getContext(), this);

        Vector<String> nonScannedList = getNonScannedList();
        // The placeholder keeps the dialog from showing an empty list.
        if (nonScannedList.size() == 0) {
            nonScannedList.add(0, "No Barcode");
        }

        String []items = new String[nonScannedList.size()];
        nonScannedList.copyInto(items);

        alert.setItems(items, 0, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                alert.dismiss();
            }
        });

        alert.show();
    }

    /**
     * Same rows as showNonScannedList in a plain alert with a count title. For example, 3 rows
     * give "Un-scanned Items (3)".
     */
    public void showUnscannedItemsDialog() {
        final AlertBuilder alert = new AlertBuilder(getContext());
        Vector<String> nonScannedList = getNonScannedList();

        String title = "";
        // When the list is empty the title shows 0, even though the "No Barcode" placeholder row
        // is added.
        if (nonScannedList.size() == 0) {
            nonScannedList.add(0, "No Barcode");
            title = String.format("Un-scanned Items (%d)", 0);
        } else
            title = String.format("Un-scanned Items (%d)", nonScannedList.size());

        alert.setTitle(title);

        String []items = new String[nonScannedList.size()];
        nonScannedList.copyInto(items);

        alert.setItems(items, 0, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                alert.dismiss();
            }

        });

        alert.show();
    }

    /**
     * Lists the scanned barcodes, with their field-5 suffix when present, under a "Scanned Items
     * (n)" title. An empty list shows "No Barcode" and a count of 0.
     */
    public void showScannedItemsDialog() {
        final AlertBuilder alert = new AlertBuilder(getContext());
        Vector<String> scannedList = getScannedList();

        String title = "";
        if (scannedList.size() == 0) {
            scannedList.add(0, "No Barcode");
            title = String.format("Scanned Items (%d)", 0);
        } else
            title = String.format("Scanned Items (%d)", scannedList.size());

        String []items = new String[scannedList.size()];
        scannedList.copyInto(items);

        alert.setTitle(title);
        alert.setItems(items, 0, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                alert.dismiss();
            }

        });

        alert.show();
    }

    /**
     * Non-"S"-route refresh of the stop name, property, counts, last code and undo button, plus
     * the click gating on the hosting CaptureScreen.
     */
    public void refreshStopInfo() {
        reset();

        CustomerConfigRecord customerConfig = RouteData.currentLoadCustomerConfig;
        if (customerConfig != null) {
            // The property row appears only when property scanning applies to this stop type.
            // Without a stored code, the label asks for a property scan.
            if (RouteData.lookupDemoValue(customerConfig.customerConfigDetail.propertyScan,RouteData.selectedStop.stopDetail.stopType)) {
                propertyLayout.setVisibility(View.VISIBLE);
                if (RouteData.selectedStop.currentPropertyCode.length() == 0) {
                    propertyLabel.setText("Scan Property Code");
                    propertyText.setText("");
                } else {
                    propertyLabel.setText("PRP:");
                    propertyText.setText(RouteData.selectedStop.currentPropertyCode);
                }
            } else
                propertyLayout.setVisibility(View.GONE);

        }

        // The stop name comes from the customer config, so a stop whose customer has no config
        // cannot be shown here.
        stopNameText.setText(RouteData.getCustomerConfig(RouteData.selectedStop.stopDetail.customerID).customerConfigDetail.customerName);
        scannedCountText.setText("" + RouteData.pickupCount);

        // Uses joinedTotalPieces when joined stops exist. A total of 0 falls back to the size of
        // the barcode table, taken from the pickup table when the P radio is checked.
        int itemCount = RouteData.selectedStop.joinedStops.size() == 0 ? RouteData.selectedStop.stopDetail.totalPieces : RouteData.selectedStop.joinedTotalPieces;

        if (itemCount == 0) {
            Hashtable<String, String> itemBarcodes = RouteData.selectedStop.stopDetail.itemBarCodes;
            if(pScanRadio.isChecked()) {
                itemBarcodes = RouteData.selectedStop.stopDetail.pickupItems;
            }

            itemCount = itemBarcodes.size();
        }

        itemsText.setText(String.valueOf(itemCount));

        // This local variable shadows the static lastBarcode, so reading the store's last "STP"
        // scan here does not change the field.
        String lastBarcode = RouteData.deliverStore.getLastScanedBarcode("STP",RouteData.selectedStop.stopDetail.stopID);
        lastCodeText.setText(lastBarcode);

        Vector<String> controlStrings = new Vector<String>();

        // Undo is enabled only when at least one piece is counted.
        if(RouteData.pickupCount > 0) {
            controlStrings.addElement(RouteData.resources.undoLast);

            undoButton.setText(RouteData.resources.undoLast);
            undoButton.setVisibility(View.VISIBLE);
            undoButton.setEnabled(true);
        } else {
            undoButton.setEnabled(false);
        }



        // Clicks on the hosting screen are enabled only when the unscanned-exception table and the
        // non-scanned list are both empty. Unequal sizes disable them, and any table entry
        // disables them again.
        if (!RouteData.selectedRoute.routeHeader.routeType.equals("S")) {
            Vector<String> nonScannedList = getNonScannedList();

            Hashtable auditPassedQueue = UnscannedException.loadHashtable();

            if (auditPassedQueue.size() != nonScannedList.size()) {
                ((CaptureScreen)getContext()).setViewClickEnabled(false);
            } else {
                ((CaptureScreen)getContext()).setViewClickEnabled(true);

            }

            if (UnscannedException.loadHashtable().keySet().size() >= 1) {
                ((CaptureScreen)getContext()).setViewClickEnabled(false);
            }



        }



    }

    /**
     * "S"-route refresh. It picks counters, totals and the last scanned code by scan mode, then
     * empties the input.
     */
    public void refreshOnDemandInfo() {
        stopNameText.setText(RouteData.selectedStop.customerParams.customerName);

        // Property gating here uses the stop's customer params and scanMode, the same pair
        // processOnDemandScan checks.
        if (RouteData.lookupDemoValue(RouteData.selectedStop.customerParams.propertyScan,scanMode)) {
            propertyLayout.setVisibility(View.VISIBLE);
            if (RouteData.selectedStop.currentPropertyCode.length() == 0) {
                propertyLabel.setText("Scan Property Code");
                propertyText.setText("");
            } else {
                propertyLabel.setText("PRP:");
                propertyText.setText(RouteData.selectedStop.currentPropertyCode);
            }
        } else
            propertyLayout.setVisibility(View.GONE);

        int itemCount = 0;
        String lastBarcode = "";

        // DP stops in D mode use totalPieces, consolidationCount and the on-demand delivery store.
        // P mode uses pickupTotalPieces, ackCount and the pickup store. Other stops use the
        // delivery values.
        if(RouteData.selectedStop.stopDetail.stopType.equals("DP")){
            if(scanMode.equals("D")){
                itemCount = RouteData.selectedStop.stopDetail.totalPieces;
                scannedCountText.setText(RouteData.consolidationCount+"");
                lastBarcode = RouteData.onDemandStore.getLastScanedBarcode("STP", RouteData.selectedStop.stopDetail.stopID);
            } else if(scanMode.equals("P")){
                itemCount = RouteData.selectedStop.stopDetail.pickupTotalPieces;
                scannedCountText.setText(RouteData.ackCount+"");
                lastBarcode = RouteData.onDemandPickupStore.getLastScanedBarcode("STP", RouteData.selectedStop.stopDetail.stopID);
            }
        } else {
            itemCount = RouteData.selectedStop.stopDetail.totalPieces;
            scannedCountText.setText(RouteData.consolidationCount+"");
            lastBarcode = RouteData.onDemandStore.getLastScanedBarcode("STP", RouteData.selectedStop.stopDetail.stopID);
        }

        // A zero total falls back to the size of the delivery or pickup barcode table, as chosen
        // by the P radio.
        if (itemCount == 0) {
            Hashtable<String, String> itemBarcodes = RouteData.selectedStop.stopDetail.itemBarCodes;
            if(pScanRadio.isChecked()) {
                itemBarcodes = RouteData.selectedStop.stopDetail.pickupItems;
            }

            itemCount = itemBarcodes.size();
        }

        itemsText.setText(String.valueOf(itemCount));


        lastCodeText.setText(lastBarcode);
        // Emptying the input on every on-demand refresh is what clears it after handlers that
        // return without calling clearInput.
        clearInput();
        Vector<String> controlStrings = new Vector<String>();

        // Undo is clickable when the counter for the active mode is above 0. That counter is
        // ackCount for DP pickup mode and consolidationCount otherwise.
        if( (RouteData.selectedStop.stopDetail.stopType.equals("DP") && scanMode.equals("P")) ? RouteData.ackCount > 0 : RouteData.consolidationCount > 0) {
            controlStrings.addElement(RouteData.resources.undoLast);
            undoButton.setText(RouteData.resources.undoLast);
            undoButton.setVisibility(View.VISIBLE);
            undoButton.setClickable(true);
        } else {
            undoButton.setClickable(false);
        }
    }

    /**
     * Dispatches taps by view id. The undo button has no case, so its visible text is passed on as
     * an action label.
     */
    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.route_ondemand_scan_image:
                    MessageDialog msg = new MessageDialog(getCurrentActivity());
                    msg.checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");
                    // Without camera permission the request is made and the tap ends, so the user
                    // must tap again once permission is granted.
                    if (!PermissionChecker.hasCameraPermission()) {
                        try {

                            PermissionChecker.requestCameraPermission(mainApp.getInstance().getCurrentActivity());
                        } catch (Exception e) {
                            Toast.makeText(getContext(), "Request camera persmission error.", Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }

                    RouteData.getScanDialogs();
                    ScanDialogs.showScanner(getContext(),OnDemandScanBlock.this,false);
                    break;
                // The same path as the Enter key, but the field is not emptied first. The scan
                // handlers and refreshes clear it.
                case R.id.route_ondemand_scan_accept:
                    String barcodeInputString = barcodeInput.getText().toString();
                    if(barcodeInputString.length() > 0){
                        onBarcode(barcodeInputString.trim());
                    }
                    break;
                case R.id.route_ondemand_scan_scanedNO:
                    showScannedItemsDialog();
                    break;
                case R.id.route_ondemand_scan_barcode_items:
                    showUnscannedItemsDialog();
                    break;
                // When the screen has no capture items left, the user is told instead of being
                // shown the non-scanned list.
                case R.id.route_exception:
                    if (captureScreen.getCaptureItems().size() == 0) {
                        final AlertBuilder alert = new AlertBuilder(getContext());
                        alert.setTitle(RouteData.resources.information);
                        alert.setMessage("All packages have been updated, Select UPDATE, POD or DEPART");
                        alert.setPositiveButton(RouteData.resources.ok, new View.OnClickListener() {
                            public void onClick(View v) {
                                clearInput();
                                alert.dismiss();
                            }
                        });

                        alert.show();

                        return;
                    }
                    showNonScannedList();
                    break;
                // Reached only by the undo button among the registered views. Its text, such as
                // resources.undoLast, goes to the action handler that matches the route type.
                default:
                    String label = ((Button)v).getText().toString();
                    if(CaptureScreen.routeType.equals("S"))
                        onStopActionSelected(label);
                    else
                        onActionSelected(label);
                    break;
            }
        }
    }

    /**
     * Draws the exception choices as radio-style rows and marks the one equal to
     * selectedException.
     */
    class ExceptionAdapter extends BaseAdapter {

        private String[] items;
        private Context context;
        private LayoutInflater inflater;

        /**
         * Caches the row views on each recycled item view to avoid repeated lookups.
         */
        class ViewHolder {
            public TextView label;
            public ImageView icon;
        }

        public ExceptionAdapter(Context context, String[] items){
            this.context = context;
            this.items = items;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return items.length;
        }

        /**
         * getItem returns the position instead of the text, so callers index exceptionItems
         * themselves.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when given and inflates a new row otherwise. The label and mark are
         * set on every call, so recycled rows show no stale state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder = null;

            if(view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.my_dialog_radio_item, parent, false);
                holder.label = (TextView)view.findViewById(R.id.my_dialog_radio_text);
                holder.icon = (ImageView)view.findViewById(R.id.my_dialog_radio_image);
                // The icon background is cleared only when a row is first inflated, and the mark
                // image is set per position below.
                holder.icon.setBackgroundResource(0);
                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }

            holder.label.setText(items[position]);

            // Only the row whose text equals selectedException gets the mark. After the "no
            // exceptions" row is picked selectedException is "", so no non-empty row is marked.
            if (selectedException != null && items[position].equals(selectedException)) {
                holder.icon.setImageResource(R.drawable.radio_mark);

            } else {
                holder.icon.setImageResource(0);
            }

            return view;
        }
    }

}
