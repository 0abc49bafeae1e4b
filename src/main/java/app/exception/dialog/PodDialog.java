/*
 * Shows a signature-and-details dialog for the stop held in RouteData.selectedStop: a drawn
 * signature plus customer name, pieces, weight, reference and odometer, and for route types other
 * than C, M and R also arrive and depart times and, on "DP" stops, a second pieces and weight
 * pair. onCreate inflates the layout, decides distribution versus on-demand mode from the stop's
 * route type, looks up the fields, pre-fills them from static values of StopDetailBlock and locks
 * those the stop does not allow to change. Accept copies the gesture into the stop and renders it
 * to a bitmap kept in RouteData. It then writes a JPEG to external storage, queues the image
 * through RouteData.messageModule and writes the edited values back into StopDetailBlock's statics
 * and views. A progress dialog shown on accept is closed later by a handler message posted from a
 * short-lived thread. State is shared almost entirely through static fields of RouteData,
 * StopDetailBlock and this class.
 */
package app.exception.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendania.android.bluetooth.BluetoothScanner.BluetoothEvent;
import com.zendania.android.demo.R;
import com.zendania.db.data.record.StopRecord;
import com.zendania.db.mm.InvalidData;
import com.zendania.ui.MessageDialogs;
import com.zendania.ui.RouteData;
import com.zendania.ui.StopExceptionDialog;
import com.zendania.ui.SyncProgressScreen;
import com.zendania.ui.blocks.StopDetailBlock;
import app.scanner.barcode.BarcodeScanListener;
import app.scanner.barcode.ScanState;
import app.scan.ImageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * @Description: pop-up box
 */
@Deprecated
public class PodDialog extends Dialog implements View.OnClickListener, BarcodeScanListener {

    /**
     * Set by the constructor, so it always points at the most recently constructed dialog; the
     * name field's focus listener changes the soft-input mode of this instance's window, not
     * necessarily the dialog that owns the field.
     */
    private static PodDialog instance;
    private Context context;
    private EditText odometerField;
    private EditText customerNameField;
    private EditText weightField;
    private EditText priceField;
    private EditText weight2Field;
    private EditText price2Field;
    private EditText departHourField;
    private EditText departMinuteField;

    private EditText referenceField;
    private GestureOverlayView signatureView;
    private Button cancelButton;
    private Button clearButton;
    private Button acceptButton;
    private Gesture signature;
    /**
     * Thumbnail colour, inset and size are read from resources in onCreate and are zero before it
     * runs; both captureSignature and saveSignatureImage render the signature gesture with them.
     */
    private int thumbnailColor;
    private int thumbnailInset;
    private int thumbnailWidth;
    private int thumbnailHeight;
    /**
     * Captured once from RouteData.selectedStop when the dialog is constructed; onCreate reads its
     * route type and signature from this copy, while every other method reads
     * RouteData.selectedStop directly.
     */
    private StopRecord stopRecord = RouteData.selectedStop;
    private LinearLayout ondemandPrice2Layout;
    private LinearLayout odometerRow;
    private LinearLayout arriveTimeLayout;
    private LinearLayout departTimeLayout;
    private EditText arriveHourField;
    private EditText arriveMinuteField;
    private TextView weightLabel;
    private TextView priceLabel;
    private TextView priceLabel2;
    private LinearLayout ondemandWeightLayout;
    private TextView weightLabel2;
    /**
     * Set in onCreate from the route type; when it stays true the arrive/depart, second pieces and
     * second weight fields are never looked up and remain null.
     */
    private boolean isDistribution = true;
    /**
     * Checked before fields are locked and before accept writes edits back; the constructor sets
     * it to false.
     */
    private boolean readOnly = false;

    // saveSignatureImage
    private TextView signatureLabel = null;
    /**
     * Like signatureLabel, this view is looked up in the host activity's layout in onCreate, so
     * saveSignatureImage updates the stop screen behind the dialog rather than the dialog itself.
     */
    private ImageView signatureImage = null;
    /**
     * Shown when accept is pressed and closed by messageHandler when the MESSAGE_WHAT_ACCEPT
     * message arrives.
     */
    public ProgressDialog syncDialog;

    private StopDetailBlock stopBlock;

    private String routeType = "";
    /**
     * Static, so the value survives across dialog instances; onCreate recomputes it only on
     * non-distribution routes, and accept stores the second pieces and weight only when it is true
     * in on-demand mode.
     */
    public static boolean isDropPickup = true;
    /**
     * Filled by bindOnDemandFields with the two digits at offsets 6 and 7 of the arrival
     * timestamp, just before the hour digits that setTime reads; it falls back to 0 when parsing
     * fails.
     */
    public static int arrivalDay;

    /**
     * Only stores the context and stop block and registers this as the static instance; the views
     * and thumbnail sizes are set up later in onCreate.
     */
    public PodDialog(Context c, StopDetailBlock stopBlock) {
        super(c, R.style.myDialogTheme);
        context = c;
        this.stopBlock = stopBlock;
        readOnly = false;
        instance = this;
    }

    /**
     * Both bounds are inclusive: (23, 59) passes, while (24, 0) or (12, 60) fail, as does any
     * negative value.
     */
    public static boolean isValidTime(int hours, int minutes) {
        return (hours >= 0) && (minutes >= 0) && (hours <= 23) && (minutes <= 59);
    }

    /**
     * Renders the selected stop's gesture into a thumbnail, shows it on the activity's signature
     * view and, when external storage is mounted, writes it as a JPEG named
     * signature_<stopID>.jpg. When the stop has no gesture, it only resets the label text. It ends
     * by asking the stop block to show the signature in either case. The caller in onClick wraps
     * the call in a catch-all that reports failures as a toast.
     */
    private void saveSignatureImage() {
        if (RouteData.selectedStop != null && RouteData.selectedStop.signature != null) {
            signatureLabel.setText("");
            signatureLabel.setHint("");
            Bitmap bmp = RouteData.selectedStop.signature.toBitmap(thumbnailWidth, thumbnailHeight, thumbnailInset, thumbnailColor);
            signatureImage.setBackgroundDrawable(new BitmapDrawable(bmp));

            String sdPath = Environment.getExternalStorageDirectory().toString();
            // The resource string is appended to the base directory by plain concatenation, so it
            // has to carry its own leading separator to name a subdirectory.
            String path = getContext().getResources().getString(R.string.signature_file_path);

            if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {

                // From API level 30 the file goes under the public Documents directory; older
                // releases put it directly under the external storage root. The write steps are
                // the same in both branches.
                if (Build.VERSION.SDK_INT >= 30) {
                    String sdPath0 = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOCUMENTS).toString()
                            + path;

                    File fileAttach0 = new File(sdPath0);
                    // mkdirs creates every missing parent directory; its boolean result is not
                    // checked.
                    if (!fileAttach0.exists())
                        fileAttach0.mkdirs();
                    Log.v("------sdPath0----", sdPath0);

                    //  Get the path
                    final File jpg = new File(sdPath0
                            + "/signature_"
                            + RouteData.selectedStop.stopDetail.stopID
                            + ".jpg");
                    Log.v("------jpg---path--", jpg.getAbsolutePath());
                    // Delete the picture is present, recreate
                    if (jpg.exists())
                        jpg.delete();
                    try {
                        jpg.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(jpg);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Quality 100 is the highest JPEG quality, so the file holds the
                    // least-compressed form of the thumbnail.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    try {
                        fos.flush();
                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Same sequence as the branch above, but rooted at the external storage
                    // directory read at the start of the method.
                    String sdPath0 = sdPath + path;
                    File fileAttach0 = new File(sdPath0);
                    if (!fileAttach0.exists())
                        fileAttach0.mkdirs();
                    Log.v("------sdPath0----", sdPath0);

                    //  Get the path
                    final File jpg0 = new File(sdPath0
                            + "/signature_"
                            + RouteData.selectedStop.stopDetail.stopID
                            + ".jpg");
                    Log.v("------jpg---path--", jpg0.getAbsolutePath());
                    // Delete the picture is present, recreate
                    if (jpg0.exists())
                        jpg0.delete();
                    try {
                        jpg0.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    FileOutputStream fos0 = null;
                    try {
                        fos0 = new FileOutputStream(jpg0);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos0);
                    try {
                        fos0.flush();
                    } catch (IOException e) {
                        e.printStackTrace();

                    }
                    try {
                        fos0.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            }
        } else {
            // With no gesture on the stop, the label gets placeholder text and the thumbnail view
            // is left as it was.
            signatureLabel.setText("Signature");
        }

        stopBlock.showSignature();
    }

    private void resetState() {
    }

    /**
     * Each field is cleared in its own try block so that a null field, such as the second pieces
     * and weight fields on distribution routes, throws a NullPointerException that is swallowed
     * without stopping the remaining fields from being cleared.
     */
    public void clearFields() {
        try {
            priceField.setText("");
        } catch (Exception e) {
            // Do nothing. Field doesn't exist in POD dialog.
        }
        try {
            weightField.setText("");
        } catch (Exception e) {
            // Do nothing. Field doesn't exist in POD dialog.
        }

        try {
            price2Field.setText("");
        } catch (Exception e) {
            // Do nothing. Field doesn't exist in POD dialog.
        }

        try {
            weight2Field.setText("");
        } catch (Exception e) {
            // Do nothing. Field doesn't exist in POD dialog.
        }

        try {
            referenceField.setText("");
        } catch (Exception e) {
            // Do nothing. Field doesn't exist in POD dialog.
        }

        try {
            odometerField.setText("");
        } catch (Exception e) {
            // Do nothing. Field doesn't exist in POD dialog.
        }

    }

    /**
     * Uses the 24-hour clock without zero padding: at 9:05 the fields receive "9" and "5".
     */
    public void setCurrentTime(EditText hourEdit, EditText minuteEdit) {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        hourEdit.setText(Integer.toString(hour));
        minuteEdit.setText(Integer.toString(minute));
    }

    /**
     * Keeps the signature field in step with what is drawn on the overlay; accept only saves a
     * signature when this field is non-null.
     */
    private class SignatureGestureListener implements GestureOverlayView.OnGestureListener {
        @Override
        public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
            // A new stroke discards the previous gesture, and onGestureCancelled does nothing, so
            // a cancelled stroke leaves signature null.
            signature = null;
        }

        @Override
        public void onGesture(GestureOverlayView overlay, MotionEvent event) {
        }

        @Override
        public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
            signature = overlay.getGesture();
            // A gesture with total length below 1, such as a tap without movement, is wiped from
            // the overlay at once; clear(false) skips the fade-out animation.
            if (signature.getLength() < 1) {
                overlay.clear(false);
            }
        }

        @Override
        public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
        }
    }

    @Override
    public void onScanData(BluetoothEvent e) {
    }

    /**
     * Both modes handle a scan the same way: a special stop id triggers RouteData.captureSignature
     * with no progress screen when capture is available, and any other code or unavailable capture
     * shows an error dialog.
     */
    @Override
    public void onBarcode(String data) {
        if (isDistribution) {
            if (RouteData.isSpecialStopId(data)) {
                if (RouteData.signatureCapture.isAvailable()) {
                    RouteData.captureSignature((SyncProgressScreen) null);
                } else {
                    // Show error message if the scanner can not capture signature image.
                    MessageDialogs.showError(RouteData.resources.error,
                            "\n" + "This scanner can not capture signature image.");
                }
            } else {
                // Show an error message to indicate that the scanned barcode is not valid.
                MessageDialogs.showError(RouteData.resources.error,
                        "\n" + "Invalid signature barcode.");
            }
        } else {
            if (RouteData.isSpecialStopId(data)) {
                if (RouteData.signatureCapture.isAvailable()) {
                    RouteData.captureSignature((SyncProgressScreen) null);
                } else {
                    // Show error message if the scanner can not capture signature image.
                    MessageDialogs.showError(RouteData.resources.error,
                            "\n" + "This scanner can not capture signature image.");
                }
            } else {
                // Show an error message to indicate that the scanned barcode is not valid.
                MessageDialogs.showError(RouteData.resources.error,
                        "\n" + "Invalid signature barcode.");
            }
        }
    }

    /**
     * Accepts exactly 14 characters and reads the hour from offsets 8 and 9 and the minute from 10
     * and 11. For "00000000093000", hours "09" and minutes "30" give field texts "9" and "30".
     * Hour 24 raises InvalidData from the range check. That exception passes out untouched because
     * the catch handles only NumberFormatException, which is itself turned into InvalidData. Null
     * or any other length also raises InvalidData.
     */
    public void setTime(String dateTime, EditText hour, EditText minute) throws InvalidData {
        if (dateTime != null && dateTime.length() == 14) {
            try {
                int hours = Integer.parseInt(dateTime.substring(8, 10));
                int minutes = Integer.parseInt(dateTime.substring(10, 12));
                if (!PodDialog.isValidTime(hours, minutes)) {
                    throw new InvalidData(
                            "OTimeField.setTime : invalid time " + hours + ":" + minutes);
                }
                hour.setText(Integer.toString(hours));
                minute.setText(Integer.toString(minutes));
            } catch (NumberFormatException e) {
                throw new InvalidData("OTimeField.setTime : invalid time " + dateTime);
            }
        } else {
            throw new InvalidData("OTimeField.setTime : invalid time "
                    + (dateTime != null ? dateTime : "null"));
        }
    }

    /**
     * Requires RouteData.selectedStop.signature to be non-null, which onClick guarantees by
     * assigning the captured gesture first. It renders the gesture to a bitmap, stores the bitmap
     * and its byte form in RouteData and keeps a separate saved copy of both for the accept step.
     */
    public void captureSignature() {
        long now0 = System.currentTimeMillis();

        // When the shared signature record belongs to another stop, it is retargeted to this stop
        // and its old image bytes are dropped, so they cannot be attached to the wrong stop.
        if (!RouteData.signatureRecord.stopID
                .equals(RouteData.selectedStop.stopDetail.stopID)) {
            RouteData.signatureRecord.stopID = RouteData.selectedStop.stopDetail.stopID;
            RouteData.signatureRecord.imageData = null;
        }
        Bitmap bitmap = RouteData.selectedStop.signature.toBitmap(thumbnailWidth,
                thumbnailHeight, thumbnailInset, thumbnailColor);
        RouteData.signatureBitmap = bitmap;
        RouteData.signatureData = ImageUtils.toBytes(bitmap);
        if (RouteData.signatureBitmap != null) {
            // A fresh array is allocated so savedSignatureData does not share storage with
            // signatureData.
            RouteData.savedSignatureData = new byte[RouteData.signatureData.length];
            System.arraycopy(RouteData.signatureData, 0, RouteData.savedSignatureData, 0,
                    RouteData.signatureData.length);
        }

        RouteData.savedSignatureBitmap = RouteData.signatureBitmap;

        // Temporarily switch the scan mode while the capture mode is queried
        int saveMode = ScanState.scanMode;
        // The mode is switched to 3 only while getMode is called, and the finally block restores
        // the previous mode even if the call throws. When the mode is already 3, the query is
        // skipped and savedSignatureBitmap keeps the value assigned just above.
        if (saveMode != 3) {
            ScanState.scanMode = 3;
            try {
                RouteData.savedSignatureBitmap = RouteData.signatureCapture.getMode() == 6 ? RouteData.signatureBitmap
                        : bitmap;
            } catch (Exception e) {
                System.out.println(e.toString());
            } finally {
                ScanState.scanMode = saveMode;
            }
        }

        long now1 = System.currentTimeMillis();
        // The error is only reported; accept continues with saving and queuing the image
        // afterwards.
        if (RouteData.signatureBitmap == null) {
            MessageDialogs.showError(RouteData.resources.error,
                    "\n" + "Failed to get signature image. Please try again.");
        }
    }

    /**
     * Used only in on-demand mode, because it writes to the arrive, depart and second pieces and
     * weight fields that onCreate looks up only then. Fields are cleared first and then refilled
     * from StopDetailBlock's statics. The arrival time comes from the stop, the depart time from
     * the current clock, and editing is locked per allow flag.
     */
    public void bindOnDemandFields() {
        resetState();
        clearFields();

        String stopId = RouteData.selectedStop.stopDetail.stopID;

        odometerField.setText(StopDetailBlock.actualPodText);
        customerNameField.setText(StopDetailBlock.podName);
        priceField.setText(StopDetailBlock.actualPieces);
        weightField.setText(StopDetailBlock.actualWeight);

        price2Field.setText(StopDetailBlock.actualPieces2);
        weight2Field.setText(StopDetailBlock.actualWeight2);

        referenceField.setText(StopDetailBlock.ref1Value);

        // Mutates the shared stop: for any status other than "ARR", the arrival timestamp is
        // overwritten with the current time each time the fields are bound.
        if (!RouteData.selectedStop.status.equals("ARR")) {
            RouteData.selectedStop.actualArrivalTime = RouteData.getCurrentTimestamp();
        }

        try {
            // substring throws for null or strings shorter than eight characters; the catch-all
            // maps that, and non-digit text, to 0.
            arrivalDay = Integer.parseInt(RouteData.selectedStop.actualArrivalTime.substring(6, 8));
        } catch (Exception e) {
            arrivalDay = 0;
        }

        // A bad arrival timestamp is only logged, and the arrive fields keep the text they already
        // had.
        try {
            setTime(RouteData.selectedStop.actualArrivalTime, arriveHourField, arriveMinuteField);
        } catch (InvalidData e) {
            System.out.println(e.toString());
        }

        setCurrentTime(departHourField, departMinuteField);

        // make read-only
        if (readOnly || !RouteData.selectedStop.stopDetail.allowChangePiece.equals("Y")) {
            // Any flag other than exactly "Y" locks the field, including "N", "y" and an empty
            // string. Locking disables the field, stops clicks and focus and paints it with the
            // screen background; the pieces lock covers both piece fields, and the weight lock
            // below covers both weight fields.
            priceField.setEnabled(false);
            priceField.setBackgroundColor(getContext().getResources().getColor(R.color.screen_backcolor));
            priceField.setClickable(false);
            priceField.setFocusable(false);

            price2Field.setEnabled(false);
            price2Field.setBackgroundColor(getContext().getResources().getColor(R.color.screen_backcolor));
            price2Field.setClickable(false);
            price2Field.setFocusable(false);
        }
        if (readOnly || !RouteData.selectedStop.stopDetail.allowChangeWeight.equals("Y")) {
            weightField.setEnabled(false);
            weightField.setBackgroundColor(getContext().getResources().getColor(R.color.screen_backcolor));
            weightField.setClickable(false);
            weightField.setFocusable(false);

            weight2Field.setEnabled(false);
            weight2Field.setBackgroundColor(getContext().getResources().getColor(R.color.screen_backcolor));
            weight2Field.setClickable(false);
            weight2Field.setFocusable(false);
        }
        if (readOnly || !RouteData.selectedStop.stopDetail.allowChangeReference.equals("Y")) {
            referenceField.setEnabled(false);
            referenceField.setBackgroundColor(getContext().getResources().getColor(R.color.screen_backcolor));
            referenceField.setClickable(false);
            referenceField.setFocusable(false);
        }
    }

    public void applyWindowAnimation() {
        getWindow().setWindowAnimations(R.style.PopupAnimation);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Unlike the on-demand variant, it does not clear the fields first and touches only the
     * primary pieces, weight and reference fields, because the second pair is never looked up on
     * distribution routes.
     */
    public void bindDistributeFields() {
        odometerField.setText(StopDetailBlock.actualPodText);
        customerNameField.setText(StopDetailBlock.podName);
        priceField.setText(StopDetailBlock.actualPieces);
        weightField.setText(StopDetailBlock.actualWeight);
        referenceField.setText(StopDetailBlock.ref1Value);

        // make read-only
        if (readOnly || !RouteData.selectedStop.stopDetail.allowChangePiece.equals("Y")) {
            priceField.setEnabled(false);
            priceField.setClickable(false);
            priceField.setFocusable(false);

            priceField.setBackgroundColor(getContext().getResources().getColor(R.color.screen_backcolor));
        }
        if (readOnly || !RouteData.selectedStop.stopDetail.allowChangeWeight.equals("Y")) {
            weightField.setEnabled(false);
            weightField.setClickable(false);
            weightField.setFocusable(false);

            weightField.setBackgroundColor(getContext().getResources().getColor(R.color.screen_backcolor));
        }
        if (readOnly || !RouteData.selectedStop.stopDetail.allowChangeReference.equals("Y")) {
            referenceField.setEnabled(false);
            referenceField.setClickable(false);
            referenceField.setFocusable(false);

            referenceField.setBackgroundColor(getContext().getResources().getColor(R.color.screen_backcolor));
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel opens a StopExceptionDialog of the matching type over this dialog, which stays
        // open. Clear wipes the overlay without fading. Accept saves the signature and edits and
        // closes the dialog.
        switch (v.getId()) {
            case R.id.btn_pod_cancel:
                boolean isDesApp = isDistribution;
                // lateEnabled is set before the exception dialog is constructed.
                StopExceptionDialog.lateEnabled = true;
                StopExceptionDialog exceptionDialog;
                if (isDesApp) {
                    exceptionDialog = new StopExceptionDialog(this.getContext(),
                            StopExceptionDialog.DialogType.DIALOG_DESTRIBUTE);
                } else {
                    exceptionDialog = new StopExceptionDialog(this.getContext(),
                            StopExceptionDialog.DialogType.DIALOG_ONDEMAND);
                }
                exceptionDialog.onExceptionChosen(RouteData.deviceId);
                exceptionDialog.show();
                break;
            case R.id.btn_pod_clear:
                signatureView.clear(false);
                break;
            case R.id.btn_pod_accept:
                // The third argument makes the progress dialog indeterminate; it stays up until
                // messageHandler processes the accept message.
                syncDialog = ProgressDialog.show(this.getContext(),
                        context.getString(R.string.common_sync_title),
                        context.getString(R.string.common_sync_text), true);

                // Only a captured gesture is saved. captureSignature must run before
                // savedSignatureData is copied into the signature record, because it is the step
                // that fills that array. File-write failures of any kind end in a toast and do not
                // stop the image from being queued.
                if (signature != null) {
                    RouteData.selectedStop.signature = signature;
                    captureSignature();
                    try {
                        saveSignatureImage();
                    } catch (Exception ex) {
                        Toast.makeText(getContext(), "Mobile phone SD card do not use", Toast.LENGTH_SHORT).show();
                    }

                    RouteData.signatureRecord.imageData = RouteData.savedSignatureData;
                    RouteData.signatureRecord.stopID = RouteData.selectedStop.stopDetail.stopID;
                    RouteData.messageModule.storeStopImage(
                            RouteData.selectedRoute.routeHeader.routeID,
                            RouteData.selectedStop.stopDetail.stopID, "", "D", "RETRYIMG",
                            "", "", "", "", "", "", "", "", "", "", "",
                            RouteData.selectedStop.stopDetail.stopID);
                }
                // In on-demand mode the stop block shows the times as "hour : minute", so hour "9"
                // and minute "5" display as "9 : 5".
                if (!readOnly) {
                    if (!isDistribution) {
                        final TextView arriveTime = ((TextView) stopBlock
                                .findViewById(R.id.stop_detail_block_pod_arrivetime));
                        arriveTime.setText(arriveHourField.getText().toString().trim() + " : " + arriveMinuteField.getText().toString().trim());
                        final TextView departTime = ((TextView) stopBlock
                                .findViewById(R.id.stop_detail_block_pod_departtime));
                        departTime.setText(departHourField.getText().toString().trim() + " : " + departMinuteField.getText().toString().trim());
                    }

                    final TextView osName = ((TextView) stopBlock
                            .findViewById(R.id.stop_detail_block_pod_customername));
                    osName.setText(customerNameField.getText().toString().trim());
                    // lastLoadRouteId receives the stop's address name, and lastMessage the
                    // customer name just shown.
                    RouteData.lastLoadRouteId = RouteData.selectedStop.stopDetail.addressName;
                    RouteData.lastMessage = osName.getText().toString();
                    StopDetailBlock.podName = customerNameField.getText().toString().trim();
                    StopDetailBlock.actualPodText = odometerField.getText().toString().trim();
                    StopDetailBlock.actualPodText = odometerField.getText().toString().trim();

                    StopDetailBlock.actualPieces = priceField.getText().toString().trim();
                    final TextView weight = ((TextView) stopBlock
                            .findViewById(R.id.stop_detail_block_weight));
                    weight.setText(weightField.getText().toString().trim());
                    StopDetailBlock.actualWeight = weightField.getText().toString().trim();
                    // The second pieces and weight are read only where those fields exist and are
                    // shown, which is on-demand drop-pickup stops.
                    if (!isDistribution && isDropPickup) {
                        StopDetailBlock.actualPieces2 = price2Field.getText().toString().trim();
                        StopDetailBlock.actualWeight2 = weight2Field.getText().toString().trim();
                    }

                    final TextView reference = ((TextView) stopBlock
                            .findViewById(R.id.stop_detail_block_refence));
                    reference.setText(referenceField.getText().toString().trim());
                    StopDetailBlock.ref1Value = referenceField.getText().toString().trim();
                }
                // This will be run on a new thread.
                new Thread() {
                    @Override
                    public void run() {
                        // The thread only posts the accept message. messageHandler was created
                        // when the dialog was constructed, so it handles the message on that
                        // thread's looper, after this click handler has returned.
                        Message m = new Message();
                        m.what = MESSAGE_WHAT_ACCEPT;
                        messageHandler.sendMessage(m);
                        super.run();
                    }
                }.start();
                // The dialog is dismissed first, and then the stop block refreshes to show the
                // values written back above.
                dismiss();
                stopBlock.refreshAll();
                break;
            default:
                break;
        }
    }

    /**
     * The context must be an Activity, because it is cast to read resources and to find the
     * signature views in the activity's layout. The binding methods run only after every field
     * they use has been looked up. The stored gesture is restored after binding.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pod);

        Activity activity = (Activity) context;
        Resources resources = activity.getResources();
        thumbnailColor = resources.getColor(R.color.gesture_color);
        thumbnailInset = (int) resources.getDimension(R.dimen.gesture_thumbnail_inset);
        thumbnailWidth = (int) resources.getDimension(R.dimen.gesture_thumbnail_width);
        thumbnailHeight = (int) resources.getDimension(R.dimen.gesture_thumbnail_height);

        odometerRow = (LinearLayout) findViewById(R.id.tbRow_odo_layout);
        odometerField = ((EditText) findViewById(R.id.pod_odo));
        // The odometer row is made visible only when the user configuration has exactly "Y";
        // otherwise it keeps the visibility set in the layout.
        if ("Y".equals(RouteData.userConfig.enforceStopOdometer)) {
            odometerRow.setVisibility(View.VISIBLE);
        }

        arriveTimeLayout = (LinearLayout) findViewById(R.id.layout_arrive_time);
        departTimeLayout = (LinearLayout) findViewById(R.id.layout_depart_time);

        routeType = stopRecord.routeType;

        // Route types C, M and R mean distribution mode; any other value selects on-demand mode
        // with time fields. A null route type throws here.
        if (routeType.equals("C") || routeType.equals("M") || routeType.equals("R")) {
            isDistribution = true;
        } else {
            isDistribution = false;
            arriveTimeLayout.setVisibility(View.VISIBLE);
            departTimeLayout.setVisibility(View.VISIBLE);

            arriveHourField = (EditText) findViewById(R.id.edit_arrive_hour);
            // The arrival fields are display-only; bindOnDemandFields fills them from the stop's
            // arrival timestamp.
            arriveHourField.setEnabled(false);
            arriveHourField.setBackgroundColor(getContext().getResources().getColor(R.color.screen_backcolor));
            arriveHourField.setClickable(false);
            arriveHourField.setFocusable(false);

            arriveMinuteField = (EditText) findViewById(R.id.edit_arrive_minute);
            arriveMinuteField.setEnabled(false);
            arriveMinuteField.setBackgroundColor(getContext().getResources().getColor(R.color.screen_backcolor));
            arriveMinuteField.setClickable(false);
            arriveMinuteField.setFocusable(false);

            departHourField = (EditText) findViewById(R.id.edit_depart_hour);
            departMinuteField = (EditText) findViewById(R.id.edit_depart_minute);

            weightLabel = (TextView) findViewById(R.id.label_pod_wight);
            priceLabel = (TextView) findViewById(R.id.label_pod_price);
            priceLabel2 = (TextView) findViewById(R.id.label_pod_price2);
            ondemandPrice2Layout = (LinearLayout) findViewById(R.id.pod_ondemand_price2);
            price2Field = ((EditText) findViewById(R.id.pod_price2));

            ondemandWeightLayout = (LinearLayout) findViewById(R.id.pod_ondemand_wight);
            weightLabel2 = (TextView) findViewById(R.id.label_pod_wight2);
            weight2Field = ((EditText) findViewById(R.id.pod_weight2));

            // Only the exact stop type "DP" shows the second pieces and weight rows.
            isDropPickup = (((RouteData.selectedStop.stopDetail.stopType)
                    .equals("DP")));

            if (isDropPickup) {
                ondemandPrice2Layout.setVisibility(View.VISIBLE);
                ondemandWeightLayout.setVisibility(View.VISIBLE);

                // Each label gets a delivery or pickup suffix, so a weight label of "Weight"
                // becomes "Weight(D):" and "Weight(P):".
                weightLabel.setText(RouteData.resources.weightLabel + "(D):");
                weightLabel2.setText(RouteData.resources.weightLabel + "(P):");
                priceLabel.setText(RouteData.resources.pieceLabel + "(D):");
                priceLabel2.setText(RouteData.resources.pieceLabel + "(P):");
            }
        }

        customerNameField = ((EditText) findViewById(R.id.pod_name));
        // These four fields exist in both modes and are looked up after the mode-specific ones,
        // before binding.
        weightField = ((EditText) findViewById(R.id.pod_weight_2));
        priceField = ((EditText) findViewById(R.id.pod_price_2));
        referenceField = ((EditText) findViewById(R.id.pod_reference_2));

        // Keep the soft keyboard visible while the name field has focus
        customerNameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Acts only when focus is gained, and changes the window of the static instance
                // rather than the window of the dialog that owns this field.
                if (hasFocus) {
                    if (null != instance) {
                        Log.d("POD Dialog", "POD focused.");
                        instance.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            }
        });

        if (isDistribution) {
            bindDistributeFields();
        } else {
            bindOnDemandFields();
        }

        signatureView = ((GestureOverlayView) findViewById(R.id.pod_signature));
        // A gesture saved on the stop by an earlier accept is put back into the signature field
        // and the overlay. Setting the overlay is posted to the view's queue, so it runs after
        // onCreate returns.
        Gesture gesture = stopRecord.signature;
        if (gesture != null) {
            signature = gesture;
            signatureView.post(new Runnable() {
                @Override
                public void run() {
                    signatureView.setGesture(signature);
                }
            });
        }
        signatureView.addOnGestureListener(new SignatureGestureListener());

        cancelButton = (Button) findViewById(R.id.btn_pod_cancel);
        clearButton = (Button) findViewById(R.id.btn_pod_clear);
        acceptButton = (Button) findViewById(R.id.btn_pod_accept);

        cancelButton.setText(RouteData.resources.cancel);

        cancelButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);

        // saveSignatureImage
        signatureLabel = (TextView) activity.findViewById(R.id.stop_detail_block_pod_singleture);
        // When the activity's layout lacks these views they stay null, and the
        // NullPointerException in saveSignatureImage ends up as the toast in onClick.
        signatureImage = (ImageView) activity.findViewById(R.id.stop_detail_block_pod_singleture_image);

        applyWindowAnimation();
    }

    /**
     * Message codes handled by messageHandler; the accept thread in onClick sends
     * MESSAGE_WHAT_ACCEPT.
     */
    private final static int MESSAGE_WHAT_ACCEPT = 1;
    private final static int MESSAGE_WHAT_CANCEL = 2;

    /**
     * @Description: Message handler, accept sub thread message for processing
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Accept closes the progress dialog if one is showing. Cancel shows a new
            // indeterminate progress dialog and replaces the syncDialog reference with it.
            switch (msg.what) {
                case MESSAGE_WHAT_ACCEPT:
                    if (syncDialog != null) {
                        syncDialog.dismiss();
                    }
                    break;
                case MESSAGE_WHAT_CANCEL:
                    syncDialog = ProgressDialog.show(PodDialog.this.getContext(), context.getString(R.string.common_sync_title), context.getString(R.string.common_sync_text), true);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
