/*
 * Lets the user record barcodes under one item exception for the current customer, either typed
 * into the input field or delivered through onBarcode, and lists that customer's barcodes already
 * tagged with the exception. The exception label comes from the hosting activity's "title" extra
 * in refreshScreen and is kept in exceptionTitle. acceptBarcode hands each barcode to
 * ConsolidationStore, then stamps the last entry of AppData.consolidationStore.ScanedItems with
 * that label before the list is rebuilt. The undo button removes the last scan and is visible only
 * while AppData.onDemandCount is above zero. The back, done and double-tap paths leave for the
 * exception menu or the count screen.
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
import com.zendania.db.ConsolidationStore;
import com.zendania.ui.AppData;
import com.zendania.ui.ConsolidationCountScreen;
import com.zendania.ui.ConsolidationItemExceptionMenuScreen;
import com.zendania.ui.base.BaseBlock;

import java.util.Vector;

public class ConsolidationItemExceptionBody extends BaseBlock implements
		BarcodeScanListener {

	private TextView titleView = null;
	private EditText inputField = null;
	private Button scanButton = null;
	private String exceptionTitle = "";
	private ListView itemList;
	/**
	 * Labels applied to the undo button in refreshScreen; with this single entry the button always
	 * shows undoLast.
	 */
	private String[] exceptionLabels = { AppData.resources.undoLast };
	LinearLayout scanLayout = null;
	Button leftButton = null;
	Button undoButton = null;
	Button rightButton = null;
	BarcodeCaptureBlock scanView;
	private ExceptionButtonClickListener buttonClickListener = new ExceptionButtonClickListener();
	/**
	 * Times in milliseconds of the pending first and second tap; zero means no tap is recorded,
	 * which DoubleTapTouchListener uses as its reset state.
	 */
	private long firstTapTime = 0;
	private long secondTapTime = 0;
	private long tapInterval = 0;
	private DoubleTapTouchListener touchListener = new DoubleTapTouchListener();

	public ConsolidationItemExceptionBody(Context context) {
		super(context);
		setLayout(R.layout.consolidation_item_exception_screen_body);

		setFocusable(true);
		// Get the exception title view
		titleView = (TextView) this
				.findViewById(R.id.consolidation_item_excption_title);
		// get the input
		inputField = (EditText) findViewById(R.id.consolidation_item_exception_body_ET);
		inputField.setOnTouchListener(touchListener);
		scanButton = (Button) findViewById(R.id.consolidation_item_exception_body_BTN);
		scanButton.setOnClickListener(buttonClickListener);
		itemList = (ListView) findViewById(R.id.consolidation_item_exception_body_list);
		scanLayout = (LinearLayout) findViewById(R.id.consolidation_item_exception_body_scanlayout);
		leftButton = (Button) findViewById(R.id.consolidation_item_exception_body_left);
		leftButton.setText(AppData.resources.back);
		leftButton.setOnClickListener(buttonClickListener);
		rightButton = (Button) findViewById(R.id.consolidation_item_exception_body_right);
		rightButton.setText(AppData.resources.done);
		rightButton.setOnClickListener(buttonClickListener);
		undoButton = (Button) findViewById(R.id.consolidation_item_exception_body_undo);
		undoButton.setOnClickListener(buttonClickListener);
		LinearLayout bottom = (LinearLayout) findViewById(R.id.consolidation_item_exception_body_listbutton);
		// The barcode capture view is created here and placed inside the scan layout.
		scanView = new BarcodeCaptureBlock(getContext());
		scanLayout.addView(scanView);
		// Must run after every view above is found, because it writes to titleView, inputField,
		// itemList and undoButton.
		refreshScreen();
	}

	/**
	 * @description update exceptionlist
	 */
	private void updateExceptionList() {
		// Takes the last element of ScanedItems; when the list is empty nothing is labelled and
		// the list is not rebuilt.
		BarcodeItem lastScaned = getLastScaned();
		if (lastScaned != null) {
			lastScaned.exception = exceptionTitle;
			String[] displayItems;
			displayItems = getExceptList();
			ArrayAdapter exceptAdapter = new ArrayAdapter(getContext(),
					android.R.layout.simple_expandable_list_item_1, displayItems);
			if (displayItems != null || displayItems.length > 0) {
				if (itemList == null) {
					itemList = new ListView(getContext());
				}
				itemList.setAdapter(exceptAdapter);
			}
		}

	}

	/**
	 * @description refresh body and list Screen
	 */
	private void refreshScreen() {
		try {
			// The label is read from the hosting activity's intent on each refresh; any exception
			// here is swallowed, leaving exceptionTitle and the title view as they were.
			exceptionTitle = getCurrentActivity().getIntent().getStringExtra(
					"title");
			titleView.setText(exceptionTitle);
			inputField.setText("");
		} catch (Exception ex) {
		}
		String[] displayItems;
		displayItems = getExceptList();
		ArrayAdapter exceptAdapter = new ArrayAdapter(getContext(),
				R.layout.consolidation_item_exception_screen_body_list_item,
				displayItems);
		if (displayItems != null || displayItems.length > 0) {
			if (itemList == null) {
				itemList = new ListView(getContext());
			}
			itemList.setAdapter(exceptAdapter);
		}

		// Undo is offered only while the on-demand counter is positive; the undo click recomputes
		// that counter, so the button hides once it drops to zero.
		if (AppData.onDemandCount > 0) {
			if (exceptionLabels.length > 0) {
				// Each iteration overwrites the button text, so the last label in the array is the
				// one shown.
				for (int i = 0; i < exceptionLabels.length; i++) {
					undoButton.setText(exceptionLabels[i]);
					undoButton.setVisibility(View.VISIBLE);
				}
			}
		} else {
			undoButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * @description get display item exception, newest first
	 */
	private String[] getExceptList() {
		// Keeps only items whose cusId equals the current customer's ID and whose exception string
		// contains exceptionTitle as a substring.
		Vector list = AppData.consolidationStore.ScanedItems;
		Vector displayList = new Vector();
		for (int i = 0; i < list.size(); i++) {
			BarcodeItem item = (BarcodeItem) list.elementAt(i);
			if (item.cusId
					.equals(AppData.currentLoadCustomerConfig.customerConfigDetail.customerID)) {
				if (item.exception.indexOf(exceptionTitle) > -1)
					displayList.addElement(" " + item.barcode);
			}
		}
		// Copies in reverse so the newest match comes first: with matches a, b, c, index is 3 and
		// i = 3, 2, 1 writes result[0]=c, result[1]=b, result[2]=a. No matches gives a zero-length
		// array.
		String[] result = new String[displayList.size()];
		int index = displayList.size();
		for (int i = index; i > 0; i--) {
			result[index - i] = (String) displayList.elementAt(i - 1);
		}
		System.out.println(displayList);
		return result;
	}

	/**
	 * Listen for the scanner device
	 */
	@Override
	public void onScanData(BluetoothScanner.BluetoothEvent eventData) {

	}

	/**
	 * accept scanned barcode value and refresh screen exception
	 */
	@Override
	public void onBarcode(final String bcValue) {
		// acceptBarcode always returns true, so every scanned value triggers a refresh.
		if (acceptBarcode(bcValue)) {
			refreshScreen();
		}
	}

	/**
	 * accept inputstring by barcode scan and input , and add the value to
	 * consolidation list
	 */
	public boolean acceptBarcode(String barcode) {
		// check and update consolidation list
		ConsolidationStore.acceptBarcode(barcode, 1, exceptionTitle);
		// Must follow the store call, since it labels whatever is then the last scanned item with
		// the current exception title.
		updateExceptionList();
		clearInput();
		return true;
	}

	/**
	 * @description reset input
	 */
	public void clearInput() {
		try {
			inputField.setText("");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * @description get the last scaned datas
	 */
	public BarcodeItem getLastScaned() {
		// Returns null when nothing has been scanned yet; callers check for that.
		int index = AppData.consolidationStore.ScanedItems.size();
		if (index > 0)
			return (BarcodeItem) AppData.consolidationStore.ScanedItems
					.elementAt(index - 1);
		else
			return null;
	}

	/**
	 * @description set the exception title
	 * @param title
	 */
	public void setExceptionTitle(String title) {
		// The value holds only until the next refreshScreen, which reloads the title from the
		// activity's intent.
		exceptionTitle = title;
	}

	/**
	 * @description submit button listener
	 */
	class ExceptionButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Dispatch is by view id; any id not matched below, including the done button, falls
			// through to the count screen.
			int id = v.getId();
			if (id == R.id.consolidation_item_exception_body_BTN) {
				String input = inputField.getText().toString().trim();
				// Trimming happens before the length check, so blank or whitespace-only input is
				// ignored.
				if (input != null && input.length() > 0) {
					if (acceptBarcode(input)) {
						clearInput();
						refreshScreen();
					}
				}
				return;
			} else if (id == R.id.consolidation_item_exception_body_left) {
				Intent intent = new Intent(getContext(),
						ConsolidationItemExceptionMenuScreen.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getCurrentActivity().startActivity(intent);
			} else if (id == R.id.consolidation_item_exception_body_undo) {
				// Removes the last scan for the current customer, then recomputes the counter
				// before refreshing so the undo button's visibility reflects the new count.
				AppData.consolidationStore
						.deleteLastScaned(
								"CST",
								AppData.currentLoadCustomerConfig.customerConfigDetail.customerID);
				AppData.onDemandCount = AppData.consolidationStore
						.getCounterByCusId(AppData.currentLoadCustomerConfig.customerConfigDetail.customerID);
				refreshScreen();
			} else {
				Intent intent = new Intent(getContext(),
						ConsolidationCountScreen.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getCurrentActivity().startActivity(intent);
			}
		}

	}

	/**
	 * @description monitor double click on loadItemscreen
	 * 
	 */
	class DoubleTapTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_DOWN on a view with this id counts as a tap.
			if (event.getAction() == MotionEvent.ACTION_DOWN
					&& v.getId() == R.id.load_item_exception_body_ET) {
				if (firstTapTime == 0) {
					firstTapTime = System.currentTimeMillis();
				} else if (secondTapTime == 0) {
					secondTapTime = System.currentTimeMillis();
					tapInterval = secondTapTime - firstTapTime;
					// Two taps count as a double tap when strictly between 0 and 500 ms apart:
					// taps at 1000 and 1300 give 300, so the count screen opens and both times
					// clear; taps at 1000 and 1700 give 700, so the second tap becomes the new
					// first tap.
					if (tapInterval > 0 && tapInterval < 500) {
						System.out.println("double");
						firstTapTime = 0;
						secondTapTime = 0;
						Intent intent = new Intent(getContext(),
								ConsolidationCountScreen.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						getCurrentActivity().startActivity(intent);
					} else {
						firstTapTime = System.currentTimeMillis();
						secondTapTime = 0;
						System.out.println("touch");
					}
				}
			}

			// Returning false lets the event continue to the view's own touch handling.
			return false;
		}

	}

}
