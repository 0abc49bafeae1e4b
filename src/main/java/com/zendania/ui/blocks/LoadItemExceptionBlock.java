/*
 * Shows the barcodes already scanned under one exception type and lets the user add more by typing
 * or scanning. The type comes from the hosting activity's "title" intent extra, and
 * refreshExceptionList reads it again on every redraw. Each accepted barcode is stored through
 * LoadItemsStore and the title is stamped on the last item in AppData.loadStore.ScanedItems.
 * getExceptList then rebuilds the list from that shared vector, newest first. Navigation is by
 * button ids, or by a quick double tap on the input field, which opens LoadCountScreen.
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
import android.widget.Toast;

import app.scanner.barcode.BarcodeScanListener;

import com.zendania.android.bluetooth.BluetoothScanner;
import com.zendania.android.demo.R;
import com.zendania.db.BarcodeItem;
import com.zendania.db.LoadItemsStore;
import com.zendania.ui.AppData;
import com.zendania.ui.LoadCountScreen;
import com.zendania.ui.LoadItemExceptionMenuScreen;
import com.zendania.ui.base.BaseBlock;

import java.util.Vector;

public class LoadItemExceptionBlock extends BaseBlock implements BarcodeScanListener{

	private TextView titleView = null;
	private EditText inputField = null;
	private Button scanButton = null ;
	/**
	 * Exception type read from the "title" extra; used both as the substring filter in
	 * getExceptList and as the label written onto scanned items.
	 */
	private String exceptionTitle = "";

	private ListView exceptionListView = null;

	/**
	 * Holds a single entry, the exceptions label, which refreshExceptionList puts on the undo
	 * button.
	 */
	private String[] buttonLabels ; 
	 

	LinearLayout scanLayout = null;
	
	BarcodeCaptureBlock scanInputView;

	Button leftButton = null;
	Button undoButton = null;
	Button rightButton = null;
	
	public LoadItemExceptionBlock(Context context) {
		super(context);
		
		buttonLabels = new String[]{ AppData.resources.exceptions };
		
	   
		setLayout(R.layout.load_item_exception_body);
        setFocusable(true);
		AppData.loadUserSettings();
        
        titleView = (TextView) findViewById(R.id.load_item_excption_title);
        inputField = (EditText) findViewById(R.id.load_item_exception_body_ET);
        // Watches the input field for two quick taps (see DoubleTapTouchListener).
        inputField.setOnTouchListener(touchListener);
        scanButton = (Button) findViewById(R.id.load_item_exception_body_BTN);
        scanButton.setOnClickListener( clickListener );
         
        
        exceptionListView = (ListView) findViewById(R.id.load_item_exception_body_list);
       
        scanLayout =  (LinearLayout) findViewById(R.id.load_item_exception_body_scanlayout);
        
        leftButton  = (Button) findViewById(R.id.load_item_exception_body_left);
        leftButton.setText( AppData.resources.back );
        leftButton.setOnClickListener( clickListener );
        
        rightButton = (Button) findViewById(R.id.load_item_exception_body_right);
        rightButton.setText( AppData.resources.done );
        rightButton.setOnClickListener( clickListener );
        	
        undoButton   =  (Button) findViewById(R.id.load_item_exception_body_undo);
        undoButton.setOnClickListener( clickListener );
      
 
        LinearLayout buttonListLayout =  (LinearLayout) findViewById(R.id.load_item_exception_body_listbutton);
 
        LinearLayout headerLayout =   (LinearLayout) findViewById(R.id.load_item_exception_body_header);
 

       scanInputView = new BarcodeCaptureBlock(getContext());
        scanLayout.addView(scanInputView);
        
        
        // Must run after every view lookup above, because it writes to titleView, inputField,
        // exceptionListView and undoButton.
        refreshExceptionList();
	}

	    
	private void refreshExceptionList() {
		try {
			// If the intent or extra cannot be read, the error is printed and the previous title
			// stays in use for filtering.
			exceptionTitle = this.getCurrentActivity().getIntent().getStringExtra("title");
			titleView.setText( exceptionTitle );
			inputField.setText("");
		}catch(Exception ex) {
			System.out.println("LoasItemException: " + ex.toString());
		}
		// Runs after the title is read, because getExceptList filters on exceptionTitle.
		String[] values = getExceptList();        
 
		ArrayAdapter<String> adapter = new ArrayAdapter<String>( getContext(),
               R.layout.load_item_exception_body_list_item, values);
		if( values != null || values.length > 0 ) {
			if(exceptionListView == null)
			    exceptionListView = new ListView(getContext());
			exceptionListView.setAdapter(adapter);
		}
    
		
		// Undo is shown only while AppData.loadCount is positive; the undo handler recounts it, so
		// removing the last record hides the button on the next refresh.
		if(AppData.loadCount>0) {
			if(buttonLabels.length >0) {
            for (int i = 0; i < buttonLabels.length; i++) {
                undoButton.setText(buttonLabels[i]);
                undoButton.setVisibility(View.VISIBLE);
            }
			}
		} else {
			undoButton.setVisibility(View.INVISIBLE);
		}
	}
	ButtonClickListener  clickListener  = new ButtonClickListener()  ;
	/**
	 * Dispatches on view id; any id not matched below, including the right "done" button, falls
	 * through to the last branch and opens LoadCountScreen.
	 */
	class ButtonClickListener implements OnClickListener{
		public void onClick(View v) {  
			int id = v.getId(); 
			if( id == R.id.load_item_exception_body_BTN) {
				// Typed input is trimmed, so an entry made only of spaces is ignored.
				String barcode = inputField.getText().toString().trim(); 
				
				if( barcode != null && barcode.length() > 0) {
					// acceptBarcode always returns true, so every non-empty entry is stored and
					// the list is redrawn.
					if( acceptBarcode(barcode) )
						{ 
 			    		clearInput();
 			    		refreshExceptionList();
					}
				}
 			} else if(id == R.id.load_item_exception_body_left ) {
 				Intent intent = new Intent(getContext(), LoadItemExceptionMenuScreen.class);
		          // CLEAR_TOP closes any activities above an existing instance of the target
		          // instead of stacking a new copy on top.
		          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		         getCurrentActivity().startActivity(intent);
 			} else if(id == R.id.load_item_exception_body_undo ) {
                 // Deletes the most recent "RUT" record for the route of the first load item, then
                 // recounts that route so undo visibility stays in step; AppData.loadItems must be
                 // non-empty here.
                 AppData.loadStore.deleteLastScaned("RUT", AppData.loadItems[0].routeID);
                 AppData.loadCount = AppData. loadStore.getNumberOfRecordsByRouteId( AppData.loadItems[0].routeID );
 				refreshExceptionList();
 			}else {
				Intent intent = new Intent(getContext(), LoadCountScreen.class);
			          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			         getCurrentActivity().startActivity(intent);
			}
		}
	}
	
	
	//连击
	//响应双击事件 
	private long  firstTapTime = 0L;
	private long  secondTapTime = 0L;
	private long  tapInterval = 0L;
	private DoubleTapTouchListener touchListener = new DoubleTapTouchListener();
	/**
	 * Counts ACTION_DOWN events on the input field. Example: a first tap at 1000 ms and a second
	 * at 1300 ms give an interval of 300, which is under 500, so both times reset and
	 * LoadCountScreen opens. A second tap at 1700 ms gives 700, so that tap becomes the new first
	 * tap.
	 */
	class DoubleTapTouchListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			//（在集合框中）并且按键
			 if(event.getAction() ==MotionEvent.ACTION_DOWN && v.getId()== R.id.load_item_exception_body_ET){  
				 if( firstTapTime == 0L  ) {//第一次
					 firstTapTime = System.currentTimeMillis();
				 } else if(secondTapTime ==0L) {
					 secondTapTime = System.currentTimeMillis();
					 tapInterval =     secondTapTime - firstTapTime;
					if(tapInterval> 0L && tapInterval<500 ) {
						 System.out.println("double"); 
						 firstTapTime = 0L;
						 secondTapTime = 0L;
						 Toast.makeText(getContext(), "连击事件", 2000).show();
						 Intent intent = new Intent(getContext(),LoadCountScreen.class);
						 intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						 getCurrentActivity().startActivity(intent);
					 } else {
						 firstTapTime = System.currentTimeMillis();
						 secondTapTime = 0L;
						 System.out.println("touch");
					 }
				 }
			 }
			// Returning false lets the EditText still handle the touch itself, such as focus and
			// the cursor.
			return false;
		}
		
	}
    
	
	/**
	 * Keeps items whose exception contains exceptionTitle as a substring, each barcode prefixed
	 * with a space. The copy loop reverses the order: matches [A,B,C] give i=3 writing slot 0 with
	 * C, then B, then A. An empty store yields an empty array.
	 */
	private String []  getExceptList(){
		Vector scanedItems = AppData.loadStore.ScanedItems;
		Vector newItems =    new Vector();
		
		for( int i = 0 ; i < scanedItems.size(); i++) {
			BarcodeItem item = (BarcodeItem)scanedItems.elementAt(i);
			int p = item.exception.indexOf(exceptionTitle);
			if( p > -1 )
				newItems.addElement(" " + item.barcode);
		}
      
		
 		    String[] itemArrays = new String[newItems.size()];
		    for (int i = itemArrays.length; i > 0; i--) {
		    	itemArrays[ itemArrays.length - i] = (String)newItems.elementAt(i -1);
		    }
		    
		    System.out.println( newItems );
		    return itemArrays;
			 
 
	
		
	}


	/**
	 * Raw Bluetooth events are ignored; barcodes arrive through onBarcode.
	 */
	@Override
	public void onScanData(BluetoothScanner.BluetoothEvent event) {
		
	}


	@Override
	public void onBarcode(String barcode) {
		if(acceptBarcode(barcode)) {
			refreshExceptionList();
		}
	}

	/**
	 * Stores the barcode with quantity 1 under the current title, then stamps the title on
	 * whatever item is last in ScanedItems and clears the field. It returns true in every case.
	 */
	public boolean acceptBarcode(String barcode)
	{
		LoadItemsStore.acceptBarcode(barcode, 1, exceptionTitle );
		addExceptionToLastScanned();
		clearInput();
		return true;
		
	}

    /**
     * The adapter built here uses a different row layout from refreshExceptionList. Both callers
     * refresh right afterwards, and that refresh replaces this adapter.
     */
    public void addExceptionToLastScanned() {
    	System.out.println("addException");

        
        BarcodeItem lastItem =  getLastScaned();

    	if(lastItem !=null ) {
			lastItem.exception =  exceptionTitle;
			String [] values = getExceptList();        
 
			ArrayAdapter<String> adapter = new ArrayAdapter<String>( getContext(),
                   android.R.layout.simple_expandable_list_item_1, values);
			if( values != null || values.length > 0 ) {
				if(exceptionListView == null)
				    exceptionListView = new ListView(getContext());
				exceptionListView.setAdapter(adapter);
			}
    	}
    }

 
    /**
     * Clears the input for the next iteration.
     */
    public void clearInput() {
    	System.out.println("Clean.");
        try{
            inputField.setText("");
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    
    /**
     * Returns the last element of ScanedItems, or null when the vector is empty.
     */
    public BarcodeItem getLastScaned()
    {
 	   
    	int allCount =AppData.loadStore.ScanedItems.size();
        BarcodeItem lastItem = null;
        if (allCount > 0) {
            int index = allCount-1;
            lastItem =  (BarcodeItem) AppData.loadStore.ScanedItems.elementAt(index);
           
        
        }
        
        return lastItem;

    }

}
