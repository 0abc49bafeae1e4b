/*
 * Records barcodes under the current receive-exception title and shows the current customer's
 * barcodes that carry that title. Barcodes come in from the scanner callback or from the text
 * field with the accept button, and each goes to ItemStore.acceptBarcode with the current title.
 * After that the list adapter is rebuilt from AppData.receiveStore. The undo, back and next
 * buttons share one click listener; undo removes the last scan and recounts AppData.loadCount, and
 * that count decides whether the undo button is shown.
 */
package com.zendania.ui.blocks;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.scan.MessageDialog;
import app.scanner.barcode.BarcodeScanListener;

import com.zendania.android.bluetooth.BluetoothScanner;
import com.zendania.android.demo.R;
import com.zendania.db.BarcodeItem;
import com.zendania.db.ItemStore;
import com.zendania.db.data.EphemeralData;
import com.zendania.ui.AppData;
import com.zendania.ui.ReceiveCountScreen;
import com.zendania.ui.ReceiveItemExceptionMenuScreen;
import com.zendania.ui.base.BaseBlock;

import java.util.Vector;

public class ReceiveItemExceptionBody extends BaseBlock implements BarcodeScanListener {

    /**
     * Used both as the substring filter in getExceptList and as the value stamped on the last
     * scanned item; updateView resets it from EphemeralData on every refresh.
     */
    private String exceptionTitle = "";

    private TextView titleText = null;
    private EditText inputText = null;
    private Button acceptButton = null;
    private Button leftButton = null;
    private Button rightButton = null;
    private Button undoButton = null;


    /**
     * Each entry is applied in turn to the undo button, so the last one is the label that stays.
     */
    private String[] buttonTexts = {AppData.resources.undoLast};

    private ListView exceptionList = null;
    /**
     * One listener instance serves all four buttons and tells them apart by view id.
     */
    private ExceptionButtonListener clickListener = new ExceptionButtonListener();

    private LinearLayout scanLayout;
    private BarcodeCaptureBlock scanPanel;

    public ReceiveItemExceptionBody(Context context) {
        super(context);

        this.setLayout(R.layout.receive_item_exception_body);
        this.setFocusable(true);
        AppData.loadUserSettings();

        // Get UI objects references.
        titleText = (TextView) findViewById(R.id.receive_item_excption_title);
        inputText = (EditText) findViewById(R.id.receive_item_exception_body_ET);
        acceptButton = (Button) findViewById(R.id.receive_item_exception_body_accept);
        undoButton = (Button) findViewById(R.id.receive_item_exception_body_undo);
        leftButton = (Button) findViewById(R.id.receive_item_exception_body_left);
        leftButton.setText(AppData.resources.back);
        rightButton = (Button) findViewById(R.id.receive_item_exception_body_right);
        rightButton.setText(AppData.resources.NEXT);


        scanLayout = (LinearLayout) findViewById(R.id.receive_item_exception_body_scanlayout);
        scanPanel = new BarcodeCaptureBlock(getContext());
        scanLayout.addView(scanPanel);

        // Set listeners.
        acceptButton.setOnClickListener(clickListener);
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        undoButton.setOnClickListener(clickListener);

        // This must be assigned before updateView runs below, because updateView sets an adapter
        // on exceptionList without a null check.
        this.exceptionList = (ListView) this.findViewById(R.id.receive_item_exception_body_list);

        // Update view objects.
        this.updateView();
    }


    // Barcodes of the current customer with this exception, newest first.
    private String[] getExceptList(){
        String[] strs=null;

        Vector itemsX = AppData.receiveStore.ScanedItems;
        Vector itemsY = new Vector();

        BarcodeItem item;
        for (int i = 0; i < itemsX.size(); i++) {
            item = (BarcodeItem) itemsX.elementAt(i);
            // Keeps an item only if it belongs to the current load customer and its exception text
            // contains the title as a substring, so a title that is part of a longer exception
            // string also matches.
            if (item.cusId.equals(AppData.currentLoadCustomerConfig.customerConfigDetail.customerID)&&item.exception.indexOf(exceptionTitle)>-1) {
                itemsY.addElement(" " + item.barcode);
            }
        }
        strs=new String[itemsY.size()];
        // Copies in reverse order: with three matches [a,b,c], x=3 puts c in slot 0, x=2 puts b in
        // slot 1 and x=1 puts a in slot 2.
        for(int x=strs.length;x>0;x--){
            strs[strs.length-x]=(String) itemsY.elementAt(x-1);
        }
        System.out.println( itemsY);
        return strs;
    }

	@Override
	public void onScanData(BluetoothScanner.BluetoothEvent event) {
	}

    @Override
    public void onBarcode(final String barcode) {
        if (this.acceptBarcode(barcode)) {
            this.updateView();
        }
    }
    /**
     * Passes the barcode, the value 1 and the current title to the store, then stamps and
     * redisplays the list and empties the field. It returns true in every case, so onBarcode
     * always goes on to updateView.
     */
    public boolean acceptBarcode(String barcode) {
        ItemStore.acceptBarcode(barcode, 1, exceptionTitle);
        this.refreshExceptionList();
        this.clearInput();
        return true;
    }

    public void refreshExceptionList(){
        // Only the newest entry in ScanedItems is stamped with the title, whichever customer it
        // belongs to; with no scans the list is left untouched.
        BarcodeItem lastScaned = getLastScaned();
        if (lastScaned != null) {
            lastScaned.exception = exceptionTitle;

            if(exceptionList==null){
                exceptionList=new ListView(getContext());
            }

            ArrayAdapter<String> arrayAdapter =new ArrayAdapter <String> (getContext(),R.layout.receive_item_exception_body_list_item,getExceptList());
            exceptionList.setAdapter(arrayAdapter);
        }
    }

    public void clearInput(){
        System.out.println("Clean.");
        try{
            inputText.setText("");
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void updateView() {
        // The undo button is shown only while the current customer has a positive load count,
        // which the undo handler recomputes after each deletion.
        if (AppData.loadCount > 0) {
            for (int i = 0; i < this.buttonTexts.length; i++) {
                undoButton.setText(this.buttonTexts[i]);
                undoButton.setVisibility(View.VISIBLE);

            }
        } else {
            undoButton.setVisibility(View.INVISIBLE);
        }
		// The title is refreshed before the list is built, so getExceptList filters on the
		// screen's current title and not on a value left from an earlier call.
		exceptionTitle=EphemeralData.TITLE_RECEIVE_ITEME_XCEPTION_SCREEN;
        titleText.setText(exceptionTitle+ " EXCEPTION");
        
        this.inputText.setText("");

        ArrayAdapter<String> arrayAdapter =new ArrayAdapter <String> (this.getContext(),R.layout.receive_item_exception_body_list_item,getExceptList());
        exceptionList.setAdapter(arrayAdapter);
    }

    public BarcodeItem getLastScaned(){
        int length=AppData.receiveStore.ScanedItems.size();
        if(length>0){
            return ((BarcodeItem)AppData.receiveStore.ScanedItems.elementAt(length-1));
        }
        return null;
    }

    /**
     * The argument is not read; the title is always taken from EphemeralData.
     */
    public void setExceptionTitle(String exception_title)
	{
    	exceptionTitle= EphemeralData.TITLE_RECEIVE_ITEME_XCEPTION_SCREEN;
	}

    class ExceptionButtonListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent;
            String barcode;

            switch (v.getId()) {
                case R.id.receive_item_exception_body_accept:
					 // The location-services check dialog is raised before the typed barcode is
					 // read.
					 new MessageDialog(getCurrentActivity()).checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");
                    barcode = inputText.getText().toString().trim();
                    // An empty or all-blank entry returns early, so no store call and no view
                    // refresh happen.
                    if (barcode != null && barcode.length() > 0) {
                        if (acceptBarcode(barcode)) {
                            clearInput();
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                    break;

                case R.id.receive_item_exception_body_left:
                    // CLEAR_TOP clears the activities stacked above the menu screen if it is
                    // already in the stack; the return skips updateView because the screen is
                    // being left.
                    intent = new Intent(ReceiveItemExceptionBody.this.getContext(), ReceiveItemExceptionMenuScreen.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getCurrentActivity().startActivity(intent);
                    return;

                case R.id.receive_item_exception_body_right:
                    intent = new Intent(ReceiveItemExceptionBody.this.getContext(), ReceiveCountScreen.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getCurrentActivity().startActivity(intent);
                    return;

                case R.id.receive_item_exception_body_undo:
                    // Removes the last scan for the current customer, passing the code "CST". The
                    // count is then read again so updateView can hide the undo button once nothing
                    // is left.
                    AppData.receiveStore.deleteLastScaned("CST", AppData.currentLoadCustomerConfig.customerConfigDetail.customerID);
                    AppData.loadCount = AppData.receiveStore.getCounterByCusId(AppData.currentLoadCustomerConfig.customerConfigDetail.customerID);
                    break;

                default:
                    return;
            }

            updateView();
        }
    }
}
