/*
 * Drives a scan-counting panel for one on-demand stop. Barcodes arrive through onBarcode, either
 * from the scanner listener or from the typed-in accept button, and go to one of two
 * near-identical handlers chosen by OndemandDeliverOrPicupCountScreen.isDeliver. Each handler
 * checks the selected stop's status, may arrive the stop, handles location and "PRP:" property
 * barcodes, then classifies the code with AppData.checkScanResult and either records it through
 * OnDemandRouteStore or shows a warning dialog. State is shared mostly through static AppData
 * fields (selectedStop, counts, resources) plus the static lastBarcode, and refreshDisplay
 * re-reads all of it to redraw labels and button visibility.
 */
package com.zendania.ui.blocks;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.exception.dialog.AlertBuilder;
import app.exception.dialog.ExceptionMenuBuilder;
import app.scanner.barcode.BarcodeScanListener;

import com.zendania.android.bluetooth.BluetoothScanner;
import com.zendania.android.demo.R;
import com.zendania.db.OnDemandRouteStore;
import com.zendania.db.data.record.StopRecord;
import com.zendania.log.Logger;
import com.zendania.ui.AppData;
import com.zendania.ui.HandsetFeedback;
import com.zendania.ui.MessageDialogs;
import com.zendania.ui.OndemandDeliverOrPicupCountScreen;
import com.zendania.ui.StopDetailScreen;
import com.zendania.ui.base.BaseBlock;

public class OnDemandCountBlock extends BaseBlock implements BarcodeScanListener
{

	/**
	 * Holds the most recent barcode passed to onBarcode. Because it is static, every instance
	 * shares it, and the handlers and dialog callbacks read it when they run instead of getting
	 * the code as an argument. A dialog button pressed after a newer scan therefore acts on the
	 * newer value.
	 */
	static public String lastBarcode;
	
	/**
	 * Two header lines, filled by refreshDisplay with either the address and contact name or a
	 * property prompt and the current property code.
	 */
	private TextView [] dataViews = new TextView[2];
	/**
	 * Three lines that receive the last scanned barcode through AppData.setWrappedText.
	 */
	private TextView [] lastCodeViews = new TextView[3];
	private TextView countView = null;
	private EditText scanInput = null;
	private Button nextPropertyButton = null;
	private Button undoPropertyButton = null;
	private Button scanAcceptButton = null;
	private Button undoLastButton = null;
	private Button exceptionButton = null;
	private Button doneButton = null;
	
	/**
	 * Inflates the layout, binds the views and one shared click handler, then draws once so the
	 * labels match AppData before any scan. AppData.selectedStop must already be set, because
	 * refreshDisplay dereferences it.
	 */
	public OnDemandCountBlock(Context scr)
	{
		super(scr);
		
		setLayout(R.layout.ondemanddelivercountbody);
		dataViews[0]=(TextView) findViewById(R.id.ondemand_deliver_count_data_1);
		dataViews[1]=(TextView) findViewById(R.id.ondemand_deliver_count_data_2);
		countView=(TextView) findViewById(R.id.ondemand_deliver_count_ctn);
		lastCodeViews[0]=(TextView) findViewById(R.id.ondemand_deliver_count_lastcode_0);
		lastCodeViews[1]=(TextView) findViewById(R.id.ondemand_deliver_count_lastcode_1);
		lastCodeViews[2]=(TextView) findViewById(R.id.ondemand_deliver_count_lastcode_2);
		scanInput=(EditText) findViewById(R.id.ondemand_deliver_count_scan_input);
		LinearLayout scanline=(LinearLayout) findViewById(R.id.ondemand_deliver_count_scan);
		scanAcceptButton=(Button) findViewById(R.id.ondemand_deliver_count_scan_accept);
		nextPropertyButton=(Button) findViewById(R.id.ondemand_deliver_count_nextpropert);
		undoPropertyButton=(Button) findViewById(R.id.ondemand_deliver_undo_last_propert);
		undoLastButton=(Button) findViewById(R.id.ondemand_deliver_count_undolast);
		exceptionButton=(Button) findViewById(R.id.ondemand_deliver_count_exception);
		doneButton=(Button) findViewById(R.id.ondemand_deliver_count_done);
		
		// One handler instance serves all six buttons and tells them apart by view id.
		ButtonClickHandler buttonClickHandler=new ButtonClickHandler();
		scanAcceptButton.setOnClickListener(buttonClickHandler);
		nextPropertyButton.setOnClickListener(buttonClickHandler);
		undoPropertyButton.setOnClickListener(buttonClickHandler);
		undoLastButton.setOnClickListener(buttonClickHandler);
		exceptionButton.setOnClickListener(buttonClickHandler);
		doneButton.setOnClickListener(buttonClickHandler);
		
		refreshDisplay();

	}
	
	/**
	 * Shows undo-last only while consolidationCount is positive, and shows both property buttons
	 * only while a current property code is set. INVISIBLE keeps their layout space, so the other
	 * views do not shift.
	 */
	private void refreshButtonVisibility()
	{
		if(AppData.consolidationCount>0)
			undoLastButton.setVisibility(View.VISIBLE);
		else
			undoLastButton.setVisibility(View.INVISIBLE);
		
		if(AppData.selectedStop.currentPropertyCode.length()>0)
		{
			nextPropertyButton.setVisibility(View.VISIBLE);
			undoPropertyButton.setVisibility(View.VISIBLE);
		}	
		else
		{
			nextPropertyButton.setVisibility(View.INVISIBLE);
			undoPropertyButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Redraws the header, count and last-code lines from AppData. Every path that changes scan or
	 * stop state calls this afterwards.
	 */
	private void refreshDisplay()
	{
		boolean isPropertyDelivery;
		// propertyScan is tested against "D" and "P" through lookupDemoValue, and either match
		// switches the header to property mode.
		isPropertyDelivery =
				AppData.lookupDemoValue(AppData.selectedStop.customerParams.propertyScan, "D");
		boolean isDeliver = OndemandDeliverOrPicupCountScreen.isDeliver;

		// With property scanning the current property is shown instead of the address
		if(isPropertyDelivery || AppData.lookupDemoValue(AppData.selectedStop.customerParams.propertyScan, "P"))
		{
			if(AppData.selectedStop.currentPropertyCode.length()==0)
			{
				dataViews[0].setText("Scan Property Code");
				dataViews[1].setText("");
			}
			else
			{
				dataViews[0].setText("Current Property:");
				dataViews[1].setText(AppData.selectedStop.currentPropertyCode);
			}
		}
		else
		{
			dataViews[0].setText(AppData.selectedStop.stopDetail.addressName);
			dataViews[1].setText(AppData.selectedStop.stopDetail.contactName);
		}
		// The mode flag picks both the counter pair and the store whose last barcode is shown:
		// ackCount over pickupTotalPieces with onDemandPickupStore, or consolidationCount over
		// totalPieces with onDemandStore.
		if(isDeliver)
		{
			// The nested fillPlaceholder calls apply the scanned count first and the total second.
			// With ackCount 3 and pickupTotalPieces 10, the inner call receives "3" and the outer
			// call "10".
			countView.setText(AppData.resources.fillPlaceholder(AppData.resources.fillPlaceholder(AppData.resources.cartonCountLabel, String.valueOf(AppData.ackCount)), String.valueOf(AppData.selectedStop.stopDetail.pickupTotalPieces)));
			AppData.setWrappedText(
					AppData.onDemandPickupStore.getLastScanedBarcode("STP", AppData.selectedStop.stopDetail.stopID),
					lastCodeViews);
		}else
		{
			countView.setText(AppData.resources.fillPlaceholder(AppData.resources.fillPlaceholder(AppData.resources.cartonCountLabel, String.valueOf(AppData.consolidationCount)), String.valueOf(AppData.selectedStop.stopDetail.totalPieces)));
			AppData.setWrappedText(
					AppData.onDemandStore.getLastScanedBarcode("STP", AppData.selectedStop.stopDetail.stopID),
					lastCodeViews);

		}

		// Runs last so button visibility matches the property code just displayed.
		refreshButtonVisibility();
	}
	
	@Override
	public void onScanData(BluetoothScanner.BluetoothEvent scanData)
	{
		
	}

	@Override
	public void onBarcode(String barcode)
	{
		this.lastBarcode=barcode;
		// While AppData.sessionActive is true the scan is refused with an error beep, and nothing
		// is recorded or redrawn.
		if(AppData.sessionActive){
			Logger.debug("OHandset.vibrate","OHandset.vibrate for:ondemandscan Data.isBarcodeScanExceptionAlert");
			HandsetFeedback.playBarcodeErrorBeep();
			return;
		}
		
		boolean needRefresh = false;
	
		// isDeliver true routes to handlePickupBarcode and false to handleDeliveryBarcode. Each
		// returns true when the display should be redrawn now, and false when a dialog callback
		// redraws later or nothing needs redrawing.
		if(OndemandDeliverOrPicupCountScreen.isDeliver)
		{
			if(handlePickupBarcode())
			{
				needRefresh=true;
			}
		}else{
			if(handleDeliveryBarcode())
			{
				needRefresh=true;
			}
		}
		
		if(needRefresh)
		{
			refreshDisplay();
		}
	}
	
	/**
	 * Empties the typed-barcode field so the next manual entry starts blank. It is called after
	 * each recorded code and when leaving the stop.
	 */
	public void clearInput()
	{
		scanInput.setText("");
	}

	class ButtonClickHandler implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			StopRecord stop;

			switch(v.getId())
			{
			// Done opens the confirmation for the current mode, matching the handler choice made
			// in onBarcode.
			case R.id.ondemand_deliver_count_done:
				if(OndemandDeliverOrPicupCountScreen.isDeliver)
					showPickupCompleteDialog();
				else
					showDeliveryCompleteDialog();
				break;
			case R.id.ondemand_deliver_count_exception:
				ExceptionMenuBuilder exceptions = new ExceptionMenuBuilder(getContext());
				exceptions.create().show();
				break;
			// Clearing the property code ends the current property. The change is persisted
			// through updateStop, after which the header prompts for a new property scan and the
			// property buttons hide.
			case R.id.ondemand_deliver_count_nextpropert:
				stop = AppData.selectedStop;
				stop.currentPropertyCode="";
				OnDemandRouteStore.updateStop(stop);
				refreshDisplay();
				break;
			// Typed input is trimmed and skipped when empty, but the display is redrawn either
			// way. onBarcode may already have redrawn, so a valid entry can redraw twice.
			case R.id.ondemand_deliver_count_scan_accept:
				String barcode = scanInput.getText().toString().trim();
				if(barcode!=null&&barcode.length()>0)	
				{
					onBarcode(barcode);
				}
				refreshDisplay();
				break;
			case R.id.ondemand_deliver_count_undolast:
				// Removes the last recorded scan in the store, then redraws so the count and
				// last-code lines update.
				OnDemandRouteStore.undoLastScan();
				refreshDisplay();
				break;
			case R.id.ondemand_deliver_undo_last_propert:
				stop = AppData.selectedStop;
				String code = stop.currentPropertyCode;
				// undoLastProperty receives the current code and returns the code to make current,
				// which is written back and persisted.
				stop.currentPropertyCode = OnDemandRouteStore.undoLastProperty(code);
				stop = AppData.selectedStop;
				OnDemandRouteStore.updateStop(stop);
				refreshDisplay();
				break;
			}
		}

	}
	/**
	 * Arrives the stop first, then asks for confirmation. When consolidationCount is below
	 * totalPieces, confirmStopComplete is filled with missing, scanned and total; 7 scanned of 10
	 * gives 3, 7 and 10. Otherwise confirmScanCompleted is shown.
	 */
	void showDeliveryCompleteDialog()

	{
		AppData.arriveCurrentStop();
		
		String msg = (
						(AppData.consolidationCount<AppData.selectedStop.stopDetail.totalPieces)?
						   AppData.resources.fillThreePlaceholders(
								   AppData.resources.confirmStopComplete,
								   String.valueOf(AppData.selectedStop.stopDetail.totalPieces-AppData.consolidationCount),
								   String.valueOf(AppData.consolidationCount),
								   String.valueOf(AppData.selectedStop.stopDetail.totalPieces)):
								   AppData.resources.confirmScanCompleted);
		// Any exception while building or showing the alert is caught and only printed, leaving
		// the panel as it was.
		try
        {
		final AlertBuilder alert = new AlertBuilder(getContext());
		alert.setTitle(AppData.resources.warning);
		alert.setMessage(msg);
		alert.setPositiveButton(AppData.resources.yes,
                new View.OnClickListener(){
					@Override
					public void onClick(View v)
					{
						alert.dismiss();
						clearInput();

                        // routeType is copied into StopDetailScreen's static field before
                        // launching, because the intent carries only the fixed "S" extra.
                        // CLEAR_TOP returns to a StopDetailScreen already in the task instead of
                        // stacking another.
                        StopDetailScreen.routeType=OndemandDeliverOrPicupCountScreen.routeType;
						Intent intent = new Intent(getContext(),StopDetailScreen.class);
						intent.putExtra("routeType", "S");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						getContext().startActivity(intent);
					}});
		alert.setNegativeButton(AppData.resources.no,
                new View.OnClickListener(){
					@Override
					public void onClick(View v)
					{
						alert.dismiss();
						// Declining keeps the user on this panel and redraws it.
						refreshDisplay();
					}});
		alert.show();
        }
        catch (Exception e)
        {
            System.out.println("Another alert screen pending");
        }

	}

    /**
     * Same flow as showDeliveryCompleteDialog, but compares ackCount with pickupTotalPieces.
     */
    void showPickupCompleteDialog()
    {
        String msg;

        AppData.arriveCurrentStop();

        msg = (
                (AppData.ackCount <AppData.selectedStop.stopDetail.pickupTotalPieces)?
                        AppData.resources.fillThreePlaceholders(
                                AppData.resources.confirmStopComplete,
                                String.valueOf(AppData.selectedStop.stopDetail.pickupTotalPieces - AppData.ackCount),
                                String.valueOf(AppData.ackCount),
                                String.valueOf(AppData.selectedStop.stopDetail.pickupTotalPieces)):
                        AppData.resources.confirmScanCompleted);
        try
        {
            final AlertBuilder alert = new AlertBuilder(getContext());
            alert.setTitle(AppData.resources.warning);
            alert.setMessage(msg);
            alert.setPositiveButton(AppData.resources.yes,
                    new View.OnClickListener(){
                        @Override
                        public void onClick(View v)
                        {
                            alert.dismiss();
                            clearInput();

                            StopDetailScreen.routeType=OndemandDeliverOrPicupCountScreen.routeType;
                            Intent intent = new Intent(getContext(),StopDetailScreen.class);
                            intent.putExtra("routeType", "S");
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getContext().startActivity(intent);
                        }});
            alert.setNegativeButton(AppData.resources.no,
                    new View.OnClickListener(){
                        @Override
                        public void onClick(View v)
                        {
                            alert.dismiss();
                            refreshDisplay();
                        }});
            alert.show();
        }
        catch (Exception e)
        {
            System.out.println("Another alert screen pending");
        }

    }

	/**
	 * Processes lastBarcode in the mode where isDeliver is true, and returns whether onBarcode
	 * should redraw immediately.
	 */
	public boolean handlePickupBarcode()
    {
		// Scans are only handled for a viewed stop with no other active stop, or an arrived/exception stop
		if(AppData.hasActiveStop() || !AppData.selectedStop.status.equals("VWD"))
		{
			// ARR and EXC go on to processing. Any other status, or VWD while another stop is
			// active, beeps and returns true, so the display is redrawn unchanged.
			if(AppData.selectedStop.status.equals("ARR")||AppData.selectedStop.status.equals("EXC"))
			{}
			else {
				HandsetFeedback.playErrorBeep();
				return true;
			}
		}
		
		// A viewed stop is arrived on its first scan that gets past the status check. If the code
		// equals the stop's location code, it becomes the current location and is not counted.
		if(AppData.selectedStop.status.equals("VWD"))
		{
			AppData.arriveCurrentStop();
			if(AppData.selectedStop.stopDetail.locationCode.equals(lastBarcode))
			{
				AppData.currentLocationCode=lastBarcode;
				return true;
			}
		}
		
		if(AppData.lookupDemoValue(AppData.selectedStop.customerParams.propertyScan, "P"))
		{
			// "PRP:" barcodes select the current property
			if(lastBarcode.startsWith("PRP:"))
			{
				// substring(4) drops the four-character prefix, so "PRP:12" sets property "12".
				AppData.selectedStop.currentPropertyCode=lastBarcode.substring(4);
				OnDemandRouteStore.updateStop(AppData.selectedStop);
				clearInput();
				return true;
			}
			// In property mode, piece scans are refused until a property has been chosen.
			if(AppData.selectedStop.currentPropertyCode.length()==0)
			{
				clearInput();
				MessageDialogs.showError(AppData.resources.error, "\nScan a property code first.");
				return false;
			}
		}
		
		// checkScanResult classifies the code. Cases 1 and 2 record it, 3 and 4 show warnings that
		// can record an overage, and 5 reports where the code belongs. Any other value falls
		// through to return true without recording.
		int scanResult = AppData.checkScanResult(lastBarcode, 1);
		switch(scanResult)
		{
            // Case 1 breaks to the final return true and case 2 returns true directly, so both end
            // the same way.
            case 1:
            {
                AppData.arriveCurrentStop();
                OnDemandRouteStore.acceptBarcode(lastBarcode, 1, "");
                clearInput();
                break;
            }
            case 2:
            {
                AppData.arriveCurrentStop();
                OnDemandRouteStore.acceptBarcode(lastBarcode, 1, "");
                clearInput();
                return true;
            }
            // Three beeps, then a single OK button. Acknowledging the unknown-barcode warning
            // records the code as an overage, and this dialog offers no way to decline.
            case 3:
            {
                HandsetFeedback.playErrorBeep();
                HandsetFeedback.playErrorBeep();
                HandsetFeedback.playErrorBeep();

                AlertBuilder alert = new AlertBuilder(this.getContext());
                alert.setTitle(AppData.resources.warning);
                alert.setMessage(AppData.resources.unknownBarcodeOverage);

                alert.setNeutralButton(AppData.resources.ok,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v)
                            {
                                OnDemandRouteStore.acceptBarcode(lastBarcode, 1, "Overage");
                                clearInput();
                                refreshDisplay();
                                alert.dismiss();
                            }
                        });
                alert.show();
                // Returns false because the OK callback redraws after recording.
                return false;
            }
            case 4:
            {
                HandsetFeedback.playErrorBeep();
                HandsetFeedback.playErrorBeep();
                // Stays false if the customer config lookup throws, so the overage prompt is the
                // default.
                boolean rejectWrongLengthBarcodes = false;
                try
                {
                    rejectWrongLengthBarcodes = AppData.getCustomerConfig(AppData.selectedStop.stopDetail.customerID).customerConfigDetail.rejectInvalidBarcode.equals("Y");
                }
                catch (Exception e)
                {
                }
                try
                {
                    // The message is the reject or overage text followed by lengthFormat filled
                    // with the code's length and the code itself. For "ABC123" the values are 6
                    // and ABC123.
                    String msg = (rejectWrongLengthBarcodes ? AppData.resources.invalidBarcodeRejected
                            : AppData.resources.invalidBarcodeOverage) +
                            AppData.resources.fillTwoPlaceholders(AppData.resources.lengthFormat,
                                    String.valueOf(lastBarcode.length()),
                                    lastBarcode.toString());

                    final AlertBuilder alert = new AlertBuilder(getContext());

                    alert.setTitle(AppData.resources.warning);
                    alert.setMessage(msg);

                    // When rejecting, only OK is offered and nothing is recorded. Otherwise Yes
                    // arrives the stop and records the code as an overage, and No just redraws.
                    if (rejectWrongLengthBarcodes)
                    {
                        alert.setNeutralButton(AppData.resources.ok,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        refreshDisplay();
                                        alert.dismiss();
                                    }
                                });
                    }
                    else
                    {
                        alert.setPositiveButton(AppData.resources.yes,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        AppData.arriveCurrentStop();

                                        OnDemandRouteStore.acceptBarcode(
                                                lastBarcode,
                                                1,
                                                "Overage");

                                        clearInput();
                                        refreshDisplay();
                                        alert.dismiss();
                                    }
                                });
                        alert.setNegativeButton(AppData.resources.no,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        refreshDisplay();
                                        alert.dismiss();
                                    }
                                });
                    }
                    alert.show();
                }
                catch (Exception e)
                {
                    System.out.println("Another alert screen pending");
                }
                return false;
            }
            // Three beeps and an error naming the entry auditList holds for this code; nothing is
            // recorded.
            case 5:
            {
                HandsetFeedback.playErrorBeep();
                HandsetFeedback.playErrorBeep();
                HandsetFeedback.playErrorBeep();
                MessageDialogs.showError(AppData.resources.error, "\n"+lastBarcode+" belongs to "+AppData.selectedRoute.auditList.get(lastBarcode).toString());
                return false;
            }
		}

		return true;

	}
	/**
	 * Mirrors handlePickupBarcode for the mode where isDeliver is false. The only difference is
	 * that property mode here is enabled by propertyScan "D" instead of "P", so edits to one
	 * handler should be kept in step with the other.
	 */
	public boolean handleDeliveryBarcode()
    {
		// Scans are only handled for a viewed stop with no other active stop, or an arrived/exception stop
		if(AppData.hasActiveStop() || !AppData.selectedStop.status.equals("VWD"))
		{
			// Same status gate as the pickup path: ARR and EXC continue, and anything else beeps
			// and asks for a redraw.
			if(AppData.selectedStop.status.equals("ARR")||AppData.selectedStop.status.equals("EXC"))
			{}
			else {
				HandsetFeedback.playErrorBeep();
				return true;
			}
		}
		
		if(AppData.selectedStop.status.equals("VWD"))
		{
			// Arriving happens before the location check, so a location scan on a viewed stop also
			// arrives it.
			AppData.arriveCurrentStop();
			if(AppData.selectedStop.stopDetail.locationCode.equals(lastBarcode))
			{
				AppData.currentLocationCode=lastBarcode;
				return true;
			}
		}
		
		// Property checks here apply when propertyScan matches "D", while refreshDisplay shows the
		// property header for either "D" or "P".
		if(AppData.lookupDemoValue(AppData.selectedStop.customerParams.propertyScan, "D"))
		{
			// "PRP:" barcodes select the current property
			if(lastBarcode.startsWith("PRP:"))
			{
				AppData.selectedStop.currentPropertyCode=lastBarcode.substring(4);
				OnDemandRouteStore.updateStop(AppData.selectedStop);
				clearInput();
				return true;
			}
			if(AppData.selectedStop.currentPropertyCode.length()==0)
			{
				clearInput();
				MessageDialogs.showError(AppData.resources.error, "\nScan a property code first.");
				return false;
			}
		}
		
		// Same classification and outcomes as the pickup path. Every record goes through
		// OnDemandRouteStore.acceptBarcode with the second argument 1 and a third argument of ""
		// or "Overage".
		int scanResult = AppData.checkScanResult(lastBarcode, 1);
		switch(scanResult)
		{
            case 1:
            {
                AppData.arriveCurrentStop();
                OnDemandRouteStore.acceptBarcode(lastBarcode, 1, "");
                clearInput();
                break;
            }
            case 2:
            {
                AppData.arriveCurrentStop();
                OnDemandRouteStore.acceptBarcode(lastBarcode, 1, "");
                clearInput();
                return true;
            }
            case 3:
            {
                HandsetFeedback.playErrorBeep();
                HandsetFeedback.playErrorBeep();
                HandsetFeedback.playErrorBeep();

                AlertBuilder alert = new AlertBuilder(this.getContext());
                alert.setTitle(AppData.resources.warning);
                alert.setMessage(AppData.resources.unknownBarcodeOverage);

                alert.setNeutralButton(AppData.resources.ok,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v)
                            {
                                OnDemandRouteStore.acceptBarcode(lastBarcode, 1, "Overage");
                                clearInput();
                                refreshDisplay();
                                alert.dismiss();
                            }
                        });
                alert.show();
                return false;
            }
            case 4:
            {
                HandsetFeedback.playErrorBeep();
                HandsetFeedback.playErrorBeep();
                boolean rejectWrongLengthBarcodes = false;
                try
                {
                    // Only the exact value "Y" enables rejection, and any exception during the
                    // lookup is swallowed, leaving the overage prompt.
                    rejectWrongLengthBarcodes = AppData.getCustomerConfig(AppData.selectedStop.stopDetail.customerID).customerConfigDetail.rejectInvalidBarcode.equals("Y");
                }
                catch (Exception e)
                {
                }
                try
                {
                    String msg = (rejectWrongLengthBarcodes ? AppData.resources.invalidBarcodeRejected
                            : AppData.resources.invalidBarcodeOverage) +
                            AppData.resources.fillTwoPlaceholders(AppData.resources.lengthFormat,
                                    String.valueOf(lastBarcode.length()),
                                    lastBarcode.toString());

                    final AlertBuilder alert = new AlertBuilder(getContext());

                    alert.setTitle(AppData.resources.warning);
                    alert.setMessage(msg);

                    if (rejectWrongLengthBarcodes)
                    {
                        alert.setNeutralButton(AppData.resources.ok,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        refreshDisplay();
                                        alert.dismiss();
                                    }
                                });
                    }
                    else
                    {
                        alert.setPositiveButton(AppData.resources.yes,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        AppData.arriveCurrentStop();

                                        OnDemandRouteStore.acceptBarcode(
                                                lastBarcode,
                                                1,
                                                "Overage");

                                        clearInput();
                                        refreshDisplay();
                                        alert.dismiss();
                                    }
                                });
                        alert.setNegativeButton(AppData.resources.no,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        refreshDisplay();
                                        alert.dismiss();
                                    }
                                });
                    }
                    alert.show();
                }
                catch (Exception e)
                {
                    System.out.println("Another alert screen pending");
                }
                // Returns false because each dialog button redraws on its own.
                return false;
            }
            case 5:
            {
                // Three beeps mark a code that belongs elsewhere, which is not recorded here.
                HandsetFeedback.playErrorBeep();
                HandsetFeedback.playErrorBeep();
                HandsetFeedback.playErrorBeep();
                MessageDialogs.showError(AppData.resources.error, "\n"+lastBarcode+" belongs to "+AppData.selectedRoute.auditList.get(lastBarcode).toString());
                return false;
            }
		}

		return true;

	}

}
