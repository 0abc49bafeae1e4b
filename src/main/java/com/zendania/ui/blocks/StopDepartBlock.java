package com.zendania.ui.blocks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.core.config.ConfigLoader;
import app.exception.dialog.AlertBuilder;
import app.exception.dialog.PodDialog;
import app.core.dialog.StopCompleteDialog;
import app.scanner.barcode.LabelProvider;
import app.scan.StringUtils;

import com.zendania.android.app.mainApp;
import com.zendania.android.demo.R;
import com.zendania.db.BarcodeItem;
import com.zendania.db.OnDemandRouteStore;
import com.zendania.db.RouteStore;
import com.zendania.db.StopStandbyStore;
import com.zendania.db.data.UnscannedException;
import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.CustomerConfigRecord;
import com.zendania.db.data.record.CustomerParamsRecord;
import com.zendania.db.data.record.ItemRecord;
import com.zendania.db.data.record.StopRecord;
import com.zendania.db.data.record.StopStandbyRecord;
import com.zendania.db.sqlite3.SweepScanHelper;
import com.zendania.kit.ProgressDialogHelper;
import com.zendania.log.Logger;
import com.zendania.ui.MessageDialogs;
import com.zendania.ui.RouteData;
import com.zendania.ui.RouteSummaryScreen;
import com.zendania.ui.RouteTransferToScreen;
import com.zendania.ui.StopDepartScreen;
import com.zendania.ui.StopDetailScreen;
import com.zendania.ui.SyncProgressScreen;
import com.zendania.ui.base.BaseBlock;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Acts as the LabelProvider whose getLabel validates and stores the edited departure time; the
 * rest of its work is driven by its two buttons, the late-exception list and the handler field.
 */
public class StopDepartBlock extends BaseBlock implements LabelProvider {
    /**
     * Kept so the handler and the cancel button can start activities, and so showCompleteDialog
     * can build its dialog with the constructing context.
     */
    private Context context;
    private TableLayout lateLayoutTable;
    private TableRow lateLayout;
    private EditText lateEditText;
    private TableRow lateListLayout;
    private ListView lateExceptionListView;
    private ExceptionAdapter exceptionAdapter;
    private ExceptionItemClickListener itemClickListener;
    private Button submitButton;
    private Button cancelButton;
    private TextView reqEndHour;
    private TextView reqEndMinute;
    private EditText departHour;
    private EditText departMinute;
    /**
     * Timestamp string whose characters 8–9 are read as the hour and 10–11 as the minute. It
     * starts empty and is filled by isLateCompletion, which must run before any substring call on
     * it.
     */
    private String departTime = "";
    /**
     * Copy of the stop's required end time, taken again each time the view is populated.
     */
    private String reqEndTime;
    /**
     * Created lazily by getLateExceptionItems before its thread starts; the handler's code 1
     * dismisses it and relies on it being non-null.
     */
    private ProgressDialogHelper exceptionLoader;
    /**
     * The selected stop's standby record, loaded once in the constructor. The departure time and
     * the chosen exception are written into it and saved back through StopStandbyStore.putRecord
     * under its stop id.
     */
    StopStandbyRecord standbyRecord;
    private AlertBuilder confirmDialog;
    /**
     * Set in the constructor when the route type is not "S" and the config of the stop's customer
     * flags any item exception "Y". While it is true, the short-delivery warning text is left out
     * of the confirmation messages.
     */
    boolean hasExceptionItems = false;
    /**
     * Strings shown in the late-exception list, filled by setupLateExceptionList; when no
     * exceptions are found it holds a single "no exception" message instead.
     */
    private String[] exceptionChoices;
    /**
     * Text of the list entry last tapped; the adapter marks the row whose text equals it.
     */
    private String selectedException;
    /**
     * One listener instance serves both buttons, so its busy flag covers both.
     */
    private ButtonClickListener clickListener = new ButtonClickListener();
    /**
     * Set by the loader thread whether the request succeeded or failed, so later calls to
     * getLateExceptionItems do not request the list again.
     */
    private boolean lateExceptionLoaded = false;
    /**
     * When true and items are short, StopCompleteDialog replaces the plain confirmation; while
     * false, the short-item warnings are written into the confirmation text instead.
     */
    private boolean partialDialogEnabled = false;

    /**
     * Inflates the layout, binds the views, loads the standby record for RouteData.selectedStop
     * and fills the view. RouteData.selectedStop, selectedRoute and their details must already be
     * set, since they are dereferenced without null checks.
     */
    public StopDepartBlock(Context context) {
        super(context);
        this.context = context;
        setLayout(R.layout.stop_depart_body);
        submitButton = (Button) findViewById(R.id.stop_depart_submit);
        cancelButton = (Button) findViewById(R.id.stop_depart_cancel);
        reqEndHour = (TextView) findViewById(R.id.stop_depart_reqendtime_hour);
        reqEndMinute = (TextView) findViewById(R.id.stop_depart_reqendtime_minute);
        departHour = (EditText) findViewById(R.id.stop_depart_departtime_hour);
        departMinute = (EditText) findViewById(R.id.stop_depart_departtime_minute);
        lateLayoutTable = (TableLayout) findViewById(R.id.stop_depart_for_latelayout);
        lateLayout = (TableRow) findViewById(R.id.stop_depart_late_layout);
        lateEditText = (EditText) findViewById(R.id.stop_depart_late);
        lateListLayout = (TableRow) findViewById(R.id.stop_depart_late_list_layout);
        lateExceptionListView = (ListView) findViewById(R.id.stop_depart_lateexception_listview);
        submitButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        // Looked up by the selected stop's id; later saves pass the same stop id back to
        // StopStandbyStore.putRecord.
        standbyRecord = StopStandbyRecord.getObject(StopStandbyStore.findStopStandbyRecordByStopId(RouteData.selectedStop.stopDetail.stopID));
        // Fills the time fields and the late-exception section now. It also clears
        // RouteData.deviceId, so no exception choice made earlier survives.
        refreshStopView();
        List<CustomerConfigRecord> records = new ArrayList<CustomerConfigRecord>();
        CustomerConfigRecord self = null;
        // Searches RouteData.customerConfigs for the config whose customer id equals the stop's;
        // self stays null when nothing matches or the array is null.
        if (RouteData.customerConfigs != null) {
            for (int i = 0; i < RouteData.customerConfigs.length; i++) {
                CustomerConfigRecord temp = RouteData.customerConfigs[i];
                if (temp.customerConfigDetail.customerID.equals(RouteData.selectedStop.stopDetail.customerID)) {
                    self = temp;
                } else if (!temp.customerConfigDetail.customerID.startsWith("-")) {
                    records.add(temp);
                }
            }
        }
        // On "S" routes the item-exception flags are not consulted, so hasExceptionItems stays
        // false.
        if (RouteData.selectedRoute.routeHeader.routeType.equals("S")) {

        } else if (self != null) {
            // getItemExceptionsFlag is read at the same index as getItemExceptions, so the two
            // lists are treated as parallel; the loop stops at the first "Y".
            for (int i = 0; i < self.getItemExceptions().size(); i++) {

                if (self.getItemExceptionsFlag().get(i).equals("Y")) {
                    hasExceptionItems = true;
                    break;
                }

            }
        }
    }

    /**
     * Splits an "HH:MM" string on ":" and returns the trimmed hour for type 1 or the trimmed
     * minute for type 2; any other type gives "". Example: " 14 : 05" gives "14" and "05". Without
     * a colon it returns "", which makes the Integer.parseInt calls around it throw
     * NumberFormatException.
     */
    private String extractTimePart(String timeStr, int type) {
        timeStr = timeStr.trim();
        String result = "";
        if (timeStr.indexOf(":") > -1) {
            String[] strAry = timeStr.split(":");
            if (type == 1) {
                result = strAry[0];
            } else if (type == 2) {
                result = strAry[1];
            }
            result = result.trim();
        }

        return result;
    }

    /**
     * Rebuilds the unscanned-exception store for the stop from UnscannedException. Existing rows
     * for the stop are deleted first, so running it again does not duplicate them. Then one
     * BarcodeItem of quantity 1 is added per hashtable entry, carrying that entry's exception
     * text.
     */
    private void saveUnscannedItems(StopRecord selectedStop) {

        RouteData.unscannedExceptionStore.deleteByStopId(selectedStop.stopDetail.stopID);
        BarcodeItem itemRecord = null;
        Hashtable<String, String> unscannedItems = UnscannedException.loadHashtable();
        // An empty hashtable leaves the store empty for this stop after the delete above.
        if (unscannedItems.size() > 0) {
            // Save unscanned items
            String unscannedStopId = RouteData.selectedStop.stopDetail.stopID;
            String unscannedBarcode = null;
            String[] parts = null;

            Iterator<String> i = unscannedItems.keySet().iterator();
            while (i.hasNext()) {
                String key = i.next();
                // Keys may carry extra lines after the barcode; only the first line, trimmed, is
                // used as the barcode.
                parts = key.split("\n");
                unscannedBarcode = parts[0].trim();
                itemRecord = new BarcodeItem();
                itemRecord.barcode = unscannedBarcode;
                itemRecord.timeStamp = RouteData.getCurrentTimestamp();
                itemRecord.quantity = 1;
                itemRecord.exception = unscannedItems.get(key);
                itemRecord.stopId = RouteData.selectedStop.stopDetail.stopID;
                // scanSeq takes RouteData.consolidationCount, which processStopCompletion resets
                // to 0 after clearing scans.
                itemRecord.scanSeq = RouteData.consolidationCount;
                itemRecord.masterStopId = RouteData.selectedStop.stopDetail.stopID;
                // Each pass checks one joined stop and then the selected stop, and the first match
                // in either breaks the loop. So a barcode that is on the selected stop ends the
                // search at the first joined stop that lacks it. With no joined stops the loop
                // body never runs.
                for (int j = 0; j < RouteData.selectedStop.joinedStops.list.size(); j++) {
                    if (((StopRecord) RouteData.selectedStop.joinedStops.list.get(j)).stopDetail.itemBarCodes.keySet().contains(itemRecord.barcode)) {
                        unscannedStopId = ((StopRecord) RouteData.selectedStop.joinedStops.list.get(j)).stopDetail.stopID;
                        break;
                    } else if (RouteData.selectedStop.stopDetail.itemBarCodes.keySet().contains(itemRecord.barcode)) {
                        unscannedStopId = RouteData.selectedStop.stopDetail.stopID;
                        break;
                    }

                }
                // peerStopId tells storeExceptionScans which stop an exception message belongs to
                // when the selected stop's itemBarCodesStops has no entry for the barcode.
                itemRecord.peerStopId = unscannedStopId;
                RouteData.unscannedExceptionStore.addObject(itemRecord);
            }
        }
    }

    /**
     * Fetches the customer's late-exception list on a worker thread and shows a progress dialog
     * meanwhile. It does nothing once lateExceptionLoaded is set, or when RouteData.recordCache
     * already has an entry for the customer id, which is the same cache setupLateExceptionList
     * reads.
     */
    private void getLateExceptionItems() {

        if (!lateExceptionLoaded && !RouteData.recordCache.containsKey(RouteData.selectedStop.stopDetail.customerID)) {
            if (exceptionLoader == null) {
                exceptionLoader = new ProgressDialogHelper();
            }
            exceptionLoader.showProgress();
            // The request runs off the calling thread; results come back through notifyHandler and
            // handler.post.
            Thread messageThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // While RouteData.isLocked is set, the thread polls once a second instead
                        // of sending the request, and after the wait it clears the lock itself.
                        // This branch sends no request.
                        if (RouteData.isLocked) {
                            // wait up to 10 seconds
                            for (int i = 0; RouteData.isLocked == true && i < 10; i++) {
                                try {
                                    Thread.sleep(1000);
                                } catch (Exception ignore) {
                                }
                            }

                            // reset lock status to unlock
                            RouteData.isLocked = false;
                        } else {
                            RouteData.messageModule.sendRequest("EXL", RouteData.selectedStop.stopDetail.customerID, "", "");
                        }

                        lateExceptionLoaded = true;

                        // Code 1 dismisses exceptionLoader and re-runs refreshStopView on the
                        // handler's thread, so the list section reflects the new data.
                        notifyHandler();

                    } catch (Exception e) {
                        e.printStackTrace();
                        lateExceptionLoaded = true;
                        // Recorded on the stop so validateStopCompletion stops demanding a late
                        // exception the driver had no list to choose from.
                        RouteData.selectedStop.lateExceptionGetFailed = true;
                        // The error dialog is shown from the handler's thread, not from this
                        // worker.
                        handler.post(new Runnable() {
                            public void run() {
                                MessageDialogs.showError(RouteData.resources.error, "\nFailed to get Exception List. Try again.");
                            }
                        });
                        notifyHandler();
                    }
                }
            });
            messageThread.start();
        }
    }

    /**
     * Runs from handler code 3 after completeRouteStopAsync succeeds. When the customer config has
     * transferEnabled "Y", the driver is asked about transfer or return jobs: "Yes" opens
     * RouteTransferToScreen and "No" opens the route summary. Otherwise the route summary opens
     * directly.
     */
    private void showTransferPrompt() {
        boolean transferEnabled = false;

        // A missing config makes the field access throw inside this try, which leaves
        // transferEnabled false and sends the driver straight to the route summary.
        try {
            CustomerConfigRecord cfg = RouteData.getCustomerConfig(RouteData.selectedStop.stopDetail.customerID);
            if ("Y".equals(cfg.customerConfigDetail.transferEnabled)) {
                transferEnabled = true;
            } else {
                transferEnabled = false;
            }
        } catch (RuntimeException e) {
            System.out.println("Getting Transfer flag failed.");
        }

        if (transferEnabled) {
            final AlertBuilder builder = new AlertBuilder(getCurrentActivity());
            builder.setTitle(RouteData.resources.warning);
            builder.setMessage("Stop completed.\nDo you have any Transfer or Return jobs?");
            builder.setPositiveButton(RouteData.resources.yes, new View.OnClickListener() {
                public void onClick(View v) {
                    builder.dismiss();
                    Intent intent = new Intent(getContext(), RouteTransferToScreen.class);
                    // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
                    // RouteTransferToScreen in the task instead of stacking another copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getContext().startActivity(intent);
                }
            });

            builder.setNegativeButton(RouteData.resources.no, new View.OnClickListener() {
                public void onClick(View v) {
                    RouteData.openRouteSummary();
                    builder.dismiss();
                }
            });
            builder.show();
        } else {
            RouteData.openRouteSummary();
        }
    }

    /**
     * Drops the stored signature in two independent steps: first the persisted "SIGN_PIC" and
     * "SIGN_GESTURE" entries, then the in-memory copies. Separate try blocks let the in-memory
     * clearing run even when the config removal fails; errors are only logged.
     */
    private void clearSignature() {
        try {
            ConfigLoader configLoader = new ConfigLoader();
            configLoader.remove("SIGN_PIC");
            configLoader.remove("SIGN_GESTURE");
        } catch (Exception e) {
            Logger.error("MessagsModule", "clear signature cache error." + e.getMessage(), e );
        }

        try {
            RouteData.savedSignatureData = null;
            // Goes through savedSignatureData, just set to null, so imageData becomes null too;
            // stopID is emptied so the record no longer points at this stop.
            RouteData.signatureRecord.imageData = RouteData.savedSignatureData;
            RouteData.signatureRecord.stopID = "";
        } catch (Exception e) {
            Logger.error("MessagsModule", "clear signature data error." + e.getMessage(), e);
        }
    }

    /// <method>completeStopAsync</method>
    /// <summary>Complete the current stop</summary>
    private void completeStopAsync() {
        // Completes the stop for the "S" flow. The stop is marked "CMP" and its complete time is
        // set on the calling thread before the worker starts. The time comes from
        // StopDetailBlock.departTimeValue with seconds fixed at 59, so "14:05" becomes
        // formatTimestamp(14, 5, 59).
        StopRecord currentStop = RouteData.selectedStop;
        currentStop.status = "CMP";
        currentStop.stopDetail.completeTime = RouteData.formatTimestamp(Integer.parseInt(extractTimePart(StopDetailBlock.departTimeValue, 1)), Integer.parseInt(extractTimePart(StopDetailBlock.departTimeValue, 2)), 59);
        // The worker stores the signature image, then the late-exception message, then runs
        // processStopCompletion. Success sends code 2, which opens RouteSummaryScreen; failure
        // shows an error and leaves the driver on this screen.
        Thread messageThread = new Thread() {
            public void run() {


                // The current activity is cast to SyncProgressScreen; message 1 goes to its
                // handler at the start and message 2 in the finally block, so the pair is sent on
                // success and failure alike.
                try {

                    ((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler().obtainMessage(1).sendToTarget();
                    Logger.debug("OnDemand StopUpdate", "Thread Start");
                    RouteData.messageModule.storeSignatureImage();
                    // sendLateExceptionMessages reads RouteData.deviceId and then clears it.
                    sendLateExceptionMessages();

                    processStopCompletion();
                    Logger.debug("OnDemand StopUpdate", "Thread End");
                    // Code 2 moves to RouteSummaryScreen with the current routeType.
                    handler.obtainMessage(2).sendToTarget();

                } catch (Exception e) {
                    Logger.error("OnDemand StopUpdate", "complete stop error." + e.getMessage(), e);
                    handler.post(new Runnable() {
                        public void run() {
                            MessageDialogs.showError(RouteData.resources.error, "\nFailed to complete stop. Try again.");
                        }
                    });
                } finally {
                    ((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler().obtainMessage(2).sendToTarget();
                }
            }
        };
        messageThread.start();
    }

    /**
     * Validation for the non-"S" depart flow. It returns every problem as newline-prefixed text,
     * or null when there is none. Piece and weight values are parsed only to prove they are
     * numbers, and the results are discarded.
     */
    private String validateDepart() {
        StringBuffer errorMessage = new StringBuffer();
        if (RouteData.selectedStop.stopDetail.allowChangePiece.equals("Y")) {
            try {
                int actualPieces = Integer.parseInt(StopDetailBlock.actualPieces);
            } catch (Exception ex) {
                errorMessage.append("\nPiece value is invalid.");
            }
        }

        if (RouteData.selectedStop.stopDetail.allowChangeWeight.equals("Y")) {
            try {
                double actualWeight = Double.parseDouble(StopDetailBlock.actualWeight.toString());
            } catch (Exception ex) {
                errorMessage.append("\nWeight value is invalid.");
            }
        }
        // RouteData.deviceId holds the chosen late exception, as ExceptionItemClickListener sets
        // it. While it is empty and the customer requires late exceptions, a departure after the
        // required end time is rejected.
        if (RouteData.deviceId.equals("")) {
            CustomerConfigRecord config = RouteData.getCustomerConfig(RouteData.selectedStop.stopDetail.customerID);
            if (config != null) {
                if (config.customerConfigDetail.lateExceptionRequired.equals("Y")) {
                    String departTime = RouteData.selectedStop.stopDetail.completeTime;
                    if ((departTime == null) || departTime.equals("")) {
                        departTime = RouteData.getCurrentTimestamp();
                    }

                    // Timestamps are compared as strings, which orders them correctly only when
                    // both share the same fixed-width digit layout. For example, a depart string
                    // ending "1430" against a required end ending "1400" on the same date compares
                    // greater, so the exception is required.
                    if (departTime.compareTo(RouteData.selectedStop.stopDetail.reqEndTime) > 0) {
                        errorMessage.append("\nStop late exception required.");
                    }
                }
            }

        }
        if (errorMessage.length() > 0) {
            return errorMessage.toString();
        } else {
            return null;
        }
    }

    /// <method>completeRouteStopAsync</method>
    /// <summary>Complete the current stop for Route</summary>
    private void completeRouteStopAsync() {
        // Completes the stop for the non-"S" flow. The steps run in order: signature image,
        // late-exception messages (which clear RouteData.deviceId), unscanned exception scans,
        // then local stop records. Success sends code 3, which shows the transfer prompt; failure
        // shows an error. Either way, message 2 goes to the SyncProgressScreen handler.
        Thread messageThread = new Thread() {
            public void run() {

                try {
                    ((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler().obtainMessage(1).sendToTarget();
                    Logger.debug("Route StopUpdate", "Thread Start");
                    RouteData.messageModule.storeSignatureImage();

                    sendLateExceptionMessages();

                    storeExceptionScans();

                    finalizeStopRecords();

                    Logger.debug("Route StopUpdate", "Thread End");

                    handler.obtainMessage(3).sendToTarget();

                } catch (Exception e) {
                    Logger.error("Route StopUpdate", "complete stop error." + e.getMessage(), e);
                    handler.post(new Runnable() {
                        public void run() {
                            MessageDialogs.showError(RouteData.resources.error, "\nFailed to complete stop. Try again.");
                        }
                    });
                } finally {
                    ((SyncProgressScreen) mainApp.getInstance().getCurrentActivity()).getMessageHandler().obtainMessage(2).sendToTarget();
                }
            }
        };
        messageThread.start();
    }

    /**
     * Writes the stop's local completion data for the non-"S" flow. The typed depart hour and
     * minute are merged into completeTime first, so every record written below carries the edited
     * time.
     */
    private void finalizeStopRecords() {
        updateCompleteTimeFromInputs();
        RouteData.lastLoadRouteId = RouteData.selectedStop.stopDetail.addressName;
        RouteData.lastMessage = StopDetailBlock.podName.toString();
        // For stop type "E", every stop still in RouteData.pendingQueue is closed with status "E",
        // the current time and an "Incomplete" update message; the 800 ms pause comes first.
        if (RouteData.selectedStop.stopDetail.stopType.equals("E")) {
            int count = RouteData.pendingQueue.size();
            if (count > 0) {
                try {
                    Thread.sleep(800);
                } catch (Exception ignore) {
                }

// In case that some stops in-route are not completed properly, or not arrive at all.
                for (int i = 0; i < count; i++) {
                    StopRecord mStop = (StopRecord) RouteData.pendingQueue.elementAt(i);
                    mStop.status = "E";
                    mStop.stopDetail.completeTime = RouteData.getCurrentTimestamp();
                    RouteStore.updateRecord(mStop);
                    // The last argument is "" for a stop that is neither joint nor has joined
                    // stops, and its masterStopId otherwise, so joined stops stay linked to their
                    // master in the message.
                    RouteData.messageModule.storeStopUpdate(RouteData.selectedRoute.routeHeader.routeID, mStop.stopDetail.stopID, mStop.status, "", "", "", "Incomplete", !mStop.isJointStop() && (mStop.joinedStops.size() <= 0) ? "" : mStop.stopDetail.masterStopId);
                }
            }
        }

// Performs local DB work for route: signature, pod etc	
        RouteData.completeStopDelivery(RouteData.selectedStop
                , false //isJointStop
                , StopDetailBlock.podName.toString() //signature
                , "" //lateCode
                , (RouteData.selectedStop.joinedStops.size() == 0) ? StopDetailBlock.actualPieces : String.valueOf(RouteData.selectedStop.stopDetail.totalPieces)//actualPieces
                , (RouteData.selectedStop.joinedStops.size() == 0) ? StopDetailBlock.actualWeight.toString() : RouteData.selectedStop.stopDetail.totalWeight// actualWeight
                , StopDetailBlock.lastScanValue.toString() // lastScanValue
        );
        // The master stop above uses the entered pieces and weight when it has no joined stops,
        // and its own totals otherwise. Each joined stop here is completed with isJointStop true
        // and its own totals, sharing the master's signature name and last scan value.
        if (RouteData.selectedStop.joinedStops.size() > 0) {
            for (int mLooper = 0; mLooper < RouteData.selectedStop.joinedStops.size(); mLooper++) {
                StopRecord currentJointStop = (StopRecord) RouteData.selectedStop.joinedStops.getRecord(mLooper);
                RouteData.completeStopDelivery(currentJointStop
                        , true //isJointStop
                        , StopDetailBlock.podName.toString() //signature
                        , "" //lateCode
                        , String.valueOf(currentJointStop.stopDetail.totalPieces) //actualPieces
                        , currentJointStop.stopDetail.totalWeight// actualWeight
                        , StopDetailBlock.lastScanValue.toString() // lastScanValue
                );
            }
        }
        // Signature data is cleared only after every stop has been completed with it.
        RouteData.signatureGesture = null;
        clearSignature();
        // The departTime field, as set by isLateCompletion, is saved as the actual departure, and
        // the standby record is persisted under its stop id.
        standbyRecord.setActualDepartureTime(departTime);
        StopStandbyStore.putRecord(standbyRecord.getStopId(), standbyRecord.toRecordString());
    }

    /**
     * Builds the late-exception list. On "S" routes it uses RouteData.recordCache for the customer
     * when the stop's needExceptionList is "Y", and RouteData.scanQueue otherwise. On other routes
     * it uses the customer config's stop exceptions. Any missing or empty source yields a
     * one-entry message, so the list always has at least one row.
     */
    private void setupLateExceptionList() {
        StopRecord stop = RouteData.selectedStop;
        if (StopDepartScreen.routeType.equals("S")) {
            if (RouteData.selectedStop.needExceptionList.equals("Y")) {
                if (RouteData.recordCache.containsKey(stop.stopDetail.customerID)) {
                    Vector v = (Vector) RouteData.recordCache.get(stop.stopDetail.customerID);
                    if (v == null || v.size() <= 0) {
                        exceptionChoices = new String[1];
                        exceptionChoices[0] = "No Exception Defined.";
                    } else {
                        exceptionChoices = new String[v.size()];
                        // copyInto throws ArrayStoreException if the vector holds non-String
                        // elements, so the cached list must contain only strings.
                        v.copyInto(exceptionChoices);
                    }

                } else {
                    exceptionChoices = new String[1];
                    exceptionChoices[0] = "No Exception Defined.";
                }


            } else {
                Vector v = RouteData.scanQueue;
                if (v == null || v.size() <= 0) {
                    exceptionChoices = new String[1];
                    exceptionChoices[0] = "No Exception Defined.";
                } else {
                    exceptionChoices = new String[RouteData.scanQueue.size()];
                    v.copyInto(exceptionChoices);
                }
            }
        } else {
            if (!StopDepartScreen.routeType.equals("S")) {
                CustomerConfigRecord cc = RouteData.getCustomerConfig(stop.stopDetail.customerID);
                Vector v = cc == null ? null : cc.getStopExceptions();
                if (v != null && v.size() > 0) {
                    exceptionChoices = new String[v.size()];
                    // Each element is cast to String, so a non-String entry raises
                    // ClassCastException.
                    for (int looper = 0; looper < exceptionChoices.length; looper++) {
                        exceptionChoices[looper] = (String) v.elementAt(looper);
                    }
                } else {
                    exceptionChoices = new String[1];
                    exceptionChoices[0] = "No Exception Define.";
                }
            }
        }
        // A new adapter and listener are set on each call, so a refresh shows the current choices
        // with the selected row still marked by its text.
        exceptionAdapter = new ExceptionAdapter(getContext(), exceptionChoices);
        lateExceptionListView.setAdapter(exceptionAdapter);
        itemClickListener = new ExceptionItemClickListener();
        lateExceptionListView.setOnItemClickListener(itemClickListener);
        exceptionAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the editable depart view for "S" routes, and shows the late-exception section only
     * when isLateCompletion reports a late departure.
     */
    private void populateStopDetailsView() {
        StopRecord stop = RouteData.selectedStop;
        if (stop == null) {
            return;
        }
        reqEndTime = stop.stopDetail.reqEndTime;
        // StringUtils.formatTime is expected to return "HH:MM"; a result without ":" makes index 1
        // throw ArrayIndexOutOfBoundsException.
        String reqEndAry[] = StringUtils.formatTime(reqEndTime).split(":");
        reqEndHour.setText(reqEndAry[0] + "");
        reqEndMinute.setText(reqEndAry[1] + "");
        // isLateCompletion must run here, before the substring calls, because it sets departTime
        // from the stop's complete time or the current timestamp. On the empty initial value,
        // substring(8, 10) would throw.
        boolean lateCompletion = isLateCompletion();
        departHour.setText(departTime.substring(8, 10));
        // Puts the cursor at the end of the hour text.
        departHour.setSelection(departHour.getText().length());
        departMinute.setText(departTime.substring(10, 12));
        if (lateCompletion) {
            lateLayoutTable.setVisibility(View.VISIBLE);
            lateLayout.setVisibility(View.VISIBLE);
            lateListLayout.setVisibility(View.VISIBLE);
            setupLateExceptionList();
        } else {
            lateLayoutTable.setVisibility(View.GONE);
            lateLayout.setVisibility(View.GONE);
            lateListLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same population for non-"S" routes, but the depart fields are disabled and lose their
     * background. The time shown is the one taken from the stop or the clock, and the driver
     * cannot edit it.
     */
    private void populateStopDetailsDisabled() {
        StopRecord stop = RouteData.selectedStop;
        if (stop == null) {
            return;
        }
        reqEndTime = stop.stopDetail.reqEndTime;
        String reqEndAry[] = StringUtils.formatTime(reqEndTime).split(":");
        reqEndHour.setText(reqEndAry[0] + "");
        reqEndMinute.setText(reqEndAry[1] + "");
        boolean lateCompletion = isLateCompletion();
        departHour.setText(departTime.substring(8, 10));
        departMinute.setText(departTime.substring(10, 12));
        departHour.setEnabled(false);
        departMinute.setEnabled(false);
        departHour.setBackgroundDrawable(null);
        departMinute.setBackgroundDrawable(null);
        if (lateCompletion) {
            lateLayoutTable.setVisibility(View.VISIBLE);
            lateLayout.setVisibility(View.VISIBLE);
            lateListLayout.setVisibility(View.VISIBLE);
            setupLateExceptionList();
        } else {
            lateLayoutTable.setVisibility(View.GONE);
            lateLayout.setVisibility(View.GONE);
            lateListLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Decides whether the departure is late and, as a side effect, sets departTime and
     * StopDetailBlock.departTimeValue, which later code parses back into hour and minute. "S"
     * routes use the stop's customerParams flag and other routes the customer config. Each
     * compares departTime with reqEndTime as strings, so 1430 against 1400 on the same date counts
     * as late, while an equal time does not.
     */
    private boolean isLateCompletion() {
        departTime = RouteData.selectedStop.stopDetail.completeTime;
        if (departTime == null || departTime.equals("")) {
            departTime = RouteData.getCurrentTimestamp();
        }
        // Characters 8–11 of the timestamp become "HH:MM", the form extractTimePart expects.
        StopDetailBlock.departTimeValue = departTime.substring(8, 10) + ":" + departTime.substring(10, 12);
        if (StopDepartScreen.routeType.equals("S")) {
            if (RouteData.selectedStop.customerParams.lateExceptionRequired.equals("Y")) {
                // Recomputed with the same rule as above, so departTime is unchanged here.
                departTime = RouteData.selectedStop.stopDetail.completeTime;
                if (departTime == null || departTime.equals("")) {
                    departTime = RouteData.getCurrentTimestamp();
                }

                if (departTime.compareTo(RouteData.selectedStop.stopDetail.reqEndTime) > 0) {
                    return true;
                }
            }

        } else if (!StopDepartScreen.routeType.equals("S")) {
            CustomerConfigRecord config = RouteData.getCustomerConfig(RouteData.selectedStop.stopDetail.customerID);
            if (config != null) {
                if (config.customerConfigDetail.lateExceptionRequired.equals("Y")) {
                    if (departTime.compareTo(RouteData.selectedStop.stopDetail.reqEndTime) > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Accepts hour 0–23 and minute 0–59 from the depart fields. Empty or non-numeric text throws
     * inside the try and yields false, so "7" and "59" pass while "24" or "" fail.
     */
    private boolean isDepartTimeValid() {
        boolean valid = false;
        try {
            int hourValue = Integer.parseInt(departHour.getText().toString().trim());
            int minuteValue = Integer.parseInt(departMinute.getText().toString().trim());
            if (hourValue >= 0 && minuteValue >= 0 && hourValue <= 23 && minuteValue <= 59) {
                valid = true;
            }
        } catch (Exception ignore) {
        }

        return valid;
    }

    /**
     * Does the data and message work of an "S" stop completion on the worker thread. It sets the
     * actual arrival and sends the stop's on-demand scans as pickup or delivery messages per
     * target stop, plus the extra pickup scans of "DP" stops. Then it marks the stop complete,
     * sends the stop update and a shortage text when pieces are short, and copies actual pieces
     * and weight forward for FollowOn and MultiPickup jobs. Parse failures on the time, pieces or
     * weight throw to completeStopAsync, which shows the error.
     */
    private void processStopCompletion() {

        Logger.debug("STOPDepart", String.format("complete Stop Start %d,time:%d", 1, System.currentTimeMillis()));
        // One helper collects sweep-scan records for both the pickup and the "DP" branches.
        SweepScanHelper ss = new SweepScanHelper();
        // Arrival uses PodDialog.arrivalDay with the hour and minute of
        // StopDetailBlock.arriveTimeValue and seconds 0.
        RouteData.selectedStop.actualArrivalTime =
                RouteData.formatDateTimeWithDay(PodDialog.arrivalDay, Integer.parseInt(extractTimePart(StopDetailBlock.arriveTimeValue, 1)), Integer.parseInt(extractTimePart(StopDetailBlock.arriveTimeValue, 2)), 0);
        RouteData.arriveCurrentStop();

        StopRecord stopRecord = RouteData.selectedStop;
        // stepSize only numbers the debug log lines.
        int stepSize = 1;
        Logger.debug("STOPDepart", String.format("complete Stop process barcode %d,time:%d", ++stepSize, System.currentTimeMillis()));
        if (RouteData.onDemandStore.getNumberOfRecordsByStopId(stopRecord.stopDetail.stopID) > 0) {
            RecordList scannedItems = RouteData.onDemandStore.itemToRecordList(stopRecord.stopDetail.stopID);
            if (scannedItems.size() > 0) {
                // A pickup stop hands its scanned items to the other delivery stops of the same
                // order. Each item whose peerStopId names a delivery stop is added to that stop as
                // a non-scanned barcode and mapped back to it. It is also recorded in the route's
                // audit list and in sweep scans, and grouped for that stop's pickup message.
                if (stopRecord.stopDetail.stopType.equals("P")) {
                    // Get other stops
                    ArrayList<StopRecord> records = RouteData.getOtherDeliveryStops(stopRecord.orderID, stopRecord.stopDetail.stopID);
                    HashMap<String, RecordList> map = new HashMap<String, RecordList>();
                    RecordList nonmapers = new RecordList();
                    // With two or more delivery stops, items are split by peerStopId; with exactly
                    // one, every scanned item goes to that stop regardless of peerStopId.
                    if (records.size() > 1) {
                        for (int i = 0; i < records.size(); i++) {
                            StopRecord r = records.get(i);
                            if (!map.containsKey(r.stopDetail.stopID)) {
                                map.put(r.stopDetail.stopID, new RecordList());
                            }
                            for (int j = 0; j < scannedItems.size(); j++) {
                                ItemRecord rec = (ItemRecord) scannedItems.getRecord(j);
                                if (r.stopDetail.stopID.equals(rec.peerStopId)) {
                                    r.stopDetail.itemBarCodes.put(rec.barcode, RecordBase.TYPE_BARCODE_NONSCAN);
                                    r.stopDetail.itemBarCodesStops.put(rec.barcode, rec.peerStopId);
                                    RouteData.selectedRoute.auditList.put(rec.barcode, r.stopDetail.addressName);
                                    ((RecordList) map.get(r.stopDetail.stopID)).addRecord(rec);
                                    ss.addSweepScanBarcode(stopRecord.stopDetail.stopID, r.stopDetail.customerID, rec);
                                }
                            }

                            // Each delivery stop's piece count is reset to the number of barcodes
                            // it now expects and persisted; for example, 2 earlier barcodes plus 3
                            // mapped items gives 5.
                            r.stopDetail.totalPieces = r.stopDetail.itemBarCodes.size();
                            OnDemandRouteStore.updateStop(r);
                        }

                        // Send pickup message
                        for (int i = 0; i < scannedItems.size(); i++) {
                            ItemRecord rec = (ItemRecord) scannedItems.getRecord(i);
                            // Items with an empty peerStopId belong to no delivery stop and go
                            // into one pickup message without a target key.
                            if ("".equals(rec.peerStopId)) {
                                nonmapers.addRecord(rec);
                            }
                        }
                        if (nonmapers.size() > 0) {
                            RouteData.messageModule.storePickupScan(RouteData.selectedRoute.routeHeader.routeID, stopRecord.stopDetail.stopID, RouteData.currentLocationCode, stopRecord.stopDetail.totalPieces, nonmapers);
                        }


                        // One pickup message is stored per delivery stop that received items;
                        // stops with no items send nothing.
                        for (String key : map.keySet()) {
                            RecordList curList = (RecordList) map.get(key);
                            if (curList.size() > 0) {
                                RouteData.messageModule.storePickupScan(RouteData.selectedRoute.routeHeader.routeID, stopRecord.stopDetail.stopID, RouteData.currentLocationCode, stopRecord.stopDetail.totalPieces, curList, key);
                            }
                        }
                    } else {
                        // Send all items to single delivery stop
                        if (records.size() > 0) {
                            // Only the first delivery stop, if there is one, receives the items;
                            // the pickup message below covers all scanned items with no target
                            // key.
                            StopRecord r = records.get(0);
                            if (!map.containsKey(r.stopDetail.stopID)) {
                                map.put(r.stopDetail.stopID, new RecordList());
                            }
                            for (int i = 0; i < scannedItems.size(); i++) {
                                ItemRecord rec = (ItemRecord) scannedItems.getRecord(i);
                                r.stopDetail.itemBarCodes.put(rec.barcode, RecordBase.TYPE_BARCODE_NONSCAN);
                                RouteData.selectedRoute.auditList.put(rec.barcode, r.stopDetail.addressName);
                                ((RecordList) map.get(r.stopDetail.stopID)).addRecord(rec);
                            }
                            r.stopDetail.totalPieces = r.stopDetail.itemBarCodes.size();
                            OnDemandRouteStore.updateStop(r);
                        }
                        RouteData.messageModule.storePickupScan(RouteData.selectedRoute.routeHeader.routeID, stopRecord.stopDetail.stopID, RouteData.currentLocationCode, stopRecord.stopDetail.totalPieces, scannedItems);
                    }
                } else {
                    // Send delivery scans
                    HashMap<String, RecordList> map = new HashMap<String, RecordList>();
                    RecordList nonmapers = new RecordList();

                    // Adjust total pieces of delivery stops
                    for (int i = 0; i < scannedItems.size(); i++) {
                        ItemRecord rec = (ItemRecord) scannedItems.getRecord(i);
                        String mapper = null;
                        // First, try to find mapped stop in current stop
                        if (RouteData.selectedStop.stopDetail.itemBarCodesStops.containsKey(rec.barcode)) {
                            mapper = RouteData.selectedStop.stopDetail.itemBarCodesStops.get(rec.barcode);
                        }
                        // Otherwise, fall back to the item's peer stop
                        if (mapper == null) {
                            if (rec.peerStopId != null) {
                                mapper = rec.peerStopId;
                            }
                        }

                        if (mapper == null) {
                            nonmapers.addRecord(rec);
                        } else {
                            if (map.containsKey(mapper)) {
                                ((RecordList) map.get(mapper)).addRecord(rec);
                            } else {
                                RecordList curList = new RecordList();
                                curList.addRecord(rec);
                                map.put(mapper, curList);
                            }
                        }

                        // Runs once per scanned item: every other delivery stop of the order drops
                        // the barcode and has its piece count recomputed and saved, so an item
                        // delivered here is no longer expected elsewhere.
                        ArrayList<StopRecord> records = RouteData.getOtherDeliveryStops(stopRecord.orderID, stopRecord.stopDetail.stopID);
                        if (records.size() > 0) {
                            for (int j = 0; j < records.size(); j++) {
                                StopRecord r = records.get(j);
                                if (r.stopDetail.itemBarCodes.containsKey(rec.barcode)) {
                                    r.stopDetail.itemBarCodes.remove(rec.barcode);
                                }

                                r.stopDetail.totalPieces = r.stopDetail.itemBarCodes.size();
                                OnDemandRouteStore.updateStop(r);
                            }
                        }
                    }

                    // Send delivery scans
                    for (String key : map.keySet()) {
                        // One delivery message per target stop key, each carrying the current
                        // stop's total pieces.
                        RouteData.messageModule.storeDeliveryScan(RouteData.selectedRoute.routeHeader.routeID, stopRecord.stopDetail.stopID, RouteData.currentLocationCode, stopRecord.stopDetail.totalPieces, (RecordList) map.get(key), key);
                    }

                    // Send non-mappers
                    if (nonmapers.size() > 0) {
                        RouteData.messageModule.storeDeliveryScan(RouteData.selectedRoute.routeHeader.routeID, stopRecord.stopDetail.stopID, RouteData.currentLocationCode, stopRecord.stopDetail.totalPieces, nonmapers);
                    }
                }
            }

// Delete all scans in the queue
            RouteData.onDemandStore.deleteByStopId(stopRecord.stopDetail.stopID);
            // Scans are removed only after all messages above are stored, and the consolidation
            // counter is reset with them.
            RouteData.consolidationCount = 0;
        }

        Logger.debug("STOPDepart", String.format("complete Stop Check pickup barcode %d,time:%d", ++stepSize, System.currentTimeMillis()));
        // "DP" stops also carry pickup scans in RouteData.pickupStore. These are distributed like
        // the multi-stop pickup case, but one delivery stop is enough here, and each barcode maps
        // back to this stop's id rather than to the peer stop.
        if (stopRecord.stopDetail.stopType.equals("DP")) {
            Logger.debug("STOPDepart", String.format("complete Stop Check pickup barcode %d,time:%d", ++stepSize, System.currentTimeMillis()));
            if (RouteData.pickupStore.getNumberOfRecordsByStopId(stopRecord.stopDetail.stopID) > 0) {
                RecordList scannedItems = RouteData.pickupStore.itemToRecordList(stopRecord.stopDetail.stopID);
                ArrayList<StopRecord> records = RouteData.getOtherDeliveryStops(stopRecord.orderID, stopRecord.stopDetail.stopID);
                HashMap<String, RecordList> map = new HashMap<String, RecordList>();
                RecordList nonmapers = new RecordList();
                // Adjust total pieces of delivery stops
                Logger.debug("STOPDepart", String.format("complete Stop Check pickup barcode %d,time:%d", ++stepSize, System.currentTimeMillis()));
                if (records.size() >= 1) {
                    for (int i = 0; i < records.size(); i++) {
                        StopRecord r = records.get(i);
                        String mapper = r.stopDetail.stopID;
                        if (!map.containsKey(mapper)) {
                            map.put(mapper, new RecordList());
                        }
                        for (int j = 0; j < scannedItems.size(); j++) {
                            ItemRecord rec = (ItemRecord) scannedItems.getRecord(j);
                            if (mapper.equals(rec.peerStopId)) {
                                r.stopDetail.itemBarCodes.put(rec.barcode, RecordBase.TYPE_BARCODE_NONSCAN);
                                r.stopDetail.itemBarCodesStops.put(rec.barcode, stopRecord.stopDetail.stopID);
                                RouteData.selectedRoute.auditList.put(rec.barcode, r.stopDetail.addressName);
                                ((RecordList) map.get(mapper)).addRecord(rec);
                                ss.addSweepScanBarcode(stopRecord.stopDetail.stopID, r.stopDetail.customerID, rec);
                            }

                        }

                        r.stopDetail.totalPieces = r.stopDetail.itemBarCodes.size();
                        OnDemandRouteStore.updateStop(r);
                    }

                    Logger.debug("STOPDepart", String.format("complete Stop Check pickup barcode %d,time:%d", ++stepSize, System.currentTimeMillis()));
                    // Send pickup message
                    for (int i = 0; i < scannedItems.size(); i++) {
                        ItemRecord rec = (ItemRecord) scannedItems.getRecord(i);
                        if ("".equals(rec.peerStopId)) {
                            nonmapers.addRecord(rec);
                        }
                    }
                    if (nonmapers.size() > 0) {
                        RouteData.messageModule.storePickupScan(RouteData.selectedRoute.routeHeader.routeID, stopRecord.stopDetail.stopID, RouteData.currentLocationCode, stopRecord.stopDetail.totalPieces, nonmapers);
                    }
                    Logger.debug("STOPDepart", String.format("complete Stop Check pickup barcode %d,time:%d", ++stepSize, System.currentTimeMillis()));
                    for (String key : map.keySet()) {
                        RecordList curList = (RecordList) map.get(key);
                        if (curList.size() > 0) {
                            // A failing pickup message for one stop is logged and skipped, so the
                            // remaining stops' messages and the store cleanup still run.
                            try {
                                RouteData.messageModule.storePickupScan(RouteData.selectedRoute.routeHeader.routeID, stopRecord.stopDetail.stopID, RouteData.currentLocationCode, stopRecord.stopDetail.totalPieces, curList, key);
                            } catch (Exception e) {
                                Logger.errorMessage("SwepScan-Send Pickup Scan", e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }
// Delete all scans in pickup store
                    Logger.debug("STOPDepart", String.format("complete Stop Check pickup barcode %d,time:%d", ++stepSize, System.currentTimeMillis()));
                    // Pickup scans and the ack counter are cleared inside this branch, after the
                    // messages are stored.
                    RouteData.pickupStore.deleteByStopId(stopRecord.stopDetail.stopID);

                    RouteData.ackCount = 0;
                }
            }
        }

        Logger.debug("STOPDepart", String.format("complete Stop update message  %d,time:%d", ++stepSize, System.currentTimeMillis()));
        // Status and complete time are set again from departTimeValue with seconds 59, matching
        // what completeStopAsync set before the thread started.
        stopRecord.status = "CMP";
        stopRecord.stopDetail.completeTime = RouteData.formatTimestamp(Integer.parseInt(extractTimePart(StopDetailBlock.departTimeValue, 1)), Integer.parseInt(extractTimePart(StopDetailBlock.departTimeValue, 2)), 59);
        standbyRecord.setActualDepartureTime(departTime);
        StopStandbyStore.putRecord(standbyRecord.getStopId(), standbyRecord.toRecordString());
        Logger.debug("STOPDepart", String.format("complete Stop update message  %d,time:%d", ++stepSize, System.currentTimeMillis()));
        // The stop update carries "D", the upper-cased signature name and the arrival and complete
        // times. For "DP" stops it also carries the second weight and piece values, and "0" for
        // other types.
        RouteData.messageModule.storeStopUpdate(RouteData.selectedRoute.routeHeader.routeID, stopRecord.stopDetail.stopID, RouteData.currentLocationCode, "D", StopDetailBlock.podName.trim().toUpperCase(), "", stopRecord.deliveryCode, "", StopDetailBlock.actualPodText, StopDetailBlock.actualWeight, StopDetailBlock.actualPieces, StopDetailBlock.lastScanValue, RouteData.formatDateTimeWithDay(PodDialog.arrivalDay, Integer.parseInt(extractTimePart(StopDetailBlock.arriveTimeValue, 1)), Integer.parseInt(extractTimePart(StopDetailBlock.arriveTimeValue, 2)), 0), stopRecord.stopDetail.completeTime
                , RouteData.selectedStop.stopDetail.stopType.equals("DP") ? StopDetailBlock.actualWeight2 : "0"
                , RouteData.selectedStop.stopDetail.stopType.equals("DP") ? StopDetailBlock.actualPieces2 : "0"
                , ""
                , String.valueOf(RouteData.selectedStop.stopDetail.totalPieces)
                , String.valueOf(RouteData.selectedStop.stopDetail.pickupTotalPieces)
        );
        Logger.debug("STOPDepart", String.format("complete Stop update message  %d,time:%d", ++stepSize, System.currentTimeMillis()));
        RouteData.lastLoadRouteId = RouteData.selectedStop.stopDetail.addressName;
        RouteData.lastMessage = StopDetailBlock.podName;
// Send shortage message
        if (RouteData.selectedStop.stopDetail.stopType.equals("D")
                || RouteData.selectedStop.stopDetail.stopType.equals("DP")) {
            // An unparsable piece value keeps -1, which is below any non-negative total, so the
            // shortage text is sent. Example: 3 scanned of 5 gives "…Scanned 3/5, Short Items:"
            // followed by at most three non-scanned barcodes joined by "&", then " etc." when a
            // fourth exists.
            int scannedPieces = -1;
            try {
                scannedPieces = Integer.parseInt(StopDetailBlock.actualPieces.toString().trim());
            } catch (Exception ignore) {
            }

            if (scannedPieces < RouteData.selectedStop.stopDetail.totalPieces) {
                StringBuffer msg = new StringBuffer();
                msg.append("DELIVERY SHORTAGE on Order# ");
                msg.append(RouteData.selectedStop.orderNumber);
                msg.append(" at ");
                msg.append(RouteData.selectedStop.stopDetail.addressName);
                msg.append(" by Driver ");
                msg.append(RouteData.driverId);
                msg.append(", Scanned ");
                msg.append(scannedPieces);
                msg.append("/");
                msg.append(RouteData.selectedStop.stopDetail.totalPieces);
                // Listed barcodes follow the Hashtable's internal key order, not scan order.
                if (RouteData.selectedStop.stopDetail.itemBarCodes.size() > 0) {
                    int shortCount = 0;
                    msg.append(", Short Items:");
                    for (Enumeration<String> e = RouteData.selectedStop.stopDetail.itemBarCodes.keys(); e.hasMoreElements();) {
                        String curBarcode = e.nextElement();
                        String curStatus = RouteData.selectedStop.stopDetail.itemBarCodes.get(curBarcode);
                        if (curStatus.startsWith(RecordBase.TYPE_BARCODE_NONSCAN)) {
                            shortCount++;
                            if (shortCount > 3) {
                                msg.append(" etc.");
                                break;
                            } else {
                                if (shortCount > 1) {
                                    msg.append("&");
                                }
                                msg.append(curBarcode);
                            }
                        }
                    }
                }

                RouteData.messageModule.storeTextMessage(msg.toString());
            }
        }

        Logger.debug("STOPDepart", String.format("complete Stop update message  %d,time:%d", ++stepSize, System.currentTimeMillis()));
        // FollowOn jobs copy the actual pieces and weight to the next stop of the same order (stop
        // number plus one): the first values for a "P" stop, the second values for a "DP" stop.
        // "D" and other types copy nothing.
        if (RouteData.selectedStop.jobType.equals("FollowOn")) {
            String nextWt = "";
            String nextPcs = "";
            boolean validUpcomingStop = true;
            if (RouteData.selectedStop.stopDetail.stopType.equals("P")) {
                nextWt = StopDetailBlock.actualWeight.toString();
                nextPcs = StopDetailBlock.actualPieces.toString();
            } else if (RouteData.selectedStop.stopDetail.stopType.equals("DP")) {
                nextWt = StopDetailBlock.actualWeight2;
                nextPcs = StopDetailBlock.actualPieces2;
            } else if (RouteData.selectedStop.stopDetail.stopType.equals("D")) {
                validUpcomingStop = false;
            } else {
                validUpcomingStop = false;
            }

            if (validUpcomingStop) {
                StopRecord nextStop = RouteData.findStopByOrderAndNumber(
                        RouteData.selectedStop.orderNumber, RouteData.selectedStop.stopDetail.stopNumberInt + 1);
                if (nextStop != null) {
                    nextStop.stopDetail.totalPieces = Integer.parseInt(nextPcs);
                    nextStop.stopDetail.totalWeight = nextWt;
                    // Weight is rounded half up to whole units: 12.5 becomes 13 and 12.49 becomes
                    // 12.
                    double tmWeight = Double.parseDouble(nextWt.trim());
                    int intWt = (int) Math.floor(tmWeight);
                    if (tmWeight - intWt >= 0.5) {
                        intWt++;
                    }

                    nextStop.stopDetail.totalWeightInt = intWt;
                    OnDemandRouteStore.updateStop(nextStop);
                } else {
                    System.out.println("Failed to find the next stop of " + RouteData.selectedStop.stopDetail.stopNumber);
                }
            }
        } else if (RouteData.selectedStop.jobType.equals("MultiPickup")) {
            // MultiPickup jobs overwrite this stop's own totals with the actual values and round
            // the weight the same way.
            stopRecord.stopDetail.totalPieces = Integer.parseInt(StopDetailBlock.actualPieces.toString());
            stopRecord.stopDetail.totalWeight = StopDetailBlock.actualWeight.toString();
            double wt = Double.parseDouble(StopDetailBlock.actualWeight.toString().trim());
            int intWt = (int) Math.floor(wt);
            if (wt - intWt >= 0.5) {
                intWt++;
            }

            stopRecord.stopDetail.totalWeightInt = intWt;
        } else if (RouteData.selectedStop.jobType.equals("MultiDrop")) {
        } else if (RouteData.selectedStop.jobType.equals("Return")) {
        }
        Logger.debug("STOPDepart", String.format("complete Stop update message  %d,time:%d", ++stepSize, System.currentTimeMillis()));
        // Persists the completed stop and decrements the open-stop counter once for this
        // completion.
        OnDemandRouteStore.updateStop(stopRecord);
        OnDemandRouteStore.numOpenStops--;
        Logger.debug("STOPDepart", String.format("complete Stop update message  %d,time:%d", ++stepSize, System.currentTimeMillis()));
        // The preview bitmap is recycled before the reference is dropped, freeing its pixel memory
        // at once.
        if (RouteData.previewBitmap != null && !RouteData.previewBitmap.isRecycled()) {
            RouteData.previewBitmap.recycle();
        }
        RouteData.previewBitmap = null;
        Logger.debug("STOPDepart", String.format("complete Stop update message end %d,time:%d", stepSize + 1, System.currentTimeMillis()));
    }

    /**
     * Validation for the "S" flow: it collects every problem as newline-prefixed text and returns
     * null when all checks pass. For "DP" stops the second piece and weight values must parse as
     * well; the parsed numbers are not kept.
     */
    private String validateStopCompletion() {
        StringBuffer result = new StringBuffer();
        if (!isDepartTimeValid()) {
            result.append("\nInvalid Actual Depart time.");
        }
        if (RouteData.selectedStop.stopDetail.allowChangePiece.equals("Y")) {
            try {
                int actualPieces = Integer.parseInt(StopDetailBlock.actualPieces);
                if (RouteData.selectedStop.stopDetail.stopType.equals("DP")) {
                    actualPieces = Integer.parseInt(StopDetailBlock.actualPieces2);
                }
            } catch (Exception ex) {
                result.append("\nPiece value is invalid.");
            }
        }
        if (RouteData.selectedStop.stopDetail.allowChangeWeight
                .equals("Y")) {
            try {
                double actualWeight = Double
                        .parseDouble(StopDetailBlock.actualWeight);
                if (RouteData.selectedStop.stopDetail.stopType
                        .equals("DP")) {
                    actualWeight = Double
                            .parseDouble(StopDetailBlock.actualWeight2);
                }
            } catch (Exception ex) {
                result.append("\nWeight value is invalid.");
            }
        }

        // An empty signature name fails when the stop requires a signature; the odometer text is
        // required when the user config enforces it.
        if (RouteData.selectedStop.stopDetail.signatureRequired.equals("Y")) {
            if (StopDetailBlock.podName.equals("")) {
                result.append("\nSignature required.");
            }
        }

        if ("Y".equals(RouteData.userConfig.enforceStopOdometer)) {
            if (StopDetailBlock.actualPodText.toString().equals("")) {
                result.append("\nOdometer required.");
            }
        }

        // The late-exception check is skipped when an exception has been chosen or when loading
        // the exception list failed, so a driver without choices is not blocked.
        if (RouteData.deviceId.equals("")) {
            if (!RouteData.selectedStop.lateExceptionGetFailed) {
                if (RouteData.selectedStop.customerParams.lateExceptionRequired.equals("Y")) {
                    String departTime = RouteData.selectedStop.stopDetail.completeTime;
                    if ((departTime == null) || departTime.equals("")) {

                        departTime = RouteData.getCurrentTimestamp();
                    }

                    if (departTime.compareTo(RouteData.selectedStop.stopDetail.reqEndTime) > 0) {
                        result.append("\nLate Exception required.");
                    }
                }
            }
        }

        if (result.length() > 0) {
            return result.toString();
        } else {
            return null;
        }
    }

    /**
     * Merges the typed hour and minute into the stop's complete time. It keeps the first 8
     * characters of departTime and everything from index 12, and puts the two-digit hour and
     * minute between them. For example, typed "7" and "5" become "07" and "05", and
     * departTimeValue becomes "07:05". When departTime has 12 or fewer characters, nothing
     * changes.
     */
    private void updateCompleteTimeFromInputs() {
        StringBuffer completeTime = new StringBuffer();
        if (departTime != null && departTime.length() > 12) {
            completeTime.append(departTime.substring(0, 8));
            String departHourStr = "00";
            String departMinuteStr = "00";
            if (departHour != null) {
                departHourStr = departHour.getText().toString().trim();
                if (departHourStr.length() == 1) {
                    departHourStr = "0" + departHourStr;
                }

                completeTime.append(departHourStr);
            }
            if (departMinute != null) {
                departMinuteStr = departMinute.getText().toString().trim();
                if (departMinuteStr.length() == 1) {
                    departMinuteStr = "0" + departMinuteStr;
                }

                completeTime.append(departMinuteStr);
            }
            completeTime.append(departTime.substring(12));
            StopDetailBlock.departTimeValue = departHourStr + ":" + departMinuteStr;
            RouteData.selectedStop.stopDetail.completeTime = completeTime.toString();
        }
    }

    /**
     * Sends exception scans for items left unscanned in the non-"S" flow. It rebuilds the
     * exception store through saveUnscannedItems and groups those items by target stop. It then
     * marks each unscanned barcode accepted in RouteStore, stores one message per target plus one
     * for unmapped items, and finally deletes the UnscannedException data.
     */
    private void storeExceptionScans() {
        StopRecord selectedStop = RouteData.selectedStop;
        // Loaded before saveUnscannedItems runs and read again below for the RouteStore updates;
        // the data is deleted only at the end.
        Hashtable<String, String> unscannedItems = UnscannedException.loadHashtable();
        HashMap<String, RecordList> exceptionStops = new HashMap<String, RecordList>();
        RecordList nonMappers = new RecordList();
        String mapper = null;
        saveUnscannedItems(selectedStop);
        RecordList exceptionItems = RouteData.unscannedExceptionStore.itemToRecordList(selectedStop.stopDetail.stopID);
        for (int i = 0; i < exceptionItems.size(); i++) {
            ItemRecord curRecord = (ItemRecord) exceptionItems.getRecord(i);
            mapper = null;
// First, try to find mapped stop in current stop
            if (RouteData.selectedStop.stopDetail.itemBarCodesStops.containsKey(curRecord.barcode)) {
                mapper = RouteData.selectedStop.stopDetail.itemBarCodesStops.get(curRecord.barcode);
            }

            // When the item's own peerStopId supplies the target, the record's peerStopId is then
            // set to "".
            if (mapper == null) {
                if (curRecord.peerStopId != null) {
                    mapper = curRecord.peerStopId;
                    curRecord.peerStopId = "";
                }
            }

            if (mapper == null) {
                nonMappers.addRecord(curRecord);
            } else {
                if (exceptionStops.containsKey(mapper)) {
                    ((RecordList) exceptionStops.get(mapper)).addRecord(curRecord);
                } else {
                    RecordList curList = new RecordList();
                    curList.addRecord(curRecord);
                    exceptionStops.put(mapper, curList);
                }
            }
        }
        // Every unscanned key is passed whole to acceptUnScannedBarcode with quantity 1 and its
        // exception text.
        Enumeration<String> enumer = unscannedItems.keys();
        while (enumer.hasMoreElements()) {
            String key = enumer.nextElement();
            String value = unscannedItems.get(key);
            Log.e("test------", key + "===" + value);
// save the unscanned exception barcode into the route store
            RouteStore.acceptUnScannedBarcode(key, 1, value);
        }
        Enumeration<String> enumer1 = unscannedItems.keys();

        // collection routes also accept the barcodes
        while (enumer1.hasMoreElements()) {
            String key = enumer1.nextElement();
            String value = unscannedItems.get(key);
            Log.e("test collection ------", key + "===" + value);
            // Collection routes ("C") also accept the trimmed key as a normal barcode.
            if(RouteData.selectedRoute.routeHeader.routeType.equals("C")){
                RouteStore.acceptBarcode(key.trim(), 1, value);
            }
        }
        // Pickup stops use message code "PUS" and other stops "DLS". Mapped groups send the target
        // key as both the stop id and the target argument; unmapped items go under the selected
        // stop's id.
        if (selectedStop.stopDetail.stopType.equals("P")) {
            Set<String> keys = exceptionStops.keySet();
            for (String key : keys) {
                RouteData.messageModule.storeDeliveryExceptionScan(RouteData.selectedRoute.routeHeader.routeID, key, RouteData.currentLocationCode, selectedStop.stopDetail.totalPieces, exceptionStops.get(key), key, "PUS");
            }
            if (nonMappers.size() > 0) {
                RouteData.messageModule.storeDeliveryExceptionScan(RouteData.selectedRoute.routeHeader.routeID, selectedStop.stopDetail.stopID, RouteData.currentLocationCode, selectedStop.stopDetail.totalPieces, nonMappers, "PUS");
            }
        } else {
            Set<String> keys = exceptionStops.keySet();
            for (String key : keys) {
                RouteData.messageModule.storeDeliveryExceptionScan(RouteData.selectedRoute.routeHeader.routeID, key, RouteData.currentLocationCode, selectedStop.stopDetail.totalPieces, exceptionStops.get(key), key, "DLS");
            }
            if (nonMappers.size() > 0) {
                RouteData.messageModule.storeDeliveryExceptionScan(RouteData.selectedRoute.routeHeader.routeID, selectedStop.stopDetail.stopID, RouteData.currentLocationCode, selectedStop.stopDetail.totalPieces, nonMappers, "DLS");
            }
        }


        // Cleared so the next stop starts with no unscanned items.
        UnscannedException.deleteData();
    }

    /**
     * Sends the chosen late exception, held in RouteData.deviceId, as "E" stop updates, then
     * clears RouteData.deviceId in every case. "S" routes send one update for the stop. Other
     * routes send only when the customer config requires late exceptions, adding one update per
     * joined stop that names the master stop id.
     */
    private void sendLateExceptionMessages() {
        if (!RouteData.deviceId.equals("")) {
            if (StopDepartScreen.routeType.equals("S")) {
                RouteData.messageModule.storeStopUpdate(
                        RouteData.selectedRoute.routeHeader.routeID
                        , RouteData.selectedStop.stopDetail.stopID
                        , "E"
                        , RouteData.currentLocationCode
                        , ""
                        , ""
                        , RouteData.deviceId
                        , "");
                // lateExceptionMessageSent records on the stop that its late exception has been
                // stored.
                RouteData.selectedStop.lateExceptionMessageSent = true;
            } else if (!StopDepartScreen.routeType.equals("S")) {
                CustomerConfigRecord config = RouteData.getCustomerConfig(RouteData.selectedStop.stopDetail.customerID);
                if (config != null) {
                    if (config.customerConfigDetail.lateExceptionRequired.equals("Y") && !RouteData.deviceId.equals("")) {
                        RouteData.messageModule.storeStopUpdate(
                                RouteData.selectedRoute.routeHeader.routeID
                                , RouteData.selectedStop.stopDetail.stopID
                                , "E"
                                , RouteData.currentLocationCode
                                , ""
                                , ""
                                , RouteData.deviceId
                                , RouteData.selectedStop.joinedStops.size() == 0 ? "" : RouteData.selectedStop.stopDetail.stopID);

                        if (RouteData.selectedStop.joinedStops.size() > 0) {
                            for (int mLooper = 0; mLooper < RouteData.selectedStop.joinedStops.size(); mLooper++) {
                                StopRecord currentJointStop = (StopRecord) RouteData.selectedStop.joinedStops.getRecord(mLooper);
                                RouteData.messageModule.storeStopUpdate(
                                        RouteData.selectedRoute.routeHeader.routeID
                                        , currentJointStop.stopDetail.stopID
                                        , "E"
                                        , RouteData.currentLocationCode
                                        , ""
                                        , ""
                                        , RouteData.deviceId
                                        , RouteData.selectedStop.stopDetail.stopID);
                            }
                        }
                        RouteData.selectedStop.lateExceptionMessageSent = true;
                    }
                }
            }
        }
        // Cleared even when nothing was sent, so a choice does not carry over to the next stop.
        RouteData.deviceId = "";
    }

    /**
     * Sends code 1 to handler, which dismisses exceptionLoader and refreshes the view on the
     * handler's thread.
     */
    private void notifyHandler() {
        Message message = new Message();
        message.setTarget(handler);
        message.what = 1;
        message.sendToTarget();
    }

    /**
     * Confirmation step of the non-"S" flow. When the route header's recordType is not "S" and the
     * customer's deliveryScan is "N", the stop completes without a dialog. Otherwise a message
     * compares RouteData.pickupCount with the expected pieces, and the driver confirms before
     * completeRouteStopAsync runs.
     */
    private void showDeliveryConfirmation() {
        CustomerConfigRecord custConfig = null;
        if (!RouteData.selectedRoute.routeHeader.recordType.equals("S")
                && RouteData.getCustomerConfig(RouteData.selectedStop.stopDetail.customerID) != null
                && RouteData.getCustomerConfig(RouteData.selectedStop.stopDetail.customerID).customerConfigDetail.deliveryScan.equals("N")) {
            completeRouteStopAsync();
        } else {
            // confirmDialog is created once and reused; its title, message and buttons are set
            // again on each call.
            if (confirmDialog == null) {
                confirmDialog = new AlertBuilder(this.getContext());
            }
            confirmDialog.setTitle(RouteData.resources.info);
            String message = "";
            int shortItemCount = 0;
            boolean shortDelEnable = false;
            int mStopPcs = 0;
            // Expected pieces are the stop's own total, or joinedTotalPieces when other stops are
            // joined to it.
            if (RouteData.selectedStop.joinedStops.size() == 0) {
                mStopPcs = RouteData.selectedStop.stopDetail.totalPieces;
            } else {
                mStopPcs = RouteData.selectedStop.joinedTotalPieces;
            }
            // Fewer counted pieces than expected produce the short warning; for example, 7 of 10
            // fills the placeholders with "3", "7" and "10". The warning is left out when
            // hasExceptionItems is set.
            if (RouteData.pickupCount < mStopPcs) {
                custConfig = RouteData.getCustomerConfig(RouteData.selectedStop.stopDetail.customerID);
                if (custConfig != null) {
                    if (custConfig.customerConfigDetail.auditDelivery.equals("Y")) {
                        shortItemCount = RouteData.selectedStop.numberOfNonScannedItems();

                        // For auditDelivery customers, any non-scanned item enables the
                        // partial-completion dialog.
                        shortDelEnable = shortItemCount > 0 ? true : false;
                    }
                }
                String warning = "";
                if (!hasExceptionItems)
                    warning = RouteData.resources.fillThreePlaceholders(RouteData.resources.deliveryShortWarning
                            , String.valueOf(mStopPcs - RouteData.pickupCount)
                            , String.valueOf(RouteData.pickupCount)
                            , String.valueOf(mStopPcs));
                message = warning + RouteData.resources.confirmStopComplete;
            } else {
                // With all pieces counted, auditDelivery customers get the warning text when
                // numberOfNonScannedItems returns zero or more; other customers get
                // confirmScanCompleted.
                custConfig = RouteData.getCustomerConfig(RouteData.selectedStop.stopDetail.customerID);
                if (custConfig != null) {
                    if (custConfig.customerConfigDetail.auditDelivery.equals("Y")) {
                        shortItemCount = RouteData.selectedStop.numberOfNonScannedItems();
                        if (shortItemCount >= 0) {
                            shortDelEnable = true;
                            String warning = "";
                            if (!hasExceptionItems)
                                warning = RouteData.resources.fillThreePlaceholders(RouteData.resources.deliveryShortWarning
                                        , String.valueOf(mStopPcs - RouteData.pickupCount)
                                        , String.valueOf(RouteData.pickupCount)
                                        , String.valueOf(mStopPcs));
                            message = warning + RouteData.resources.confirmStopComplete;
                        } else {
                            message = RouteData.resources.confirmScanCompleted;
                        }
                    } else {
                        message = RouteData.resources.confirmScanCompleted;
                    }
                } else {
                    message = RouteData.resources.confirmScanCompleted;
                }
            }
            confirmDialog.setMessage(message);
            confirmDialog.setPositiveButton(RouteData.resources.yes, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    completeRouteStopAsync();
                    confirmDialog.dismiss();
                }
            });

            // A null listener on "No" leaves the stop open.
            confirmDialog.setNegativeButton(RouteData.resources.no, null);
            AlertDialog dialog = confirmDialog;
            // StopCompleteDialog replaces the plain dialog only when partial completion is enabled
            // and short items were found; it receives the customer config and calls
            // completeRouteStopAsync on confirm.
            if (partialDialogEnabled && shortDelEnable) {
                dialog = new StopCompleteDialog(getContext());
                ((StopCompleteDialog) dialog).setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        completeRouteStopAsync();
                    }
                });
                ((StopCompleteDialog) dialog).setRecord(custConfig);
            }
            dialog.show();
        }
    }

    /*
    @method getLabel
    @summary validates the depart time and stores it as the stop's complete time; returns the error text.
    * */
    @Override
    public String getLabel() {
        // Used through LabelProvider. On a valid depart time it writes the time into the stop's
        // complete time and returns "". Otherwise it returns the error text without changing the
        // stop, so callers test for an empty string, not null.
        StringBuffer errorMessage = new StringBuffer();
        if (!isDepartTimeValid()) {
            errorMessage.append("\nInvalid Actual Depart time.");
        } else {
            updateCompleteTimeFromInputs();
        }

        return errorMessage.toString();

    }


    /*
    @method onDepartClicked
    @summary complete stop execute,for support route
    * */
    public void onDepartClicked() {
        // Submit handler for non-"S" routes: depart validation, then the customer's signature
        // rule, then the signature-capture check, and only then showDeliveryConfirmation.
        String validateMessage = validateDepart();
        if (validateMessage != null) {
            MessageDialogs.showError(RouteData.resources.error, validateMessage);
            return;
        }
        CustomerConfigRecord custConfig = RouteData.getCustomerConfig(RouteData.selectedStop.stopDetail.customerID);
        if (custConfig != null) {
            if (custConfig.customerConfigDetail.signatureRequired.equals("Y")) {
                if (StopDetailBlock.podName.length() == 0) {
                    MessageDialogs.showError(RouteData.resources.error, "\nSignature Required!");
                    return;
                }
            }
        }
        // A stop that needs signature capture, with no signature on the stop and no saved data,
        // asks the driver whether to complete anyway. "Yes" continues to the confirmation and "No"
        // leaves the stop open.
        if (RouteData.selectedStop.stopDetail.signatureCaptureRequired.equals("Y")
                && RouteData.selectedStop.signature == null && (RouteData.savedSignatureData == null || RouteData.savedSignatureData.length < 1)
                ) {
            final AlertBuilder builder = new AlertBuilder(getCurrentActivity());
            builder.setTitle(RouteData.resources.warning);
            builder.setMessage("Signature Capture is required. Do you want to complete this stop without the capture?");
            builder.setPositiveButton(RouteData.resources.yes, new View.OnClickListener() {

                public void onClick(View v) {
                    builder.dismiss();
                    showDeliveryConfirmation();
                }
            });
            builder.setNegativeButton(RouteData.resources.no, new View.OnClickListener() {

                public void onClick(View v) {
                    builder.dismiss();
                }
            });

            // Touching outside cannot dismiss this prompt, so the driver must answer it.
            builder.setCanceledOnTouchOutside(false);
            builder.show();
        } else {
            showDeliveryConfirmation();
        }
    }

    /*
    @method onCompleteClicked
    @summary complete stop execute,for support route
    * */
    public void onCompleteClicked() {
        // Submit handler for "S" routes: validateStopCompletion first, then the same
        // signature-capture question, then showCompleteDialog.
        String message = validateStopCompletion();

        if (message != null) {
            MessageDialogs.showError(RouteData.resources.error, message);
            return;
        }
        if (RouteData.selectedStop.stopDetail.signatureCaptureRequired.equals("Y")
                && RouteData.selectedStop.signature == null && (RouteData.savedSignatureData == null || RouteData.savedSignatureData.length < 1)) {
            final AlertBuilder builder = new AlertBuilder(getContext());
            builder.setTitle(RouteData.resources.warning);
            builder.setMessage("Signature Capture is required. Do you want to complete this stop without the capture?");
            builder.setPositiveButton(RouteData.resources.yes, new View.OnClickListener() {

                public void onClick(View v) {
                    showCompleteDialog();
                    builder.dismiss();
                }
            });
            builder.setNegativeButton(RouteData.resources.no, new View.OnClickListener() {

                public void onClick(View v) {
                    builder.dismiss();
                }
            });

            builder.show();
        } else {
            showCompleteDialog();
        }
    }

    /**
     * Final confirmation for the "S" flow. It first merges the typed time into the stop, which
     * also sets the StopDetailBlock.departTimeValue that completeStopAsync parses. It then counts
     * short delivery and pickup items and shows either StopCompleteDialog or an AlertBuilder whose
     * "Yes" calls completeStopAsync.
     */
    public void showCompleteDialog() {
        updateCompleteTimeFromInputs();

        StopRecord stop = RouteData.selectedStop;
        CustomerParamsRecord custConf = stop.customerParams;
        int shortDeliveryCount = stop.numberOfNonScannedItems();
        int shortPickupCount = stop.numberOfNonScannedPickupItems();
        boolean shortItems = (shortDeliveryCount > 0 || shortPickupCount > 0) ? true : false;

        if (partialDialogEnabled && shortItems) {
            final StopCompleteDialog ld = new StopCompleteDialog(getContext(), true);
            ld.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    completeStopAsync();
                    ld.dismiss();
                }
            });
            ld.setParamsRecord(custConf);
            ld.show();
        } else {
            String message = "";
            String warning = "";
            final AlertBuilder dialog = new AlertBuilder(context);
            dialog.setTitle(RouteData.resources.warning);

            // By default the message names the order number, stop type and address; with short
            // items and no partial dialog it is replaced by the warnings followed by
            // confirmStopComplete.
            message = RouteData.resources.fillThreePlaceholders(RouteData.resources.confirmOrderCompleted,
                    RouteData.selectedStop.orderNumber, RouteData.selectedStop.stopDetail.stopType,
                    RouteData.selectedStop.stopDetail.addressName);
            // Delivery totals come from the number of barcodes on the stop, and pickup totals from
            // pickupTotalPieces, which stays 0 for stop types other than "DP". Example: 8 barcodes
            // with 2 short fill the delivery warning with "2", "6" and "8".
            int totalCount = RouteData.selectedStop.stopDetail.itemBarCodes.size();
            int pickupCount = 0;
            if (RouteData.selectedStop.stopDetail.stopType.equals("DP")) {
                pickupCount = RouteData.selectedStop.stopDetail.pickupTotalPieces;
            }
            if (!partialDialogEnabled && shortItems) {
                // This tests the route header's routeType, not StopDepartScreen.routeType; "S"
                // routes list both warnings regardless of hasExceptionItems.
                if (RouteData.selectedRoute.routeHeader.routeType.equals("S")) {
                    if (shortDeliveryCount > 0) {
                        warning += RouteData.resources.fillThreePlaceholders(RouteData.resources
                                        .deliveryShortWarning,
                                String.valueOf(shortDeliveryCount),
                                String.valueOf(totalCount - shortDeliveryCount),
                                String.valueOf(totalCount));
                    }
                    if (shortPickupCount > 0) {
                        warning += RouteData.resources.fillThreePlaceholders(RouteData.resources
                                        .pickupShortWarning,
                                String.valueOf(shortPickupCount),
                                String.valueOf(pickupCount - shortPickupCount),
                                String.valueOf(pickupCount));
                    }
                } else if (hasExceptionItems) {
                    if (shortPickupCount > 0 && !hasExceptionItems) {
                        warning += RouteData.resources.fillThreePlaceholders(RouteData.resources
                                        .pickupShortWarning,
                                String.valueOf(shortPickupCount),
                                String.valueOf(pickupCount - shortPickupCount),
                                String.valueOf(pickupCount));
                    }
                } else {
                    if (shortDeliveryCount > 0) {
                        warning += RouteData.resources.fillThreePlaceholders(RouteData.resources
                                        .deliveryShortWarning,
                                String.valueOf(shortDeliveryCount),
                                String.valueOf(totalCount - shortDeliveryCount),
                                String.valueOf(totalCount));
                    }
                    if (shortPickupCount > 0) {
                        warning += RouteData.resources.fillThreePlaceholders(RouteData.resources
                                        .pickupShortWarning,
                                String.valueOf(shortPickupCount),
                                String.valueOf(pickupCount - shortPickupCount),
                                String.valueOf(pickupCount));
                    }
                }

                message = warning + RouteData.resources.confirmStopComplete;
            }

            dialog.setMessage(message);
            dialog.setPositiveButton(RouteData.resources.yes, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    completeStopAsync();
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton(RouteData.resources.no, new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /*
   @method refreshStopView
   @summary refreshes the stop view data.
   * */

    public void refreshStopView() {
        // Clears RouteData.deviceId so no previously chosen late exception remains, then
        // repopulates the view: editable fields on "S" routes, read-only fields elsewhere.
        RouteData.deviceId = "";
        if (StopDepartScreen.routeType.equals("S")) {
            populateStopDetailsView();
        } else {
            populateStopDetailsDisabled();
        }
    }

    /**
     * Handles both buttons. busy turns away a click that arrives while an earlier onClick is still
     * running; it is reset in finally, so it does not span the dialogs the handlers open.
     * Exceptions are caught and dropped, which keeps the finally reset and the buttons usable.
     */
    class ButtonClickListener implements View.OnClickListener {
        boolean busy = false;

        public void onClick(View v) {
            int viewId = v.getId();
            if (busy) {
                return;
            }

            try {
                busy = true;
                switch (viewId) {
                    case R.id.stop_depart_submit:
                        // "S" routes go through onCompleteClicked and others through
                        // onDepartClicked; each log line reads the order number from the record
                        // its own flow uses.
                        if (StopDepartScreen.routeType.equals("S")) {
                            Logger.debug("StopOrderNumber", RouteData.selectedStop.orderNumber + " Depart");
                            onCompleteClicked();
                        } else {
                            Logger.debug("StopOrderNumber", RouteData.selectedStop.stopDetail.orderNumber + " Depart");
                            onDepartClicked();
                        }
                        break;
                    case R.id.stop_depart_cancel:
                        // Cancel returns to StopDetailScreen with the same routeType and clears
                        // the activities above it.
                        Intent intent = new Intent(getContext(),  StopDetailScreen.class);
                        intent.putExtra("routeType", StopDepartScreen.routeType);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                        break;
                }
            } catch (Exception e) {}
            finally {
                busy = false;
            }
        }
    }

    private class ExceptionItemClickListener implements AdapterView.OnItemClickListener {

        public ExceptionItemClickListener() {
        }

        /**
         * Stores the tapped text as the chosen late exception. It is shown in the late field,
         * placed in RouteData.deviceId where validation and sendLateExceptionMessages read it, and
         * saved in the standby record. The adapter is then refreshed so the radio mark moves.
         */
        public void onItemClick(AdapterView<?> l, View v, int position, long idq) {
            if (position > -1) {
                if (exceptionChoices != null) {
                    selectedException = exceptionChoices[position];
                    lateEditText.setText(selectedException);
                    RouteData.deviceId = selectedException;
                    standbyRecord.setActualLastException(selectedException);
                    StopStandbyStore.putRecord(standbyRecord.getStopId(), standbyRecord.toRecordString());
                }
            }
            if (exceptionAdapter != null) {
                exceptionAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * List adapter for exceptionChoices. Each row shows its text and a radio mark when that text
     * equals selectedException, so two identical texts would both be marked.
     */
    class ExceptionAdapter extends BaseAdapter {
        private String[] exceptions;
        private LayoutInflater inflater;
        private Context context;

        public ExceptionAdapter(Context context, String[] exceptions) {
            super();

            this.context = context;
            this.exceptions = exceptions;

            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return this.exceptions.length;
        }

        public Object getItem(int position) {
            // Returns the position, not the string; callers that need the text read
            // exceptionChoices.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ExceptionViewHolder holder;

            // Rows are recycled through a view holder kept in the tag, so the mark is set or
            // cleared on every bind, not only when the row is inflated.
            if (convertView == null) {
                holder = new ExceptionViewHolder();
                convertView = inflater.inflate(R.layout.my_dialog_radio_item, parent, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.my_dialog_radio_text);

                holder.iconView = (ImageView) convertView.findViewById(R.id.my_dialog_radio_image);
                // The background is removed so the mark image is the only indicator.
                holder.iconView.setBackgroundResource(0);
                convertView.setTag(holder);
            } else {
                holder = (ExceptionViewHolder) convertView.getTag();
            }

            holder.nameView.setText(exceptions[position]);
            if (selectedException != null && exceptions[position].equals(selectedException)) {
                holder.iconView.setImageResource(R.drawable.radio_mark);
            } else {
                holder.iconView.setImageResource(0);
            }

            return convertView;
        }

        // class for caching the views in a row
        private class ExceptionViewHolder {
            TextView nameView;
            ImageView iconView;
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs this block, and worker threads use it to reach that thread. Code 1 follows the
     * exception-list load, code 2 an "S" completion and code 3 a route completion.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Relies on exceptionLoader having been created by getLateExceptionItems,
                    // whose thread sends code 1 through notifyHandler.
                    exceptionLoader.dismissProgress();
                    refreshStopView();
                }
                break;

                case 2:
                    Intent intent = new Intent(context, RouteSummaryScreen.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("routeType", StopDepartScreen.routeType);
                    context.startActivity(intent);
                    break;
                case 3:
                    showTransferPrompt();
                    break;
            }

            super.handleMessage(msg);
        }

    };


}
