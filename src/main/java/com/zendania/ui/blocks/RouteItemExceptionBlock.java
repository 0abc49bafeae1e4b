/*
 * Lets the driver tag scanned barcodes at the selected stop with one exception, whose text arrives
 * as the "title" extra of the hosting activity's intent. Barcodes come from the scanner through
 * onBarcode or from the typed field and its button; handleBarcode checks each with
 * RouteData.checkScanResult, records accepted ones through RouteStore.acceptBarcode with the
 * title, and refreshScreen rebuilds the list of this stop's scanned items whose exception contains
 * the title. The back and scan buttons open other screens, and undo removes the last scan for the
 * stop before the screen is redrawn.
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
import app.scanner.barcode.BarcodeScanListener;
import app.model.ColorTheme;

import com.zendania.android.bluetooth.BluetoothScanner;
import com.zendania.android.demo.R;
import com.zendania.db.BarcodeItem;
import com.zendania.db.RouteStore;
import com.zendania.db.data.record.StopRecord;
import com.zendania.ui.CaptureScreen;
import com.zendania.ui.HandsetFeedback;
import com.zendania.ui.RouteData;
import com.zendania.ui.RouteExceptionItemMenuScreen;
import com.zendania.ui.base.BaseBlock;

import java.util.Vector;

public class RouteItemExceptionBlock extends BaseBlock implements BarcodeScanListener,
        View.OnClickListener {

    private TextView titleView = null;
    private EditText inputEdit = null;
    /**
     * Exception text for this screen; empty until refreshScreen reads the intent extra, and used
     * both when accepting barcodes and when filtering the list.
     */
    private String title = "";
    /**
     * Only the first slot is looked up and written.
     */
    private TextView[] addressViews = new TextView[2];
    private ListView exceptList = null;
    /**
     * Read from RouteData.resources when the block is created, before the constructor body runs,
     * so resources must be loaded by then.
     */
    private String[] undoLabels = {RouteData.resources.undoLast};

    Button leftButton = null;
    Button undoButton = null;
    Button rightButton = null;

    private Context context = null;

    public RouteItemExceptionBlock(Context context) {
        super(context);

        this.context = context;

        this.setLayout(R.layout.route_item_exception_screen_body);
        setBgColor(ColorTheme.background);
        this.setFocusable(true);

        titleView = (TextView) findViewById(R.id.route_item_excption_screen_title);
        addressViews[0] = (TextView) findViewById(R.id.route_item_excption_screen_data1);
        inputEdit = (EditText) findViewById(R.id.route_item_excption_screen__body_ET);
        Button clickButton = (Button) findViewById(R.id.route_item_excption_screen__body_BTN);   // Get input button.
        exceptList = (ListView) findViewById(R.id.route_item_excption_screen_body_listview);

        leftButton = (Button) findViewById(R.id.route_item_excption_screen_body_left);
        leftButton.setText(RouteData.resources.back);
        rightButton = (Button) findViewById(R.id.route_item_excption_screen_body_right);
        rightButton.setText(RouteData.resources.scanButtonText);

        undoButton = (Button) findViewById(R.id.route_item_excption_screen_body_undo);

        clickButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);

        // Reads the title from the intent and fills the list; handleBarcode relies on title being
        // set by this first call.
        refreshScreen();
    }

    /**
     * Keeps scanned items whose stopId equals the selected stop's and whose exception contains the
     * title as a substring, prefixing each barcode with a space. The copy loop reverses the order
     * so the newest scan comes first: for matches A, B, C the result is C, B, A.
     */
    private String[] getExceptList() {

        Vector vc = RouteData.deliverStore.ScanedItems;

        Vector vector = new Vector();

        for ( int i = 0; i < vc.size(); i++ ) {
            BarcodeItem barcodeItem = (BarcodeItem)vc.elementAt(i);

            if ( ! barcodeItem.stopId.equals(RouteData.selectedStop.stopDetail.stopID) ) {
                continue;
            }

            if ( barcodeItem.exception.indexOf(title) > -1 ) {
                vector.addElement(" " + barcodeItem.barcode);
            }
        }

        String[] list = new String[vector.size()];
        for (int i = list.length; i > 0; i--) {
            list[list.length - i] = (String) vector.elementAt(i - 1);
        }

        return list;
    }

    // ===================================== Barcode Listener =============================
    @Override
    public void onScanData(BluetoothScanner.BluetoothEvent event) {}

    @Override
    public void onBarcode(String barcode) {
        // The screen is only redrawn here when the barcode was accepted at once; the dialog paths
        // refresh from their own buttons.
        if (handleBarcode(barcode)) {
            refreshScreen();
        }
    }

    /**
     * Arrives at the stop first if it is still OPN. Results 5 and 3 each get three error beeps and
     * a dialog and return false; every other result accepts the barcode right away and returns
     * true. Result 3 still accepts the barcode, but only after OK is pressed.
     */
    public boolean handleBarcode(final String barcode) {
        if (RouteData.selectedStop.status.equals("OPN")) {
            RouteData.arriveCurrentStop();
        }

        int res = RouteData.checkScanResult(barcode, 1);

        final AlertBuilder dialog;

        switch (res) {
            default:
                RouteStore.acceptBarcode(barcode, 1, title);
                refreshScanList();

                clearInput();
                return true;

            case 5:
                HandsetFeedback.playErrorBeep();
                HandsetFeedback.playErrorBeep();
                HandsetFeedback.playErrorBeep();

                dialog = new AlertBuilder(context);
                dialog.setTitle(RouteData.resources.errorTitle);
                // Names the owner from selectedRoute.auditList for the scanned barcode; the
                // barcode is not accepted in this case.
                dialog.setMessage("\n" + barcode + " belongs to " + RouteData.selectedRoute.auditList.get(barcode).toString());
                dialog.setNeutralButton("OK", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        refreshScreen();
                    }
                });
                break;

            case 3:
                HandsetFeedback.playErrorBeep();
                HandsetFeedback.playErrorBeep();
                HandsetFeedback.playErrorBeep();

                dialog = new AlertBuilder(context);
                dialog.setTitle(RouteData.resources.warning);
                dialog.setMessage(RouteData.resources.unknownBarcodeOverage);
                dialog.setNeutralButton("OK", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RouteStore.acceptBarcode(barcode, 1, title);
                        refreshScanList();

                        clearInput();
                        dialog.dismiss();
                    }
                });
                break;
        }

        // Only reached from cases 5 and 3, which both assign dialog; the default case has already
        // returned.
        dialog.show();

        return false;
    }

    /**
     * Stamps the title onto the newest scanned item, then rebuilds the list; getExceptList filters
     * by that exception, so the stamp has to come first for the new barcode to appear.
     */
    public void refreshScanList() {
        BarcodeItem barcodeItem = getLastScaned();

        if ( barcodeItem == null ) {
            return;
        }

        barcodeItem.exception = title;
        String[] exceptionList = getExceptList();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_expandable_list_item_1, exceptionList);

        if (exceptionList == null && exceptionList.length <= 0) {
            return;
        }

        exceptList.setAdapter(adapter);
    }

    public void clearInput() {
        try {
            inputEdit.setText("");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The title is re-read from the hosting activity's intent each time; if that throws, the old
     * title stays and the error is ignored.
     */
    public void refreshScreen() {
        StopRecord selectedStop = RouteData.selectedStop;

        addressViews[0].setText(selectedStop.stopDetail.addressName);

        try {
            title = getCurrentActivity().getIntent().getStringExtra("title");
            titleView.setText(title);
            inputEdit.setText("");
        } catch (Exception e) {
        }

        String[] exceptList = getExceptList();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_expandable_list_item_1, exceptList);

        if (exceptList == null && exceptList.length <= 0) {
            return;
        }

        this.exceptList.setAdapter(adapter);

        // The undo button is shown (VISIBLE, 0) while RouteData.loadCount is positive, and
        // otherwise hidden with INVISIBLE (4), which keeps its layout space.
        if (RouteData.loadCount > 0) {
            if (undoLabels.length > 0) {
                for (int i = 0; i < undoLabels.length; i++) {
                    undoButton.setText(undoLabels[i]);
                    undoButton.setVisibility(0);
                }
            }
        } else {
            undoButton.setVisibility(4);
        }

    }

    /**
     * Returns the last element of the deliver store's scan vector, whatever stop it belongs to, or
     * null if nothing has been scanned.
     */
    public BarcodeItem getLastScaned() {

        int length = RouteData.deliverStore.ScanedItems.size();
        if (length > 0) {
            return (BarcodeItem) RouteData.deliverStore.ScanedItems.elementAt(length - 1);
        } else {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            case R.id.route_item_excption_screen__body_BTN:
                String barcode = inputEdit.getText().toString().trim();
                // Blank input is ignored.
                if (barcode == null || barcode.length() <= 0) return;

                // When handleBarcode returns false a dialog is showing, so the input is not
                // cleared and the screen is not refreshed here.
                if (!handleBarcode(barcode)) return;

                clearInput();
                break;

            case R.id.route_item_excption_screen_body_left:                // Return button.
                intent = new Intent(getContext(), RouteExceptionItemMenuScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getCurrentActivity().startActivity(intent);
                return;

            case R.id.route_item_excption_screen_body_right:               // Scan button.
                intent = new Intent(getContext(), CaptureScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getCurrentActivity().startActivity(intent);
                return;

            case R.id.route_item_excption_screen_body_undo:                // Undo button.
                // Deletes the last scan for this stop and recounts RouteData.pickupCount from the
                // store before the screen is redrawn below.
                RouteData.deliverStore.deleteLastScaned("STP", RouteData.selectedStop.stopDetail.stopID);
                RouteData.pickupCount = RouteData.deliverStore.getNumberOfRecordsByStopId(RouteData.selectedStop.stopDetail.stopID);
                break;

            default:
                return;
        }

        refreshScreen();
    }
}
