/*
 * Runs a data-entry screen that builds a transfer order in the static AppData.transferOrder. The
 * user enters address fields, pieces and weight, and then scans barcodes by camera, by Bluetooth
 * listener, or by typing into the scan field and pressing Enter or Accept. Each barcode goes
 * through onBarcode, which checks the weight, adds or updates an item and keeps the summary's
 * running sumWeight, then refreshScreen shows the piece count and the last three barcodes. Done
 * and Next check the piece count and store the order through AppData.messageModule. Next then
 * starts a fresh order, while Done and Return finish the hosting activity. The Menu key opens a
 * dialog listing the same actions, and each choice is routed by its label through
 * onOptionSelected.
 */
package com.zendania.ui.blocks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.scan.ScanDialogs;
import app.scan.PermissionChecker;
import app.scanner.barcode.BarcodeScanListener;

import com.zendania.android.app.mainApp;
import com.zendania.android.bluetooth.BluetoothScanner;
import com.zendania.android.demo.R;
import com.zendania.db.data.message.TransferOrderMessage;
import com.zendania.db.data.record.RouteRecord;
import com.zendania.db.data.record.TransferItemRecord;
import com.zendania.log.Logger;
import com.zendania.ui.AppData;
import com.zendania.ui.HandsetFeedback;
import com.zendania.ui.MessageDialogs;
import com.zendania.ui.base.BaseBlock;

import java.util.ArrayList;

public class OrderCountBlock extends BaseBlock implements View.OnClickListener, BarcodeScanListener
{
	/**
	 * Holds the option labels for the menu dialog. The dialog's adapter wraps this same list
	 * object, so showOptionMenu empties and refills it in place instead of replacing it.
	 */
	private ArrayList optionList;
	private EditText nameEdit;
	private EditText blockNoEdit;
	private EditText streetEdit;
	private EditText suiteEdit;
	private EditText cityEdit;
	private EditText zipEdit;
	private EditText piecesEdit;
	private EditText weightEdit;
	private EditText itemScanEdit;
	private boolean scanImageHidden = false;
	private ImageView scanImage;
	private TextView lastBarcode1View;
	private TextView lastBarcode2View;
	private TextView lastBarcode3View;
	private Button 	 acceptButton;
	
	private String returnLabel = "RETURN";
	private String doneLabel   = "DONE";
	private String nextLabel   = "NEXT";
	/**
	 * Set to the undo text only while the order has items. An empty label is left out of the menu.
	 */
	private String undoLabel   = "";
	
	private Button 	 undoButton;
	private Button 	 nextButton;
	private Button 	 doneButton;
	private Button 	 returnButton;
	private OptionMenuDialog  optionMenu;
	
	/**
	 * Popup list of option labels. Its onCreate runs on the first show(), so the adapter stays
	 * null until then.
	 */
	class OptionMenuDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener 
	{
		private ListView optionList;
		private ArrayAdapter adapter = null;
		public OptionMenuDialog(Context context) 
		{
			super(context, R.style.myDialogTheme );
		}
        
        /**
         * Does nothing before the first show, because the adapter is null until onCreate. After
         * that it re-reads the outer label list, which has already been refilled.
         */
        public void refreshOptions()
        {
            if(adapter != null)
            {
                adapter.notifyDataSetChanged();
                optionList.setAdapter(adapter);
            }
        }
		
        public void setPopupAnimation()
        {
            this.getWindow().setWindowAnimations(R.style.PopupAnimation);
        }
        
		@Override
		public void onClick(View v) 
		{
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
		    setContentView(R.layout.order_count_option_menu);
		    optionList = (ListView) this.findViewById(R.id.order_count_list);
		    // The outer list is named explicitly, because this dialog's ListView field has the
		    // same name and hides it.
		    adapter = new ArrayAdapter(getContext(),android.R.layout.simple_list_item_1, OrderCountBlock.this.optionList);
		    optionList.setOnItemClickListener(this);
			optionList.setAdapter(adapter);
	        setPopupAnimation();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) 
		{
			if(arg1 != null)
			{
				// Each row is the platform simple_list_item_1 TextView, so its trimmed text is the
				// label that onOptionSelected matches against.
				String optionString = ((TextView)arg1).getText().toString().trim();
				onOptionSelected(optionString);
			}
		
		}
	}
	
	/**
	 * Binds every view, sets click listeners and puts first focus on the name field. The scan
	 * field's key listener is the typed or wedge-scanner path into onBarcode.
	 */
	public OrderCountBlock(Context context)
	{
		super(context);
		String undoText = AppData.resources.undoLast;
		
        setLayout(R.layout.order_entry_count_block);
        nameEdit = (EditText)findViewById(R.id.order_entry_count_name);
        nameEdit.requestFocus();
        blockNoEdit = (EditText)findViewById(R.id.order_entry_count_blockNo);
        streetEdit= (EditText)findViewById(R.id.order_entry_count_street);
        suiteEdit = (EditText)findViewById(R.id.order_entry_count_suite);
        cityEdit = (EditText)findViewById(R.id.order_entry_count_city);
        zipEdit = (EditText)findViewById(R.id.order_entry_count_zip);
        piecesEdit = (EditText)findViewById(R.id.order_entry_count_pieces);
        weightEdit = (EditText)findViewById(R.id.order_entry_count_currwt);
        itemScanEdit = (EditText)findViewById(R.id.order_entry_count_itemscan);
        lastBarcode1View = (TextView)findViewById(R.id.order_count_lastBarcode1);
        lastBarcode2View = (TextView)findViewById(R.id.order_count_lastBarcode2);
        lastBarcode3View = (TextView)findViewById(R.id.order_count_lastBarcode3);
        scanImage  = (ImageView)findViewById(R.id.order_scan_image);
        scanImage.setOnClickListener(this);
        acceptButton = (Button)findViewById(R.id.btn_order_accept);
        acceptButton.setOnClickListener(this);
        undoButton   = (Button)findViewById(R.id.order_count_undo);
        undoButton.setOnClickListener(this);
        nextButton   = (Button)findViewById(R.id.order_count_next);
        nextButton.setOnClickListener(this);
        doneButton   = (Button)findViewById(R.id.order_count_Done);
        doneButton.setOnClickListener(this);
        returnButton = (Button)findViewById(R.id.order_count_return);
        returnButton.setOnClickListener(this);
        itemScanEdit.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on the key-up of Enter with a non-empty field, then clears the field.
				// Returning false lets the event carry on to other handlers.
				if((event.getAction() == KeyEvent.ACTION_UP) && keyCode == KeyEvent.KEYCODE_ENTER)
				{
					if(itemScanEdit.getText().length() > 0)
					{
						onBarcode(itemScanEdit.getText().toString().trim());
						itemScanEdit.setText("");
					}
				}
				return false;
			}
		});
	}
	
	/**
	 * Toggles enabled, clickable and focusable together. The background is set to the screen
	 * colour in both states.
	 */
	private void setFieldEnabled(EditText view,boolean enabled)
	{
		view.setEnabled(enabled);
		view.setClickable(enabled);
		view.setFocusable(enabled);
		view.setBackgroundColor(getResources().getColor(R.color.screen_backcolor));
	}
	/**
	 * Walks backward from the last item while the index is at least size minus 3, so it gives at
	 * most three barcodes, newest first. With 5 items, indices 4, 3 and 2 fill slots 0, 1 and 2.
	 * With 1 item, slot 0 holds it and the other two stay "". The result is never null.
	 */
	private String[] getLaster3ScanedBarcode(){
		String[] results = {"","",""};
		int count = 0;
		int tran_len = AppData.transferOrder.transferItems.size() - 1;
		while(tran_len >= 0 && tran_len >= AppData.transferOrder.transferItems.size() - 3){
			results[count] = ((TransferItemRecord)AppData.transferOrder.transferItems.getRecord(tran_len)).barcode;
			System.out.println("---------------" + results[count]);
			count++;
			tran_len--;
		}
		return results;
	}
	/**
	 * Reads AppData.scannedBarcode and AppData.scanException, which onBarcode sets just before
	 * calling. A barcode already in the order is updated in place rather than added again. Its old
	 * weight is taken out of sumWeight and the new one added, so a rescan of an item at 2.0 with a
	 * sum of 5.0 at weight 3.5 gives 5.0 - 2.0 + 3.5 = 6.5. Quantity is not changed on a rescan.
	 */
	private void recordScannedItem()
	{
		boolean existInPrevious = false;
		for(int i=0;i<AppData.transferOrder.transferItems.size();i++)
		{
			TransferItemRecord prev = (TransferItemRecord)AppData.transferOrder.transferItems.getRecord(i);  
			if(prev.barcode.equals(AppData.scannedBarcode))
			{
				existInPrevious = true;
				AppData.transferOrder.transferOrderSummary.sumWeight -= Double.parseDouble(prev.weight);
				prev.itemException = AppData.scanException;
				prev.timeStamp = AppData.getCurrentTimestamp();
				prev.weight = weightEdit.getText().toString().trim();
				AppData.transferOrder.transferOrderSummary.sumWeight += Double.parseDouble(prev.weight);
				break;
			}
		}		
		// A new barcode becomes one item with quantity 1, and its weight is added to the sum. The
		// weight text was checked by validateWeight in onBarcode, so it parses here.
		if(!existInPrevious) 
		{
			TransferItemRecord im = new TransferItemRecord();
			im.barcode 		 = AppData.scannedBarcode;
			im.quantity      = 1;
			im.itemException = AppData.scanException;
			im.timeStamp     = AppData.getCurrentTimestamp();
			im.weight        = weightEdit.getText().toString().trim();
			im.reference 	 = "";
			AppData.transferOrder.transferItems.addRecord(im);
			AppData.transferOrder.transferOrderSummary.sumWeight += Double.parseDouble(weightEdit.getText().toString().trim());
		}
	}

	/**
	 * Removes the most recently appended item and takes its weight out of sumWeight, and does
	 * nothing when the order is empty. A rescanned barcode keeps its original position, so undo
	 * removes the last new barcode rather than the last update.
	 */
	private void undoLastItem()
	{
		int size = AppData.transferOrder.transferItems.size();
		if(size == 0) return;
		TransferItemRecord last = (TransferItemRecord)AppData.transferOrder.transferItems.getRecord(size - 1);
		AppData.transferOrder.transferOrderSummary.sumWeight -= Double.parseDouble(last.weight);
		AppData.transferOrder.transferItems.removeLast();
	}

	/**
	 * Returns an error message, with a leading newline, when the weight text is not a double, and
	 * null otherwise. Any parsable value is accepted, including zero.
	 */
	private String validateWeight()
	{
		StringBuffer errorText = new StringBuffer();
		try {
			double wt = Double.parseDouble(weightEdit.getText().toString().trim());
		} catch (NumberFormatException e) 
		{
			errorText.append("\nInvalid weight value.");
		}		
		if(errorText.length() > 0) return errorText.toString();
		   else return null;
	}

	/**
	 * Accepts only an integer above zero. "0", blank and non-numeric text all give the error text,
	 * so the "0" that refreshScreen puts in an empty order must be changed before saving.
	 */
	private String validatePieces()
	{
		String error = null;
		
		try
		{
			if ( Integer.parseInt(piecesEdit.getText().toString().trim()) > 0)
				error = null;
				else error = "\nInvalid piece value.";
		}
		catch (NumberFormatException e)
		{
			error = "\nInvalid piece value.";
		}		
		  		return error;
	}
		
	/**
	 * Each field is cleared separately, so one failure does not stop the rest. The weight resets
	 * to "1.0", not blank.
	 */
	private void clearFields()
	{

		try {nameEdit.setText("");} catch (Exception e) {}
		try {blockNoEdit.setText("");}  catch (Exception e) {}
		try {streetEdit.setText("");} catch (Exception e) {}
		try {suiteEdit.setText("");}  catch (Exception e) {}
		try {cityEdit.setText("");}   catch (Exception e) {}
		try {zipEdit.setText("");}   catch (Exception e) {}
		try {piecesEdit.setText("");}  catch (Exception e) {}
		try {weightEdit.setText("1.0");}  catch (Exception e) {}
		
	}
	/**
	 * Assumes the block's context is an Activity and finishes it.
	 */
	private void closeActivity()
	{		
		RouteRecord cRtOnly = AppData.selectedRoute;
		RouteRecord oRtOnly = AppData.onDemandRoute;
		((Activity) getContext()).finish();
	}
	
	/**
	 * Builds the menu in a fixed order: RETURN, DONE, NEXT, then the undo text when items exist,
	 * then CANCEL.
	 */
	private void showOptionMenu()
	{
		undoLabel = (AppData.transferOrder.transferItems.size() > 0) ?  AppData.resources.undoLast : "";
	    
		if(optionList == null)
		optionList = new ArrayList();
		else
			for(int i = optionList.size() - 1; i>=0; i--) optionList.remove(i);
		
		if(!returnLabel.equals("")) optionList.add(returnLabel);
		if(!doneLabel.equals(""))   optionList.add(doneLabel);
		if(! nextLabel.equals(""))  optionList.add(nextLabel);
		if(!undoLabel.equals(""))   optionList.add(undoLabel);
		optionList.add("CANCEL");
		
		if(optionMenu == null)
		 optionMenu = new OptionMenuDialog(getContext());
		 else
		 optionMenu.refreshOptions();
		
		optionMenu.show();
	}
	
	/**
	 * Copies the form into the order summary and hands the whole order to the message module.
	 * AppData.selectedStop must be set for the pickup stop ID. The total weight is the scanned sum
	 * when it is above zero, and otherwise the weight field, so an order with no scans and the
	 * default field gets "1.0".
	 */
	private void saveOrder()
	{
		AppData.transferOrder.transferOrderSummary.pickupStopID = AppData.selectedStop.stopDetail.stopID;
		AppData.transferOrder.transferOrderSummary.name         = nameEdit.getText().toString().trim(); 
		AppData.transferOrder.transferOrderSummary.blockNo      = blockNoEdit.getText().toString().trim(); 
		AppData.transferOrder.transferOrderSummary.street       = streetEdit.getText().toString().trim(); 
		AppData.transferOrder.transferOrderSummary.suite        = suiteEdit.getText().toString().trim(); 
		AppData.transferOrder.transferOrderSummary.city         = cityEdit.getText().toString().trim();
		AppData.transferOrder.transferOrderSummary.zip          = zipEdit.getText().toString().trim();
		AppData.transferOrder.transferOrderSummary.totalPiece   = piecesEdit.getText().toString().trim();
		AppData.transferOrder.transferOrderSummary.totalWeight  = (AppData.transferOrder.transferOrderSummary.sumWeight > 0) ? 
				                                      String.valueOf(AppData.transferOrder.transferOrderSummary.sumWeight) :
				                                      weightEdit.getText().toString().trim();
		
		AppData.messageModule.storeTransferOrder(AppData.transferOrder);
	}
	
	private void prepareView()
	{
		
	}
	
	/**
	 * Redraws from the current order. It clears the scan input and sets the pieces field, then
	 * fills the three last-barcode labels. With no items, pieces stays editable and shows "0" if
	 * blank. With items, pieces shows the item count and is locked, so 3 items give "3".
	 */
	private void refreshScreen()
	{
		if(this.scanImageHidden) scanImage.setVisibility(View.GONE);
		else
		if(!this.scanImageHidden) scanImage.setVisibility(View.VISIBLE);
		
		prepareView();
		
		clearScanInput();
		piecesEdit.setFocusable(true);
		if(AppData.transferOrder.transferItems.size() == 0) 
			{
			  
			   if(piecesEdit.getText().length() == 0) piecesEdit.setText("0");
			   setFieldEnabled(piecesEdit,true);
			}
			else
			{
				piecesEdit.setText("" + AppData.transferOrder.transferItems.size());
				setFieldEnabled(piecesEdit,false);
			}
		String []last3Barcode = getLaster3ScanedBarcode();
		lastBarcode1View.setText("");
		lastBarcode2View.setText("");
		lastBarcode3View.setText("");
		if(last3Barcode != null)
		{			
			lastBarcode1View.setText(last3Barcode[0]);
			lastBarcode2View.setText(last3Barcode[1]);
			lastBarcode3View.setText(last3Barcode[2]);
		}			
	}
	
	@Override
	public void onScanData(BluetoothScanner.BluetoothEvent data)
	{
	
	}
	
	/**
	 * Entry point for every scan source. While AppData.sessionActive is true the scan is refused
	 * with a vibration. Focus and the cursor move to the end of the scan field. A bad weight shows
	 * an error, moves focus to the weight field and records nothing. The barcode and an empty
	 * exception go into AppData before recordScannedItem reads them.
	 */
	@Override
	public void onBarcode(String barcode) 
	{
		if (AppData.sessionActive)
		{
			Logger.debug("OHandset.vibrate","OHandset.vibrate for:orderentryscan Data.isBarcodeScanExceptionAlert");
			HandsetFeedback.vibrate();
			return;
		}
			
		if(!this.itemScanEdit.hasFocus())
		{
			this.itemScanEdit.requestFocus();
			itemScanEdit.setSelection
			(
				itemScanEdit.getText().length()
			);
		}

		String error = validateWeight();
		if (error != null)
		{
		    MessageDialogs.showError(AppData.resources.title,error);
			weightEdit.requestFocus();
			return;
		}
		
		AppData.scannedBarcode = barcode;
		AppData.scanException = "";
		
		recordScannedItem();
		refreshScreen();
	}
	/**
	 * Opens the camera scanner dialog with this block as its listener, passing the restart flag
	 * through.
	 */
	public void openScanner(boolean restart)
	{
		AppData.getScanDialogs();
		ScanDialogs.showScanner(getContext(), this, restart);
	}
	/**
	 * Matches the chosen label against the same labels used to build the menu, and dismisses the
	 * dialog where it exists. DONE and NEXT reject an invalid piece count, show the error and
	 * reopen the pieces field. Nothing is saved then, and the menu stays open. NEXT saves and then
	 * swaps in a new empty order before clearing the form. Undo is matched against the resource
	 * text directly.
	 */
	public void onOptionSelected(String optionString)
	{
		
		String error;
		if(optionString.equals(returnLabel))
		{
			if(optionMenu != null) optionMenu.dismiss();
			closeActivity();
		}
		else 
		if(optionString.equals(doneLabel))
		{
			error = validatePieces();
			if(error != null)
			{
				MessageDialogs.showError(AppData.resources.title,error);
				setFieldEnabled(piecesEdit,true);
				return;
			}
			saveOrder();
			if(optionMenu != null) optionMenu.dismiss();
			closeActivity();
		}
		else 
		if(optionString.equals(nextLabel))
		{
			error = validatePieces();
			
			if(error != null)
			{
				MessageDialogs.showError(AppData.resources.title,error);
				setFieldEnabled(piecesEdit,true);
				return;
			}
			
			saveOrder();
			AppData.transferOrder = new TransferOrderMessage();
			if(optionMenu != null) optionMenu.dismiss();
			clearFields();
			refreshScreen();
		}
		else 
		if(optionString.equals(AppData.resources.undoLast))
		{		
			
			undoLastItem();
			if(optionMenu != null) optionMenu.dismiss();
			refreshScreen();
				
		}
		else 
		if(optionString.equals("CANCEL"))
		{
			if(optionMenu != null) optionMenu.dismiss();
		}
	}	

	/**
	 * Makes this block the single listener of the Bluetooth scanner singleton.
	 */
	public void registerScanListener()
	{
		BluetoothScanner.getInstance().setScanListener(this);
	}

	public void clearScanInput()
	{
		itemScanEdit.setText("");
	}
	public void startScanner()
	{
		AppData.getScanDialogs();
		ScanDialogs.restartScanner(getContext(), this, true);
	}
	
	/**
	 * The cast picks the setScanListener overload that takes a BarcodeScanListener when passing
	 * null.
	 */
	public void unregisterScanListener()
	{
		BluetoothScanner.getInstance().setScanListener((BarcodeScanListener) null);
	}

	@Override
	public void onClick(View v) 
	{
		String error;
		switch(v.getId())
		{
		 // Accept does nothing on an empty scan field. On a successful scan, refreshScreen clears
		 // the field.
		 case R.id.btn_order_accept: if(this.itemScanEdit.getText().length() > 0) onBarcode(itemScanEdit.getText().toString().trim());
             					     break;
		 case R.id.order_scan_image :
			 // Without camera permission the tap only asks for it through the current activity,
			 // and shows a toast if the request throws. The scanner opens on a later tap once
			 // permission is granted.
			 if (!PermissionChecker.hasCameraPermission())
			 {
				 try
				 {
					 PermissionChecker.requestCameraPermission(mainApp.getInstance().getCurrentActivity());
				 }
				 catch (Exception e)
				 {
					 Toast.makeText(context, "Request camera persmission error.", Toast.LENGTH_SHORT).show();
				 }
			 }
			 else
			 {
				 openScanner(false);
			 }
			 break;        					     
		 // Done, Undo, Next and Return repeat the matching menu actions. Undo here does not check
		 // whether the order has items, and undoLastItem returns early when it is empty.
		 case R.id.order_count_Done: error = validatePieces();
		 							 if(error != null)
			                         {
				                        MessageDialogs.showError(AppData.resources.title,error);
				                        setFieldEnabled(piecesEdit,true);
				                        return;
			                         }
		                             saveOrder();
		                             if(optionMenu != null) optionMenu.dismiss();
			                         closeActivity();
		                             break;
		 case R.id.order_count_undo: undoLastItem();
			                         refreshScreen();
		                             break;              					     
		 case R.id.order_count_next: error = validatePieces();
		                             if(error != null)
		                             {
		                                MessageDialogs.showError(AppData.resources.title,error);
		                                setFieldEnabled(piecesEdit,true);
		                                return;
		                             }
		                             saveOrder();
		                             AppData.transferOrder = new TransferOrderMessage();
		                             if(optionMenu != null) optionMenu.dismiss();
		                             clearFields();
		                             refreshScreen();
		                             break;
		 case R.id.order_count_return: closeActivity();
		 							   break;
		}
		
	}
		
	/**
	 * The Menu key opens the option dialog, and the event still goes on to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			showOptionMenu();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
