/*
 * Records barcodes against one exception type in either the hold store or the release store, and
 * lists the barcodes already recorded under that type. The mode comes from comparing the static
 * HoldReleaseItemExceptionScreen.headerTitle with the hold and release resource strings. The
 * exception name comes from the activity intent's "title" extra, which refreshView copies into
 * exceptionTitle. Barcodes arrive from the text field and submit button or from onBarcode, and
 * each one goes through acceptBarcode, which writes to the store, tags the newest stored item and
 * refreshes the list.
 */
package com.zendania.ui.blocks;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.scanner.barcode.BarcodeScanListener;

import com.zendania.android.bluetooth.BluetoothScanner;
import com.zendania.android.demo.R;
import com.zendania.db.BarcodeItem;
import com.zendania.db.HoldItemsStore;
import com.zendania.db.ReleaseItemsStore;
import com.zendania.ui.AppData;
import com.zendania.ui.HoldReleaseExceptionMenuScreen;
import com.zendania.ui.HoldReleaseItemExceptionScreen;
import com.zendania.ui.HoldReleaseScreen;
import com.zendania.ui.base.BaseBlock;

import java.util.Vector;

public class HoldReleaseItemExceptionBlock extends BaseBlock implements BarcodeScanListener{
	private TextView titleView = null;
	private EditText barcodeInput = null;
	private Button submitButton = null;
	private String exceptionTitle = "";
	/**
	 * Holds a single label, so the loops in refreshView end up setting the undo button's text to
	 * this one string.
	 */
	private String[] labels = {AppData.resources.undoLast};
	
	private BarcodeCaptureBlock scanView;
	LinearLayout scanLayout = null;
	Button leftButton = null;
	Button undoButton = null;
	Button rightButton = null;
	
	private ListView exceptionList;
	public HoldReleaseItemExceptionBlock(Context context)
	{
		super(context);
		this.setLayout(R.layout.hold_release_item_exception_screen_body);
		this.setFocusable(true);
		

		//Inits subviews
		titleView =  (TextView)findViewById(R.id.hold_release_item_excption_title);
		barcodeInput = (EditText)findViewById(R.id.hold_release_item_exception_body_ET);
		barcodeInput.setOnTouchListener(touchListener);
		submitButton = (Button)findViewById(R.id.hold_release_item_exception_body_BTN);
		submitButton.setOnClickListener(clickListener);
		
		exceptionList = (ListView)findViewById(R.id.hold_release_item_exception_body_list);
		
		scanLayout = (LinearLayout)findViewById(R.id.hold_release_item_exception_body_scanlayout);
		
		leftButton = (Button)findViewById(R.id.hold_release_item_exception_body_left);
		leftButton.setText(AppData.resources.back);
		leftButton.setOnClickListener(clickListener);
		
		rightButton = (Button)findViewById(R.id.hold_release_item_exception_body_right);
		rightButton.setText(AppData.resources.done);
		rightButton.setOnClickListener(clickListener);
		
		undoButton = (Button)findViewById(R.id.hold_release_item_exception_body_undo);
		undoButton.setOnClickListener(clickListener);
		
		
		LinearLayout listButtonLayout = (LinearLayout)findViewById(R.id.hold_release_item_exception_body_listbutton);
		scanView = new BarcodeCaptureBlock(getContext());
		
		
		
		scanLayout.addView(scanView);
		
		refreshView();
	}
	
	/**
	 * Tags the newest item in the mode's store with exceptionTitle, then rebuilds the list and
	 * refreshes; when the store is empty, nothing changes.
	 */
	private void refreshAfterScan(){
		BarcodeItem scanItem = getLastScaned();
		if(scanItem != null)
		{
			scanItem.exception = exceptionTitle;
		
			String[] items = this.getExceptList();
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getContext(),R.layout.hold_release_item_exception_body_list_item,items);
		
			if(items != null || items.length > 0){
				if (exceptionList == null) this.exceptionList = new ListView(this.getContext());
				this.exceptionList.setAdapter(adapter);
			}
			refreshView();
		}
	}
	private void refreshView(){
		
		try{
			// Runs on every refresh, so exceptionTitle is reset from the intent's "title" extra
			// each time and replaces any value given to setExceptionTitle. Any exception thrown in
			// this block is caught and ignored.
			Intent intent = getCurrentActivity().getIntent();  
	        String title = intent.getStringExtra("title");  
			exceptionTitle = title;
			titleView.setText(title);
			barcodeInput.setText("");
		}catch(Exception e){}
		
		
		String[] items = this.getExceptList();
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getContext(),R.layout.hold_release_item_exception_body_list_item,items);
		
		if(items != null || items.length > 0){
			if (exceptionList == null) this.exceptionList = new ListView(this.getContext());
			this.exceptionList.setAdapter(adapter);
		}
			
		
		
		// Undo is shown only while the mode's counter is above zero; setVisibility(0) is
		// View.VISIBLE. The hold and release checks are separate, so a headerTitle matching
		// neither string leaves the button as it was.
		if(HoldReleaseItemExceptionScreen.headerTitle.equals(AppData.resources.hold))
		{
			if(AppData.holdCount > 0)
			{
				for(int i=0;i<labels.length;i++){
					undoButton.setText(labels[i]);
					undoButton.setVisibility(0);
				}
			}
			else
			{
				undoButton.setVisibility(INVISIBLE);
			}
		}
		
		if(HoldReleaseItemExceptionScreen.headerTitle.equals(AppData.resources.release))
		{
			if(AppData.releaseCount > 0)
			{
				for(int i=0;i<labels.length;i++){
					undoButton.setText(labels[i]);
					undoButton.setVisibility(0);
				}
			}
			else
			{
				undoButton.setVisibility(INVISIBLE);
			}
		}
		
	}
	
	/**
	 * Any headerTitle other than the hold string selects the release store. An item is kept when
	 * its customer id matches the current config and its exception text contains exceptionTitle as
	 * a substring, and each kept barcode gets a leading space.
	 */
	private String[] getExceptList(){
		Vector temp = null;
		if(HoldReleaseItemExceptionScreen.headerTitle.equals(AppData.resources.hold)){
			temp = AppData.holdStore.ScanedItems;
		}
		else{
			temp = AppData.releaseStore.ScanedItems;
		}
		
		Vector items = new Vector();
		for(int i=0;i<temp.size();i++){
			BarcodeItem b = (BarcodeItem)temp.elementAt(i);
			if(b.cusId.equals(AppData.currentLoadCustomerConfig.customerConfigDetail.customerID) && b.exception.indexOf(exceptionTitle)>-1)
				items.addElement(" "+b.barcode);
		}
		
		// Copies in reverse so the newest scan is listed first; for three matches A, B and C in
		// store order, k=0 reads index 2 and the result is C, B, A.
		String[] l = new String[items.size()];
		for(int k=0;k<l.length;k++)
		{
			l[k] = (String)items.elementAt(items.size()-k-1);
		}
		
		System.out.println(items);
		return l;
	}
	
	@Override
	public void onScanData(BluetoothScanner.BluetoothEvent event) {}

	@Override
	public void onBarcode(String barcode) {
		boolean result = acceptBarcode(barcode);
		if(result)
			refreshView();
	}
	
	private ButtonClickListener clickListener = new ButtonClickListener();
	class ButtonClickListener implements OnClickListener
	{

		@Override
		public void onClick(View view) {
			// The final else takes every other registered id, which here is the right-hand done
			// button, and returns to HoldReleaseScreen carrying the mode.
			int id = view.getId();
			if(id == R.id.hold_release_item_exception_body_BTN)
			{
				String barcode = barcodeInput.getText().toString().trim();
				if(barcode != null && barcode.length()>0)
				{
					
					boolean result = acceptBarcode(barcode);
					if(result)
					{
						clearInput();
						refreshView();
					}	
				}
				return;
			}
			else if(id == R.id.hold_release_item_exception_body_left)
			{
				// Back opens the exception menu and passes the mode as STRTYPE, which that menu
				// copies into its headerTitle.
				Intent intent = new Intent(getContext(), HoldReleaseExceptionMenuScreen.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("STRTYPE", HoldReleaseItemExceptionScreen.headerTitle);
				getCurrentActivity().startActivity(intent);
			}
			/**
			 * Clean the last scanned item if the "Undo" button is pressed.
			 */

			else if(id == R.id.hold_release_item_exception_body_undo){
				if(HoldReleaseItemExceptionScreen.headerTitle.equals(AppData.resources.hold))
				{
					// Deletes the newest scan for the current customer from the matching store,
					// then reloads the counter, so that refreshView hides undo once the count
					// reaches zero.
					AppData.holdStore.deleteLastScaned("CST", AppData.currentLoadCustomerConfig.customerConfigDetail.customerID);
					AppData.holdCount = AppData.holdStore.getCounterByCusId(AppData.currentLoadCustomerConfig.customerConfigDetail.customerID);
				}
				
				if(HoldReleaseItemExceptionScreen.headerTitle.equals(AppData.resources.release))
				{
					AppData.releaseStore.deleteLastScaned("CST", AppData.currentLoadCustomerConfig.customerConfigDetail.customerID);
					AppData.releaseCount = AppData.releaseStore.getCounterByCusId(AppData.currentLoadCustomerConfig.customerConfigDetail.customerID);
				}
				
				refreshView();
			}
			else
			{
				Intent intent = new Intent(getContext(), HoldReleaseScreen.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("STRTYPE", HoldReleaseItemExceptionScreen.headerTitle);
				getCurrentActivity().startActivity(intent);
			}
		}
		
	}
	
	/**
	 * Double-tap state shared across touch events; a zero in firstTapTime or secondTapTime means
	 * that tap has not happened yet.
	 */
	private long firstTapTime = 0;
	private long secondTapTime = 0;
	private long tapInterval = 0;
	
	private TapTouchListener touchListener = new TapTouchListener();
	class TapTouchListener implements OnTouchListener{

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Only ACTION_DOWN on a view whose id is load_item_exception_body_ET is counted, and
			// returning false leaves the touch for the view to handle as usual.
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN)
			{
				if(view.getId() == R.id.load_item_exception_body_ET)
				{
					if (firstTapTime == 0)
					{
						firstTapTime = System.currentTimeMillis();
					}
					else if (secondTapTime == 0)
					{
						secondTapTime = System.currentTimeMillis();
						tapInterval = secondTapTime - firstTapTime;

						// Two downs less than 500 ms apart count as a double tap and open
						// HoldReleaseScreen; taps at 1000 and 1300 give an interval of 300. A
						// slower second tap becomes the new first tap, so taps at 1000 and 1700
						// restart the timing from 1700.
						if(tapInterval >0 && tapInterval<500){
							System.out.println("double"); 
							firstTapTime = 0;
							secondTapTime = 0;
							
							Intent intent = new Intent(getContext(), HoldReleaseScreen.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("STRTYPE", HoldReleaseItemExceptionScreen.headerTitle);
							getCurrentActivity().startActivity(intent);
						}else{
							firstTapTime = System.currentTimeMillis();
							secondTapTime = 0;
							System.out.println("touch");
						}
					}
				}
			}
			return false;
		}
		
	}
	/**
	 * Adds a barcode item to the hold or release store, depending on the screen type.
	 */
	public boolean acceptBarcode(String barcode){

		// Any headerTitle other than the hold string is treated as release. The method returns
		// true on every path, so onBarcode always refreshes afterwards.
		if(HoldReleaseItemExceptionScreen.headerTitle.equals(AppData.resources.hold))
			HoldItemsStore.acceptBarcode(barcode, 1, exceptionTitle);
		else
			ReleaseItemsStore.acceptBarcode(barcode, 1, exceptionTitle);
		
		refreshAfterScan();
		clearInput();
		
		return true;
	}
	
	public void clearInput(){
		System.out.println("Clean.");
		try{	
			barcodeInput.setText("");
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns the newest entry in the mode's ScanedItems, or null when it is empty; it uses the
	 * same hold-or-else-release test as getExceptList, so both read the same store.
	 */
	public BarcodeItem getLastScaned(){
		int count = 0;
		
		if(HoldReleaseItemExceptionScreen.headerTitle.equals(AppData.resources.hold))
		{
			count = AppData.holdStore.ScanedItems.size();
			if(count>0)
				return (BarcodeItem)AppData.holdStore.ScanedItems.elementAt(count-1);
			else
				return null;
		}
		else
		{
			count = AppData.releaseStore.ScanedItems.size();
			if(count>0)
				return (BarcodeItem)AppData.releaseStore.ScanedItems.elementAt(count-1);
			else
				return null;
		}
	}
	
	public void setExceptionTitle(String title)
	{
		exceptionTitle = title;
	}

}
