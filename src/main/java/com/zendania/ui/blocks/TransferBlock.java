/*
 * Lists the other stops on AppData.selectedRoute that share the customer of AppData.selectedStop,
 * and starts a transfer order to a chosen stop or to the depot. A destination comes from tapping a
 * row's text (after a yes/no dialog), from a row's select button (no dialog), from scanning a
 * location barcode, or from a row's return button (always the depot). Each path sets
 * AppData.lastStop to the selected stop and AppData.previousStop to the destination, builds a
 * fresh AppData.transferOrder with pickup and delivery stop IDs, then opens RouteReturnCountScreen
 * or RouteTransferCountScreen with FLAG_ACTIVITY_CLEAR_TOP. Rows hold only text, so the
 * destination is found again by parsing the row string.
 */
package com.zendania.ui.blocks;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.scan.StringUtils;
import app.scanner.barcode.BarcodeScanListener;

import com.zendania.android.bluetooth.BluetoothScanner;
import com.zendania.android.demo.R;
import com.zendania.db.data.message.TransferOrderMessage;
import com.zendania.db.data.record.StopDetailRecord;
import com.zendania.db.data.record.StopRecord;
import com.zendania.db.data.record.TransferOrderSummaryRecord;
import com.zendania.log.Logger;
import com.zendania.ui.AppData;
import com.zendania.ui.HandsetFeedback;
import com.zendania.ui.MessageDialogs;
import com.zendania.ui.RouteReturnCountScreen;
import com.zendania.ui.RouteTransferCountScreen;
import com.zendania.ui.base.BaseBlock;

import app.exception.dialog.AlertBuilder;

import java.util.Vector;

public class TransferBlock extends BaseBlock implements BarcodeScanListener {
	/**
	 * Both labels are static finals, so they are read from AppData.resources once, when this class
	 * is first initialized.
	 */
	private final static String selectLabel = AppData.resources.select;
	private final static  String returnLabel = AppData.resources.back;
	private static String transferQuestion = "Do you want to transfer to";
	private static String returnQuestion = "Do you want to return to";
	/**
	 * Static, so it is shared by every instance; it is overwritten on each row tap just before the
	 * dialog text is built.
	 */
	private static String selectedStopName= "";
	private Context context;
	private ListView stopListView;

	public TransferBlock(Context context) {
		super(context);

		this.setLayout(R.layout.transfer_block);
		this.context = context;
		
		stopListView = (ListView) findViewById(R.id.transfer_list_id);
		populateStopList();
	}
	
	
	/**
	 * The superclass is given no items; getCount, getItem and getView all answer from stopNames,
	 * so the list length is stopNames.length.
	 */
	class StopListAdapter extends ArrayAdapter {
		private String[] stopNames;
		private LayoutInflater inflater;
		
		public StopListAdapter(Context context, int rsrcid, String[] stopNames)
		{
			super(context, rsrcid);
			this.stopNames = stopNames;
			inflater = LayoutInflater.from(context);
		}
		
		// the following methods are required for the adapter class
		@Override
		public int getCount() {return this.stopNames.length;}
		@Override
		public Object getItem(int position) { return stopNames[position]; }
		@Override
		public long getItemId(int position) { return position; }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view = null;
			
			// A recycled row keeps no stale state: its text, button visibility and every click
			// listener are set again below on each call.
			if (convertView == null)
			{
				view =  inflater.inflate(R.layout.transfer_list_item, null);
			}
			else
			{
				view = convertView;
			}
			
			
			LinearLayout leftLayout = (LinearLayout)view.findViewById(R.id.transfer_list_item_text_ly);
			LinearLayout rightLayout = (LinearLayout)view.findViewById(R.id.transfer_list_item_button_ly);			

			final TextView textView = (TextView)view.findViewById(R.id.transfer_item_text);
			
			textView.setText(this.stopNames[position]);
			
			
			final Button selectBtn = (Button)view.findViewById(R.id.transfer_btn_select);
			final Button returnBtn = (Button)view.findViewById(R.id.transfer_btn_return);
			
			
			leftLayout.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The placeholder row shown when there are no other stops does nothing when
					// tapped.
					if (!textView.getText().toString().trim().equals("No other stops.")) {
						// The row text begins with the stop's sequence number, and the index
						// parsed from it is looked up with getStopBySequence.
						int scannedIndex = AppData.parseStopIndex(textView.getText().toString().trim());
						AppData.lastStop = AppData.selectedStop;

						StopRecord stop = AppData.getStopBySequence(scannedIndex);

						// previousStop is assigned even when the lookup returns null; only a
						// non-null stop goes on to the dialog.
						AppData.previousStop = stop;

						if (stop != null) {
							
							selectedStopName = stop.stopDetail.addressName;
							
							final AlertBuilder dialog = new AlertBuilder(getContext());
							// A destination of stopType "E" gets the back title and the return
							// question, e.g. "Do you want to return to[Dock]?"; any other type
							// gets the transfer wording.
							dialog.setTitle(AppData.previousStop.stopDetail.stopType.equals("E")?AppData.resources.back:AppData.resources.transfer);
							dialog.setMessage(AppData.previousStop.stopDetail.stopType.equals("E")?(returnQuestion+"["+selectedStopName+"]?"):(transferQuestion+"["+selectedStopName+"]?"));

							dialog.setPositiveButton(AppData.resources.yes, new View.OnClickListener() {
								@Override
								public void onClick(View view) {

									// The order is built only when the user confirms, from the
									// lastStop and previousStop captured at tap time.
									AppData.transferOrder = new TransferOrderMessage();
									AppData.transferOrder.transferOrderSummary = new TransferOrderSummaryRecord();

									AppData.transferOrder.transferOrderSummary.pickupStopID = AppData.lastStop.stopDetail.stopID;

									AppData.transferOrder.transferOrderSummary.deliveryStopID = AppData.previousStop.stopDetail.stopID;
									Intent intent;
									// The return count screen opens only when the customer config
									// flag is set and the destination is of type "E"; every other
									// case opens the transfer count screen.
									if (AppData.currentLoadCustomerConfig.customerConfigDetail.showTransferItemScreen&&AppData.previousStop.stopDetail.stopType.equals("E")){

										intent = new Intent(getContext(), RouteReturnCountScreen.class);
									}else {
										intent = new Intent(getContext(), RouteTransferCountScreen.class);
									}

									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										 
									getContext().startActivity(intent);

									dialog.dismiss();
								}
							});
							dialog.setNegativeButton(AppData.resources.no, null);
							dialog.show();


						}
					}

				}
				
			});
			// The placeholder row hides both buttons, so select and return can never act on it.
			if (textView.getText().toString().trim().equals("No other stops."))
			{
				selectBtn.setVisibility(View.GONE);
				returnBtn.setVisibility(View.GONE);
			}
			else
			{
				selectBtn.setVisibility(View.VISIBLE);
				returnBtn.setVisibility(View.VISIBLE);
				
				selectBtn.setText(selectLabel);
				
				selectBtn.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Unlike tapping the text, the select button starts the transfer at once,
						// with no confirmation dialog.
						startTransfer(textView.getText().toString().trim());
					}
				});	

				returnBtn.setText(returnLabel);
				returnBtn.setOnClickListener(new android.view.View.OnClickListener(){

					@Override
					public void onClick(View v) {
						// The return button ignores which row it sits on and always targets the
						// depot.
						startDepotTransfer();
						
					}});
				
			}

			return view;
		}
		
	}
	
	private void clearStops() {
	}

	@Override
	public void onScanData(BluetoothScanner.BluetoothEvent bluetoothEvent) {
	}
	
	@Override
	public void onBarcode(String barcode) {
        // While AppData.sessionActive is set, every scan is rejected with an error beep and no
        // AppData state is changed.
        if (AppData.sessionActive) {
            Logger.debug("OHandset.vibrate", "OHandset.vibrate for:transferscan Data.isBarcodeScanExceptionAlert");
            HandsetFeedback.playBarcodeErrorBeep();
            return;
        }
        int scannedIndex = AppData.findSequenceByLocation(barcode);
        // Any index above -1 counts as a match; a scan may pick any stop findSequenceByLocation
        // resolves, not only those listed here.
        if (scannedIndex > -1) {
            AppData.lastStop = AppData.selectedStop;
            AppData.previousStop = AppData.getStopBySequence(scannedIndex);
            AppData.transferOrder = new TransferOrderMessage();
            AppData.transferOrder.transferOrderSummary = new TransferOrderSummaryRecord();
            AppData.transferOrder.transferOrderSummary.pickupStopID = AppData.lastStop.stopDetail.stopID;
            AppData.transferOrder.transferOrderSummary.deliveryStopID = AppData.previousStop.stopDetail.stopID;
            Intent intent;
            if (AppData.currentLoadCustomerConfig.customerConfigDetail.showTransferItemScreen&&AppData.previousStop.stopDetail.stopType.equals("E")){
                intent = new Intent(getContext(), RouteReturnCountScreen.class);
            }else{
                intent = new Intent(getContext(), RouteTransferCountScreen.class);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getContext().startActivity(intent);
            return;
        }
        // Reached only when the barcode matches no stop location.
        HandsetFeedback.playErrorBeep();
        MessageDialogs.showError(AppData.resources.error, "\nInvalid location code.");
    }
	

	/**
	 * Does the same work as the dialog's yes button, without confirmation; displayValue is the
	 * trimmed row text.
	 */
	public void startTransfer(String displayValue) {

		int scannedIndex = AppData.parseStopIndex(displayValue);
		AppData.lastStop = AppData.selectedStop;

		AppData.previousStop = AppData.getStopBySequence(scannedIndex);

		AppData.transferOrder = new TransferOrderMessage();
		AppData.transferOrder.transferOrderSummary = new TransferOrderSummaryRecord();

		AppData.transferOrder.transferOrderSummary.pickupStopID = AppData.lastStop.stopDetail.stopID;

		AppData.transferOrder.transferOrderSummary.deliveryStopID = AppData.previousStop.stopDetail.stopID;
		Intent intent;
		if (AppData.currentLoadCustomerConfig.customerConfigDetail.showTransferItemScreen&&AppData.previousStop.stopDetail.stopType.equals("E")){
			
			intent = new Intent(getContext(), RouteReturnCountScreen.class);
		}else{
			
			intent = new Intent(getContext(), RouteTransferCountScreen.class);	
		}
		
		
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getContext().startActivity(intent);
		
	}
	public void startDepotTransfer(){
		AppData.lastStop = AppData.selectedStop;

		// The depot is a synthetic stop with an empty stopID and the name "DEPOT", so the order's
		// delivery stop ID becomes that empty string.
		AppData.previousStop = new StopRecord();
		AppData.previousStop.stopDetail = new StopDetailRecord();
		AppData.previousStop.stopDetail.stopID = "";
		AppData.previousStop.stopDetail.addressName="DEPOT";
        
		
		AppData.transferOrder = new TransferOrderMessage();
		AppData.transferOrder.transferOrderSummary = new TransferOrderSummaryRecord();

		AppData.transferOrder.transferOrderSummary.pickupStopID = AppData.lastStop.stopDetail.stopID;

		AppData.transferOrder.transferOrderSummary.deliveryStopID = AppData.previousStop.stopDetail.stopID;
		Intent intent;
		// Here the config flag alone picks the return screen, since the synthetic depot stop has
		// no stopType to test.
		if (AppData.currentLoadCustomerConfig.customerConfigDetail.showTransferItemScreen){
			
			intent = new Intent(getContext(), RouteReturnCountScreen.class);
		}else{
			
			intent = new Intent(getContext(), RouteTransferCountScreen.class);	
		}
		
		
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getContext().startActivity(intent);
	}
	
	
	
	public void populateStopList() {
		this.clearStops();
		Vector<String> stops = new Vector<String>();
		// One buffer is reused for every row and emptied after each one is copied out.
		final StringBuffer stopLine = new StringBuffer(25);
		for (int i = 0; i < AppData.selectedRoute.stops.size(); i++) {
			
			StopRecord record = (StopRecord)AppData.selectedRoute.stops.getRecord(i);
			// Skips the current stop itself and every stop belonging to a different customer.
			if (record.stopDetail.stopID.equals(AppData.selectedStop.stopDetail.stopID) == true) continue;
			if (record.stopDetail.customerID.equals(AppData.selectedStop.stopDetail.customerID)== false) continue;
			
			// Each row reads sequence number, ")  ", a name, and " (E)" for type "E" stops, e.g.
			// sequence 12, name "Dock", type "E" gives "12)  Dock (E)".
			stopLine.append(StringUtils.padLeft(String.valueOf(record.stopDetail.sequenceNumber), 2, ' '));
			stopLine.append(")  ");
			// A pageSize of 2 shows the street address; any other value shows the address name.
			stopLine.append(AppData.pageSize==1?
					record.stopDetail.addressName
				:AppData.pageSize==2?
					record.stopDetail.streetAddress
					:record.stopDetail.addressName
					);
			if (record.stopDetail.stopType.equals("E")) {
				stopLine.append(" (E)");
			}

			stops.addElement(stopLine.toString());
			stopLine.delete(0, stopLine.length());
		}
		
		String[] detailArray = null;
		
		// With no matching stops the array holds the placeholder, and copyInto of the empty vector
		// copies nothing, so the placeholder survives.
		if (stops.size()>0) {
			detailArray = new String[stops.size()];
		} else {
			detailArray = new String[] { "No other stops." };
		}
		
		stops.copyInto(detailArray);
		
		// The resource id 0 is never used for inflation; getView inflates its own row layout.
		StopListAdapter arrayAdapter = new StopListAdapter(this.context, 0, detailArray);
		stopListView.setAdapter(arrayAdapter);
	}

	
}
