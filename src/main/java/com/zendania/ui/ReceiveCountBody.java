/*
 * Counts cartons against a customer's item list, in either receive or induction mode as set by
 * inductionMode. A barcode can arrive from the edit field's Enter key, from the Accept button or
 * from the scanner callback onBarcode. Each of these hands it to handleBarcodeScan, which refuses
 * duplicates, derives a scan code and gets a result code from AppData, then stores the code in
 * ItemStore or raises a warning dialog. Choosing a customer in the spinner loads that customer's
 * items into shared AppData fields and shows either the count layout or the trailer entry layout,
 * so a selection must come before scans or Done can use currentLoadCustomerConfig and
 * selectedItem. Done leads to finishReceive, which sends the scans on a worker thread and then
 * returns to the main menu through messageHandler.
 */
package com.zendania.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.exception.dialog.AlertBuilder;
import app.exception.dialog.CustomerChooseDialog;
import app.exception.dialog.ExceptionDialog;
import app.exception.dialog.NullContextDialog;
import app.scanner.barcode.BarcodeScanListener;
import app.scan.MessageDialog;
import app.scan.ScanDialogs;
import app.scan.StringUtils;

import com.zendania.android.app.mainApp;
import com.zendania.android.bluetooth.BluetoothScanner;
import com.zendania.android.demo.R;
import com.zendania.db.ItemStore;
import com.zendania.db.common.INetStatusListener;
import com.zendania.db.data.record.CustomerConfigRecord;
import com.zendania.db.mm.MessageModule;
import com.zendania.log.Logger;
import com.zendania.ui.base.BaseBlock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Implements INetStatusListener and BarcodeScanListener so it can take network status and scanner
 * callbacks; the network and raw Bluetooth callbacks have empty bodies, and only onBarcode does
 * any work.
 */
public class ReceiveCountBody extends BaseBlock implements INetStatusListener, BarcodeScanListener
{
	/**
	 * State for detecting a double tap on the barcode field: firstTapTime holds the first
	 * ACTION_DOWN time in milliseconds, secondTapTime the next one, and tapInterval their
	 * difference. A value of 0 in either time means that tap has not happened yet.
	 */
	private long firstTapTime = 0;	

	private long secondTapTime = 0;		
	
	private long tapInterval = 0;
	private Spinner customerSpinner = null;
    /**
     * Runs parallel to the spinner's entries, so spinner position pos maps to
     * customerRecords.get(pos); populateCustomerSpinner rebuilds both together and in the same
     * order.
     */
    private List<CustomerConfigRecord> customerRecords = new ArrayList<CustomerConfigRecord>();
    CustomerSelectListener customerSelectListener =  new CustomerSelectListener();

	/**
	 * aakLayout holds the trailer ID entry, shown when a customer's item list is empty and
	 * ASNBreakdownByTrailer is Y, and countLayout holds the scan counter; the customer listener
	 * toggles them so that only one is visible.
	 */
	private LinearLayout aakLayout = null;
	private LinearLayout countLayout = null;
	private TextView trailerView = null;
	private TextView exceptionText = null;
	private TextView countText = null;
	/**
	 * The five most recent scanned codes, filled by refreshCounters from getLaster5ScanedBarcode.
	 */
	private TextView[] lastCodeViews = new TextView[5];
	private ImageView scanImage;
	private Button acceptButton;
	private Button undoButton;
	private Button exceptionButton;
	private Button doneButton;
	/**
	 * Details of the last scan: stop number, scanned code, route date and route code. showItemInfo
	 * fills them, while undo or a declined overage clears them.
	 */
	TextView stopNumberView;
	
	TextView scannedView;
	TextView routeDateView;	

	TextView routeCodeView;
	private EditText barcodeEdit;
	
	private EditText trailerEdit;
	
	private Button trailerButton;

	/**
	 * Set in handleBarcodeScan to whether exception text was present at scan time, and set back to
	 * false whenever the input state is reset.
	 */
	boolean lastAuditPassed =false;
	
	/**
	 * One listener shared by the scan image and by the Accept, Undo, Exception and Done buttons;
	 * it dispatches on the view ID.
	 */
	class ActionClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			AlertDialog dialog = null;
			// The location services check runs on every click, before the button's own action.
			new MessageDialog(ReceiveCountBody.this.getCurrentActivity()).checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");
			switch(v.getId())
			{
				case R.id.receive_count_body_scan_image:
					applyOrientation(false);
					break;
				case R.id.receive_count_body_accept:
					
					// The field is read and cleared first so the same text is not handled twice.
					// Nothing happens on empty input or while no item is selected, and the
					// counters refresh only when handleBarcodeScan returns true.
					String barCode = barcodeEdit.getText().toString().trim();
					barcodeEdit.setText("");
					if(barCode!=null&&barCode.length()>0&&AppData.selectedItem!=null)
						if(handleBarcodeScan(barCode))
							refreshCounters();
					break;
				case R.id.receive_count_body_undolast:
					// Removes the latest scan for the current customer from the receive store and
					// recounts from the store rather than decrementing loadCount, so the count
					// stays in step with the stored rows. undoCount never drops below zero, and
					// the removed barcode is passed to ItemStore.undoScan.
					String barcode=AppData.receiveStore.deleteLastScaned("CST",AppData.currentLoadCustomerConfig.customerConfigDetail.customerID, isInductionScan());
					AppData.loadCount=AppData.receiveStore.getCounterByCusId(AppData.currentLoadCustomerConfig.customerConfigDetail.customerID, isInductionScan());
					if (undoCount > 0)
						undoCount--;
					ItemStore.undoScan(barcode);
					refreshCounters();
					routeCodeView.setText("");
					routeDateView.setText("");
					scannedView.setText("");
					stopNumberView.setText("");
					break;
				case R.id.receive_count_body_exception:
					// The button's text selects the action. While it reads the plain exceptions
					// label, a click opens ExceptionDialog and hands it exceptionText and
					// exceptionButton. Any other text means an exception is set; the click then
					// clears it the way resetInputState does and returns before dialog.show.
					if(((Button)v).getText().toString().equals(AppData.resources.exceptions))
		                dialog = new ExceptionDialog(getContext(),
		                		5,exceptionText,exceptionButton);
					else
					{
						exceptionText.setText("");
		            	exceptionButton.setText(AppData.resources.exceptions);
		            	AppData.deviceId=null;
		            	lastAuditPassed =false;
		            	return;
					}
	                dialog.show();
					break;
				case R.id.receive_count_body_done:
					// With no selected item the Done button is made unclickable and nothing else
					// happens; refreshCounters makes it clickable again once an item exists.
					if(null == AppData.selectedItem)
					{
						v.setClickable(false);
						return;
					}
					AlertBuilder alertBuilder = new AlertBuilder(getContext());
					dialog = alertBuilder;
					alertBuilder.setTitle(AppData.resources.information);
	                // Shows scanned against expected: a loadCount of 3 with an item holding 10
	                // barcodes gives "3/10 Scanned." followed by the receive or induction
	                // question.
	                String msg = AppData.loadCount+"/"+AppData.selectedItem.barcodes.size()+" Scanned.\n"
	                +"Receive Completed?";
	                if(isInductionScan())
	                {
	                	msg = AppData.loadCount+"/"+AppData.selectedItem.barcodes.size()+" Scanned.\n"
	                	+"Induction Completed?";
	                }
	                alertBuilder.setMessage(msg);
	                alertBuilder.setPositiveButton(AppData.resources.yes, new View.OnClickListener()
	                {
	                    @Override
	                    public void onClick(View v)
	                    {
	                        // Yes closes the prompt before finishReceive starts the send; No only
	                        // closes it.
	                        alertBuilder.dismiss();
	                        finishReceive();
	                    } 
	                });
	                alertBuilder.setNegativeButton(AppData.resources.no, null);
	                dialog.show();
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Handles the Continue button in the trailer layout. A non-blank trailer ID requests the item
	 * list for AppData.lastScanResult, which the customer listener set to the customer ID, and a
	 * blank one shows an alert.
	 */
	class TrailerClickListener implements View.OnClickListener
	{

		private boolean isTrailerIdValid()
		{
			boolean valid = false;
			String tid = trailerEdit.getText().toString().trim();
			// Only emptiness after trimming is checked, so any non-blank text counts as valid.
			valid = (tid.length() > 0);
			return valid;
		}

		@Override
		public void onClick(View v)
		{
			String trailerStr = trailerEdit.getText().toString().trim();
			if (isTrailerIdValid())
			{
				MessageModule.requestItemList(AppData.lastScanResult, trailerStr);
			}
			else
			{
				MessageDialogs.showAlert("\nNeed a valid Trailer ID!", 1);
			}
		}
	}

	/**
	 * Opens the non-scanned list on a double tap of the barcode field. It returns false so the
	 * EditText still handles the touch itself.
	 */
	class EditTouchListener  implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN&&v.getId()== R.id.receive_count_body_edit){
				new MessageDialog(ReceiveCountBody.this.getCurrentActivity()).checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");
				if(firstTapTime==0){
					firstTapTime = System.currentTimeMillis(); 
				}
				else if(secondTapTime == 0){
					secondTapTime = System.currentTimeMillis();
					tapInterval = secondTapTime - firstTapTime;
					// a second tap within one second opens the non-scanned list
					if((tapInterval>0)&&(tapInterval<1000)){
						System.out.println("double");
						// Both times are cleared so that the next tap starts a fresh pair.
						firstTapTime = 0;
						secondTapTime = 0;
						Intent intent = new Intent(ReceiveCountBody.this.getContext(),ReceiveNonScannedListScreen.class);
						// FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance of the list
						// screen and clears the screens above it, rather than stacking another
						// copy.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						ReceiveCountBody.this.getCurrentActivity(). startActivity(intent);
					}else{
						firstTapTime = System.currentTimeMillis();
						secondTapTime = 0;
						System.out.println("touch");
					}
					
				}
				
			}
		
			return false;
		}
	}
	/**
	 * Loads the chosen customer's items. Induction reads getAllIndItems into AppData.releaseItems
	 * and receive reads getAllItems into AppData.holdItems; both branches then take the same
	 * steps.
	 */
	class CustomerSelectListener  implements AdapterView.OnItemSelectedListener {

		@Override
	    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// The position is saved in ReceiveCountScreen.currentIndex so that
			// populateCustomerSpinner can select it again when the list is rebuilt.
			ReceiveCountScreen.currentIndex=pos;
			AppData.currentLoadCustomerConfig = customerRecords.get (pos);
			if(isInductionScan()){
				AppData.releaseItems=ItemStore.getAllIndItems();
				// With no items, loadCount is set to zero. Then either the trailer layout is
				// shown, with the customer ID kept in lastScanResult for the later trailer
				// request, or the item list is requested at once with an empty trailer ID. In both
				// cases the method returns without choosing an item.
				if(null==AppData.releaseItems||AppData.releaseItems.length==0){
					AppData.loadCount = 0;
					if (AppData.currentLoadCustomerConfig.customerConfigDetail.ASNBreakdownByTrailer.equals("Y"))
					{
						AppData.lastScanResult = AppData.currentLoadCustomerConfig.customerConfigDetail.customerID;
						aakLayout.setVisibility(View.VISIBLE);
						countLayout.setVisibility(View.GONE);
						resetState ();
					}
					else
					{
						MessageModule.requestItemList(AppData.currentLoadCustomerConfig.customerConfigDetail.customerID, "");
					}
					return;
				}
				// Otherwise the count comes from the receive store and the first item becomes
				// selectedItem. Barcodes already scanned for this customer are then marked in that
				// item's map.
				AppData.loadCount=AppData.receiveStore.getCounterByCusId(AppData.currentLoadCustomerConfig.customerConfigDetail.customerID, isInductionScan());
				AppData.selectedItem =AppData.releaseItems[0];
				String[] barcode=AppData.receiveStore.getScanedBarcodeArr("CST",AppData.currentLoadCustomerConfig.customerConfigDetail.customerID);
				for(String key:barcode){
					if(AppData.selectedItem.barcodes.containsKey(key)){
						String value=(String)AppData.selectedItem.barcodes.get(key);
						// String.replace swaps every occurrence of NS in the value, so a value
						// beginning with NS ends up beginning with SC; other values are put back
						// unchanged.
						if(value.startsWith("NS"))
							value=value.replace("NS","SC");
						AppData.selectedItem.barcodes.put(key, value);
					}
				}
				// Shows the counting layout and refreshes the counters, which also clears any
				// exception that was set.
				aakLayout.setVisibility(View.GONE);
				countLayout.setVisibility(View.VISIBLE);
				refreshCounters();
			}else{
				AppData.holdItems=ItemStore.getAllItems();
				if(null==AppData.holdItems||AppData.holdItems.length==0){
					AppData.loadCount = 0;
					if (AppData.currentLoadCustomerConfig.customerConfigDetail.ASNBreakdownByTrailer.equals("Y"))
					{
						AppData.lastScanResult = AppData.currentLoadCustomerConfig.customerConfigDetail.customerID;
						aakLayout.setVisibility(View.VISIBLE);
						countLayout.setVisibility(View.GONE);
						resetState ();
					}
					else
					{
						MessageModule.requestItemList(AppData.currentLoadCustomerConfig.customerConfigDetail.customerID, "");
					}
					return;
				}
				AppData.loadCount=AppData.receiveStore.getCounterByCusId(AppData.currentLoadCustomerConfig.customerConfigDetail.customerID, isInductionScan());
				AppData.selectedItem =AppData.holdItems[0];
				String[] barcode=AppData.receiveStore.getScanedBarcodeArr("CST",AppData.currentLoadCustomerConfig.customerConfigDetail.customerID);
				for(String key:barcode){
					if(AppData.selectedItem.barcodes.containsKey(key)){
						String value=(String)AppData.selectedItem.barcodes.get(key);
						if(value.startsWith("NS"))
							value=value.replace("NS","SC");
						AppData.selectedItem.barcodes.put(key, value);
					}
				}
				aakLayout.setVisibility(View.GONE);
				countLayout.setVisibility(View.VISIBLE);
				refreshCounters();
			}
	    }
	    @Override
	    public void onNothingSelected(AdapterView<?> parent) {
	       // Do nothing.
	    }
	}
	/**
	 * Used for dialogs and by applyOrientation, which casts it to Activity, so the constructor
	 * must receive an Activity context.
	 */
	private Context activityContext = null;
	
	/**
	 * Chooses induction over receive behaviour for the store calls, dialogs and labels;
	 * setInductionScan can change it after construction.
	 */
	private boolean inductionMode = false;

	/**
	 * Creates a new ReceiveCountBody and populates the controls
	 * 
	 * @param c instance of Context
	 */
	public ReceiveCountBody(Context c, boolean isInductionScan)
	{
		super(c);
		this.activityContext = c;

		this.inductionMode = isInductionScan;

		// The layout is set before any findViewById call so the lookups find this body's views.
		setLayout(R.layout.receive_count_screen_body);
		
		customerSpinner = (Spinner) ReceiveCountBody.this.findViewById(R.id.receive_body_spinner_List);
		
		aakLayout = (LinearLayout)findViewById(R.id.receive_for_Aak_LY);
				
		countLayout = (LinearLayout)findViewById(R.id.receive_for_count_LY);
		
		trailerView = (TextView) findViewById(R.id.receive_count_body_trailer);
		lastCodeViews[0] = (TextView) findViewById(R.id.receive_count_body_lastcode_0);
		lastCodeViews[1] = (TextView) findViewById(R.id.receive_count_body_lastcode_1);
		lastCodeViews[2] = (TextView) findViewById(R.id.receive_count_body_lastcode_2);
		lastCodeViews[3] = (TextView) findViewById(R.id.receive_count_body_lastcode_3);
		lastCodeViews[4] = (TextView) findViewById(R.id.receive_count_body_lastcode_4);
		exceptionText = (TextView) findViewById(R.id.receive_count_body_for_exception);
		exceptionText.setText("");
		countText = (TextView) findViewById(R.id.receive_count_body_cnt2);
		barcodeEdit=(EditText)findViewById(R.id.receive_count_body_edit);
		scanImage=(ImageView)findViewById(R.id.receive_count_body_scan_image);
		acceptButton=(Button)findViewById(R.id.receive_count_body_accept);
		undoButton=(Button)findViewById(R.id.receive_count_body_undolast);
		exceptionButton=(Button)findViewById(R.id.receive_count_body_exception);
		doneButton=(Button)findViewById(R.id.receive_count_body_done);
		stopNumberView=(TextView) findViewById(R.id.tvStopNumber);
			
		scannedView=(TextView) findViewById(R.id.tvScanned);
		
		routeDateView=(TextView) findViewById(R.id.tvRouteDate);
		
		routeCodeView=(TextView) findViewById(R.id.tvRouteCode);
		
		trailerEdit = (EditText)findViewById(R.id.Receive_aak_for_id_ET);
		
		trailerButton = (Button)findViewById(R.id.Receive_aak_for_id_BTN);
		trailerButton.setText(R.string.BUTTON_CONTINUE);
		trailerButton.setOnClickListener(new TrailerClickListener());
		// This call must come after every view lookup. updateScanImageVisibility rebuilds the
		// spinner, and restoring a saved position runs the customer listener, which uses the
		// layouts, counters and buttons found above.
		updateScanImageVisibility();
		barcodeEdit.requestFocus();
		barcodeEdit.setOnTouchListener(new EditTouchListener());
		if(null!=barcodeEdit)
		barcodeEdit.setOnKeyListener(new View.OnKeyListener() {
	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	            if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
					{
						String barCode=barcodeEdit.getText().toString().trim();
						barcodeEdit.setText("");
						if(barCode!=null&&barCode.length()>0&&AppData.selectedItem!=null)
							if(handleBarcodeScan(barCode))
								refreshCounters();
						return false;
					}
	            }
	            return false;
	        }
	    });

		if(null!=trailerEdit)
		trailerEdit.setOnKeyListener(new View.OnKeyListener() {
	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	            if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) 
				{
	            	String trailer=trailerEdit.getText().toString().trim();
	            	if(trailer!= null &&trailer.length()>0){
	            		MessageModule.requestItemList( AppData.lastScanResult,trailer);
	            	}else
						MessageDialogs.showAlert("\nNeed a valid Trailer ID!", 1);

	            	return false;
	            }
	            return false;
	        }
	    });
		// actionListener is declared below the constructor, but as a field initializer it is
		// assigned before the constructor body runs, so it is not null here.
		scanImage.setOnClickListener(actionListener);
		acceptButton.setOnClickListener(actionListener);
		undoButton.setOnClickListener(actionListener);
		exceptionButton.setOnClickListener(actionListener);
		doneButton.setOnClickListener(actionListener);
	}
	
	private ActionClickListener actionListener = new ActionClickListener();
	
	private boolean scanImageHidden = false;
	
	
	/**
	 * A public counter that the undo action lowers; it is kept at zero or above.
	 */
	public int undoCount = 0;
	
	/**
	 * Built from AppData.resources when the body is created, so the resources must be loaded by
	 * then; refreshCounters applies these labels to the undo button.
	 */
	private String[] undoLabels = new String[] { AppData.resources.undoLast };
	
	// 1025: receive data sent, back to the main menu; 1052: sending failed
	public static Handler messageHandler = new Handler()
	{
        @Override
        public void handleMessage(Message inMsg)
        {
                super.handleMessage(inMsg);
                
	            // The handler is static so the worker thread in finishReceive can post to it. Both
	            // branches open the main menu through mainApp's current activity; the failure
	            // branch does so only after the user confirms the error alert.
	            switch (inMsg.what)
	            {
                case 1025:
                	Intent intent = new Intent(mainApp.getInstance().getCurrentActivity(),
        					MainMenuScreen.class);
    				// FLAG_ACTIVITY_CLEAR_TOP clears the screens stacked above an existing main
    				// menu instance.
    				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				mainApp.getInstance().getCurrentActivity().startActivity(intent);
                    break;
                case 1052:
                {
                	AlertBuilder alertBuilder = new AlertBuilder(mainApp.getInstance().getCurrentActivity());
                		   alertBuilder.setTitle(AppData.resources.error);
                		   alertBuilder.setMessage(AppData.resources.sendFailedText);
                		   alertBuilder.setPositiveButton("sure", new View.OnClickListener()
                		    {
                		        @Override
								public void onClick(View v)
                		        {
                		            	Intent intent = new Intent(mainApp.getInstance().getCurrentActivity(),
                                				MainMenuScreen.class);
                        				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        				mainApp.getInstance().getCurrentActivity().startActivity(intent);
                		        }
                		    });
                		    alertBuilder.show(); 
	            }
                    break;
                
	            }
        }
	};

	/**
	 * Stores a scan under one customer of a group. A non-null record overrides the customerId
	 * argument, and with neither one the scan is dropped. Non-empty exception text stores the code
	 * at once with that exception; otherwise a warning dialog decides.
	 */
	private void acceptScanForCustomer(String barCode, CustomerConfigRecord customerConfigRecord, String customerId, String exception)
	{
		if(null != customerConfigRecord)
		{
			customerId = customerConfigRecord.customerConfigDetail.customerID;
		}
		
		if(null == customerId)
		{
			return;
		}
		boolean isNotEmpty=StringUtils.isNotEmpty(exception);
		if(isNotEmpty)
		{
		ItemStore.acceptBarcode(barCode,1,exception,customerId,isInductionScan());
		resetScanInput();
		resetInputState();
        refreshCounters ();
		}
		else
		{
			// Without a record the defaults hold: acceptUnknownBarcode is true and
			// rejectInvalidBarcode is false, which leads to the unknown-overage prompt. With a
			// record, acceptUnknownBarcode takes the isBarcodeValid result. A missing or
			// unreadable rejectInvalidBarcode leaves reject false, because the exception is
			// swallowed.
			boolean acceptUnknownBarcode = true;
			boolean rejectInvalidBarcode = false;
			if(customerConfigRecord != null)
			{
				acceptUnknownBarcode = AppData.isBarcodeValid (barCode, customerConfigRecord.customerConfigDetail.customerID);
				try
				{
					rejectInvalidBarcode = customerConfigRecord.customerConfigDetail.rejectInvalidBarcode.equals("Y");
				}
				catch(Exception ex2)
				{
				}
			}
			String msg = null;
			try
			{
				// There are three outcomes. An invalid code with reject set to Y shows the
				// rejected message and only an OK button. A valid code shows the unknown-overage
				// question. An invalid code without reject shows the invalid-overage question.
				// Both questions offer Yes, which stores the code as Overage, and No, which
				// discards it.
				if(rejectInvalidBarcode && !acceptUnknownBarcode)
				{
					// The length and the code fill the two placeholders: a 12-character code puts
					// "12" and then the code itself into the format.
					msg = AppData.resources.invalidBarcodeRejected + AppData.resources.fillTwoPlaceholders(AppData.resources.lengthFormat, String.valueOf(barCode.length()), barCode.toString());
				}
				else if(acceptUnknownBarcode)
				{
					msg = AppData.resources.unknownBarcodeOverage;
				}
				else
				{
					msg = AppData.resources.invalidBarcodeOverage + AppData.resources.fillTwoPlaceholders(AppData.resources.lengthFormat, String.valueOf(barCode.length()), barCode.toString());
				}
			
				AlertBuilder alertBuilder = new AlertBuilder(getContext());
                alertBuilder.setTitle(AppData.resources.warning);
                alertBuilder.setMessage(msg);
                if (rejectInvalidBarcode && !acceptUnknownBarcode) 
                {
                	alertBuilder.setNegativeButton(AppData.resources.ok, new View.OnClickListener()
                	{
                		
                		@Override
                		public void onClick(View v) 
                		{
                			resetScanInput();
                			refreshCounters();
        					alertBuilder.dismiss();
        				}
                		
                	});
                }
                else
                {
                	// Copied to a final local so the anonymous listener can capture it, since the
                	// customerId parameter was reassigned above and is not effectively final.
                	final String customerIDF = customerId;
                	alertBuilder.setPositiveButton(AppData.resources.yes, new View.OnClickListener()
	                {
	                    @Override
	                    public void onClick(View v)
	                    { 
	                        ItemStore.acceptBarcode(barCode,1,"Overage", customerIDF, isInductionScan());
	                        refreshCounters();
	                        alertBuilder.dismiss();
	                        routeCodeView.setText("");
	                        routeDateView.setText("");

	                        scannedView.setText(barCode);
	                        stopNumberView.setText("");
	                    }
	                });
                	alertBuilder.setNegativeButton(AppData.resources.no, new View.OnClickListener()
	                {
	                    @Override
	                    public void onClick(View v)
	                    {
	                    	if(barcodeEdit!=null)
	                    		barcodeEdit.setText("");
	                        alertBuilder.dismiss();

	                        routeCodeView.setText("");
	                        routeDateView.setText("");

	                        scannedView.setText("");
	                        stopNumberView.setText("");
	                    }	                    
	                });
                }
                
                // The error beep plays as the dialog opens; the scan is stored only if the user
                // picks Yes.
                alertBuilder.show();
                HandsetFeedback.playErrorBeep();
			}
			catch(Exception ex)
			{
				Logger.error("ReceiveCountBody", "Error when process induction scan", ex);
			}        
             
		}
	}
	/**
	 * Returns true when the caller should refresh the counters, and false when the scan was
	 * refused, aborted or left to a dialog. The steps run in order: duplicate checks, package code
	 * derivation, result lookup, then storage or a warning according to the result.
	 */
	private boolean handleBarcodeScan(String barCode)
	{	
			        // When the customer ID has no '-' and auditReceive is Y, a code that
			        // receiveStore.isScaned reports is refused with two error beeps. IDs
			        // containing '-' skip this check and rely on the per-customer checks below.
			        if(AppData.currentLoadCustomerConfig.customerConfigDetail.customerID.contains("-")){

			        }else{		 
		        		if(AppData.currentLoadCustomerConfig.customerConfigDetail.auditReceive.equals("Y")){
	    				if(AppData.receiveStore.isScaned(barCode)){
	    					HandsetFeedback.playErrorBeep();
	   				        HandsetFeedback.playErrorBeep();
	    					resetScanInput();
							return false;
	    				}
		        		}
			        }
			        // Within each mode, if that mode's audit flag is Y, the code is refused when
			        // the store already has it for the current customer or for any group member.
			        // The member ID is element 1 of each group entry.
			        if(!isInductionScan()){
		        		if(AppData.currentLoadCustomerConfig.customerConfigDetail.auditReceive.equals("Y")){
		        			String customerID=AppData.currentLoadCustomerConfig.customerConfigDetail.customerID;
			        		ArrayList<String[]> customerGroup=AppData.getCustomerConfig(customerID).customerConfigDetail.customerGroup;
		        		if(AppData.receiveStore.isScaned(barCode,customerID,isInductionScan())){
	    					HandsetFeedback.playErrorBeep();
	   				        HandsetFeedback.playErrorBeep();
	    					resetScanInput();
	    					return false;
	    				}
		        		
		        			for(int i=0;i<customerGroup.size();i++){
			        			String[] customerIDs=customerGroup.get(i);
				        		String customerName=customerIDs[0];
				        		String groupID=customerIDs[1];
				        		if(AppData.receiveStore.isScaned(barCode,groupID,isInductionScan())){
			    					HandsetFeedback.playErrorBeep();
			   				        HandsetFeedback.playErrorBeep();
			    					resetScanInput();
									return false;
			    				}
				        	}
		        		}
			        }else{
			        	if(AppData.currentLoadCustomerConfig.customerConfigDetail.auditInductionScan.equals("Y")){
		        			String customerID=AppData.currentLoadCustomerConfig.customerConfigDetail.customerID;
			        		ArrayList<String[]> customerGroup=AppData.getCustomerConfig(customerID).customerConfigDetail.customerGroup;
				        		if(AppData.receiveStore.isScaned(barCode,customerID,isInductionScan())){
			    					HandsetFeedback.playErrorBeep();
			   				        HandsetFeedback.playErrorBeep();
			    					resetScanInput();
									return false;
			    				}
			        			for(int i=0;i<customerGroup.size();i++){
				        			String[] customerIDs=customerGroup.get(i);
					        		String customerName=customerIDs[0];
					        		String groupID=customerIDs[1];
					        		if(AppData.receiveStore.isScaned(barCode,groupID,isInductionScan())){
				    					HandsetFeedback.playErrorBeep();
				   				        HandsetFeedback.playErrorBeep();
				    					resetScanInput();
										return false;
				    				}
	    				
					        	}
			        	}
			        }
		        	// When createRouteFrom2DEnabled is Y the package code is extracted from the
		        	// scan, and a null result aborts with false; otherwise the raw barcode is
		        	// used. The current activity is cast to SyncProgressScreen for
		        	// extractPackageCode, so it must be one.
		        	String pkgCode = null;
		        	if(AppData.currentLoadCustomerConfig.customerConfigDetail.createRouteFrom2DEnabled.equals("Y"))
		        	{
		        		pkgCode = AppData.extractPackageCode(barCode, (SyncProgressScreen)getCurrentActivity());
		        		if(null == pkgCode)
		        		{
		        			return false;
		        		}
		        	}
		        	if(null == pkgCode)
		        	{
		        		pkgCode = barCode;
		        	}
		        	
		        	// Declared final because the dialog listeners below capture it.
		        	final String scanCode = AppData.trimIfAudited(pkgCode, 3, isInductionScan());
		        	
		        	int result = AppData.computeScanResult(scanCode, 3, "D", isInductionScan());
		        	
		        	// Result 1 shows the item's route details; any other result pauses the scanner
		        	// and closes pendingDialog if it is showing.
		        	if(result==1)
		            {
		        		 showItemInfo(scanCode);
		        	}
		        	else
		        	{
		        		cancelPendingDialog();
		        	}
		        	// The exception text is read before any refresh, because refreshCounters ends
		        	// with resetInputState and would clear it. In receive mode, a set exception
		        	// stores the code with that exception and returns true before the result
		        	// switch, whatever the result is.
		        	boolean isNotEmpty=StringUtils.isNotEmpty(this.exceptionText.getText().toString());
		        	lastAuditPassed = isNotEmpty;
		        	if(isNotEmpty&&!isInductionScan())
		        	{
		        		ItemStore.acceptBarcode(scanCode,1,this.exceptionText.getText().toString());
		        		resetScanInput();
		        		resetInputState();
		                refreshCounters ();
		        		return true;
		        	}
		        
					switch(result){
					
					// Results 1 and 2 store the code. Induction passes the exception text along;
					// receive passes an empty one, since a receive exception was already handled
					// above.
					case 1:
					case 2:
					{
						if(isInductionScan()){
							ItemStore.acceptBarcode(scanCode,1,this.exceptionText.getText().toString(),isInductionScan());
						}else{
							ItemStore.acceptBarcode(scanCode,1,"");
						}						
		        	    this.resetScanInput();
		        	    this.resetInputState();
		        	    refreshCounters ();
					}
					break;
					case 3:
					{
						// unknown barcode, may be saved as overage
						HandsetFeedback.playErrorBeep();
						HandsetFeedback.playErrorBeep();
						// With enableAudio on, a Yes/No dialog decides and false is returned,
						// because storing happens later in the listener, which refreshes the
						// counters itself. With it off, the code is stored at once as Overage and
						// true tells the caller to refresh.
						boolean overageSaved = false;
						if(AppData.enableAudio)
						{
							AlertBuilder alertBuilder = new AlertBuilder(getContext());
	                        alertBuilder.setTitle(AppData.resources.warning);
	                        alertBuilder.setMessage(AppData.resources.unknownBarcodeOverage);
	                        alertBuilder.setPositiveButton(AppData.resources.yes, new View.OnClickListener()
		                    {
		                        @Override
								public void onClick(View v)
		                        {
		                            if(isInductionScan())
		                            	ItemStore.acceptBarcode(scanCode,1,"Overage",isInductionScan());
		                            else
		                            	ItemStore.acceptBarcode(scanCode,1,"Overage");
		                            refreshCounters();
		                            alertBuilder.dismiss();
		    				        routeCodeView.setText("");
		    				        routeDateView.setText("");

		    				        scannedView.setText(barCode);
		    				        stopNumberView.setText("");
		                        }
		                    });
                            alertBuilder.setNegativeButton(AppData.resources.no, new View.OnClickListener()
		                    {
		                        @Override
								public void onClick(View v)
		                        {
		                            if(barcodeEdit!=null)
		                            	barcodeEdit.setText("");
		                            alertBuilder.dismiss();
		    				        routeCodeView.setText("");
		    				        routeDateView.setText("");

		    				        scannedView.setText("");
		    				        stopNumberView.setText("");

		                        }
		                    });
	                        alertBuilder.show();
	                }
					else
					{
		                    if(isInductionScan())
		                    	ItemStore.acceptBarcode(scanCode,1,"Overage",isInductionScan());
		                    else
		                    	ItemStore.acceptBarcode(scanCode,1,"Overage");
		                    overageSaved = true;
					}
	                this.resetScanInput();
	                return overageSaved;
	                }
					case 4:
		        	{
		        		// invalid barcode
		        		HandsetFeedback.playErrorBeep();
			            HandsetFeedback.playErrorBeep();
				        HandsetFeedback.playErrorBeep();
				                       
				        // Reject stays false if the selected item's customer config cannot be
				        // read, because the exception is swallowed.
				        boolean rejectInvalidBarcode = false;
						try
						{
							CustomerConfigRecord customerConfigRecord = AppData.getCustomerConfig(AppData.selectedItem.customerID);
							rejectInvalidBarcode = customerConfigRecord.customerConfigDetail.rejectInvalidBarcode.equals("Y");
						}
						catch(Exception ex2)
						{
						}
							
				        try
				        {
				        	String msg = null;
				        	// acceptUnknownBarcode is the inverse of rejectInvalidBarcode, so the
				        	// OK-only branch is taken exactly when reject is Y and the Yes/No
				        	// overage branch otherwise.
				        	final boolean acceptUnknownBarcode = !rejectInvalidBarcode;
				        	if(rejectInvalidBarcode)
				        	{
				        		msg = AppData.resources.invalidBarcodeRejected;
				        	}
				        	else
				        	{
				        		msg = AppData.resources.invalidBarcodeOverage;
				        	}
				        	// Appends the length and the code: a 9-character scan code fills the
				        	// two placeholders with "9" and the code.
				        	msg += AppData.resources.fillTwoPlaceholders(AppData.resources.lengthFormat, String.valueOf(scanCode.length()), scanCode.toString());
							AlertBuilder alertBuilder = new AlertBuilder(getContext());
			                alertBuilder.setTitle(AppData.resources.warning);
			                alertBuilder.setMessage(msg); 
			                final String acceptedCode = scanCode;
			                if (rejectInvalidBarcode && !acceptUnknownBarcode) 
			                {
			                	alertBuilder.setNegativeButton(AppData.resources.ok, new View.OnClickListener()
			                	{
			                		@Override
			                		public void onClick(View v) 
			                		{
			                			resetScanInput();
			                			refreshCounters();
			        					alertBuilder.dismiss();
			        				}
			                	});
			                }
			                else
			                {
			                	alertBuilder.setPositiveButton(AppData.resources.yes, new View.OnClickListener()
			                	{
			                		@Override
			                		public void onClick(View v)
			                		{ 
			                			if(isInductionScan())
			                			{
			                				ItemStore.acceptBarcode(acceptedCode, 1,"Overage", isInductionScan());
			                			}
			                			else
			                			{
			                				ItemStore.acceptBarcode(acceptedCode, 1,"Overage");
			                			}
			                			refreshCounters ();
			        					alertBuilder.dismiss();
			        			        routeCodeView.setText("");
			        			        routeDateView.setText("");

			        			        scannedView.setText(acceptedCode);
			        			        stopNumberView.setText("");
			        				}		                	
			                	});
			                	alertBuilder.setNegativeButton(AppData.resources.no, new View.OnClickListener()
			                	{
			                		@Override
			                		public void onClick(View v)
			                		{
			        					if(barcodeEdit!=null)
			        						barcodeEdit.setText("");
			        					alertBuilder.dismiss();
			        				}		                	
			                	});
			                }
			                alertBuilder.show();
			                // Returns false in both branches; any storing happens in the Yes
			                // listener, which refreshes the counters itself.
			                return false;
				        }
				        catch(Exception ex)
				        {
				        	System.out.println("Another alert screen pending");
				        	return false;
				        }
		        	}
					case 5:
					{
						// the item belongs to a customer group, the user picks the customer
						CustomerConfigRecord customerConfig = AppData.getCustomerConfig(AppData.selectedItem.customerID);
			        	// A missing config, or a group with at most one entry, needs no choice, so
			        	// the scan goes straight to acceptScanForCustomer with the config's own
			        	// customer ID or with null.
			        	if(null == customerConfig || customerConfig.customerConfigDetail.customerGroup.size() <= 1)
			        	{
        		    		this.acceptScanForCustomer(scanCode, customerConfig, null != customerConfig ? customerConfig.customerConfigDetail.customerID : null, this.exceptionText.getText().toString());
        		    		break;
			        	}
						try
						{
				        	AlertDialog dlg = new CustomerChooseDialog(activityContext, 7);
							// The choice is read when the dialog is dismissed. A selected record
							// supplies its customer ID, otherwise getSelectedKey does, and
							// acceptScanForCustomer applies its usual checks. The method itself
							// returns true right away, before the user has chosen.
							dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
	                        {
	                            @Override
	                            public void onDismiss(DialogInterface dialogInterface)
	                            {
	                            	CustomerChooseDialog customersDialog = (CustomerChooseDialog)dialogInterface;
	                            	CustomerConfigRecord subCustomer = customersDialog.getSelectedRecord();
	                            	String customerId = null;
	                            	if(null != subCustomer)
	                            	{
	                            		customerId = subCustomer.customerConfigDetail.customerID;
	                            	}
	                            	else
	                            	{
	                            		customerId = customersDialog.getSelectedKey();
	                            	}
	                            	ReceiveCountBody.this.acceptScanForCustomer(scanCode, subCustomer, customerId, ReceiveCountBody.this.exceptionText.getText().toString());
	                            }
	                        });
							dlg.show(); 
							HandsetFeedback.playErrorBeep();
				        }
				        catch(Exception ex)
				        {
				        	ex.printStackTrace();
				        }
					}
						break;
					default:
					{
						break;
					}
	            }
			// Reached by results 1, 2 and 5 and by any other value; the caller then refreshes the
			// counters.
			return true;
	}
	
	/**
	 * Looks up the scan in the selected item's barcode map and splits its value on the character
	 * with code 31. With at least five fields, fields 3 and 4 give the route code and route date;
	 * with six or more, field 5 adds the stop number. A missing key or a shorter value leaves all
	 * three blank.
	 */
	private void showItemInfo(String barCode)
	{
		String routeCode = "";
		String routeDate = "";
		String stopNumber = "";
		
		if(null != AppData.selectedItem && AppData.selectedItem.barcodes.containsKey(barCode))
        {
        	String vectStr = (String) AppData.selectedItem.barcodes.get(barCode);
        	
        	Vector theVect = StringUtils.split(vectStr, String.valueOf((char)31));
	        if(theVect.size() >=6)
	        {
        	    routeCode = (String)theVect.elementAt(3);
        	    routeDate = (String)theVect.elementAt(4);
        	    stopNumber = (String)theVect.elementAt(5);
	        }
	        else if(theVect.size()>=5)
	        {
        	    routeCode = (String)theVect.elementAt(3);
        	    routeDate = (String)theVect.elementAt(4);
	        }
		}				
		AppData.getScanDialogs();
		// The same details go to the scan dialog and to the views on screen; only the on-screen
		// date is reformatted.
		ScanDialogs.updateDialog(1, routeCode, routeDate, stopNumber, barCode, "");

        stopNumberView.setText(stopNumber);

        scannedView.setText(barCode);

        routeDateView.setText(formatDate(routeDate));

        routeCodeView.setText(routeCode);
	}
	/**
	 * Parses a yyyyMMddHHmmss timestamp and renders it as MM/dd; any parse failure, including on
	 * empty input, gives an empty string.
	 */
	private String formatDate(String date){
		try{
			String temp= StringUtils.formatDate(StringUtils.parseDate(date, "yyyyMMddHHmmss"), "MM/dd");
			return temp;
		}catch(Exception e){
			return "";
		}
	}
	/**
	 * Clears any chosen exception: the text, the button label (set back to the exceptions label),
	 * AppData.deviceId and lastAuditPassed. Called after each stored scan and at the end of every
	 * refreshCounters.
	 */
	private void resetInputState()
	{
		exceptionText.setText("");
		exceptionButton.setText(AppData.resources.exceptions);	
		AppData.deviceId=null;		
		lastAuditPassed=false;
	}
	
	/**
	 * Clears the input, then sends on a new thread so the UI thread stays free. The current
	 * activity must be a SyncProgressScreen; its handler gets message 1 before the send and
	 * message 2 in finally, so the progress display ends even if sending throws. Such exceptions
	 * are swallowed.
	 */
	private void finishReceive()
	{
		resetScanInput();
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// 1 starts and 2 ends the progress display
					Handler sh = ((SyncProgressScreen)mainApp.getInstance().getCurrentActivity()).getMessageHandler();
					sh.obtainMessage(1).sendToTarget();
					Logger.info("RECEIVE", "Receive Done,Induction:" + isInductionScan());
					sendReceiveData();
				}
				catch(Exception ex)
				{
				}
				finally
				{
					((SyncProgressScreen)mainApp.getInstance().getCurrentActivity()).getMessageHandler().obtainMessage(2).sendToTarget();
				}
			}
		};
		
		thread.start();
	}
	
	/**
	 * The order matters. The scans are stored through messageModule while selectedItem still holds
	 * the customer ID and the expected count. Only then are the receive store rows, the item
	 * references and the customer's ItemStore items deleted. loadCount returns to 0 and
	 * fireMessenger is called. Navigation goes through message 1025 on messageHandler instead of
	 * starting the activity from this worker thread.
	 */
	private void sendReceiveData()
	{
		if(isInductionScan())
		{
			Logger.info("INDUCTION", "1.Start Send induction scan.");
		}
		else
		{
			Logger.info("RECEIVE", "1.Start Send receive scan.");
		}
		
		AppData.messageModule.storeReceiveScan(AppData.selectedItem.customerID, AppData.selectedItem.barcodes.size(),
				AppData.receiveStore.itemToRecordListByCustID(AppData.currentLoadCustomerConfig.customerConfigDetail.customerID, isInductionScan()),
				isInductionScan());
		
		if(isInductionScan())
		{
			Logger.info("INDUCTION", "2.Delete Scanbarcode.");
		}
		else
		{
			Logger.info("RECEIVE", "2.Delete Scanbarcode.");
		}
		
		AppData.receiveStore.deleteByCusId(AppData.currentLoadCustomerConfig.customerConfigDetail.customerID, isInductionScan());
		AppData.selectedItem=null;
		AppData.holdItems=null;
		AppData.releaseItems=null;
		
		Logger.info("RECEIVE", "3.Delete Scanbarcode.");
		ItemStore.deleteByCustomerId(AppData.currentLoadCustomerConfig.customerConfigDetail.customerID);
		AppData.loadCount = 0;
		AppData.messageModule.fireMessenger();
		messageHandler.obtainMessage(1025).sendToTarget ();
	}
	
	/**
	 * Pauses the scanner, and dismisses pendingDialog only when it exists and is showing.
	 */
	private void cancelPendingDialog()
	{
		AppData.getScanDialogs();
		ScanDialogs.pauseScanner();
		if(null != pendingDialog && pendingDialog.isShowing())
		{
			pendingDialog.dismiss();
		}
	}
	NullContextDialog pendingDialog = null;
	
	private void resetState()
	{
		HashMap<String, Vector> exceptionsChoice = new HashMap<String, Vector>();
	}
	
	

	/**
	 * Rebuilds the counter display from AppData.loadCount and the selected item, then resets the
	 * exception state. It must therefore not run between reading exceptionText and using it.
	 */
	private void refreshCounters()
	{
		// Undo is enabled only while at least one scan is counted; undoLabels has one entry, so
		// the loop sets its label once.
		if (AppData.loadCount > 0)
		{
			for (int i = 0; i < undoLabels.length; i++)
			{
				undoButton.setText(undoLabels[i]);
				undoButton.setEnabled(true);
			}
		}
		else
		{
			undoButton.setEnabled(false);
		}

		if(null != AppData.selectedItem)
		{
			doneButton.setClickable(true);
		
			trailerView.setText(AppData.selectedItem.trailerID);
			String label = "0";
			String value = "0"; 
			
			// With the mode's audit flag set to Y and an item that has barcodes, cartonCountLabel
			// passes through fillPlaceholder twice, first with loadCount and then with the
			// expected count: 3 scanned of 10 fills in "3" and then "10". An item with no barcodes
			// fills both with loadCount. With the audit flag off, scanCountLabel takes loadCount
			// alone.
			if(this.isInductionScan())
			{
				if(AppData.currentLoadCustomerConfig.customerConfigDetail.auditInductionScan.equals("Y"))
				{
					if(AppData.selectedItem.barcodes.size()>0)
					{
						label = AppData.resources.cartonCountLabel;
						label = AppData.resources.fillPlaceholder(label, String.valueOf(AppData.loadCount));
						value = String.valueOf(AppData.selectedItem.barcodes.size());
						label = AppData.resources.fillPlaceholder(label, value);
					}
					else
					{
						label = AppData.resources.cartonCountLabel;
						value = String.valueOf(AppData.loadCount);
						label = AppData.resources.fillPlaceholder(label, value);
						label = AppData.resources.fillPlaceholder(label, value);
					}
				}
				else
				{
					label = AppData.resources.scanCountLabel;
					value = String.valueOf(AppData.loadCount);
					label = AppData.resources.fillPlaceholder(label, value);
				}
			}
			else
			{
				if(AppData.currentLoadCustomerConfig.customerConfigDetail.auditReceive.equals("Y"))
		        {
					if(AppData.selectedItem.barcodes.size()>0)
					{
						label = AppData.resources.cartonCountLabel;
						label = AppData.resources.fillPlaceholder(label, String.valueOf(AppData.loadCount));
						value = String.valueOf(AppData.selectedItem.barcodes.size());
						label = AppData.resources.fillPlaceholder(label, value);
					}
					else
					{
						label = AppData.resources.cartonCountLabel;
						value = String.valueOf(AppData.loadCount);
						label = AppData.resources.fillPlaceholder(label, value);
						label = AppData.resources.fillPlaceholder(label, value);
					}
		        }
				else
				{
					label = AppData.resources.scanCountLabel;
					value = String.valueOf(AppData.loadCount);
					label = AppData.resources.fillPlaceholder(label, value);
				}
			}
			
			
			this.countText.setText(label);
			// Slots 1 to 4 are blanked first, so slot 0 keeps its previous text when the store
			// returns null. Otherwise slots 0 to 4 all read from the array, which must hold at
			// least five entries.
			String[] barcode=AppData.receiveStore.getLaster5ScanedBarcode("CST",AppData.currentLoadCustomerConfig.customerConfigDetail.customerID,isInductionScan());
			lastCodeViews[1].setText("");
			lastCodeViews[2].setText("");
			lastCodeViews[3].setText("");
			lastCodeViews[4].setText("");
			if(barcode!=null){
				lastCodeViews[0].setText(barcode[0]);
				lastCodeViews[1].setText(barcode[1]);
				lastCodeViews[2].setText(barcode[2]);
				lastCodeViews[3].setText(barcode[3]);
				lastCodeViews[4].setText(barcode[4]);
			}
			
		}
		else
		{
			// With no selected item, all five views are set to a single space.
			lastCodeViews[0].setText(" ");
			lastCodeViews[1].setText(" ");
			lastCodeViews[2].setText(" ");
			lastCodeViews[3].setText(" ");
			lastCodeViews[4].setText(" ");
			System.out.println("Request Item list");
		}
	    resetInputState();
	}
	
	
	

	/**
	 * Lists only customers with a non-empty customerGroup. Induction also needs
	 * inductionScanDisplay to be Y and an ID containing '-'; receive needs receiveDisplay to be Y.
	 * Each entry is numbered from 1, padded by padLeft to width 2, and followed by a space and the
	 * name. The record is added to customerRecords in the same order.
	 */
	private void populateCustomerSpinner()
	{
        StringBuffer buffer = new StringBuffer ();
        int i = 1;
        customerRecords.clear ();
        Vector names = new Vector();
        for (int j = 0; j < AppData.customerConfigs.length; j++)
        {
        	if(isInductionScan())
        	{
        		if("Y".equals(AppData.customerConfigs[j].customerConfigDetail.inductionScanDisplay) &&
        				AppData.customerConfigs[j].customerConfigDetail.customerID.contains("-") &&
        				AppData.customerConfigs[j].customerConfigDetail.customerGroup != null &&
        				AppData.customerConfigs[j].customerConfigDetail.customerGroup.size() != 0)
	            {
	                buffer.append (StringUtils.padLeft (String.valueOf (i++), 2, ' '));
	                buffer.append (" ");
	                buffer.append (AppData.customerConfigs[j].customerConfigDetail.customerName);
	                names.addElement(buffer.toString ());
	    			buffer.delete (0, buffer.length ());
	    			customerRecords.add (AppData.customerConfigs[j]);
	            }
        	}
        	else
        	{
        		if(AppData.customerConfigs[j].customerConfigDetail.customerGroup != null &&
        				AppData.customerConfigs[j].customerConfigDetail.customerGroup.size() != 0 &&
        				"Y".equals(AppData.customerConfigs[j].customerConfigDetail.receiveDisplay))
	            {
	                buffer.append (StringUtils.padLeft (String.valueOf (i++), 2, ' '));
	                buffer.append (" ");
	                buffer.append (AppData.customerConfigs[j].customerConfigDetail.customerName);
	                names.addElement(buffer.toString ());
	    			buffer.delete (0, buffer.length ());
	    			customerRecords.add (AppData.customerConfigs[j]);
	            }
        	}
        }
        String[] nameArray = null;
        if(names.size() > 0)
        {
        	nameArray = new String[names.size()];
        	names.copyInto(nameArray);
        }
        else
        {
        	// When no customer matches, the adapter gets an empty array.
        	nameArray = new String[0];
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(),
                R.layout.spinner_item, nameArray);
        customerSpinner.setAdapter (arrayAdapter);
        customerSpinner.setOnItemSelectedListener(customerSelectListener);
        // Restoring a saved position with setSelection runs the customer listener; a value of -1
        // skips the restore.
        if(ReceiveCountScreen.currentIndex!=-1)
        	customerSpinner.setSelection(ReceiveCountScreen.currentIndex, true);
	}
	
    @Override
    public void onNetStatusChanged()
    {
    }
    
	@Override
	public void onScanData(BluetoothScanner.BluetoothEvent source)
	{
		
	}

	@Override
	public void onBarcode(String barcode)
	{
		
		// While AppData.sessionActive is true, scanner input is refused with an error beep.
		// Otherwise the field is cleared and the scan handled; the return value is not used here,
		// though results 1 and 2 refresh the counters inside handleBarcodeScan.
		if(AppData.sessionActive)
		{
			Logger.warn("OHandset.vibrate", "OHandset.vibrate for:receivescan Data.isBarcodeScanExceptionAlert");
			HandsetFeedback.playBarcodeErrorBeep ();
		} 
		else
		{
			barcodeEdit.setText("");
			handleBarcodeScan(barcode);
		}
	}

	/**
	 * Passing false locks the activity to landscape before the scanner is shown; true leaves the
	 * orientation unchanged. activityContext must be an Activity for the cast.
	 */
	public void applyOrientation(boolean portrait)
	{
		if(!portrait)
		{
			((Activity)activityContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		AppData.getScanDialogs();
		ScanDialogs.showScanner(getContext(), ReceiveCountBody.this, portrait);
	}
	
	/**
	 * Passes this body to the Bluetooth scanner as its listener; unregisterScanner passes null in
	 * its place.
	 */
	public void registerScanner()
	{
        BluetoothScanner.getInstance().setListener(this);
	}
	
	/**
	 * Clears and refocuses the barcode field; any exception is printed and not rethrown.
	 */
	public void resetScanInput()
	{
		try
		{
		 barcodeEdit.setText("");
		 barcodeEdit.requestFocus();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	public boolean isInductionScan()
	{
		return this.inductionMode;
	}
	public void startReceiveScan()
	{
		 AppData.getScanDialogs();
		 ScanDialogs.restartScanner(getContext(), this, true);	 
		
	}
	public void unregisterScanner()
	{
        BluetoothScanner.getInstance().setListener((BarcodeScanListener) null);
	}
	/**
	 * Sets the scan image to match scanImageHidden and then rebuilds the customer spinner, so each
	 * call also restores the saved selection.
	 */
	public void updateScanImageVisibility ()
	{
		if(scanImageHidden)
		{
            this.scanImage.setVisibility(View.GONE);
		}
		else if(!scanImageHidden)
		{
            this.scanImage.setVisibility(View.VISIBLE);
		}
		HashMap<String, Vector> exceptionsChoice = new HashMap<String, Vector>();
		
		populateCustomerSpinner ();
	}
	
	/**
	 * Changing the mode does not rebuild the spinner. Call updateScanImageVisibility afterwards to
	 * list the customers for the new mode.
	 */
	public void setInductionScan(boolean flag)
	{
		this.inductionMode = flag;
	}

}
