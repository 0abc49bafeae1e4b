/*
 * Shows a popup with the details of the stop held in RouteData.selectedStop, plus a grid of action
 * buttons whose labels depend on the stop status, the route status, the route type and the login
 * state. onCreate reads the stop's routeType and picks one of two paths. For "C", "M" or "R" it
 * builds loadJoinedStopDetails and setupManualButtons, and clicks go to handleButtonClick. For any
 * other type it builds refreshDetails and setupActionButtons, and clicks go to performAction and
 * then openScreenFor. The fields exceptionLabel, secondaryAction and dismissLabel are shared by
 * both paths: the button grid is built from them, and each click handler compares the clicked text
 * against them, so they must be set before the grid is built. Barcode input takes the same
 * route-type split, and most stop and route state is read from and written to static fields of
 * RouteData.
 */
package app.exception.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.labels.LabelStrings;
import app.scan.PermissionChecker;
import app.scan.StringUtils;
import app.scanner.barcode.BarcodeScanListener;

import com.zendania.android.app.mainApp;
import com.zendania.android.bluetooth.BluetoothScanner.BluetoothEvent;
import com.zendania.android.demo.R;
import com.zendania.db.OnDemandRouteStore;
import com.zendania.db.RouteStore;
import com.zendania.db.UserConfigStore;
import com.zendania.db.common.INetStatusListener;
import com.zendania.db.data.message.TransferOrderMessage;
import com.zendania.db.data.record.CustomerConfigRecord;
import com.zendania.db.data.record.CustomerParamsRecord;
import com.zendania.db.data.record.StopRecord;
import com.zendania.db.mm.TimeoutException;
import com.zendania.log.Logger;
import com.zendania.ui.MessageDialogs;
import com.zendania.ui.CaptureScreen;
import com.zendania.ui.FlashingTextScreenStub;
import com.zendania.ui.HandsetFeedback;
import com.zendania.ui.OrderEntryCountScreen;
import com.zendania.ui.RouteData;
import com.zendania.ui.RouteExceptionMenuScreen;
import com.zendania.ui.RouteJoinStopScreen;
import com.zendania.ui.RouteTransferToScreen;
import com.zendania.ui.StopDetailScreen;

import java.util.Vector;

/**
 * Serves as the click listener for the header views and as the receiver of network-status and
 * barcode callbacks; of these, only onBarcode does any work.
 */
public class StopDetailDialog extends AlertDialog implements View.OnClickListener, INetStatusListener,BarcodeScanListener {

    private TextView addressNameView = null;
    private TextView timeView = null;
    private TextView stopNumberView = null;
    private TextView addressView = null;
    private TextView phoneView = null;
    
    private ImageView closeButton = null;
    /**
     * setupActionButtons looks this up only while it is still null, and setupManualButtons looks
     * it up on every call.
     */
    private GridView actionGrid;			//gridview for action buttons
    private ListView detailsList = null;
    private Button backButton;
    /**
     * Set in onCreate from getOwnerActivity(); used as the adapter context for both lists and to
     * start the follow-on activities.
     */
    private Activity ownerActivity;

    /**
     * Captured when the dialog is constructed. onCreate and onClick read this field, while most
     * other methods read RouteData.selectedStop directly, so the two differ if the selection
     * changes after construction.
     */
    private StopRecord stop = RouteData.selectedStop;
    /**
     * Copied from the stop in onCreate; "C", "M" and "R" send clicks and scans down the manual
     * path, and any other value uses the performAction/openScreenFor path.
     */
    private String routeType = "";

    /**
     * Set to the back label in onCreate; when empty, no dismiss button is added.
     */
    private String dismissLabel = "";
    /**
     * An empty value hides the exception button in both grids, and openScreenFor acts on it only
     * while it equals the exceptions label.
     */
    private String exceptionLabel = "";
    /**
     * Holds "MANUAL", the depart label, "GOTO", the arrive or items label, or empty, depending on
     * which method set it last; the grid shows it as a button when it is not empty.
     */
    private String secondaryAction = "";

    /**
     * Set by refreshDetails to the depart label or to empty; setAddress falls back to it when the
     * clicked row does not parse to a stop index.
     */
    private String defaultAction = "";
    /**
     * Two-space prefix that refreshDetails puts before each address row.
     */
    private String indent = "  ";
    /**
     * Recomputed by refreshDetails as the number of other stops on the same order. A value above
     * zero adds the go-other-stops button, and performAction opens a screen directly only when the
     * value is exactly 1.
     */
    private int otherStopCount;
    /**
     * Number of rows refreshDetails puts above the first other-stop row, the other-stops header
     * included.
     */
    private int detailCount;    
    
    /**
     * Created lazily inside the exception-list worker thread, and set back to null on every exit
     * from that thread so that the next request creates a fresh one.
     */
    private FlashingTextScreenStub loadingDialog = null;
    /**
     * Text of the detail row clicked last, stored by setAddress; openScreenFor parses it again
     * before it acts on "GOTO".
     */
    private String address = "";
    
    /**
     * Position of the detail row clicked last, stored by StopListClickListener.
     */
    private int selectedIndex;

    /**
     * Kept from the constructor for toasts and for starting the phone-call intent.
     */
    private Context context;
	
	/**
	 * Scanner events are not handled here; scanned data is processed through onBarcode.
	 */
	@Override
	public void onScanData(BluetoothEvent event) {
	}
    
    /**
     * Stores the context and nothing else; the views, labels and lists are built in onCreate.
     */
    public StopDetailDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns true only when the selected stop is a "P" stop and some other stop on the selected
     * route has the same orderID, a different stopID, type "D" and status "CMP". For example, a
     * pickup whose paired delivery is already "CMP" yields true. performAction uses this to refuse
     * an undo of that pickup until the delivery has been undone.
     */
    private boolean hasCompletedDelivery() {
        //check to see if we are undoing an arrive,
        //  first see if the current stop is a Pickup
        StopRecord aStop;

        // Any stop type other than "P" skips the search and returns false.
        if(RouteData.selectedStop.stopDetail.stopType.equals("P")) {
            //then check to see if that order's delivery stop has been completed
            for(int i = 0; i < RouteData.selectedRoute.stops.size(); i++) {
                aStop = (StopRecord)RouteData.selectedRoute.stops.getRecord(i);
                // The stopID test keeps the selected stop from matching itself; all four
                // conditions must hold for a single record.
                if(aStop.orderID.equals(RouteData.selectedStop.orderID) &&
                        !aStop.stopDetail.stopID.equals(RouteData.selectedStop.stopDetail.stopID) &&
                        aStop.stopDetail.stopType.equals("D") &&
                        aStop.status.equals("CMP")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds labels in a fixed order: exception, secondary and dismiss (each only when not empty),
     * then, for a logged-in user, other stops, at most one status branch, and order entry.
     * Clearing a label is how a caller hides its button. If nothing is added, the grid keeps
     * whatever adapter it had before.
     */
    private void setupActionButtons() {
        Vector temp = new Vector();
        if(!exceptionLabel.equals("")) {
            temp.addElement(exceptionLabel);
        }
        if(!secondaryAction.equals("")) {
            temp.addElement(secondaryAction);
        }
        if(!dismissLabel.equals("")) {
            temp.addElement(dismissLabel);
        }
        // The status tests form an else-if chain, so at most one branch applies. For example, a
        // "VWD" stop gets no arrive button while another stop is active, and a "CMP" stop gets two
        // buttons.
        if(UserConfigStore.isUserLogin()) {
            if(otherStopCount > 0) {
                temp.addElement(RouteData.resources.goOtherStops);
            }
            if(RouteData.selectedStop.status.equals("VWD") && !RouteData.hasActiveStop()) {
                temp.addElement(RouteData.resources.arriveEvent);
            }
            else if(RouteData.selectedStop.status.equals("ARR")) {
                temp.addElement(RouteData.resources.undoArrive);
            }
            else if(RouteData.selectedStop.status.equals("CMP") && !RouteData.hasActiveStop()) {
                temp.addElement(RouteData.resources.undoDeparture);
                // This literal text is matched as-is in performAction and in handleButtonClick,
                // which both skip their refresh toast for it.
                temp.addElement("REDO SIGNATURE");
            }
            else if(RouteData.selectedStop.status.equals("EXC") && !RouteData.hasActiveStop()) {
                temp.addElement(RouteData.resources.undoException);
            }
            CustomerParamsRecord customerParams = RouteData.selectedStop.customerParams;
            // A stop with no customerParams gets no order-entry button.
            if(customerParams != null && customerParams.orderEntryType > 0) {
                temp.addElement(RouteData.resources.orderEntry);
            }
        }
        if(temp.size() > 0) {
            String[] btn = new String[temp.size()];
            temp.copyInto(btn);
            // Lazy lookup, because setAddress can rebuild the buttons many times after onCreate
            // has run.
            if(actionGrid == null) {
                actionGrid = (GridView)findViewById(R.id.stop_detail_btnField);
            }
            // Each label becomes the text of one grid cell, and ActionClickListener reads that
            // text back, so the labels double as action keys.
            ArrayAdapter aa = new ArrayAdapter(ownerActivity,R.layout.btn_grid_item,R.id.btn_grid_item,btn);
            actionGrid.setAdapter(aa);
            actionGrid.setOnItemClickListener( new ActionClickListener());
        }
    }

    /**
     * Used on routes that are not "C", "M" or "R". It refreshes multi-pickup totals, decides
     * exceptionLabel and defaultAction, builds the detail rows and the other-stop rows, binds the
     * list and then rebuilds the buttons. It does not set secondaryAction itself, which is left to
     * onCreate and setAddress.
     */
    public void refreshDetails() {
        String arrTime = "??/?? ??:??";
        String endTime = "??/?? ??:??";
        StringBuffer str = new StringBuffer();

        //Update the stop for multi-pickup
        if(RouteData.selectedStop.jobType.equals("MultiPickup") &&
                RouteData.selectedStop.stopDetail.stopType.equals("D")) {
            // Sums every "P" stop with the same orderNumber on the on-demand route. For example,
            // pickups of 3 pieces/10 and 2 pieces/5 give the delivery 5 pieces and a weight of 15.
            int pieces = 0, weight = 0;
            for(int i = 0; i < RouteData.onDemandRoute.stops.size(); i++) {
                StopRecord aStop = (StopRecord)RouteData.onDemandRoute.stops.getRecord(i);
                if(aStop.orderNumber.equals(RouteData.selectedStop.orderNumber) &&
                        aStop.stopDetail.stopType.equals("P")) {
                    pieces += aStop.stopDetail.totalPieces;
                    weight += aStop.stopDetail.totalWeightInt;
                }
            }
            // The store is written only when a total has changed, so repeated refreshes with the
            // same data do not update the record.
            if(RouteData.selectedStop.stopDetail.totalPieces != pieces ||
                    RouteData.selectedStop.stopDetail.totalWeightInt != weight) {
                RouteData.selectedStop.stopDetail.totalPieces = pieces;
                // The string and int forms of the weight are set together so that both stay equal.
                RouteData.selectedStop.stopDetail.totalWeight = String.valueOf(weight);
                RouteData.selectedStop.stopDetail.totalWeightInt = weight;
                OnDemandRouteStore.updateStop(RouteData.selectedStop);
            }
        }

        //Only show action buttons if the current stop is not departed or arrived elsewhere
        if(RouteData.selectedStop.status.equals("CMP") ||
                (RouteData.selectedStop.status.equals("VWD") && RouteData.hasActiveStop()) ||
                RouteData.selectedRoute.status.equals("OPN") ||
                !UserConfigStore.isUserLogin() ||
                RouteData.selectedStop.status.equals("EXC") ||
                RouteData.selectedStop.status.equals("XCC")) {
            // Clearing both hides the exception button and makes setAddress choose an empty
            // secondaryAction for rows that are not stops.
            exceptionLabel = "";
            defaultAction = "";
        } else {
            LabelStrings labels = RouteData.resources;
            exceptionLabel = labels.exceptions;
            defaultAction = labels.depart;
        }

        Vector temp = new Vector();
        StopRecord stop = RouteData.selectedStop;
        String eventName = "";

        // Rows go into the list in this order, and optional rows are skipped when their source
        // field is empty.
        str.append(RouteData.resources.orderNumberLabel).append(stop.orderNumber);
        temp.addElement(str.toString());
        str.setLength(0);
        if(stop.stopDetail.cashCollectInfo.length() > 0) {
            str.append(stop.stopDetail.cashCollectInfo);
            temp.addElement(str.toString());
            str.setLength(0);
        }
        if(stop.branch.length() > 0) {
            str.append(RouteData.resources.branchLabel).append(stop.branch);
            temp.addElement(str.toString());
            str.setLength(0);
        }
        str.append(RouteData.resources.serviceLabel).append(stop.stopDetail.serviceType);
        temp.addElement(str.toString());
        str.setLength(0);
        str.append(RouteData.resources.vehicleLabel).append(stop.vehicleType);
        temp.addElement(str.toString());
        str.setLength(0);
        // A "DP" stop gets two rows, one for delivery totals and one for pickup totals; every
        // other type gets a single totals row.
        if(stop.stopDetail.stopType.equals("DP")) {
            str.append("D: ").append(RouteData.resources.weightSuffix).append(stop.stopDetail.totalWeightInt).append(RouteData.resources.piecesSuffix).append(stop.stopDetail.totalPieces);
            temp.addElement(str.toString());
            str.setLength(0);
            str.append("P: ").append(RouteData.resources.weightSuffix).append(stop.stopDetail.pickupTotalWeightInt).append(RouteData.resources.piecesSuffix).append(stop.stopDetail.pickupTotalPieces);
        }
        else {
            str.append(RouteData.resources.weightSuffix).append(stop.stopDetail.totalWeightInt).append(RouteData.resources.piecesSuffix).append(stop.stopDetail.totalPieces);
        }
        // Adds either the "P:" row or the single totals row built just above.
        temp.addElement(str.toString());
        str.setLength(0);
        // Characters 4-5 and 6-7 become "ab/cd" and 8-9 and 10-11 become "ef:gh", so
        // "00001122334455" prints "11/22 33:44". A value shorter than 12 characters throws,
        // arrTime keeps its "??/??" default, and any partial text is cleared by the reset that
        // follows.
        try {
            str.append(stop.stopDetail.reqArrivalTime.substring(4,6)).append("/").append(stop.stopDetail.reqArrivalTime.substring(6,8)).append(" ").
                append(stop.stopDetail.reqArrivalTime.substring(8,10)).append(":").append(stop.stopDetail.reqArrivalTime.substring(10,12));
            arrTime = str.toString();
        }
        catch(Exception e) {}
        str.setLength(0);
        try {
            str.append(stop.stopDetail.reqEndTime.substring(4,6)).append("/").append(stop.stopDetail.reqEndTime.substring(6,8)).append(" ").
                append(stop.stopDetail.reqEndTime.substring(8,10)).append(":").append(stop.stopDetail.reqEndTime.substring(10,12));
            endTime = str.toString();
        }
        catch(Exception e) {}
        str.setLength(0);

        // Pickups show the arrival time. Every other type shows the end time with a label chosen
        // in this order: "DP", then "D", then the follow-on label for any other type.
        if(stop.stopDetail.stopType.equals("P")) {
            eventName = RouteData.resources.pickupByLabel;
            str.append(eventName).append(arrTime);
        }
        else {
            eventName = stop.stopDetail.stopType.equals("DP") ?
                    RouteData.resources.deliverPickupByLabel :
                    stop.stopDetail.stopType.equals("D") ?
                    RouteData.resources.deliverByLabel :
                    RouteData.resources.followonByLabel;
            str.append(eventName).append(endTime);
        }
        temp.addElement(str.toString());
        str.setLength(0);
        // Address rows take the indent prefix, so the city row that starts with a space begins
        // with three spaces.
        temp.addElement(indent + stop.stopDetail.addressName);
        temp.addElement(indent + stop.stopDetail.streetAddress);
        if(stop.stopDetail.suite.length() > 0) {
            temp.addElement(indent + stop.stopDetail.suite);
        }
        str.append(" ").append(stop.stopDetail.city).append(" ").append(stop.stopDetail.state).append(" ").append(stop.stopDetail.postalCode);
        temp.addElement(indent + str.toString());
        str.setLength(0);
        
        if(stop.stopDetail.contactName.length() > 0) {
            temp.addElement(RouteData.resources.toSeeLabel + stop.stopDetail.contactName);
        }
        if(stop.stopDetail.phone.length() > 0) {
            temp.addElement(RouteData.resources.phoneLabel + stop.stopDetail.phone);
        }
        if(stop.stopDetail.instructions.length() > 0) {
            temp.addElement(RouteData.resources.instructionsLabel + stop.stopDetail.instructions);
        }
        if(stop.stopDetail.ref1.length() > 0) {
            temp.addElement(RouteData.resources.ref1Label + stop.stopDetail.ref1);
        }
        if(stop.stopDetail.ref2.length() > 0) {
            temp.addElement(RouteData.resources.ref2Label + stop.stopDetail.ref2);
        }
        if(stop.stopDetail.ref3.length() > 0) {
            temp.addElement(RouteData.resources.ref3Label + stop.stopDetail.ref3);
        }
        if(stop.extraCharges.length() > 0) {
            temp.addElement(RouteData.resources.extraChargesLabel + stop.extraCharges);
        }
        // The customer row needs both a customer ID and loaded customerParams.
        if(stop.stopDetail.customerID.length() > 0 && stop.customerParams != null) {
            temp.addElement(RouteData.resources.customerLabel + stop.customerParams.customerName);
        }
        // The header is counted in detailCount, so detailCount is the index of the first
        // other-stop row.
        temp.addElement(RouteData.resources.otherStopsHeader);
        detailCount = temp.size();
        otherStopCount = 0;
        str.setLength(0);
        // Lists every other stop on the route with the same orderID: displaySeq through padLeft
        // with width 2, ". ", the stop type, ")  ", the trimmed name through padRight to
        // maxSignatureSize-7, and the first letter of the status. These rows are the text that
        // setAddress receives when a row is clicked.
        for(int i = 0; i < RouteData.selectedRoute.stops.size(); i++) {
            StopRecord aStop = (StopRecord)RouteData.selectedRoute.stops.getRecord(i);
            if(aStop.orderID.equals(stop.orderID) && !aStop.stopDetail.stopID.equals(stop.stopDetail.stopID)) {
                str.append(StringUtils.padLeft(String.valueOf(aStop.displaySeq), 2, ' '))
                        .append(". ")
                        .append(aStop.stopDetail.stopType)
                        .append(")  ")
                        .append(StringUtils.padRight(aStop.stopDetail.addressName.trim(),RouteData.maxSignatureSize-7))
                        .append(aStop.status.charAt(0));
                temp.addElement(str.toString());
                str.setLength(0);
                otherStopCount++;
            }
        }

        String[] detailArray = new String[temp.size()];
        temp.copyInto(detailArray);
        // Clicking a row goes through StopListClickListener to setAddress, which can switch
        // secondaryAction to "GOTO".
        ArrayAdapter aa = new ArrayAdapter(ownerActivity,R.layout.stop_detail_item,R.id.txt_details_01,detailArray);
        detailsList.setAdapter(aa);
		detailsList.setOnItemClickListener( new StopListClickListener());
        // Runs last because the buttons depend on otherStopCount and exceptionLabel, which are
        // computed above.
        setupActionButtons();
    }
    
    /**
     * Handles the clicked label on routes that are not "C", "M" or "R". The undo actions set the
     * status back, persist the stop and queue a stop update coded "UA", "UD" or "UE". Labels it
     * does not match fall through to the refresh toast. ActionClickListener calls openScreenFor
     * with the same label right afterwards, so one click can be handled by both methods.
     */
    public void performAction(String selection) {
    	final Context context = this.context;
        // Depart and arrive only show a toast naming the next screen and return early, which skips
        // the refresh toast.
        if(selection.equals(RouteData.resources.departEvent)) {
			Toast.makeText(context, "load to OnDemandJobUpdateScreen",1000).show();
            return;
        }
        if(selection.equals(RouteData.resources.arriveEvent)) {
			Toast.makeText(context, "load to OnDemandArriveScreen",1000).show();
            return;
        }
        if(selection.equals(RouteData.resources.undoArrive)) {
            //check to see if we are undoing an arrive,
            //  first see if the current stop is a Pickup
            if(hasCompletedDelivery()) {
               MessageDialogs.showError(RouteData.resources.error,
                        "\nUndo Delivery First!");
                return;
            }
            // Undoing an arrival puts the stop back to "VWD", deletes the on-demand and pickup
            // records stored under its stopID, resets both counters, then persists the stop before
            // queueing the update.
            RouteData.selectedStop.status = "VWD";
            RouteData.selectedStop.currentPropertyCode = "";
            RouteData.onDemandStore.deleteByStopId(RouteData.selectedStop.stopDetail.stopID);
            RouteData.onDemandPickupStore.deleteByStopId(RouteData.selectedStop.stopDetail.stopID);
            RouteData.consolidationCount = 0;
            RouteData.ackCount = 0;
            
            OnDemandRouteStore.updateStop(RouteData.selectedStop);

            // The message carries the route ID, the stop ID, the code "UA" and five empty fields.
            RouteData.messageModule.storeStopUpdate(RouteData.selectedRoute.routeHeader.routeID,
                    RouteData.selectedStop.stopDetail.stopID,"UA",
                    "","","","","");
        }
        else if(selection.equals(RouteData.resources.undoDeparture)) {
            //check to see if we are undoing an depart,
            //  first see if the current stop is a Pickup
            if(hasCompletedDelivery()) {
                MessageDialogs.showError(RouteData.resources.error,
                        "\nUndo Delivery First!");
                return;
            }
            // Exchange ("E") stops go back to "VWD" and all other types go back to "ARR"; in both
            // cases the open-stop counter is raised by one.
            if(RouteData.selectedStop.stopDetail.stopType.equals("E")) {
                RouteData.selectedStop.status = "VWD";
            }
            else {
                RouteData.selectedStop.status = "ARR";
            }
            OnDemandRouteStore.updateStop(RouteData.selectedStop);
            OnDemandRouteStore.numOpenStops++;
            
            RouteData.messageModule.storeStopUpdate(RouteData.selectedRoute.routeHeader.routeID,
                    RouteData.selectedStop.stopDetail.stopID,"UD",
                    "","","","","");
        }
        else if(selection.equals("REDO SIGNATURE")) {
			Toast.makeText(context, "redo SignatureCaptureScreen",1).show();
        }
        else if(selection.equals(RouteData.resources.undoException)) {
            // Undoing an exception reopens the stop as "VWD", persists it, raises the open-stop
            // counter and queues "UE".
            RouteData.selectedStop.status = "VWD";
			OnDemandRouteStore.updateStop(RouteData.selectedStop);
            OnDemandRouteStore.numOpenStops++;
            
            RouteData.messageModule.storeStopUpdate(RouteData.selectedRoute.routeHeader.routeID,
                    RouteData.selectedStop.stopDetail.stopID,"UE",
                    "","","","","");
        }
        else if(selection.equals(RouteData.resources.goOtherStops)) {
            // With exactly one other stop, the secondary screen opens directly. With more than
            // one, nothing happens here and the refresh toast follows.
            if (otherStopCount == 1) {
                openScreenFor(secondaryAction);
                return;
            }
        }
        else if(selection.equals(RouteData.resources.orderEntry)) {
            //initialize a new transfer order
            RouteData.transferOrder = new TransferOrderMessage();
            // A fresh TransferOrderMessage is placed in RouteData before the order-entry screen
            // starts, and the return skips the refresh toast.
            Activity activity = this.getOwnerActivity();
			activity.startActivity(new Intent(activity,OrderEntryCountScreen.class));
			Toast.makeText(context, "load to OrderEntryCountScreen", 1000).show();
            return;
        }

        // Every label except "REDO SIGNATURE" ends with the refresh toast, including labels no
        // branch matched.
        if(!selection.equals("REDO SIGNATURE"))  {
			Toast.makeText(context, "refresh the data", 1000).show();
        }
    }

    /**
     * Compares the label with the current fields in this order: dismiss, "GOTO", any other
     * secondary action, then exception. Because it runs after performAction for every click on
     * this path, a label that matches none of these does nothing here.
     */
    public void openScreenFor(String selection) {
    	if(selection.equals(dismissLabel)) {
            dismiss();
        }
        else if(selection.equals(secondaryAction) && secondaryAction.equals("GOTO") ) {
                if(RouteData.parseStopIndex(address) < 0) {
                    return;
                }
				Toast.makeText(this.context, "load to OnDemandStopDetailsScreen",1000).show();
            }
        else if(selection.equals(secondaryAction) && !secondaryAction.equals("")) {
                if(selection.equals(RouteData.resources.arrive)) {
					Toast.makeText(context, "OnDemandArriveScreen", 1000).show();
                }
                else if(selection.equals(RouteData.resources.depart)) {
					Toast.makeText(context, "load to OnDemandJobUpdateScreen",1000).show();
                }
            }
        else if(selection.equals(exceptionLabel) && exceptionLabel.equals(RouteData.resources.exceptions)) {
        	System.out.println(RouteData.selectedStop.needExceptionList);
        	System.out.println(RouteData.selectedStop.stopDetail.customerID);
        	// The list is fetched only when the stop has needExceptionList "Y" and recordCache has
        	// no entry for its customer ID; otherwise the toast for the exception menu is shown
        	// straight away.
        	if (RouteData.selectedStop.needExceptionList.equals("Y") 
        			&& !RouteData.recordCache.containsKey(RouteData.selectedStop.stopDetail.customerID)){
	            // Runs on a worker thread because it may sleep for several seconds and send a
	            // network request; results reach the UI through messageHandler.
	            new Thread(new Runnable(){
		            @Override
		            public void run() {
		                try {
		                    if(loadingDialog == null) {
		                        loadingDialog = new FlashingTextScreenStub("");
		                    }
		                    loadingDialog.setText("Getting\nException List");
		                    loadingDialog.showNotify();
		                    HandsetFeedback.showFlashingText(loadingDialog);
		                   	
		                    // When unlocked, an "EXL" request is sent with the customer ID. When
		                    // locked, this branch polls the lock and sends no request.
		                    if(!RouteData.isLocked) {
		                        RouteData.messageModule.sendRequest("EXL",
		                                RouteData.selectedStop.stopDetail.customerID,"","");
		                    }
		                    else {
		                        //wait for up to 10 seconds
		                        int count = 0;
		                        while(RouteData.isLocked) {
		                            // count reaches 10 after ten one-second sleeps, so the wait
		                            // lasts about ten seconds at most before the loop breaks.
		                            if(count >= 10) {
		                                break;
		                            }
		                            count++;
		                            try {
		                                Thread.sleep(1000);
		                            }
		                            catch(Exception e) {}
		                        }
		                        // The lock is cleared here whether it was released during the wait
		                        // or the wait ran out.
		                        RouteData.isLocked = false;
		                    }
		                    // The loading display is stopped before the success message is sent to
		                    // the handler.
		                    loadingDialog.stop();
		                    loadingDialog = null;
		                    // the toast is shown by the handler on the main thread
		                    Message msg = messageHandler.obtainMessage();
		                    // what 0 is the single case messageHandler acts on.
		                    msg.what = 0;
		                    msg.sendToTarget();
		                } catch(TimeoutException e) {
		                    if(loadingDialog != null) {
		                        loadingDialog.stop();
		                        loadingDialog = null;
		                    }
		                } catch(Exception e) {
		                    e.printStackTrace();
		                    if(loadingDialog != null) {
		                        loadingDialog.stop();
		                        loadingDialog = null;
		                    }
		                    // post runs the dialog on the handler's thread rather than on this
		                    // worker thread.
		                    messageHandler.post(new Runnable() {
		                        public void run() {
		                            MessageDialogs.showError(RouteData.resources.error,
		                                    "\nFailed to get Exception List. Try again.");
		                        }
		                    });
		                }
		            	
		            }
	            }).start();
	            
        	}else{
        		Toast.makeText(context, "load to OnDemandStopExceptionMenuScreen",1000).show();
        	}
        }
    }
    
    /**
     * Created with no looper argument during construction, so it runs on the thread that built the
     * dialog. It reacts only to what 0 and ignores every other value.
     */
    private Handler messageHandler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {
            	case 0:
            		Toast.makeText(context, "load to OnDemandStopExceptionMenuScreen",1000).show();
            		break;
            	default:
            		break;
            }
             super.handleMessage(msg);
        }
        
    }; 

    /**
     * Stores the clicked row text and chooses secondaryAction: "GOTO" when
     * RouteData.parseStopIndex gives 0 or more, otherwise defaultAction. A null address leaves
     * secondaryAction unchanged, but the buttons are rebuilt either way.
     */
    public void setAddress(String addr) {
        address = addr;
        System.out.println(address);
        if(address != null) {
            int stopIdx = RouteData.parseStopIndex(address);
            System.out.println(stopIdx);
            
            // For example, an index of -1 selects defaultAction, which is the depart label or
            // empty depending on the last refreshDetails.
            secondaryAction = stopIdx > -1 ? "GOTO" : defaultAction; 
        }
        setupActionButtons();
    }

    /**
     * On routes that are not "C", "M" or "R", a scan that equals the stop's locationCode records
     * the code and opens the secondary screen. This happens only while a secondary action is set.
     */
    public void onScanMatch(String code) {
        //if the properties scan matches, and could have done the operation (ie, secondaryAction)
        if(!secondaryAction.equals("") && RouteData.selectedStop.stopDetail.locationCode.equals(code)) {
            RouteData.currentLocationCode = code;
            openScreenFor(secondaryAction);
        }
    }

    /**
     * Used on "C", "M" and "R" routes. It requires route status "STD", and either an "OPN" stop
     * with no active route stop or an "ARR" stop. It also rejects the case where the first stop is
     * an open "E" stop.
     */
    public void onLocationScanned(String code) {
        //if the scanned location code matches the selected stop location code
        //  and we haven't arrived yet, and this route has been started, arrive the stop
        //  also if you have arrived and in step mode
        StopRecord step = (StopRecord)RouteData.selectedRoute.stops.getRecord(0);
        if(RouteData.selectedRoute.status.equals("STD") &&
                ((!RouteData.hasActiveRouteStop() &&
                RouteData.selectedStop.status.equals("OPN")) ||
                RouteData.selectedStop.status.equals("ARR")) &&
                (!step.stopDetail.stopType.equals("E") || !step.status.equals("OPN"))) {
            CustomerConfigRecord cc;
            // Arrives the stop only when it is "OPN", its customer config has locationScan "Y" and
            // the scanned code equals its locationCode.
            if(RouteData.selectedStop.status.equals("OPN")) {
                cc = RouteData.getCustomerConfig(RouteData.selectedStop.stopDetail.customerID);
                if(cc != null && cc.customerConfigDetail.locationScan.equals("Y") &&
                        RouteData.selectedStop.stopDetail.locationCode.equals(code)) {
                    RouteData.arriveCurrentStop();
                    RouteData.currentLocationCode = code;
                }
            }
            // Runs after any arrival above, for any status that passed the outer test, and clears
            // deviceId when the code matches and the loaded config has deliveryScan "N".
            if(RouteData.selectedStop.stopDetail.locationCode.equals(code) &&
                    RouteData.currentLoadCustomerConfig != null &&
                    RouteData.currentLoadCustomerConfig.customerConfigDetail.deliveryScan.equals("N")) {
                 RouteData.deviceId = "";
            }
        }
    }

    /**
     * Builds the list for "C", "M" and "R" routes. It loads the stop's customer config into
     * RouteData, recomputes exchange totals unless auditDelivery is "Y", sets exceptionLabel and
     * secondaryAction, then lists the stop and each joined stop. A null config returns before the
     * list is bound and keeps the labels that onCreate set.
     */
    public void loadJoinedStopDetails() {
        StopRecord st = RouteData.selectedStop;
        CustomerConfigRecord cc = RouteData.getCustomerConfig(st.stopDetail.customerID);
        // Stored even when null, so setupManualButtons sees null and skips its config-based
        // buttons.
        RouteData.currentLoadCustomerConfig = cc;
        if(cc == null) {
            return;
        }
        //recalculate pieces and weight of an exchange stop
        if(!cc.customerConfigDetail.auditDelivery.equals("Y")) {
	            // On a "C" route, an exchange stop takes the sum of every "P" stop on the route
	            // regardless of order; for example, pickups of 2 pieces/8 and 1 piece/4 give 3
	            // pieces/12.
	            if((RouteData.selectedRoute.routeHeader.routeType.equals("C")&&RouteData.selectedStop.stopDetail.stopType.equals("E")))
            	{
                int pieces = 0, weight = 0;
                for(int i = 0; i < RouteData.selectedRoute.stops.size(); i++) {
                    StopRecord aStop = (StopRecord)RouteData.selectedRoute.stops.getRecord(i);
                    if(aStop.stopDetail.stopType.equals("P")) {
                        pieces += aStop.stopDetail.totalPieces;
                        weight += aStop.stopDetail.totalWeightInt;
                    }
                }
                if(RouteData.selectedStop.stopDetail.totalPieces != pieces ||
                        RouteData.selectedStop.stopDetail.totalWeightInt != weight) {
                    RouteData.selectedStop.stopDetail.totalPieces = pieces;
                    RouteData.selectedStop.stopDetail.totalWeight = String.valueOf(weight);
                    RouteData.selectedStop.stopDetail.totalWeightInt = weight;
                    // Written through RouteStore and only when a total changed.
                    RouteStore.updateRecord(RouteData.selectedStop);
                }
            }
	            else if(RouteData.selectedRoute.routeHeader.routeType.equals("M")&&RouteData.selectedStop.stopDetail.stopType.equals("E"))
            	{
	             // On an "M" route, only stops with the same orderNumber count: "P" stops add to
	             // the totals, "E" stops are skipped, and the first stop of any other type ends
	             // the loop.
	             int pieces = 0, weight = 0;
	             for(int i = 0; i < RouteData.selectedRoute.stops.size(); i++) {
	                 StopRecord aStop = (StopRecord)RouteData.selectedRoute.stops.getRecord(i);
	                 if( aStop.stopDetail.orderNumber.equals(RouteData.selectedStop.stopDetail.orderNumber)){
	                	 if(aStop.stopDetail.stopType.equals("P")){
	                		 pieces += aStop.stopDetail.totalPieces;
	                         weight += aStop.stopDetail.totalWeightInt;
	                	 }
	                	 else if(aStop.stopDetail.stopType.equals("E")){
	                		 //exchange stops are skipped
	                	 }
	                	 else{
	                		 // Resetting to the stop's own values makes the comparison below find
	                		 // no change, so a mixed order keeps its stored totals.
	                		 pieces = RouteData.selectedStop.stopDetail.totalPieces;
	                         weight = RouteData.selectedStop.stopDetail.totalWeightInt;
	                         break;
	                	 }
	                 }
			                }
	             if(RouteData.selectedStop.stopDetail.totalPieces != pieces ||
			                        RouteData.selectedStop.stopDetail.totalWeightInt != weight) {
		                    RouteData.selectedStop.stopDetail.totalPieces = pieces;
		                    RouteData.selectedStop.stopDetail.totalWeight = String.valueOf(weight);
		                    RouteData.selectedStop.stopDetail.totalWeightInt = weight;
		                    RouteStore.updateRecord(RouteData.selectedStop);
		                }
		            }
        }
        //Only show action buttons if the current stop is not departed or arrived elsewhere
        if(RouteData.selectedStop.status.equals("CMP") ||
                (RouteData.hasActiveRouteStop() && RouteData.selectedStop.status.equals("OPN")) ||
                RouteData.selectedRoute.status.equals("OPN") ||
                RouteData.selectedStop.status.equals("EXC")) {
            // Both labels are cleared for "CMP", "EXC", an "OPN" stop while another route stop is
            // active, or a route still "OPN"; this replaces the "MANUAL" value that onCreate set.
            exceptionLabel = "";
            secondaryAction = "";
        }
        else {
            exceptionLabel = RouteData.resources.exceptions;
            // Apart from an exchange stop on an "R" route, the secondary button is the arrive
            // label when deliveryScan is "N" and the items label otherwise; for example, a "D"
            // stop on an "M" route with "N" gets arrive.
            if(!RouteData.selectedStop.stopDetail.stopType.equals("E") ||
            		!RouteData.selectedRoute.routeHeader.routeType.equals("R")) {
            	// currentLoadCustomerConfig is non-null here because of the early return above.
            	secondaryAction = RouteData.currentLoadCustomerConfig.customerConfigDetail.deliveryScan.equals("N") ?
                        RouteData.resources.arrive : RouteData.resources.items;
            }else{
            	secondaryAction = "";
            }
        }
        Vector temp = new Vector();
        StringBuffer str = new StringBuffer();
        
        // Unlike refreshDetails, these rows carry no indent or label prefixes.
        temp.addElement(RouteData.currentLoadCustomerConfig.customerConfigDetail.customerName);
        temp.addElement(st.stopDetail.addressName);
        temp.addElement(st.stopDetail.streetAddress);
        if(st.stopDetail.suite.length() > 0) {
            temp.addElement(st.stopDetail.suite);
        }
        str.append(st.stopDetail.city).append(" ").append(st.stopDetail.state).append(" ").append(st.stopDetail.postalCode);
        temp.addElement(str.toString());
        str.setLength(0);
        temp.addElement(st.stopDetail.contactName);
        // A blank phone adds no row; otherwise " Ext." is appended even when the extension is
        // empty.
        if(st.stopDetail.phone == null||st.stopDetail.phone.trim().equals("")){
        }else{
        	 str.append(st.stopDetail.phone).append(" Ext.").append(st.stopDetail.extension);
             temp.addElement(str.toString());
             str.setLength(0);
        }
        // Times are listed only when both are exactly 14 characters, so the substrings below stay
        // in range.
        if(st.stopDetail.reqArrivalTime != null&&st.stopDetail.reqArrivalTime.length()==14
        		&&st.stopDetail.reqEndTime != null&&st.stopDetail.reqEndTime.length()==14){
	        String arrTime = "??/?? ??:??";
	        String endTime = "??/?? ??:??";
	        String eventName = "";
				try {
					str.append(st.stopDetail.reqArrivalTime.substring(4,6)).append("/").append(st.stopDetail.reqArrivalTime.substring(6,8)).append(" ").
					append(st.stopDetail.reqArrivalTime.substring(8,10)).append(":").append(st.stopDetail.reqArrivalTime.substring(10,12));
					arrTime = str.toString();
				}
				catch(Exception e) {}
				str.setLength(0);
				try {
					str.append(st.stopDetail.reqEndTime.substring(4,6)).append("/").append(st.stopDetail.reqEndTime.substring(6,8)).append(" ").
					append(st.stopDetail.reqEndTime.substring(8,10)).append(":").append(st.stopDetail.reqEndTime.substring(10,12));
					endTime = str.toString();
				}
				catch(Exception e) {}
				str.setLength(0);
		        if(st.stopDetail.stopType.equals("P")) {
		            eventName = RouteData.resources.pickupByLabel;
		            str.append(eventName).append(arrTime);
		        }
		        else {
		            eventName = st.stopDetail.stopType.equals("DP") ? RouteData.resources.deliverPickupByLabel : st.stopDetail.stopType.equals("D") ? RouteData.resources.deliverByLabel : RouteData.resources.followonByLabel;
		            str.append(eventName).append(endTime);
		        }
		        temp.addElement(str.toString());
		        str.setLength(0);
        }
        // For example, 5 pieces weighing 15 gives "Pcs:5  Wght:15".
        str.append("Pcs:").append(st.stopDetail.totalPieces).append("  Wght:").append(st.stopDetail.totalWeightInt);
        temp.addElement(str.toString());
        // Instructions and the three refs are added even when empty, which leaves blank rows.
        temp.addElement(st.stopDetail.instructions);
        temp.addElement(st.stopDetail.ref1);
        temp.addElement(st.stopDetail.ref2);
        temp.addElement(st.stopDetail.ref3);
        // Each joined stop gets a "---Stop n---" header followed by the same block of rows as the
        // main stop.
        for(int i = 0; i < RouteData.selectedStop.joinedStops.size(); i++) {
            StopRecord joinedStop = (StopRecord)RouteData.selectedStop.joinedStops.getRecord(i);
            str.setLength(0);
            str.append("---Stop ").append(joinedStop.stopDetail.sequenceNumber).append("---");
            temp.addElement(str.toString());
            str.setLength(0);
            cc = RouteData.currentLoadCustomerConfig;
            // Reuses the loaded config when the customer IDs match and looks up the joined stop's
            // own config otherwise.
            if(!joinedStop.stopDetail.customerID.equals(cc.customerConfigDetail.customerID)) {
                cc = RouteData.getCustomerConfig(joinedStop.stopDetail.customerID);
            }
            // When no config is found, the rest of that stop's rows are skipped but its header row
            // stays.
            if(cc == null) {
                continue;
            }
            temp.addElement(cc.customerConfigDetail.customerName);
            temp.addElement(joinedStop.stopDetail.addressName);
            temp.addElement(joinedStop.stopDetail.streetAddress);
            if(joinedStop.stopDetail.suite.length() > 0) {
                temp.addElement(joinedStop.stopDetail.suite);
            }
            str.append(joinedStop.stopDetail.city).append(" ").append(joinedStop.stopDetail.state).append(" ").append(joinedStop.stopDetail.postalCode);
            temp.addElement(str.toString());
            str.setLength(0);
            temp.addElement(joinedStop.stopDetail.contactName);
            if(joinedStop.stopDetail.phone == null||joinedStop.stopDetail.phone.trim().equals("")){
            }else{
            	 str.append(joinedStop.stopDetail.phone).append(" Ext.").append(joinedStop.stopDetail.extension);
                 temp.addElement(str.toString());
                 str.setLength(0);
            }
            if(joinedStop.stopDetail.reqArrivalTime != null&&joinedStop.stopDetail.reqArrivalTime.length()==14
            		&&joinedStop.stopDetail.reqEndTime != null&&joinedStop.stopDetail.reqEndTime.length()==14){
    	        String arrTime = "??/?? ??:??";
    	        String endTime = "??/?? ??:??";
    	        String eventName = "";
    				try {
    					str.append(joinedStop.stopDetail.reqArrivalTime.substring(4,6)).append("/").append(joinedStop.stopDetail.reqArrivalTime.substring(6,8)).append(" ").
    					append(joinedStop.stopDetail.reqArrivalTime.substring(8,10)).append(":").append(joinedStop.stopDetail.reqArrivalTime.substring(10,12));
    					arrTime = str.toString();
    				}
    				catch(Exception e) {}
    				str.setLength(0);
    				try {
    					str.append(joinedStop.stopDetail.reqEndTime.substring(4,6)).append("/").append(joinedStop.stopDetail.reqEndTime.substring(6,8)).append(" ").
    					append(joinedStop.stopDetail.reqEndTime.substring(8,10)).append(":").append(joinedStop.stopDetail.reqEndTime.substring(10,12));
    					endTime = str.toString();
    				}
    				catch(Exception e) {}
    				str.setLength(0);
    		        if(joinedStop.stopDetail.stopType.equals("P")) {
    		            eventName = RouteData.resources.pickupByLabel;
    		          str.append(eventName).append(arrTime);
    		        }
    		        else {
    		            eventName = joinedStop.stopDetail.stopType.equals("DP") ? RouteData.resources.deliverPickupByLabel : joinedStop.stopDetail.stopType.equals("D") ? RouteData.resources.deliverByLabel : RouteData.resources.followonByLabel;
    		            str.append(eventName).append(endTime);
    		        }
    		        temp.addElement(str.toString());
    		        str.setLength(0);
            }
            str.append("Pcs:").append(joinedStop.stopDetail.totalPieces).append("  Wght:").append(joinedStop.stopDetail.totalWeightInt);
            temp.addElement(str.toString());
            temp.addElement(joinedStop.stopDetail.instructions);
            temp.addElement(joinedStop.stopDetail.ref1);
            temp.addElement(joinedStop.stopDetail.ref2);
            temp.addElement(joinedStop.stopDetail.ref3);
        }
        String[] tmp = new String[temp.size()];
        temp.copyInto(tmp);
        // No item listener is set here, so clicking a row on these routes does not reach
        // setAddress.
        ArrayAdapter aa = new ArrayAdapter(ownerActivity,R.layout.stop_detail_item,R.id.txt_details_01,tmp);
        detailsList.setAdapter(aa);
    }

    /**
     * Applies the PopupAnimation style to this dialog's window; onCreate calls it last.
     */
    public void setPopupAnimation() {
        getWindow().setWindowAnimations(R.style.PopupAnimation);
    }

    /**
     * Button grid for "C", "M" and "R" routes. The status-based buttons are added only when the
     * route is not "OPN", then transfer, order entry and JOIN from the customer configs, then
     * exception, secondary and dismiss in the same order setupActionButtons uses.
     */
    public void setupManualButtons() {
        Vector temp = new Vector();
        if(!RouteData.selectedRoute.status.equals("OPN")) {
            // An open stop gets manual arrive only with no active route stop and deliveryScan not
            // "N"; with "N", the arrive label is already the secondary action.
            if(RouteData.selectedStop.status.equals("OPN")) {
                if(!RouteData.hasActiveRouteStop()) {
                    if(RouteData.currentLoadCustomerConfig != null &&
                            !RouteData.currentLoadCustomerConfig.customerConfigDetail.deliveryScan.equals("N")) {
                        temp.addElement(RouteData.resources.manualArrive);
                    }
                }
            }
            else if(RouteData.selectedStop.status.equals("ARR")) {
                temp.addElement(RouteData.resources.undoArrive);
            }
            else if(RouteData.selectedStop.status.equals("CMP")) {
                if(!RouteData.hasActiveRouteStop()) {
                    temp.addElement(RouteData.resources.undoDeparture);
                    temp.addElement("REDO SIGNATURE");                    
                }
            }
            else if(RouteData.selectedStop.status.equals("EXC")) {
                if(!RouteData.hasActiveRouteStop()) {
                    temp.addElement(RouteData.resources.undoException);
                }
            }
        }
        if(RouteData.currentLoadCustomerConfig != null) {
            if(RouteData.currentLoadCustomerConfig.customerConfigDetail.transferEnabled.equals("Y")) {
                temp.addElement(RouteData.resources.transfer);
            }
            //need to check order entry here
            CustomerConfigRecord cc = RouteData.getCustomerConfig(RouteData.selectedStop.stopDetail.customerID);
            if(cc.customerConfigDetail.orderEntryType > 0) {
                temp.addElement(RouteData.resources.orderEntry);
            }
            // JOIN is offered for an open "D" stop when the loaded config has auditDelivery "Y".
            if(RouteData.selectedStop.status.equals("OPN") &&
                    RouteData.selectedStop.stopDetail.stopType.equals("D") &&
                    RouteData.currentLoadCustomerConfig.customerConfigDetail.auditDelivery.equals("Y")) {
                temp.addElement("JOIN");
            }
        }
        if(!exceptionLabel.equals("")) {
            temp.addElement(exceptionLabel);
        }
        if(!secondaryAction.equals("")) {
            temp.addElement(secondaryAction);
        }
        if(!dismissLabel.equals("")) {
            temp.addElement(dismissLabel);
        }
        if(temp.size() > 0) {
            String[] btn = new String[temp.size()];
            temp.copyInto(btn);
            // Looked up on every call, unlike in setupActionButtons.
            actionGrid = (GridView)findViewById(R.id.stop_detail_btnField);
            ArrayAdapter aa = new ArrayAdapter(ownerActivity,R.layout.btn_grid_item,R.id.btn_grid_item,btn);
            actionGrid.setAdapter(aa);
            actionGrid.setOnItemClickListener( new ActionClickListener()); 
        }
    }

    /**
     * Reads the label back from the clicked cell. "C", "M" and "R" routes route it to
     * handleButtonClick; other routes run performAction and then openScreenFor with the same
     * label.
     */
    class ActionClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg, View view, int index, long arg3) {
			Log.v("---+++-", "" + index);
			if (view != null) {
				TextView tl = (TextView)view;
		        String selection = tl.getText().toString();
		        if(routeType.equals("C") || routeType.equals("M")||routeType.equals("R")) {
		        	 // if detail grid is acting as displayed stop selection list (ie, onMultiStop or Collection)
		            handleButtonClick(selection);
		        }
		        else {
		            performAction(selection);
		            openScreenFor(selection);
		        }
			}
		}
    }
    
	/**
	 * Records the clicked position and passes the row text to setAddress, which may change the
	 * secondary button.
	 */
	class StopListClickListener  implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg, View view, int index, long arg3) {
			if (view != null) {
				TextView tl = (TextView)view;
		        selectedIndex = index;
		        String selection = tl.getText().toString();
		        setAddress(selection);
			}
		}
	}
    
    /**
     * Handles the clicked label on "C", "M" and "R" routes. Status changes go through
     * RouteData.updateStopStatus with the new status, an update code and a flag that is true only
     * for undo arrive. Transfer, order entry and JOIN start an activity and return. All other
     * labels end with the refresh toast unless the label is "REDO SIGNATURE".
     */
    public void handleButtonClick(String selection) {
    	Log.v("--------++++++++++",selection);
    	boolean undo = true;
        // Manual arrive calls arriveStop(true).
        if(selection.equals(RouteData.resources.manualArrive)) {
            RouteData.arriveStop(true);
        }
        else if(selection.equals(RouteData.resources.undoArrive)) {
            RouteData.updateStopStatus("OPN","UA",undo);
        }
        else if(selection.equals(RouteData.resources.undoDeparture)) {
            // Exchange stops go back to "OPN" and every other type goes back to "ARR".
            if(RouteData.selectedStop.stopDetail.stopType.equals("E")) {
                RouteData.updateStopStatus("OPN","UD",false);
            }
            else {
                // The last message and the saved signature are cleared before the stop returns to
                // "ARR".
                RouteData.lastMessage = "";
                RouteData.savedSignatureBitmap = null;
                RouteData.updateStopStatus("ARR","UD",false);
            }
        }
        else if(selection.equals("REDO SIGNATURE")) {
        }
        else if(selection.equals(RouteData.resources.undoException)) {
            RouteData.updateStopStatus("OPN","UE",false);
        }
        else if(selection.equals(RouteData.resources.transfer)) {
		    Intent intent = new Intent(this.getOwnerActivity(),RouteTransferToScreen.class);
		    Activity activity = this.getOwnerActivity();
		    activity.startActivity(intent);
            return;
        }
        else if(selection.equals(RouteData.resources.orderEntry)) {
            //initialize a new transfer order
            RouteData.transferOrder = new TransferOrderMessage();
			Activity mainActivity = this.getOwnerActivity();
			mainActivity.startActivity(new Intent(mainActivity,OrderEntryCountScreen.class));
            return;
        } else if(selection.equals("JOIN")) {
		        Toast.makeText(context, "should load to RouteJoinStopScreen ",1000).show();
		        Intent intent = new Intent(this.ownerActivity,RouteJoinStopScreen.class);
		        // JOIN passes StopDetailScreen.routeType, while the exception branch below passes
		        // this dialog's routeType; both clear the activities above the target.
		        intent.putExtra("routeType", StopDetailScreen.routeType);
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        ownerActivity.startActivity(intent);
	            return;
      }
        else if(selection.equals(dismissLabel)) {
            dismiss();
        }
        else if(selection.equals(exceptionLabel)) {
            Intent intent = new Intent(this.ownerActivity,RouteExceptionMenuScreen.class);
            intent.putExtra("routeType", routeType);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ownerActivity.startActivity(intent);
        }
        else if(selection.equals(secondaryAction) && !secondaryAction.equals("")) {
            // With deliveryScan "N", the stop is arrived in place and deviceId cleared; otherwise
            // the dialog is dismissed and CaptureScreen is started.
            if(RouteData.currentLoadCustomerConfig.customerConfigDetail.deliveryScan.equals("N")) {
                RouteData.arriveCurrentStop();
                RouteData.deviceId = "";
                Toast.makeText(context, "load to RouteConsigneeScreen ",1000).show();
            }
            else {
                Toast.makeText(context, "load to RouteCountScreen ",1000).show();
                dismiss();
                Intent intent = new Intent(this.ownerActivity,CaptureScreen.class);
                ownerActivity.startActivity(intent);
            }
        }
        if(!selection.equals("REDO SIGNATURE")) {
            Toast.makeText(context, "refresh the data", 1000).show();
        }
    }

    /**
     * Sets the layout, fills the header views and listeners, then picks the path by routeType.
     * detailsList must be found before the list builders run because they set its adapter, and the
     * labels are assigned before the grid is built from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zoom_store);
        
        ownerActivity = this.getOwnerActivity();
        routeType = stop.routeType;
        addressNameView = (TextView)findViewById(R.id.txt_sd_address_name);
        timeView = (TextView)findViewById(R.id.txt_sd_rat);
        stopNumberView = (TextView)findViewById(R.id.txt_sd_stop_rno);
        addressView = (TextView)findViewById(R.id.txt_sd_address);
        phoneView = (TextView)findViewById(R.id.txt_sd_phone);
        closeButton = (ImageView)findViewById(R.id.store_close);
        // formatTime gives "HH:mm" for a 14-character value and an empty string otherwise.
        String time = String.format("%s",formatTime(stop.stopDetail.reqArrivalTime));
        String telphone = String.format("%s / %s", stop.stopDetail.phone,stop.stopDetail.contactName);
        // Produces "street,city,state postal" with no spaces after the commas.
        String address = String.format("%s,%s,%s %s", stop.stopDetail.streetAddress,stop.stopDetail.city, stop.stopDetail.state,stop.stopDetail.postalCode);
        
        addressNameView.setText(stop.stopDetail.addressName);
        timeView.setText(time);
        stopNumberView.setText(stop.stopDetail.stopNumber);
        addressView.setText(address);
        phoneView.setText(telphone);
        phoneView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        backButton = (Button)findViewById(R.id.zoom_store_back);
        backButton.setOnClickListener(this);
        detailsList = (ListView)findViewById(R.id.stop_details_list);
        Log.v("==========",stop.routeType);
		// The "C" branch and the "M"/"R" branch run identical steps.
		if(routeType.equals("C")){
			dismissLabel = RouteData.resources.back;
			secondaryAction = "MANUAL";
			exceptionLabel = "";
			loadJoinedStopDetails();
			setupManualButtons();
		}else if(routeType.equals("M")||routeType.equals("R")){
			dismissLabel = RouteData.resources.back;
			secondaryAction = "MANUAL";
			exceptionLabel = "";
			loadJoinedStopDetails();
			setupManualButtons();
		}else{
			// refreshDetails then overwrites exceptionLabel and defaultAction, but secondaryAction
			// keeps the depart label until setAddress changes it.
			LabelStrings labels = RouteData.resources;
			dismissLabel = labels.back;
			secondaryAction = labels.depart;
			exceptionLabel = labels.exceptions;
			refreshDetails();	
		}
        setPopupAnimation();
    }
    
    /**
     * Returns the hour and minute of a 14-character timestamp as HH:mm.
     */
    private String formatTime(String time) {
        // For example, "00001122334455" gives "33:44"; null or any other length gives "".
        if(time != null && time.length() == 14) {
        	return String.format("%s:%s", time.substring(8,10), time.substring(10,12));
        } else {
            return "";
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.store_close:
			dismiss();
			break;
		case R.id.zoom_store_back:
			dismiss();
			break;
		case R.id.txt_sd_phone:
		   dismiss();

           // An empty or null number shows a short toast and places no call.
           if(stop.stopDetail.phone != null && stop.stopDetail.phone.length() >= 1) {
        	   PermissionChecker checker = null;
        	   // Without call permission, it requests the permission and returns, so the
        	   // confirmation appears only on a later tap.
        	   if (!checker.hasCallPermission()){
        		   try {
        				checker.requestCallPermission(mainApp.getInstance().getCurrentActivity());
        			} catch (Exception e) {
        				// log the failed permission request
        				Logger.error(StopDetailDialog.class.getName(), "Request phone call exception.", e);
        			}
        				return;
        	   }
               // The confirmation shows the number, and Yes starts an ACTION_CALL intent with a
               // "tel:" URI through the saved context.
               AlertBuilder builder = new AlertBuilder(this.getContext());
               builder.setTitle(RouteData.resources.confirmation);
               builder.setMessage("Call <" + stop.stopDetail.phone + ">?");
               builder.setPositiveButton(RouteData.resources.yes, new View.OnClickListener() {
                   @Override
                   public void onClick(View arg0) {
                       Intent intent = new Intent(Intent.ACTION_CALL, Uri
                               .parse("tel:" + stop.stopDetail.phone));
                       context.startActivity(intent);
                       builder.dismiss();
                   }
               });
               // No is given a null listener.
               builder.setNegativeButton(RouteData.resources.no, null);
               builder.show();
           } else {
        	   Toast.makeText(this.context, "Telephone number is empty", Toast.LENGTH_SHORT).show();
           }
           break;
		default:
			break;
		}
	}

	/**
	 * Network status changes need no action here.
	 */
	@Override
	public void onNetStatusChanged() {
	}

	@Override
	public void onBarcode(String data) {
		if(RouteData.sessionActive) {
            HandsetFeedback.playBarcodeErrorBeep();
            return;
        }
		if(routeType.equals("C") || routeType.equals("M")||routeType.equals("R")){
			onLocationScanned(data);
        } else {
            onScanMatch(data);
        }
	}
	
}
