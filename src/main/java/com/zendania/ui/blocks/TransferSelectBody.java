/*
 * Drives a transfer scanning screen. Barcodes come from the scanner dialog, from the Bluetooth
 * scanner once registerScanner sets this block as its listener, or from the text field on Enter or
 * accept, and every route ends in onBarcode. onBarcode either opens TransferItemDialog or adds a
 * one-item record straight to AppData.transferOrder.transferItems. refreshView then rebuilds the
 * stop names, scan count, last barcode lines and undo state from that shared list. Undo removes
 * the last record, cancel asks for confirmation before leaving, and next opens
 * TransferCompleteDialog. While AppData.sessionActive is true, every barcode is refused with a
 * vibration.
 */
package com.zendania.ui.blocks;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendania.android.app.mainApp;
import com.zendania.android.bluetooth.BluetoothScanner;
import com.zendania.android.demo.R;
import com.zendania.db.data.record.RouteRecord;
import com.zendania.db.data.record.TransferItemRecord;
import com.zendania.log.Logger;
import com.zendania.ui.AppData;
import com.zendania.ui.HandsetFeedback;
import com.zendania.ui.TransferCompleteDialog;
import com.zendania.ui.TransferItemDialog;
import com.zendania.ui.base.BaseBlock;

import app.exception.dialog.AlertBuilder;
import app.scanner.barcode.BarcodeScanListener;

/**
 * Transfer scan block: shows the from and to stops, the scan count and the
 * last scanned barcode, and takes barcodes from the scanner or the input field.
 */
public class TransferSelectBody extends BaseBlock implements BarcodeScanListener {

    /**
     * Decides whether refreshView shows or hides the scan icon.
     */
    private boolean scanDisabled = false;
    /**
     * Static, so it is shared across instances; each refreshView sets it to the barcode of the
     * last record, or to null when the list is empty.
     */
    public static String lastBarcode;

    private TextView fromView;
    private TextView toView;
    private TextView sanCountView;
    private EditText barcodeEdit;
    private Button acceptButton;
    private TextView lastBarcode1View;
    private TextView lastBarcode2View;
    private TextView lastBarcode3View;
    private Button cancelButton;
    private Button nextButton;
    private Button undoButton;
    private ImageView scanImage;

    private Context context = null;

    static {
        String scanTitle = AppData.resources.transfer;
        lastBarcode = null;
    }

    public TransferSelectBody(Context context) {
        super(context);

        this.context = context;

        setLayout(R.layout.dialog_transfer_select);

        fromView = (TextView) findViewById(R.id.transfer_select_from);
        toView = (TextView) findViewById(R.id.transfer_select_to);
        sanCountView = (TextView) findViewById(R.id.transfer_select_sanCount);
        barcodeEdit = (EditText) findViewById(R.id.transfer_select_et_barcode);
        scanImage = (ImageView) findViewById(R.id.transfer_select_scan_image);
        acceptButton = (Button) findViewById(R.id.transfer_select_btn_accept);
        TransferButtonListener listener = new TransferButtonListener();
        acceptButton.setOnClickListener(listener);
        scanImage.setOnClickListener(listener);
        lastBarcode1View = (TextView) findViewById(R.id.transfer_select_lastBarcode1);
        lastBarcode2View = (TextView) findViewById(R.id.transfer_select_lastBarcode2);
        lastBarcode3View = (TextView) findViewById(R.id.transfer_select_lastBarcode3);
        cancelButton = (Button) findViewById(R.id.transfer_select_btn_cancel);
        cancelButton.setOnClickListener(listener);
        nextButton = (Button) findViewById(R.id.transfer_select_btn_next);
        nextButton.setOnClickListener(listener);
        undoButton = (Button) findViewById(R.id.transfer_select_btn_undo);
        undoButton.setOnClickListener(listener);


        barcodeEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                // Acting only on ACTION_UP submits once per Enter press instead of once each for
                // key down and key up.
                if(keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER){

                    // Length is checked before trimming, so input made only of spaces reaches
                    // onBarcode as an empty string.
                    if(barcodeEdit.getText().length()>0){
                        onBarcode(barcodeEdit.getText().toString().trim());
                    }
                }
                // Returning false leaves the key event to the EditText's own handling as well.
                return false;
            }
        });


        refreshView();
    }

    private void resetState() {
    }

    class TransferButtonListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {

            // Chooses the action from the clicked view's id; the scan icon and the four buttons
            // share this one listener.
            switch (view.getId()) {

                case R.id.transfer_select_scan_image:
                    AppData.getScanDialogs().showScanner(context, TransferSelectBody.this, false);
                    break;

                case R.id.transfer_select_btn_cancel:

                    final AlertBuilder alertBuilder = new AlertBuilder(context);
                    alertBuilder.setTitle((AppData.resources.confirmation));
                    alertBuilder.setMessage((AppData.resources.confirmCancelOrder));
                    alertBuilder.setPositiveButton(AppData.resources.yes, new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            alertBuilder.dismiss();
                            // A stop with status "CMP" opens the route summary; any other status
                            // just finishes the current activity.
                            if(AppData.selectedStop.status.equals("CMP")) {
                                AppData.openRouteSummary();
                            } else {
                                RouteRecord selectedRoute = AppData.selectedRoute;
                                RouteRecord onDemandRoute = AppData.onDemandRoute;
                                mainApp.getInstance().getCurrentActivity().finish();
                            }
                        }
                    });

                    alertBuilder.setNegativeButton(AppData.resources.no, new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            alertBuilder.dismiss();
                            // Choosing No redraws the view, which also clears the barcode field.
                            refreshView();
                        }
                    });

                    alertBuilder.show();

                    break;

                case R.id.transfer_select_btn_accept:

                    if(barcodeEdit.getText().length()>0){
                        onBarcode(barcodeEdit.getText().toString().trim());
                    }

                    break;

                case R.id.transfer_select_btn_next:

                    new TransferCompleteDialog(context).show();

                    break;

                case R.id.transfer_select_btn_undo:

                    // refreshView makes undo unclickable when the list is empty, so this runs only
                    // after at least one record has been added.
                    AppData.transferOrder.transferItems.removeLast();
                    refreshView();

                    break;
            }
        }
    }

    /**
     * Raw Bluetooth events are ignored; only decoded barcodes that arrive through onBarcode are
     * handled.
     */
    @Override
    public void onScanData(BluetoothScanner.BluetoothEvent data) {
    }

    @Override
    public void onBarcode(String barcode) {

        // Scanning is blocked: vibrate and ignore the barcode
        if(AppData.sessionActive){
            Logger.log("OHandset.vibrate", "OHandset.vibrate for:transferscan Data.isBarcodeScanExceptionAlert");
            HandsetFeedback.vibrate();
            return;
        }

        // Saves the barcode in AppData and clears lastKey, so the direct path below stores an
        // empty itemException.
        AppData.lastScanned = barcode;
        AppData.lastKey     = "";

        // The customer config decides between asking for item details in a dialog and adding a
        // default record at once.
        if(AppData.currentLoadCustomerConfig.customerConfigDetail.showTransferItemScreen){
            TransferItemDialog iDialog = new TransferItemDialog(context, this);
            iDialog.show();
        }
        else{
            // Default record: quantity 1, weight "0", an empty reference and a timestamp taken at
            // scan time.
            TransferItemRecord transferItemRecord = new TransferItemRecord();
            transferItemRecord.barcode        = barcode;
            transferItemRecord.quantity       = 1;
            transferItemRecord.itemException  = AppData.lastKey;
            transferItemRecord.timeStamp      = AppData.getCurrentTimestamp();
            transferItemRecord.weight         = "0";
            transferItemRecord.reference      = "";

            AppData.transferOrder.transferItems.addRecord(transferItemRecord);
            refreshView();
        }
    }

    public void registerScanner() {
        BluetoothScanner.getInstance().setScanListener(this);
    }

    public void clearBarcodeInput() {
        barcodeEdit.setText("");
    }

    public void unregisterScanner() {
        // The cast picks the BarcodeScanListener overload of setScanListener for the null
        // argument.
        BluetoothScanner.getInstance().setScanListener((BarcodeScanListener) null);
    }

    public void refreshView() {
        if (scanDisabled) {
            scanImage.setVisibility(View.GONE);
        } else if (!scanDisabled) {
            scanImage.setVisibility(View.VISIBLE);
        }
        resetState();

        // Concatenating with "" shows a null address name as the text "null" instead of throwing;
        // from is the last stop and to is the previous stop.
        fromView.setText(""+ AppData.lastStop.stopDetail.addressName);
        toView.setText(""+ AppData.previousStop.stopDetail.addressName);
        // Inserts the current record count into the scan count label template.
        sanCountView.setText(AppData.resources.fillPlaceholder(AppData.resources.scanCountLabel, String.valueOf(AppData.transferOrder.transferItems.size())));

        clearBarcodeInput();
        // Reset first, so an empty list leaves all three barcode lines blank.
        lastBarcode = null;

        if (AppData.transferOrder.transferItems.size() > 0) {
            lastBarcode = ((TransferItemRecord) AppData.transferOrder.transferItems.getRecord(AppData.transferOrder.transferItems.size()-1)).barcode;
        }

        lastBarcode1View.setText("");
        lastBarcode2View.setText("");
        lastBarcode3View.setText("");

        // Long barcodes are split over up to three lines
        if (lastBarcode != null) {

            // Long barcodes are split across three lines. For example, a 30-character barcode
            // gives 21 characters on line one and 9 on line two, while a 50-character one gives
            // 21, 22 and 7. A barcode of 22 characters or fewer stays whole on line one, and one
            // of exactly 44 puts 23 characters on line two.
            if (lastBarcode.length() > 22) {
                lastBarcode1View.setText (lastBarcode.substring(0,21));

                if (lastBarcode.length() > 44) {
                    lastBarcode2View.setText( lastBarcode.substring(21,43));
                    lastBarcode3View.setText( lastBarcode.substring(43,lastBarcode.length()));
                } else {
                    lastBarcode2View.setText( lastBarcode.substring(21,lastBarcode.length()));
                }

            } else {
                lastBarcode1View.setText ( lastBarcode);
            }


        }

        // Undo is enabled only while the list has records, matching the removeLast call in the
        // undo handler.
        if (AppData.transferOrder.transferItems.size() > 0) {
            undoButton.setClickable(true);
        }
        else{
            undoButton.setClickable(false);
        }

    }

}
