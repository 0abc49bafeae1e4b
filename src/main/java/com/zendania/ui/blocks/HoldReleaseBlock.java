package com.zendania.ui.blocks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.exception.dialog.AlertBuilder;
import app.exception.dialog.ExceptionDialog;
import app.scanner.barcode.BarcodeScanListener;
import app.scan.MessageDialog;
import app.scan.PermissionChecker;
import app.scan.ScanDialogs;
import app.scan.StringUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import com.zendania.android.app.mainApp;
import com.zendania.android.bluetooth.BluetoothScanner;
import com.zendania.android.demo.R;
import com.zendania.db.HoldItemsStore;
import com.zendania.db.ReleaseItemsStore;
import com.zendania.db.common.INetStatusListener;
import com.zendania.db.data.record.CustomerConfigRecord;
import com.zendania.log.Logger;
import com.zendania.log.RetrofitFactory;
import com.zendania.service.ApiService;
import com.zendania.service.StatusResponse;
import com.zendania.ui.HandsetFeedback;
import com.zendania.ui.HoldReleaseScreen;
import com.zendania.ui.MessageDialogs;
import com.zendania.ui.RouteData;
import com.zendania.ui.base.BaseBlock;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class HoldReleaseBlock extends BaseBlock implements INetStatusListener, BarcodeScanListener {
    private ApiService apiService;
    private LinearLayout holdCountLayout = null;
    private LinearLayout releaseCountLayout = null;
    private TextView trailerText;
    private TextView exceptionText = null;
    private TextView dayText;
    private TextView countText;
    private EditText barcodeInput;
    /**
     * Five rows for the recent-scan list, filled from indices 0 to 4 of the store's last-five
     * result in showHoldCounts and showReleaseCounts.
     */
    private TextView[] lastScanViews = new TextView[5];
    private Button undoButton;
    private ImageView scanImage;
    private Button acceptButton;
    private Button exceptionButton = null;
    private Button doneButton = null;
    private Spinner holdReleaseSpinner;
    /**
     * Maps button keys to their localized labels; filled once in the constructor and not read
     * anywhere else in this class.
     */
    public Map<String, String> buttonLabels = new HashMap();

    /**
     * Only ever decremented here, in undoLastScan, and held at zero or above by the guard there.
     */
    public int scanCount = 0;
    private StringBuffer scanBuffer = new StringBuffer();

    /**
     * Starts false, so updateVisibility shows the camera scan image unless this flag is changed
     * first.
     */
    private boolean scanImageHidden = false;

    /**
     * Private "Register" preferences; the "token" entry is sent as the first argument of every
     * verifyScan call, and an empty string is sent when no token is stored.
     */
    SharedPreferences prefs = mainApp.getInstance().getSharedPreferences(
            "Register", 0);
    private Context context;


    /**
     * Binds the views, wires the listeners, then lets updateVisibility fill the screen for the
     * current mode. The order matters: setLayout must run before any findViewById, and
     * updateVisibility uses scanImage, the count layouts and the spinner, so they must all be
     * bound before it is called.
     */
    public HoldReleaseBlock(Context context) {

        super(context);
        String undoLabel = RouteData.resources.undoLast;
        this.context = context;
        setLayout(R.layout.hold_release_body);

        apiService = RetrofitFactory.createRetrofit().create(ApiService.class);
        holdCountLayout = (LinearLayout) findViewById(R.id.for_hold_count_LY);
        releaseCountLayout = (LinearLayout) findViewById(R.id.for_release_count_LY);
        trailerText = (TextView) findViewById(R.id.hold_release_trailer);
        dayText = (TextView) findViewById(R.id.hold_release_day);
        exceptionText = (TextView) findViewById(R.id.hold_release_for_exception);
        // With an empty exception text, barcodes are validated rather than being stored under an
        // exception reason.
        exceptionText.setText("");
        countText = (TextView) findViewById(R.id.hold_release_cnt2);
        barcodeInput = (EditText) findViewById(R.id.et_scan_barcode);
        lastScanViews[0] = (TextView) findViewById(R.id.hold_release_lastcode_0);
        lastScanViews[1] = (TextView) findViewById(R.id.hold_release_lastcode_1);
        lastScanViews[2] = (TextView) findViewById(R.id.hold_release_lastcode_2);
        lastScanViews[3] = (TextView) findViewById(R.id.hold_release_lastcode_3);
        lastScanViews[4] = (TextView) findViewById(R.id.hold_release_lastcode_4);

        undoButton = (Button) findViewById(R.id.hold_release_undolast);
        scanImage = (ImageView) findViewById(R.id.hold_release_scan_image);
        acceptButton = (Button) findViewById(R.id.hold_release_accept);
        exceptionButton = (Button) findViewById(R.id.hold_release_exception);
        doneButton = (Button) findViewById(R.id.hold_release_done);

        //Set Listener on Button
        exceptionButton.setOnClickListener(new ButtonClickListener());
        doneButton.setOnClickListener(new ButtonClickListener());
        undoButton.setOnClickListener(new ButtonClickListener());
        scanImage.setOnClickListener(new ButtonClickListener());
        acceptButton.setOnClickListener(new ButtonClickListener());


        holdReleaseSpinner = (Spinner) findViewById(R.id.spinner_hold_releaseList);
        // The listener is attached before updateVisibility loads the adapter, so the spinner's
        // first selection also reaches SpinnerSelectionListener and sets the current customer.
        holdReleaseSpinner.setOnItemSelectedListener(new SpinnerSelectionListener());


        updateVisibility();

        buttonLabels.put("btnCancel", RouteData.resources.back);
        buttonLabels.put("btnException", RouteData.resources.exceptions);
        buttonLabels.put("btnDone", RouteData.resources.done);

        barcodeInput.requestFocus();

        // Runs on every key release, not only Enter, so the location-services check repeats on
        // each key; only Enter starts verification of the field's contents.
        barcodeInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_UP) {
                    MessageDialog messageDialog = new MessageDialog(getCurrentActivity());
                    messageDialog.checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");

                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        verifyScannedBarcode();
                    }
                }
                // Returning false leaves the key unconsumed, so the EditText still handles it
                // normally, for example by inserting characters.
                return false;
            }
        });

        barcodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every text change schedules a focus request one second later on the current
                // thread's looper, which pulls focus back to the barcode field after each edit.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        barcodeInput.requestFocus();
                    }
                }, 1000);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });


    }

    /**
     * One instance is created for each button and it dispatches on the clicked view's id, so
     * adding a button needs both a listener and a matching case here.
     */
    class ButtonClickListener implements View.OnClickListener {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.hold_release_done:

                    finishHoldRelease();
                    break;
                case R.id.hold_release_exception:
                    // The exception button toggles on its own label. While it shows the exceptions
                    // label, a click opens ExceptionDialog with the exception text view and this
                    // button. Any other label clears the exception text and restores the label,
                    // which returns scanning to validated mode.
                    if (((Button) v).getText().toString().equals(RouteData.resources.exceptions)) {
                        ExceptionDialog exceptionDlg = new ExceptionDialog(getContext(), 5, exceptionText, exceptionButton);
                        exceptionDlg.show();
                    } else {
                        exceptionText.setText("");
                        exceptionButton.setText(RouteData.resources.exceptions);
                    }
                    break;

                case R.id.hold_release_scan_image:
                    MessageDialog messageDialog = new MessageDialog(getCurrentActivity());
                    messageDialog.checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");

                    // Without camera permission, the click only asks for it and returns; the
                    // scanner opens on a later tap once permission is held.
                    if (!PermissionChecker.hasCameraPermission()) {
                        try {

                            PermissionChecker.requestCameraPermission(mainApp.getInstance().getCurrentActivity());
                        } catch (Exception exp) {
                            Toast.makeText(context, "Request camera persmission error.", Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    RouteData.getScanDialogs();
                    // Passing this block as the listener means camera results arrive in onBarcode,
                    // not through the text field.
                    ScanDialogs.showScanner((Context) getContext(), HoldReleaseBlock.this, false);

                    break;
                case R.id.hold_release_undolast:
                    undoLastScan();
                    break;


                // The accept button runs the same verification as pressing Enter in the barcode
                // field.
                case R.id.hold_release_accept:

                    MessageDialog messageDialog1 = new MessageDialog(getCurrentActivity());
                    messageDialog1.checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");
                    verifyScannedBarcode();

            }

        }


    }

    /**
     * Turns the spinner position back into an index in RouteData.customerConfigs by replaying the
     * filter used in loadCustomerList, where a config is listed when holdDisplay is "Y" or its
     * customerGroup is non-empty.
     */
    class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {


        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            if (v != null) {
                int index = -1;

                TextView tv = (TextView) v;
                //get the selection index in original customer name list
                for (int i = 0; i < RouteData.customerConfigs.length; i++) {
                    // The listed configs are counted here. Example: configs A (holdDisplay "N", no
                    // group), B (holdDisplay "Y") and C (group of two) with position 1 skip A,
                    // give B index 0 and C index 1, so C becomes current. If nothing matches, the
                    // previous current customer is kept.
                    if (!"Y".equals(RouteData.customerConfigs[i].customerConfigDetail.holdDisplay)
                            && (RouteData.customerConfigs[i].customerConfigDetail.customerGroup == null
                            || RouteData.customerConfigs[i].customerConfigDetail.customerGroup.size() == 0)) {
                        continue;
                    } else {
                        index++;
                    }
                    if (index == position) {
                        RouteData.currentLoadCustomerConfig = RouteData.customerConfigs[i];
                        break;
                    }
                }

                // Reloads the counter from the store for the newly selected customer so the count
                // and undo state reflect that customer alone.
                if (HoldReleaseScreen.title.equals(RouteData.resources.hold)) {
                    RouteData.holdCount = RouteData.holdStore.getCounterByCusId(RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID);
                    showHoldCounts();
                } else if (HoldReleaseScreen.title.equals(RouteData.resources.release)) {
                    RouteData.releaseCount = RouteData.releaseStore.getCounterByCusId(RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID);
                    showReleaseCounts();
                }

                //save customer selection index
                HoldReleaseScreen.selectedIndex = position;

            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Returns true only when the barcode was stored at once, with quantity 1. With exception text
     * present, validation is skipped and that trimmed text is stored as the reason. Without it, an
     * invalid barcode shows a dialog and returns false, even when the user later stores it as an
     * overage, so callers neither refresh nor send; the dialog buttons redraw the counts
     * themselves.
     */
    private boolean acceptHoldBarcode(final String barcodeStr) {
        String exception = "";
        if (hasExceptionText()) {
            exception = exceptionText.getText().toString().trim();

        } else {
            boolean barcodeValidityCheck = RouteData.isBarcodeValid(barcodeStr, RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID);
            if (!barcodeValidityCheck) {
                //determine if we should reject when the barcode was detected as invalid
                boolean invalidBarcodeRejected = false;
                // Reading the reject flag can throw, for example when the config or its flag is
                // null; that leaves the flag false, which takes the overage path with Yes and No
                // buttons.
                try {
                    invalidBarcodeRejected = RouteData.getCustomerConfig(RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID).customerConfigDetail.rejectInvalidBarcode.equals("Y");
                } catch (Exception exp) {
                }
                try {
                    String overageMessage = invalidBarcodeRejected ? RouteData.resources.invalidBarcodeRejected
                            : RouteData.resources.invalidBarcodeOverage;
                    final AlertBuilder alertDlg = new AlertBuilder(context);
                    alertDlg.setTitle(RouteData.resources.warning);
                    // The message is the reject or overage text plus lengthFormat filled with the
                    // length and the barcode. For "ABC123" the placeholders become "6" and
                    // "ABC123".
                    alertDlg
                            .setMessage(overageMessage
                                    + RouteData.resources.fillTwoPlaceholders(
                                    RouteData.resources.lengthFormat, String
                                            .valueOf(barcodeStr.length()),
                                    barcodeStr.toString()));
                    //when the barcode is rejected, only the "Ok" button is shown
                    if (invalidBarcodeRejected) {
                        alertDlg.setPositiveButton(RouteData.resources.ok,
                                new View.OnClickListener() {
                                    public void onClick(View v) {
                                        showHoldCounts();
                                        barcodeInput.requestFocus();
                                        alertDlg.dismiss();
                                    }
                                });
                    } else {
                        //when the barcode is accepted, the yes,no buttons are shown
                        alertDlg.setPositiveButton(RouteData.resources.yes,
                                new View.OnClickListener() {
                                    public void onClick(View v) {
                                        // A confirmed overage is stored with quantity 1 and the
                                        // fixed reason "Overage" in place of an exception text.
                                        HoldItemsStore.acceptBarcode(barcodeStr, 1,
                                                "Overage");
                                        clearScanInput();
                                        showHoldCounts();
                                        alertDlg.dismiss();
                                    }
                                });
                        alertDlg.setNegativeButton(RouteData.resources.no,
                                new View.OnClickListener() {
                                    public void onClick(View v) {
                                        showHoldCounts();
                                        barcodeInput.requestFocus();
                                        alertDlg.dismiss();
                                    }
                                });
                    }
                    alertDlg.show();

                } catch (Exception e) {
                    // already created alert and not respond user yet
                    System.out.println("Another alert screen pending");
                }
                return false;
            }
        }
        HoldItemsStore.acceptBarcode(barcodeStr, 1, exception);
        clearScanInput();
        return true;
    }

    /**
     * Same flow as acceptHoldBarcode, but it uses the release store and the release counts. It
     * also plays the error beep when Ok dismisses a rejected barcode and when Yes stores an
     * overage.
     */
    private boolean acceptReleaseBarcode(final String barcodeStr) {
        String exception = "";
        if (hasExceptionText()) {
            exception = exceptionText.getText().toString().trim();
        } else {

            boolean barcodeValidityCheck = RouteData.isBarcodeValid(barcodeStr, RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID);

            if (!barcodeValidityCheck) {
                //determine if we should reject when the barcode was detected as invalid

                boolean invalidBarcodeRejected = false;
                try {
                    invalidBarcodeRejected = RouteData.getCustomerConfig(RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID).customerConfigDetail.rejectInvalidBarcode.equals("Y");
                } catch (Exception exp) {
                }
                try {
                    String overageMessage = invalidBarcodeRejected ? RouteData.resources.invalidBarcodeRejected
                            : RouteData.resources.invalidBarcodeOverage;
                    final AlertBuilder alertDlg = new AlertBuilder(context);
                    alertDlg.setTitle(RouteData.resources.warning);
                    alertDlg
                            .setMessage(overageMessage
                                    + RouteData.resources.fillTwoPlaceholders(
                                    RouteData.resources.lengthFormat, String
                                            .valueOf(barcodeStr.length()),
                                    barcodeStr.toString()));
                    //when the barcode is rejected, only the "Ok" button is shown
                    if (invalidBarcodeRejected) {
                        alertDlg.setPositiveButton(RouteData.resources.ok,
                                new View.OnClickListener() {
                                    public void onClick(View v) {

                                        barcodeInput.requestFocus();
                                        HandsetFeedback.playBarcodeErrorBeep();
                                        showReleaseCounts();
                                        alertDlg.dismiss();
                                    }
                                });
                    }
                    //when the barcode is accepted, the yes,no buttons are shown
                    else {
                        alertDlg.setPositiveButton(RouteData.resources.yes,
                                new View.OnClickListener() {
                                    public void onClick(View v) {
                                        ReleaseItemsStore.acceptBarcode(barcodeStr, 1,
                                                "Overage");
                                        clearScanInput();
                                        showReleaseCounts();
                                        HandsetFeedback.playBarcodeErrorBeep();
                                        alertDlg.dismiss();
                                    }
                                });
                        alertDlg.setNegativeButton(RouteData.resources.no,
                                new View.OnClickListener() {
                                    public void onClick(View v) {
                                        showReleaseCounts();


                                        alertDlg.dismiss();
                                        barcodeInput.requestFocus();
                                    }
                                });
                    }
                    alertDlg.show();

                } catch (Exception e) {
                    // already created alert and not respond user yet
                    System.out.println("Another alert screen pending");
                }
                return false;
            }

        }
        ReleaseItemsStore.acceptBarcode(barcodeStr, 1, exception);
        clearScanInput();
        return true;

    }

    /**
     * Text made only of whitespace counts as no exception, so the barcode still goes through
     * validation.
     */
    private boolean hasExceptionText() {
        String exception = exceptionText.getText().toString().trim();
        return exception.length() > 0;


    }

    /**
     * Builds the spinner labels as a running number left-padded to two characters, then a space,
     * then the customer name. For example, the third listed customer "Acme" becomes " 3 Acme" and
     * the tenth becomes "10 Acme". Only listed configs are numbered, so spinner positions line up
     * with the counting in SpinnerSelectionListener.
     */
    private void loadCustomerList() {
        StringBuffer buffer = new StringBuffer();
        Vector customers = new Vector();
        int count = 1;
        for (int i = 0; i < RouteData.customerConfigs.length; i++) {
            if (("Y".equals(RouteData.customerConfigs[i].customerConfigDetail.holdDisplay))
                    || (RouteData.customerConfigs[i].customerConfigDetail.customerGroup != null && RouteData.customerConfigs[i].customerConfigDetail.customerGroup
                    .size() > 0)) {
                buffer.append(StringUtils.padLeft(
                        String.valueOf(count++), 2, ' '));
                buffer.append(" ");
                buffer.append(RouteData.customerConfigs[i].customerConfigDetail.customerName);
                customers.addElement(buffer.toString());
                // The buffer is emptied after each label so it can be reused for the next
                // customer.
                buffer.delete(0, buffer.length());
            }
        }
        String[] customerStrings = null;
        if (customers.size() > 0) {
            customerStrings = new String[customers.size()];
            customers.copyInto(customerStrings);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, customerStrings);
        holdReleaseSpinner.setAdapter(adapter);

        int selectedIndex = HoldReleaseScreen.selectedIndex;
        // A saved index of -1 means no earlier selection, so the spinner keeps its default first
        // entry.
        if (selectedIndex != -1) {//recycled, set customer selection
            holdReleaseSpinner.setSelection(selectedIndex);
        }
    }

    /**
     * Handles barcodes delivered to this listener. While RouteData.sessionActive is true, the
     * barcode only logs and beeps and is not stored. In hold mode a barcode is stored first and
     * then sent to the server by sendScanRequest. In release mode it is stored and the counts are
     * redrawn.
     */
    @Override
    public void onBarcode(String barcodeStr) {

        if (RouteData.sessionActive) {
            Logger.debug("OHandset.vibrate",
                    "OHandset.vibrate for:holdscan or releasescan Data.isBarcodeScanExceptionAlert");
            HandsetFeedback.playBarcodeErrorBeep();

        } else if (HoldReleaseScreen.title.equals(RouteData.resources.hold)) {
            if (acceptHoldBarcode(barcodeStr)) {
                sendScanRequest(barcodeStr);


            }
        } else if (HoldReleaseScreen.title.equals(RouteData.resources.release)) {

            if (acceptReleaseBarcode(barcodeStr) == true) {
                showReleaseCounts();
            }
        }

    }

    /**
     * Sends the same PKG_CHECK envelope as verifyScannedBarcode but for a barcode that is already
     * stored in the hold store, so a NAK reply can undo it.
     */
    public void sendScanRequest(String barcodeStr) {

        JsonObject params = new JsonObject();

        params.addProperty("device", "10.70.18.186");
        params.addProperty("user", RouteData.driverId);
        params.addProperty("time", RouteData.getCurrentTimestamp());
        params.addProperty("id", "1631113184050");
        params.addProperty("type", "PKG_CHECK");
        // The version field combines lastNotice, lastError and the device model, using "Android"
        // when the model is null or empty. For example, "n1", "e0" and model "X1" give "n1 e0 AN
        // X1".
        String msg = RouteData.lastNotice + " " + RouteData.lastError
                + " AN " + (((null != Build.MODEL) && (Build.MODEL.length() > 0))
                ? Build.MODEL : "Android");
        params.addProperty("version", msg);
        //time zone of the unit making the request
        params.addProperty("timeZone", RouteData.getTimeZoneId());

        params.addProperty("log", "free text");

        JsonObject postData = new JsonObject();
        postData.addProperty("customerId", RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID);
        postData.addProperty("barcode", barcodeStr);

        params.add("data", postData);

        String json = new GsonBuilder().create().toJson(params);
        Log.e("Verify Scan Request", json);

        Call<StatusResponse> call = apiService.verifyScan(prefs.getString("token", ""), params);

        // Retrofit's Android callbacks run on the main thread, so the handlers below can touch
        // views and show dialogs directly.
        call.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {

                Log.e("Request", response.raw().request().url().toString());

                Log.e("Body", response.raw().request().body().toString());


                // Only HTTP 200 replies are handled; other codes leave the stored scan as it is.
                if (response.code() == 200) {
                    if (response.body().getStatus().equals("ACK")) {
                        showHoldCounts();
                    } else if (response.body().getStatus().equals("NAK")) {
                        final AlertBuilder alertDlg = new AlertBuilder(context);
                        alertDlg.setTitle(RouteData.resources.warning);
                        alertDlg.setMessage(response.body().getError());
                        // On a NAK, the positive Cancel button removes the scan just stored
                        // through undoLastScan, while the negative Accept button keeps it and
                        // beeps.
                        alertDlg.setPositiveButton(RouteData.resources.cancel,
                                new View.OnClickListener() {
                                    public void onClick(View v) {

                                        alertDlg.dismiss();
                                        undoLastScan();
                                        barcodeInput.getText().clear();
                                        barcodeInput.requestFocus();
                                    }
                                });
                        alertDlg.setNegativeButton(RouteData.resources.accept,
                                new View.OnClickListener() {
                                    public void onClick(View v) {
                                        alertDlg.dismiss();
                                        showHoldCounts();
                                        HandsetFeedback.playBarcodeErrorBeep();
                                        barcodeInput.getText().clear();
                                        barcodeInput.requestFocus();

                                    }
                                });

                        alertDlg.show();
                    }
                }

            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                Log.e("Login Fail", String.valueOf(t.getMessage()));

            }
        });

    }


    /**
     * Reads the trimmed field and clears it before accepting, so the field is empty for the next
     * scan whatever the outcome. A blank value is ignored, and the counts are redrawn only when
     * the barcode was stored at once.
     */
    public void submitScannedBarcode() {

        final String barcodeStr = barcodeInput.getText().toString().trim();
        barcodeInput.setText("");
        barcodeInput.requestFocus();

        if (HoldReleaseScreen.title.equals(RouteData.resources.hold)) {

            if (barcodeStr.length() > 0 && acceptHoldBarcode(barcodeStr)) {

                showHoldCounts();

            }
        } else if (HoldReleaseScreen.title.equals(RouteData.resources.release)) {

            if (barcodeStr.length() > 0 && acceptReleaseBarcode(barcodeStr) == true) {
                showReleaseCounts();
            }
        }

    }

    /**
     * Registers this block as the Bluetooth scanner's barcode listener.
     */
    public void registerBluetoothListener() {
        BluetoothScanner.getInstance().setListener((BarcodeScanListener) this);
    }


    /**
     * Empties the barcode field and gives it focus so the next scan lands in it.
     */
    public void clearScanInput() {

        barcodeInput.setText("");
        barcodeInput.requestFocus();
    }


    /**
     * Hands the current customer's items to messageModule and then deletes them locally. The read
     * must come before deleteByCusId, or an empty list would be sent. In hold mode an invalid day
     * count stops here without storing or closing. If the title matches neither mode, the activity
     * is still closed.
     */
    public void finishHoldRelease() {

        if (HoldReleaseScreen.title.equals(RouteData.resources.hold)) {
            int holdDays = getHoldDays();
            // Parse failures come back as -1, and typed negatives such as "-2" fail the same way.
            // For example, "" or "abc" shows the error, while "0" or "3" is accepted.
            if (holdDays < 0) {
                MessageDialogs.showError(RouteData.resources.error, "\nInvalid hold days setting.");
                return;
            }
            RouteData.messageModule.storeHoldScan(
                    RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID,
                    holdDays,
                    RouteData.holdStore.itemToRecordListByCustID(RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID));

            RouteData.holdStore.deleteByCusId(RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID);
            RouteData.holdCount = 0;
            this.clearScanInput();
        } else if (HoldReleaseScreen.title.equals(RouteData.resources.release)) {
            RouteData.messageModule.storeReleaseScan(
                    RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID,
                    RouteData.releaseStore.itemToRecordListByCustID(RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID));
            RouteData.releaseStore.deleteByCusId(RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID);
            RouteData.releaseCount = 0;
            this.clearScanInput();
        }
        getCurrentActivity().finish();
    }


    /**
     * Parses the trimmed day field and returns -1 when it is not an integer, which
     * finishHoldRelease treats as invalid.
     */
    public int getHoldDays() {
        try {
            return Integer.parseInt(dayText.getText().toString().trim());
        } catch (NumberFormatException nfe) {
            //return an invalid value, will show warning dialog in finishHoldRelease method
            return -1;
        }
    }


    /**
     * Clears the Bluetooth scanner's listener so barcodes stop reaching this block; this is the
     * counterpart of registerBluetoothListener.
     */
    public void unregisterBluetoothListener() {
        BluetoothScanner.getInstance().setListener((BarcodeScanListener) null);
    }


    /**
     * Removes the customer's most recent record from the store of the current mode. It then
     * reloads the count from the store instead of subtracting one, so the label matches the store
     * even when nothing was deleted. sendScanRequest also calls it to drop a scan the server
     * refused.
     */
    public void undoLastScan() {
        if (HoldReleaseScreen.title.equals(RouteData.resources.hold)) {
            RouteData.holdStore.deleteLastScaned("CST", RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID);
            RouteData.holdCount = RouteData.holdStore.getCounterByCusId(RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID);

            if (this.scanCount > 0) {
                this.scanCount--;
            }
            showHoldCounts();

        } else if (HoldReleaseScreen.title.equals(RouteData.resources.release)) {
            RouteData.releaseStore.deleteLastScaned("CST", RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID);
            RouteData.releaseCount = RouteData.releaseStore.getCounterByCusId(RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID);
            if (this.scanCount > 0) {
                this.scanCount--;
            }
            showReleaseCounts();
        }
    }


    /**
     * In hold mode it only loads the customer list, and the counts appear once the spinner
     * selection fires. In release mode it hides the hold layout and shows release counts for the
     * customer already current, without filling the spinner.
     */
    public void updateVisibility() {
        if (scanImageHidden) {
            scanImage.setVisibility(View.GONE);
        } else if (!scanImageHidden) {
            scanImage.setVisibility(View.VISIBLE);
        }
        if (HoldReleaseScreen.title.equals(RouteData.resources.hold)) {
            loadCustomerList();

        } else if (HoldReleaseScreen.title.equals(RouteData.resources.release)) {
            holdCountLayout.setVisibility(View.GONE);
            showReleaseCounts();
        }


    }

    /**
     * Shows the hold layout and fills the customer name, the count label, the recent-scan rows and
     * the undo state from the hold store for the current customer.
     */
    public void showHoldCounts() {

        holdCountLayout.setVisibility(View.VISIBLE);
        releaseCountLayout.setVisibility(View.GONE);
        String customerName = RouteData.getCustomerName(RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID);

        trailerText.setText(customerName);
        countText.setText(RouteData.resources.fillPlaceholder(RouteData.resources.scanCountLabel, String.valueOf(RouteData.holdCount)));

        // StringBuffer.delete clamps the end to the buffer length, so this empties any buffer of
        // up to 30 characters without throwing.
        scanBuffer.delete(0, 30);


        // Rows 1 to 4 are cleared first; a non-null list is read at indices 0 to 4, so it must
        // hold at least five entries.
        String[] list = RouteData.holdStore.getLaster5ScanedBarcode("CST", RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID);
        lastScanViews[1].setText("");
        lastScanViews[2].setText("");
        lastScanViews[3].setText("");
        lastScanViews[4].setText("");
        if (list != null) {
            lastScanViews[0].setText(list[0]);
            lastScanViews[1].setText(list[1]);
            lastScanViews[2].setText(list[2]);
            lastScanViews[3].setText(list[3]);
            lastScanViews[4].setText(list[4]);
        }

        // we have items to undo; let's enable the undo button
        if (RouteData.holdCount > 0) {

            undoButton.setEnabled(true);

        } else
            undoButton.setEnabled(false);
    }


    /**
     * Release twin of showHoldCounts: the same views are filled from the release store and
     * RouteData.releaseCount, and the scan buffer is left untouched.
     */
    public void showReleaseCounts() {
        holdCountLayout.setVisibility(View.GONE);
        releaseCountLayout.setVisibility(View.VISIBLE);
        String customerName = RouteData.getCustomerName(RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID);

        trailerText.setText(customerName);
        countText.setText(
                RouteData.resources.fillPlaceholder(RouteData.resources.scanCountLabel, String.valueOf(RouteData.releaseCount)));

        String[] list = RouteData.releaseStore.getLaster5ScanedBarcode("CST", RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID);
        lastScanViews[1].setText("");
        lastScanViews[2].setText("");
        lastScanViews[3].setText("");
        lastScanViews[4].setText("");
        if (list != null) {
            lastScanViews[0].setText(list[0]);
            lastScanViews[1].setText(list[1]);
            lastScanViews[2].setText(list[2]);
            lastScanViews[3].setText(list[3]);
            lastScanViews[4].setText(list[4]);
        }


        if (RouteData.releaseCount > 0) {

            undoButton.setEnabled(true);
        } else undoButton.setEnabled(false);
    }

    @Override
    public void onScanData(BluetoothScanner.BluetoothEvent event) {

    }

    /**
     * Checks the typed barcode with the server before anything is stored; Enter and the accept
     * button both call it. An empty field still sends a request, and submitScannedBarcode later
     * ignores the blank value.
     */
    public void verifyScannedBarcode() {

        JsonObject params = new JsonObject();
        params.addProperty("device", "10.70.18.186");

        params.addProperty("user", RouteData.driverId);

        params.addProperty("time", RouteData.getCurrentTimestamp());

        params.addProperty("id", "1631113184050");

        params.addProperty("type", "PKG_CHECK");

        String msg = RouteData.lastNotice + " " + RouteData.lastError
                + " AN " + (((null != Build.MODEL) && (Build.MODEL.length() > 0))
                ? Build.MODEL : "Android");
        params.addProperty("version", msg);

        params.addProperty("timeZone", RouteData.getTimeZoneId());

        params.addProperty("log", "free text");

        JsonObject postData = new JsonObject();
        postData.addProperty("customerId", RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID);
        // Captured in a final local when the request is built, so the callback uses the scanned
        // value even if the field changes while the call is running.
        final String scannedBarcode = barcodeInput.getText().toString().trim();
        postData.addProperty("barcode", scannedBarcode);

        params.add("data", postData);

        String json = new GsonBuilder().create().toJson(params);
        Log.e("Verify Scan Request", json);

        Call<StatusResponse> call = apiService.verifyScan(prefs.getString("token", ""), params);

        call.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                // Beeps for any reply that is not a 200 with an ACK status, including a missing
                // body, before the status is examined below.
                if (response.code() != 200 || response.body() == null || !"ACK".equals(response.body().getStatus()))
                    HandsetFeedback.playBarcodeErrorBeep();

                Log.e("Request", response.raw().request().url().toString());

                Log.e("Body", response.raw().request().body().toString());


                if (response.code() == 200) {
                    if (response.body().getStatus().equals("ACK")) {
                        // The barcode is put back into the field because submitScannedBarcode
                        // reads its input only from there; it then clears the field and stores the
                        // value.
                        barcodeInput.setText(scannedBarcode);
                        submitScannedBarcode();
                    } else if (response.body().getStatus().equals("NAK")) {
                        final AlertBuilder alertDlg = new AlertBuilder(context);
                        alertDlg.setTitle(RouteData.resources.warning);
                        alertDlg.setMessage(response.body().getError());
                        // On a NAK, the positive Cancel button drops the barcode without storing
                        // it. The negative Accept button stores it anyway through
                        // submitScannedBarcode, then beeps and leaves the field empty.
                        alertDlg.setPositiveButton(RouteData.resources.cancel,
                                new View.OnClickListener() {
                                    public void onClick(View v) {

                                        alertDlg.dismiss();
                                        barcodeInput.getText().clear();
                                        barcodeInput.requestFocus();
                                    }
                                });
                        alertDlg.setNegativeButton(RouteData.resources.accept,
                                new View.OnClickListener() {
                                    public void onClick(View v) {
                                        alertDlg.dismiss();
                                        barcodeInput.setText(scannedBarcode);
                                        submitScannedBarcode();
                                        HandsetFeedback.playBarcodeErrorBeep();
                                        barcodeInput.getText().clear();
                                        barcodeInput.requestFocus();

                                    }
                                });

                        alertDlg.show();
                    }
                }

            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                Log.e("Login Fail", String.valueOf(t.getMessage()));
                MessageDialogs.showError(RouteData.resources.error, "\nUnable to verify barcode.");
                barcodeInput.requestFocus();

            }
        });

    }


    @Override
    public void onNetStatusChanged() {

    }


}
