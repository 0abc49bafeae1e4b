/*
 * Drives the screen for counting barcodes into a route being created. Each barcode is first
 * checked by the server with a PKG_CHECK request, whether it is typed and ended with Enter,
 * entered through the accept button or delivered by a scanner. Only an ACK reply stores the
 * barcode locally and redraws the counts. The view reads its customer, route, counter and last
 * five codes from shared static state in RouteData, so refreshView must run after any change to
 * that state. Undo removes the newest stored scan, and Done turns the route's stored scans into an
 * outgoing message, clears them locally and flushes the message store.
 */
package com.zendania.ui.blocks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.scanner.barcode.BarcodeScanListener;
import app.exception.dialog.AlertBuilder;
import app.scan.PermissionChecker;
import app.scan.ScanDialogs;

import com.zendania.android.app.mainApp;
import com.zendania.android.bluetooth.BluetoothScanner;
import com.zendania.android.demo.R;
import com.zendania.db.CreateRouteItemsStore;
import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.base.RecordBase;
import com.zendania.log.RetrofitFactory;
import com.zendania.service.ApiService;
import com.zendania.service.StatusResponse;
import com.zendania.ui.HandsetFeedback;
import com.zendania.ui.MainMenuScreen;
import com.zendania.ui.MessageDialogs;
import com.zendania.ui.RouteData;
import com.zendania.ui.base.BaseBlock;

/**
 * Becomes the singleton scanner's listener only when registerBluetooth is called, and
 * unregisterBluetooth clears that listener again.
 */
public class CreateRouteBlock extends BaseBlock implements BarcodeScanListener {
    private TextView customerNameView = null;
    private TextView trailerView = null;
    private TextView countView = null;
    /**
     * Five slots for the newest scanned codes, filled one by one in refreshView.
     */
    private TextView[] lastCodeViews = new TextView[5];
    private EditText barcodeEdit = null;
    private Button acceptButton = null;
    private Button undoLastButton = null;
    private Button doneButton = null;
    private ImageView scanImageView;
    private ButtonClickHandler buttonClickHandler;

    private boolean hideScanImage = false;
    private ApiService serverApi;
    /**
     * Private preferences file named Register; submitBarcode reads the auth token from it and
     * sends an empty string when none is saved.
     */
    SharedPreferences prefs = mainApp.getInstance().getSharedPreferences("Register", Context.MODE_PRIVATE);

    public CreateRouteBlock(Context context) {
        super(context);

        setLayout(R.layout.createroute_count_block);

        // One API client per block, reused by every verification request.
        serverApi = RetrofitFactory.createRetrofit().create(ApiService.class);

        customerNameView = (TextView)findViewById(R.id.createroute_body_customername);
        trailerView = (TextView)findViewById(R.id.createroute_body_trailer);
        countView = (TextView)findViewById(R.id.createroute_body_cnt2);

        lastCodeViews[0] = (TextView)findViewById(R.id.createroute_body_lastcode_0);
        lastCodeViews[1] = (TextView)findViewById(R.id.createroute_body_lastcode_1);
        lastCodeViews[2] = (TextView)findViewById(R.id.createroute_body_lastcode_2);
        lastCodeViews[3] = (TextView)findViewById(R.id.createroute_body_lastcode_3);
        lastCodeViews[4] = (TextView)findViewById(R.id.createroute_body_lastcode_4);

        barcodeEdit = (EditText)findViewById(R.id.createroute_body_edit);
        acceptButton = (Button)findViewById(R.id.createroute_body_accept);
        undoLastButton = (Button)findViewById(R.id.createroute_body_undolast);
        doneButton = (Button)findViewById(R.id.createroute_body_done);
        scanImageView = (ImageView)findViewById(R.id.createroute_body_scan_image);

        // Focus starts on the field so typed or key-injected input lands there without a tap.
        barcodeEdit.requestFocus();

        barcodeEdit.setCursorVisible(true);

        barcodeEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the release of Enter, so one press submits once; the field is
                // cleared before submitting, and input that is blank after trimming is dropped.
                // Returning false leaves the event to the default handling.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    String barcode = barcodeEdit.getText().toString().trim();
                    barcodeEdit.setText("");
                    if(barcode != null && barcode.length()>0)
                        submitBarcode(barcode);
                }
                return false;
            }
        });

        barcodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Every edit, including the clear after a submit, posts its own refocus one second
            // (1000 ms) later, so rapid input queues several refocus calls.
            @Override
            public void afterTextChanged(Editable s) {
                // keep the input focused for the next scan
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        barcodeEdit.requestFocus();
                    }
                }, 1000);
            }
        });

        // One shared handler dispatches on the view id for all four clickable views.
        buttonClickHandler = new ButtonClickHandler();
        acceptButton.setOnClickListener(buttonClickHandler);
        scanImageView.setOnClickListener(buttonClickHandler);
        undoLastButton.setOnClickListener(buttonClickHandler);
        doneButton.setOnClickListener(buttonClickHandler);
        refreshView();
    }

    /**
     * Returns false, showing an error dialog and storing nothing, when a package code is required
     * but cannot be extracted; otherwise it stores the cleaned barcode with its package code,
     * which stays null when extraction is skipped.
     */
    private boolean acceptScan(String barcode) {
        String packageCode = null;
        boolean check_package_code = false;

        // Extraction is skipped only when the delimiter is empty and the length is negative at the
        // same time: delimiter "" with length -1 skips it, while delimiter "" with length 8, or
        // delimiter "," with any length, requires it.
        check_package_code = RouteData.currentLoadCustomerConfig.customerConfigDetail.fieldDelimiter.equals("") && RouteData.currentLoadCustomerConfig.customerConfigDetail.packageCodeLength<0 ? false:true;
        if (check_package_code) {
            packageCode = RouteData.extractPackageCode(barcode, RouteData.currentLoadCustomerConfig.customerConfigDetail);
            if (packageCode == null) {
                MessageDialogs.showError("Error", "Can not find package code.\n" + barcode);
                return false;
            }
        }
        // message and record delimiter characters are blanked out of the stored barcode
        CreateRouteItemsStore.acceptBarcode(
                barcode.replace(MessageBase.MESSAGE_BEGIN.charAt(0),' ')
                        .replace(MessageBase.MESSAGE_END.charAt(0),' ')
                        .replace(RecordBase.RECORD_END.charAt(0),' ')
                        .replace(RecordBase.DELIMITER.charAt(0),' '),
                packageCode);

        return true;
    }

    /**
     * Rebuilds every label from RouteData; the counter shows RouteData.textCount, which undo and
     * done change directly.
     */
    private void refreshView() {
        if (hideScanImage) scanImageView.setVisibility(View.GONE); else
        if (!hideScanImage) scanImageView.setVisibility(View.VISIBLE);

        customerNameView.setText(RouteData.currentLoadCustomerConfig.customerConfigDetail.customerName);
        System.out.println(RouteData.routePlan.toRecordString());
        trailerView.setText(RouteData.routePlan.routeName);
        // fillPlaceholder puts the count into the resource label, so a count of 3 fills its
        // placeholder with "3".
        countView.setText(RouteData.resources.fillPlaceholder(RouteData.resources.scanCountLabel, String.valueOf(RouteData.textCount)));

        // Reads the latest five codes stored under type RUT for the current route. A null result
        // leaves the previous texts on screen, and a non-null array must hold at least five
        // entries.
        String[] last5 = RouteData.createRoutePickupStore.getLaster5ScanedBarcode("RUT", RouteData.routePlan.routeCode);
        if (last5 != null) {
            lastCodeViews[0].setText(last5[0]);
            lastCodeViews[1].setText(last5[1]);
            lastCodeViews[2].setText(last5[2]);
            lastCodeViews[3].setText(last5[3]);
            lastCodeViews[4].setText(last5[4]);
        }
    }

    /**
     * Raw Bluetooth events are ignored here; only barcodes passed to onBarcode are handled.
     */
    @Override
    public void onScanData(BluetoothScanner.BluetoothEvent event) {

    }

    @Override
    public void onBarcode(final String barcode) {
        // Scanner input goes through the same server check as typed input.
        submitBarcode(barcode);
    }

    /**
     * Sends the request asynchronously; the barcode is stored only later, in the callback, so the
     * screen does not change until the server replies.
     */
    public void submitBarcode(final String barcode) {
        com.google.gson.JsonObject requestBody = new com.google.gson.JsonObject();
        requestBody.addProperty("device", "10.70.18.186");
        requestBody.addProperty("user", RouteData.driverId);
        requestBody.addProperty("time", RouteData.getCurrentTimestamp());
        requestBody.addProperty("id", "1631113184050");
        requestBody.addProperty("type", "PKG_CHECK");
        // The version text joins the last notice, the last error, the marker AN and the device
        // model, falling back to Android when the model is null or empty.
        requestBody.addProperty("version", RouteData.lastNotice + " " + RouteData.lastError + " AN " + (Build.MODEL != null && Build.MODEL.length() > 0 ? Build.MODEL : "Android"));
        requestBody.addProperty("timeZone", RouteData.getTimeZoneId());
        requestBody.addProperty("log", "free text");

        com.google.gson.JsonObject data = new com.google.gson.JsonObject();
        // customerId is always sent as the string 0, together with the raw, uncleaned barcode.
        data.addProperty("customerId", "0");
        data.addProperty("barcode", barcode);

        requestBody.add("data", data);

        Log.e("Verify Scan Request", new com.google.gson.GsonBuilder().create().toJson(requestBody));

        // The token from preferences goes with the request body; enqueue reports the outcome
        // through the callback below instead of blocking.
        serverApi.verifyScan(prefs.getString("token",""), requestBody).enqueue(new retrofit2.Callback<StatusResponse>() {

            @Override
            public void onResponse(retrofit2.Call<StatusResponse> call, retrofit2.Response<StatusResponse> response) {
                // Beeps once for any reply that is not a 200 with an ACK status, before the
                // branches below choose the dialog.
                if (response.code() != 200 || response.body() == null || !"ACK".equals(response.body().getStatus()))
                    HandsetFeedback.playBarcodeErrorBeep();
                Log.e("Request", response.raw().request().url().toString());
                Log.e("Body", response.raw().request().body().toString());

                if (response.code() == 200) {
                    // ACK is the only status that stores the scan, and the redraw happens only
                    // when acceptScan succeeded.
                    if (response.body().getStatus().equals("ACK")) {
                        if (acceptScan(barcode)) {
                            refreshView();
                        }
                    } else if (response.body().getStatus().equals("NAK")) {
                        final AlertBuilder alert = new AlertBuilder(context);
                        alert.setTitle(RouteData.resources.warning);
                        alert.setMessage(response.body().getError());
                        alert.setPositiveButton(RouteData.resources.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alert.dismiss();
                                barcodeEdit.getText().clear();
                                barcodeEdit.requestFocus();
                                HandsetFeedback.playBarcodeErrorBeep();
                            }
                        });
                        alert.show();
                    } else {
                        MessageDialogs.showError("Error", "Can not verify barcode.\n" + barcode);
                    }
                } else {
                    MessageDialogs.showError("Error", "Can not verify barcode.\n" + barcode);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<StatusResponse> call, final Throwable e) {
                // On a network or conversion failure it beeps and shows the same generic error;
                // nothing is stored.
                Log.e("Login Fail", String.valueOf(e.getMessage()));
                HandsetFeedback.playBarcodeErrorBeep();
                MessageDialogs.showError("Error", "Can not verify barcode.\n" + barcode);
            }

        });
    }

    /**
     * Routes the singleton scanner's callbacks to this block.
     */
    public void registerBluetooth() {
        BluetoothScanner.getInstance().setScanListener(this);
    }

    /**
     * Clearing the listener stops the scanner from delivering to this block.
     */
    public void unregisterBluetooth() {
        BluetoothScanner.getInstance().setScanListener(null);
    }

    class ButtonClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String barcode = "";
            switch(v.getId()) {
                case R.id.createroute_body_accept:
                    // Reads, clears and refocuses the field as the Enter path does, then submits
                    // the trimmed text.
                    barcode = barcodeEdit.getText().toString().trim();
                    barcodeEdit.setText("");
                    barcodeEdit.requestFocus();
                    submitBarcode(barcode);

                    break;
                case R.id.createroute_body_scan_image:
                    // Without camera permission it only asks for it and returns, so the user taps
                    // again once permission is granted; a failing request shows a toast.
                    boolean bPermission = PermissionChecker.hasCameraPermission();
                    if (!bPermission) {
                        try { PermissionChecker.requestCameraPermission(mainApp.getInstance().getCurrentActivity()); } catch (Exception e) {
                            Toast.makeText(context, "Request camera persmission error.", Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    RouteData.getScanDialogs();
                    ScanDialogs.showScanner(getContext(), CreateRouteBlock.this, false);

                    break;
                case R.id.createroute_body_undolast:
                            // A zero count ends the undo here, so the counter never goes below
                            // zero; with a count of 1, the newest RUT item is deleted and the
                            // count drops to 0.
                            if (RouteData.textCount == 0) return;

                            RouteData.createRoutePickupStore.deleteLastScaned("RUT", RouteData.routePlan.routeCode);
                            RouteData.textCount--;

                            refreshView();
                    break;
                case R.id.createroute_body_done:
                    // Asks for confirmation first; No just closes the dialog.
                    final AlertBuilder alert2 = new AlertBuilder(getContext());
                    alert2.setTitle(RouteData.resources.warning);
                    alert2.setMessage("Are you done with the scanning?");

                    alert2.setPositiveButton(RouteData.resources.yes, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        alert2.dismiss();

                        // With scans present, the route's stored items are turned into a message
                        // before deleteByRouteId removes them, so swapping these two calls would
                        // send an empty list. The count is then reset and the screen stays open
                        // instead of going to the menu.
                        if (RouteData.textCount > 0) {
                            RouteData.messageModule.storeNewRouteScan(RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID, RouteData.routePlan.routeCode, RouteData.createRoutePickupStore.itemToRecordListByRouteID(RouteData.routePlan.routeCode, 0));

                            // delete local store created but not uploaded barcodes
                            RouteData.createRoutePickupStore.deleteByRouteId(RouteData.routePlan.routeCode);
                            refreshView();
                            RouteData.messageModule.flushMessageStore("Sending End\nOf Creating Route");
                            RouteData.textCount = 0;
                            return;
                        }
                        // With nothing scanned, Yes returns to the main menu, and CLEAR_TOP
                        // removes activities above an existing menu instance.
                        Intent intent = new Intent(getContext(), MainMenuScreen.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getContext().startActivity(intent);
                        }
                    });
                    alert2.setNegativeButton(RouteData.resources.no, null);

                    alert2.show();
                    break;
            }
        }
    }
}
