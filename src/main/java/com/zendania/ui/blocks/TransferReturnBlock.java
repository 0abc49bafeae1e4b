/*
 * Records a return transfer: the user scans or types item barcodes and sets pieces, a package date
 * and an optional description. Each accepted item is appended as a TransferItemRecord to
 * AppData.transferOrder. onBarcode only stores a scan in AppData.lastScanned; accepting validates
 * the inputs, builds the record and clears lastScanned. refreshView redraws the counts and last
 * barcode and resets the inputs after every change, using the current load customer's settings to
 * decide which fields are editable. Complete stores the order through the message module after
 * confirmation, while cancel leaves it unsaved; both then open the route summary or finish the
 * current activity.
 */
package com.zendania.ui.blocks;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.exception.dialog.AlertBuilder;
import app.common.scan.DateFields;
import app.scan.ScanDialogs;
import app.scanner.barcode.BarcodeScanListener;

import com.zendania.android.app.mainApp;
import com.zendania.android.bluetooth.BluetoothScanner;
import com.zendania.android.demo.R;
import com.zendania.db.data.message.TransferOrderMessage;
import com.zendania.db.data.record.TransferItemRecord;
import com.zendania.log.Logger;
import com.zendania.ui.AppData;
import com.zendania.ui.HandsetFeedback;
import com.zendania.ui.MessageDialogs;
import com.zendania.ui.base.BaseBlock;

import java.util.Calendar;
import java.util.Date;

public class TransferReturnBlock extends BaseBlock implements BarcodeScanListener {

    /**
     * Read once when the class is initialised, so AppData.resources must already be loaded by
     * then, and later changes to it are not picked up.
     */
    private static final String cancelLabel = com.zendania.ui.AppData.resources.cancel;
    /**
     * Static, so it is shared by all instances. refreshView recomputes it from the order's last
     * item every time.
     */
    public static String lastBarcode = null;
    private Context context;
    private TextView fromView;
    private TextView toView;
    private TextView sanCountView;
    private EditText barcodeEdit;
    private Button acceptButton;
    private Button cancelButton;
    private Button undoButton;
    private Button completeButton;
    private ImageView scanImage;
    private TextView lastBarcodeView;
    private EditText pieceEdit;
    private EditText descEdit;
    private EditText yearEdit;
    private EditText monthEdit;
    private EditText dayEdit;

    public TransferReturnBlock(Context context) {
        super(context);
        this.context = context;
        String undolast = com.zendania.ui.AppData.resources.undoLast;

        // The layout must be set before any findViewById call below.
        setLayout(R.layout.dialog_transfer_return);

        fromView = (TextView) findViewById(R.id.transfer_return_from);
        toView = (TextView) findViewById(R.id.transfer_return_to);
        sanCountView = (TextView) findViewById(R.id.transfer_return_sanCount);

        barcodeEdit = (EditText) findViewById(R.id.transfer_return_et_barcode);

        scanImage = (ImageView) findViewById(R.id.transfer_return_scan_image);
        scanImage.setOnClickListener(new ButtonClickListener());

        acceptButton = (Button) findViewById(R.id.transfer_return_btn_accept);
        // ACCEPT/NEXT and COMPLETE are fixed English labels; the other buttons take their text
        // from resources.
        acceptButton.setText("ACCEPT/NEXT");
        acceptButton.setOnClickListener(new ButtonClickListener());

        cancelButton = (Button) findViewById(R.id.transfer_return_btn_CANCEL);
        cancelButton.setText(cancelLabel);
        cancelButton.setOnClickListener(new ButtonClickListener());

        undoButton = (Button) findViewById(R.id.transfer_return_btn_undoLastScan);
        undoButton.setText(AppData.resources.undoLast);
        undoButton.setOnClickListener(new ButtonClickListener());

        completeButton = (Button) findViewById(R.id.transfer_return_btn_complete);

        completeButton.setText("COMPLETE");
        completeButton.setOnClickListener(new ButtonClickListener());

        lastBarcodeView = (TextView) findViewById(R.id.transfer_return_lastBarcode_1);

        pieceEdit = (EditText) findViewById(R.id.transfer_return_et_piece);
        descEdit = (EditText) findViewById(R.id.transfer_return_et_desc);
        yearEdit = (EditText) findViewById(R.id.transfer_return_et_year);
        monthEdit = (EditText) findViewById(R.id.transfer_return_et_month);
        dayEdit = (EditText) findViewById(R.id.transfer_return_et_day);

        barcodeEdit.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Accept the item when the "enter" key is released
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        acceptScannedItem();
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // the enter key itself.
                return false;
            }
        });

        // Reads AppData.lastStop, previousStop, transferOrder and currentLoadCustomerConfig, so
        // all of them must be set before this block is built.
        refreshView();
    }

    /**
     * Disabled fields are also made non-focusable and non-clickable so they cannot be selected at
     * all.
     */
    private void setFieldEnabled(EditText field, boolean enabled) {
        field.setEnabled(enabled);
        field.setFocusable(enabled);
        field.setClickable(enabled);
    }


    /**
     * Accepts only four-digit years, 1000 to 9999. February 29 passes in years divisible by 4,
     * except years divisible by 100 but not by 400. So 2/29/2000 is valid, while 2/29/1900 fails
     * because 1900 % 100 is 0 and 1900 % 400 is 300.
     */
    public static boolean isValidDate(int inMonth, int inDay, int inYear) {

        // Validate the Month
        if (inMonth < 1 || inMonth > 12) {
            return false;
        }

        // Validate the Day
        if (inDay < 1 || inDay > 31) {
            return false;
        }

        // Validate the year
        if (inYear < 1000 || inYear > 9999) {
            return false;
        }

        // Validate the Day in relation to the Month
        if (inDay == 31 && (inMonth == 4 || inMonth == 6 || inMonth == 9 || inMonth == 11)) {

            return false;
        }

        // Check February
        if (inMonth == 2 && inDay > 29) {

            return false;
        }

        // Check if it is NOT a leap year
        if (inMonth == 2 && inDay == 29 && (inYear % 4 > 0
                || (inYear % 100 == 0 && inYear % 400 > 0))) {
            return false;
        }

        return true;
    }

    /**
     * Collects every problem at once, each on its own line, and returns null when there is none.
     * For example, an empty pieces box together with month 13 yields both messages.
     */
    private String getValidationError() {

        StringBuffer sb = new StringBuffer();

        // Pieces
        try {
            // Parsed only to test it, so any integer passes this check, including zero or a
            // negative number.
            int pieceNumber = Integer.parseInt(pieceEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            sb.append("\nInvalid pieces value.");
        }

        if (!isDateValid()) {
            sb.append("\nInvalid date.");
        }

        return (sb.length() > 0) ? sb.toString() : null;
    }

    /**
     * Enter-key path for accepting an item. It does the same work as the accept case in
     * ButtonClickListener.
     */
    private void acceptScannedItem() {

        if (barcodeEdit.getText().length() > 0) {
            // Typed text goes through the same path as a scan and overwrites AppData.lastScanned.
            // While a session is active onBarcode rejects it, and an earlier scan may still be
            // used below.
            this.onBarcode(barcodeEdit.getText().toString().trim());
        }

        // check scanned item not empty
        if (AppData.lastScanned == null || AppData.lastScanned.length() == 0) {
            // required
            MessageDialogs.showError(AppData.resources.error, "Please scan or enter the return item");
            return;
        }

        // check fields other data of package not empty
        {

            String err = getValidationError();
            if (err != null) {
                MessageDialogs.showError(AppData.resources.error, err);
                return;
            }

        }

        // add item
        {
            TransferItemRecord record = new TransferItemRecord();
            // The barcode comes from lastScanned, not directly from the text box.
            record.barcode = AppData.lastScanned;
            // Cannot throw here, because getValidationError has already confirmed the text parses
            // as an integer.
            record.quantity = Integer.parseInt(pieceEdit.getText().toString().trim());
            record.itemException = AppData.lastKey;
            record.timeStamp = com.zendania.ui.AppData.getCurrentTimestamp();
            record.weight = "0";
            StringBuffer s2 = new StringBuffer();
            // The reference is month/day/year exactly as typed, followed by a comma and the
            // description when one is given.
            s2.append(monthEdit.getText().toString().trim()).append("/");
            s2.append(dayEdit.getText().toString().trim()).append("/");
            s2.append(yearEdit.getText().toString().trim());
            if (descEdit.getText().length() > 0) {
                s2.append(",").append(descEdit.getText().toString().trim());
            }

            record.reference = s2.toString();

            // Appends to the shared order. lastScanned is then cleared so the next accept needs a
            // new scan, and refreshView resets the inputs.
            AppData.transferOrder.transferItems.addRecord(record);
            // reset last scanned. started from newly.
            AppData.lastScanned = null;
            // refresh view
            refreshView();
        }

    }

    /**
     * Empty hook that refreshView calls first.
     */
    private void beforeRefresh() {

    }

    /**
     * Runs after every accept, undo or declined dialog. Pieces go back to 1, the date to
     * yesterday, and the description and barcode inputs are cleared. Editability follows the load
     * customer's edit flags.
     */
    private void refreshView() {
        beforeRefresh();

        // From shows the last stop's address name and To shows the previous stop's.
        fromView.setText(""
                + com.zendania.ui.AppData.lastStop.stopDetail.addressName);
        toView.setText(""
                + com.zendania.ui.AppData.previousStop.stopDetail.addressName);

        sanCountView.setText(com.zendania.ui.AppData.resources
                .fillPlaceholder(com.zendania.ui.AppData.resources.scanCountLabel,
                        String.valueOf(com.zendania.ui.AppData.transferOrder
                                .getTotalItemsCount())));
        clearBarcodeInput();

        lastBarcode = null;
        // The barcode shown is that of the most recently added item.
        if (com.zendania.ui.AppData.transferOrder.transferItems.size() > 0) {
            lastBarcode = ((TransferItemRecord) com.zendania.ui.AppData.transferOrder.transferItems
                    .getRecord(com.zendania.ui.AppData.transferOrder.transferItems
                            .size() - 1)).barcode;

        }
        lastBarcodeView.setText("");
        if (lastBarcode != null) {
            // A barcode longer than 22 characters shows only its first 21; one of exactly 22
            // characters is shown whole.
            lastBarcodeView
                    .setText((lastBarcode.length() > 22) ? lastBarcode
                            .substring(
                                    0,
                                    21)
                            : lastBarcode);
        }

        // package pieces
        if (AppData.currentLoadCustomerConfig.customerConfigDetail.editPackagePieces
                .equals("Y")) {
            // Pieces resets to 1 either way; editPackagePieces only decides whether the user may
            // change it.
            pieceEdit.setText("1");
            pieceEdit.setFocusable(true);
            pieceEdit.setEnabled(true);
            pieceEdit.setClickable(true);
        } else {
            pieceEdit.setText("1");
            pieceEdit.setFocusable(false);
            pieceEdit.setEnabled(false);
            pieceEdit.setClickable(false);
        }

        // package date
        Calendar now = Calendar.getInstance();

        // subtract one day
        {
            // Moves back 24 * 60 * 60 * 1000 = 86,400,000 ms, or 24 hours, so the default package
            // date is yesterday. That product fits in an int.
            java.util.Date da = new java.util.Date();
            da.setTime(now.getTime().getTime()
                    - (24 * 60 * 60 * 1000));
            now.setTime(da);
        }
        setDate(now);

        if (com.zendania.ui.AppData.currentLoadCustomerConfig.customerConfigDetail.editPackageDate
                .equals("Y")) {
            setFieldEnabled(yearEdit, true);
            setFieldEnabled(monthEdit, true);
            setFieldEnabled(dayEdit, true);
        } else {
            setFieldEnabled(yearEdit, false);
            setFieldEnabled(monthEdit, false);
            setFieldEnabled(dayEdit, false);
        }

        // package description
        descEdit.setText("");
        if (com.zendania.ui.AppData.currentLoadCustomerConfig.customerConfigDetail.editPackageDescription
                .equals("Y")) {
            setFieldEnabled(descEdit, true);
        } else {
            setFieldEnabled(descEdit, false);
        }

        // undo button
        if (com.zendania.ui.AppData.transferOrder.transferItems.size() > 0) {
            // Undo is offered only when there is an item to remove. INVISIBLE keeps the button's
            // layout space.
            undoButton.setVisibility(View.VISIBLE);
        } else {
            undoButton.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * One listener class serves the scan image and all four buttons, dispatching on the view ID;
     * every case returns after its action.
     */
    class ButtonClickListener implements View.OnClickListener {

        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.transfer_return_btn_CANCEL: {
                    // cancel current transfer order

                    AlertBuilder alertBuilder = new AlertBuilder(context);
                    alertBuilder.setTitle(com.zendania.ui.AppData.resources.warning);
                    String msg = "\nAre you sure to cancel this return order?";

                    alertBuilder.setMessage(msg);
                    final AlertBuilder dialog = alertBuilder;

                    alertBuilder.setPositiveButton(com.zendania.ui.AppData.resources.yes,
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    // cancel the order
                                    // if route complete
                                    if (com.zendania.ui.AppData.selectedStop.status.equals("CMP")) {
                                        dialog.dismiss();
                                        com.zendania.ui.AppData.openRouteSummary();
                                    } else {
                                        dialog.dismiss();
                                        mainApp
                                                .getInstance()
                                                .getCurrentActivity().finish();
                                    }
                                }
                            });

                    alertBuilder.setNegativeButton(
                            com.zendania.ui.AppData.resources.no,
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    // close dialog
                                    refreshView();
                                    dialog.dismiss();
                                }
                            });

                    alertBuilder.show();

                    return;
                }
                case R.id.transfer_return_scan_image: {
                    AppData.getScanDialogs();
                    // Shows the scanner with this block as its listener, so the scanned code comes
                    // back through onBarcode.
                    ScanDialogs.showScanner(getContext(), TransferReturnBlock.this, false);
                    return;
                }
                case R.id.transfer_return_btn_accept: {

                    // Same checks and record building as acceptScannedItem.
                    if (barcodeEdit.getText().length() > 0) {
                        TransferReturnBlock.this.onBarcode(barcodeEdit.getText().toString().trim());
                    }

                    // check scanned item not empty
                    if (AppData.lastScanned == null || AppData.lastScanned.length() == 0) {
                        // required
                        MessageDialogs.showError(AppData.resources.error, "Please scan or enter the return item");
                        return;
                    }

                    // check fields other data of package not empty
                    {

                        String err = getValidationError();
                        if (err != null) {
                            MessageDialogs.showError(AppData.resources.error, err);
                            return;
                        }

                    }

                    // add item
                    {
                        TransferItemRecord record = new TransferItemRecord();
                        record.barcode = AppData.lastScanned;
                        // getValidationError above has already confirmed this text parses.
                        record.quantity = Integer.parseInt(pieceEdit.getText().toString().trim());
                        record.itemException = AppData.lastKey;
                        record.timeStamp = com.zendania.ui.AppData.getCurrentTimestamp();
                        record.weight = "0";
                        StringBuffer s2 = new StringBuffer();
                        s2.append(monthEdit.getText().toString().trim()).append("/");
                        s2.append(dayEdit.getText().toString().trim()).append("/");
                        s2.append(yearEdit.getText().toString().trim());
                        if (descEdit.getText().length() > 0) {
                            s2.append(",").append(descEdit.getText().toString().trim());
                        }

                        record.reference = s2.toString();

                        AppData.transferOrder.transferItems.addRecord(record);
                        // reset last scanned. started from newly.
                        AppData.lastScanned = null;
                        // refresh view
                        refreshView();
                    }
                    return;
                }
                case R.id.transfer_return_btn_undoLastScan: {
                    // Removes the most recent item; the button is visible only when the order has
                    // items.
                    AppData.transferOrder.transferItems.removeLast();
                    refreshView();
                    return;
                }
                case R.id.transfer_return_btn_complete: {

                    // Text still in the barcode box means an item has not been accepted yet, so
                    // completion is refused until the box is empty.
                    if (barcodeEdit.getText().length() > 0) {
                        // required
                        MessageDialogs.showError(AppData.resources.error, "Accept the return item first");
                        return;
                    }

                    // fields valid?
                    {
                        // Validation runs on the current inputs, which refreshView last reset to
                        // pieces 1 and yesterday's date.
                        String err = getValidationError();
                        if (err != null) {
                            MessageDialogs.showError(AppData.resources.error,
                                    err);
                            return;
                        }

                    }

                    // An order with no items cannot be completed.
                    if (AppData.transferOrder.transferItems.size() == 0) {
                        MessageDialogs.showError(AppData.resources.error,
                                "No return items specified");
                        return;
                    }

                    {
                        // store the transfer order to the database
                        AlertBuilder alertBuilder = new AlertBuilder(context);
                        alertBuilder
                                .setTitle(com.zendania.ui.AppData.resources.warning);

                        alertBuilder
                                .setMessage(com.zendania.ui.AppData.resources.confirmCompleted);

                        final AlertBuilder dialog = alertBuilder;

                        alertBuilder
                                .setPositiveButton(com.zendania.ui.AppData.resources.yes,
                                        new View.OnClickListener() {
                                            public void onClick(View v) {

                                                TransferOrderMessage msg = com.zendania.ui.AppData.transferOrder;
                                                // calculate summary
                                                {
                                                    // The summary carries only the total item count;
                                                    // weight, reference and instruction are sent empty.
                                                    msg.transferOrderSummary.totalPiece = String
                                                            .valueOf(msg
                                                                    .getTotalItemsCount());
                                                    msg.transferOrderSummary.totalWeight = "";
                                                    msg.transferOrderSummary.reference = "";
                                                    msg.transferOrderSummary.instruction = "";

                                                }
                                                // complete the transfer
                                                com.zendania.ui.AppData.messageModule
                                                        .storeTransferOrder(msg);
                                                // After storing, navigation follows the same "CMP"
                                                // rule as cancel.
                                                if (com.zendania.ui.AppData.selectedStop.status
                                                        .equals("CMP")) {

                                                    // open complete dialog
                                                    dialog.dismiss();

                                                    com.zendania.ui.AppData
                                                            .openRouteSummary();

                                                } else {
                                                    dialog.dismiss();
                                                    mainApp
                                                            .getInstance()
                                                            .getCurrentActivity().finish();
                                                }
                                            }
                                        });

                        alertBuilder.setNegativeButton(
                                com.zendania.ui.AppData.resources.no,
                                new View.OnClickListener() {
                                    public void onClick(View v) {
                                        // close dialog
                                        refreshView();
                                        dialog.dismiss();
                                    }
                                });

                        alertBuilder.show();

                    }
                    return;
                }

            }

        }

    }

    /**
     * Bluetooth scan events are ignored here; barcodes arrive through onBarcode.
     */
    @Override
    public void onScanData(BluetoothScanner.BluetoothEvent data) {
    }

    @Override
    public void onBarcode(String barcode) {
        // While a session is active, the scan is refused with an error beep and lastScanned is
        // left unchanged.
        if (AppData.sessionActive) {
            Logger.debug("OHandset.vibrate", "OHandset.vibrate for:returnscan Data.isBarcodeScanExceptionAlert");
            HandsetFeedback.playBarcodeErrorBeep();
            return;
        }
        AppData.lastScanned = barcode;
        // Resets lastKey, which becomes itemException on the next accepted record.
        AppData.lastKey = "";
    }

    public void registerBluetoothListener() {
        // Takes the scanner only when no listener is set, so an existing listener is never
        // replaced.
        if (BluetoothScanner.getInstance().getBarcodeListener() == null) {
            BluetoothScanner.getInstance().setBarcodeListener(this);
        }
    }

    public void clearBarcodeInput() {
        barcodeEdit.setText("");
    }

    /**
     * Month, day and year must each be non-blank and parse as an integer before isValidDate is
     * consulted; a month of "Feb", for example, returns false.
     */
    public boolean isDateValid() {

        String strMonth = monthEdit.getText().toString().trim();
        String strDay = dayEdit.getText().toString().trim();
        String strYear = yearEdit.getText().toString().trim();

        if (strMonth == null || strMonth.trim().length() <= 0) {
            return false;
        }
        if (strDay == null || strDay.trim().length() <= 0) {
            return false;
        }
        if (strYear == null || strYear.trim().length() <= 0) {
            return false;
        }

        int month;
        int day;
        int year;
        try {
            month = Integer.parseInt(strMonth);
            day = Integer.parseInt(strDay);
            year = Integer.parseInt(strYear);
        } catch (NumberFormatException e) {
            return false;
        }

        return isValidDate(month, day, year);

    }

    public void unregisterBluetoothListener() {
        // Clears whichever listener is registered, not only this block.
        if (BluetoothScanner.getInstance().getBarcodeListener() != null) {
            BluetoothScanner.getInstance().setBarcodeListener(null);
        }
    }

    /**
     * Writes the fields DateFields reports as plain numbers, with no zero padding.
     */
    public void setDate(Calendar calendar) {
        DateFields dateHelper = new DateFields(calendar);
        int month = dateHelper.getMonth();
        int day = dateHelper.getDay();
        int year = dateHelper.getYear();
        monthEdit.setText(Integer.toString(month));
        dayEdit.setText(Integer.toString(day));
        yearEdit.setText(Integer.toString(year));
    }

}
