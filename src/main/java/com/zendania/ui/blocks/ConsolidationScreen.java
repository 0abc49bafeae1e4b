/*
 * Runs a consolidation scanning screen that records barcodes against the selected customer.
 * Barcodes typed into the field (on Enter or Accept) and barcodes from the camera or a Bluetooth
 * scanner all go through processBarcode, which writes to ConsolidationStore. A barcode with the
 * pallet prefix becomes the current pallet, which is held in a static field shared by every
 * instance. Other barcodes need a pallet first and are checked against the customer's rules; an
 * invalid one is either rejected or, on confirmation, stored as an overage. The customer spinner
 * sets RouteData.currentLoadCustomerConfig and the scan count, and refreshScreen redraws the
 * screen from that shared state.
 */
package com.zendania.ui.blocks;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.exception.dialog.AlertBuilder;
import app.exception.dialog.ExceptionDialog;
import app.scan.MessageDialog;
import app.scan.PermissionChecker;
import app.scan.ScanDialogs;
import app.scan.StringUtils;
import app.scanner.barcode.BarcodeScanListener;

import com.zendania.android.app.mainApp;
import com.zendania.android.bluetooth.BluetoothScanner;
import com.zendania.android.demo.R;
import com.zendania.db.ConsolidationStore;
import com.zendania.db.common.INetStatusListener;
import com.zendania.db.sqlite3.ConsolidationHelper;
import com.zendania.log.Logger;
import com.zendania.ui.ConsolidationCountScreen;
import com.zendania.ui.HandsetFeedback;
import com.zendania.ui.MainMenuScreen;
import com.zendania.ui.RouteData;
import com.zendania.ui.SyncProgressScreen;
import com.zendania.ui.base.BaseBlock;

import java.util.Vector;

/**
 * Block for consolidation screen.
 * 
 */
public class ConsolidationScreen extends BaseBlock implements INetStatusListener, BarcodeScanListener {

	/** The context. */
	private Context context = null;

	/** Customer selection spinner. */
	private Spinner customerSpinner = null;

	/** Customer name view. */
	private TextView customerIdView = null;

	/** Pallet code view. */
	private TextView palletView = null;

	/** Exception view. */
	private TextView exceptionView = null;

	/** Count view. */
	private TextView countView = null;

	/** The last 5 code views. */
	private TextView[] lastCodeViews = new TextView[5];

	/** Barcode input control. */
	private EditText barcodeInput = null;

	/** Scan image view. */
	private ImageView scanImageView = null;

	/** Accept button. */
	private Button acceptButton = null;

	/** Undo button. */
	private Button undoButton = null;

	/** Exception button. */
	private Button exceptionButton = null;

	/** Done button. */
	private Button doneButton = null;

	/** The pallet code. */
	public static String palletCode;

	/** Undo button labels. */
	private String[] undoLabels = {RouteData.resources.undoLast};

	/** The Button Call Back Handler. */
	ButtonClickHandler clickHandler = new ButtonClickHandler();

	/** The customer Spinner List Item Select Action Listener. */
	SpinnerItemSelectListener spinnerListener = new SpinnerItemSelectListener();

	/** The flag that indicates that the scan image is hidden. */
	private boolean scanImageHidden = false;

    /** DB helper. */
    ConsolidationHelper consolidationHelper = null;

	/**
	 * Constructor.
	 */
	public ConsolidationScreen(Context context) {
		super(context);
		this.context = context;
		// The findViewById lookups below resolve ids in this layout, so it is set first.
		setLayout(R.layout.consolidation_count_screen_body);

		customerSpinner = (Spinner) findViewById(R.id.consolidation_body_spinner_List);
		// This view is created in code rather than looked up, and this class never adds it to a
		// parent, so the customer name written to it in refreshScreen is held but not placed in
		// the layout here.
		customerIdView = new TextView(getContext());
		palletView = (TextView) findViewById(R.id.consolidation_body_trailer);
		countView = (TextView) findViewById(R.id.consolidation_body_cnt2);
		exceptionView = (TextView) findViewById(R.id.consolidation_body_for_exception);
		// Starting with empty exception text makes hasExceptionText false, so scans take the
		// normal pallet and validation path until an exception code is chosen.
		exceptionView.setText("");
		lastCodeViews[0] = (TextView) findViewById(R.id.consolidation_body_lastcode_0);
		lastCodeViews[1] = (TextView) findViewById(R.id.consolidation_body_lastcode_1);
		lastCodeViews[2] = (TextView) findViewById(R.id.consolidation_body_lastcode_2);
		lastCodeViews[3] = (TextView) findViewById(R.id.consolidation_body_lastcode_3);
		lastCodeViews[4] = (TextView) findViewById(R.id.consolidation_body_lastcode_4);

		barcodeInput = (EditText) findViewById(R.id.consolidation_body_edit);
		scanImageView = (ImageView) findViewById(R.id.consolidation_body_scan_image);
		acceptButton = (Button) findViewById(R.id.consolidation_body_accept);
		acceptButton.setOnClickListener(clickHandler);
		undoButton = (Button) findViewById(R.id.consolidation_body_undolast);
		exceptionButton = (Button) findViewById(R.id.consolidation_body_exception);
		doneButton = (Button) findViewById(R.id.consolidation_body_done);
		scanImageView.setOnClickListener(clickHandler);
		undoButton.setOnClickListener(clickHandler);
		exceptionButton.setOnClickListener(clickHandler);
		doneButton.setOnClickListener(clickHandler);
		
		barcodeInput.requestFocus();
		barcodeInput.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent this_event) {
				// Only key-up events are handled, so one Enter press processes the barcode once
				// instead of on both key down and key up.
				if (!(this_event.getAction() == KeyEvent.ACTION_UP)) {
					return false;
				}

				if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // remind the user that location services are required
                    new MessageDialog(getCurrentActivity()).checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");
                    
					// The field is read and cleared before processing, so a failed scan still
					// leaves the input empty.
					String barcode = barcodeInput.getText().toString().trim();
					barcodeInput.setText("");
					// Input that is empty after trimming is ignored without any dialog.
					if (barcode.length() > 0) {
						// The screen is refreshed only on success; on false a dialog may still be
						// open, and its own buttons refresh the screen when they are pressed.
						if (processBarcode(barcode)) {
							clearInput();
							refreshScreen();
						}
					}
				}
				return false;
			}
		});
		barcodeInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// A Handler created here binds to the looper of the thread that changes the text,
				// which is the UI thread, so the delayed focus request runs there.
				Handler handler = new Handler();
				Runnable run = new Runnable() {
					public void run() {
						barcodeInput.requestFocus();
					}
				};
				// Every edit schedules a focus request one second later, which pulls focus back to
				// the barcode field after dialogs or other views take it.
				handler.postDelayed(run, 1000);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		// Besides setting the scan image visibility, this loads the customer spinner and attaches
		// its listener; a customer selection then sets the count and pallet state through
		// SpinnerItemSelectListener.
		updateScanImage();
        consolidationHelper = new ConsolidationHelper();
	}

	/**
	 * Process scanned barcode. Returns true if caller can continue and false
	 * otherwise.
	 * 
	 * @param barcode
	 *            the barcode
	 * @return  true if caller can continue and false otherwise.
	 */
	private boolean processBarcode(String barcode) {

        // When an exception code is showing, the barcode is stored with that code and quantity 1,
        // skipping the 2D extraction, the pallet check and the validity check, and the method
        // returns true.
        if (hasExceptionText()) {
			HandsetFeedback.playBarcodeErrorBeep();
			String exceptionCode = exceptionView.getText().toString();
			ConsolidationStore.acceptBarcode(barcode, 1, exceptionCode);
        } else {
            // Only the exact value "Y" enables 2D handling; the scanned text is then replaced by
            // the package code extracted from it, and a null result stops processing with false.
            if (RouteData.currentLoadCustomerConfig.customerConfigDetail.createRouteFrom2DEnabled.equals("Y")) {
                // 2D scan: continue with the package code derived from the scanned barcode
                String barcodeTest = RouteData.extractPackageCode(barcode, (SyncProgressScreen)this.getCurrentActivity());
                if(barcodeTest != null) {
                    barcode = barcodeTest;
                }else {
                    return false;
                }
            }

            // Prefix match decides whether the scan is a pallet: for example, if the barcode
            // starts with pltRoutePrefix it is stored as the pallet and no customer validation is
            // done.
            if (barcode.startsWith(RouteData.pltRoutePrefix))
            {
				// palletCode is static, so the pallet persists across screen instances until the
				// spinner listener resets it.
				palletCode = barcode;
				ConsolidationStore.acceptPallectCode(barcode);
			}
            else {
                // Example: the first scan on a fresh customer is not a pallet and palletCode is
                // null, so an error dialog asks for a pallet and false is returned without storing
                // anything.
                if (palletCode == null) {
                    AlertBuilder alert = new AlertBuilder(getContext());
                    alert.setTitle(RouteData.resources.error);
                    alert.setMessage("\nScan a pallet code first.");
                    alert.setPositiveButton(RouteData.resources.ok, null);
                    alert.show();
                    return false;
                }
                
				// Validity is judged against the currently selected customer's id, so changing the
				// spinner changes which barcodes pass.
				boolean legalBarcode = RouteData.isBarcodeValid(barcode, RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID);
				if (!legalBarcode) {
                    // Invalid barcode warning dialog
                    boolean rejectOverageBarcode = false;
                    // Only the exact value "Y" rejects outright; any other value offers to store
                    // the barcode as an overage.
                    if (RouteData.currentLoadCustomerConfig.customerConfigDetail.rejectInvalidBarcode.equals("Y")) {
                        rejectOverageBarcode = true;
                    }

                    String warningMessage = rejectOverageBarcode ? RouteData.resources.invalidBarcodeRejected : RouteData.resources.invalidBarcodeOverage;
                    final AlertBuilder alert = new AlertBuilder(getContext());
                    alert.setTitle(RouteData.resources.warning);
                    // The warning text is followed by the length format filled with the barcode
                    // length and the barcode, e.g. a 12-character code fills the first placeholder
                    // with "12".
                    alert.setMessage(warningMessage + 
                                    RouteData.resources.fillTwoPlaceholders(RouteData.resources.lengthFormat,
                                            String.valueOf(barcode.length()), barcode.toString()));

                    // The buttons depend on the rejectInvalidBarcode flag
                    if (rejectOverageBarcode) {
                        alert.setPositiveButton(RouteData.resources.ok, new android.view.View.OnClickListener() {
                            public void onClick(View v) {
                                barcodeInput.requestFocus();
                                refreshScreen();
                                alert.dismiss();
                            }
                        });
                    }else {
                        // On "yes" the barcode is stored as an overage
                        final String overageBarcode = barcode;
                        // The barcode is copied to a final variable because it may have been
                        // reassigned by the 2D step, and the listener needs a fixed value; on Yes
                        // it is stored with quantity 1 and the exception code "Overage".
                        alert.setPositiveButton(RouteData.resources.yes, new android.view.View.OnClickListener() {
                            public void onClick(View v) {
                                HandsetFeedback.playBarcodeErrorBeep();
								ConsolidationStore.acceptBarcode(overageBarcode, 1, "Overage");
								clearInput();
                                refreshScreen();
                                alert.dismiss();
                            }
                        });
                        
                        alert.setNegativeButton(RouteData.resources.no, new android.view.View.OnClickListener() {
                            public void onClick(View v) {
                                barcodeInput.requestFocus();
                                refreshScreen();
                                alert.dismiss();
                            }
                        });
                    }
                    alert.show();
					// Returning false keeps the caller from clearing and refreshing; the dialog
					// buttons do both once the user answers.
					return false;
				} else {
					HandsetFeedback.playBarcodeErrorBeep();
                    String exceptionCode = "";
                    // A valid barcode is stored with quantity 1 and an empty exception code.
                    ConsolidationStore.acceptBarcode(barcode, 1, exceptionCode);
				}
			}
        }

		clearInput();
		return true;
	}

	/**
	 * Returns true if exception text is present and false otherwise.
	 * 
	 * @return true if exception text is present and false otherwise.
	 */
	private boolean hasExceptionText() {
		// Trimming means an exception view holding only whitespace counts as having no exception.
		return (exceptionView.getText().toString().trim().length() > 0);
	}

	/**
	 * Resets the screen.
	 */
	private void refreshScreen() {
		// Undo is enabled only while the count is positive, which keeps the undo handler from
		// being reached at a count of zero or below.
		if (RouteData.onDemandCount > 0) {
            undoButton.setText(undoLabels[0]);
			undoButton.setEnabled(true);
		} else {
			undoButton.setEnabled(false);
		}

		// When no pallet has been scanned in memory, the store's current pallet is used, so a
		// pallet scanned earlier is shown again.
		if (palletCode == null) {
			palletCode = ConsolidationStore.getCurrentPalletCode();
		}

		// The exceptions button receives clicks only once a pallet exists; both branches set the
		// same label.
		if (palletCode == null) {
            exceptionButton.setText(RouteData.resources.exceptions);
			exceptionButton.setClickable(false);
		} else {
            exceptionButton.setText(RouteData.resources.exceptions);
            exceptionButton.setClickable(true);
		}
		
        customerIdView.setText(RouteData.getCustomerName(RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID));
		palletView.setText((palletCode == null) ? RouteData.resources.noPalletCodeMessage : palletCode);
        // The count label's placeholder is filled with onDemandCount, e.g. a count of 3 replaces
        // it with "3".
        countView.setText(RouteData.resources.fillPlaceholder(RouteData.resources.scanCountLabel, String
				.valueOf(RouteData.onDemandCount)));

		// The last five codes are fetched for the "CST" type and the selected customer; the code
		// below indexes 0 to 4, so a non-null result must have at least five entries.
		String[] codes = RouteData.consolidationStore.getLaster5ScanedBarcode("CST",
                RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID);
		lastCodeViews[1].setText("");
		lastCodeViews[2].setText("");
		lastCodeViews[3].setText("");
		lastCodeViews[4].setText("");
		if (codes != null) {
				lastCodeViews[0].setText(codes[0]);
				lastCodeViews[1].setText(codes[1]);
				lastCodeViews[2].setText(codes[2]);
				lastCodeViews[3].setText(codes[3]);
				lastCodeViews[4].setText(codes[4]);
		}
	}

	/**
	 * Loads the customers into the drop down list.
	 */
	private void loadCustomers() {
		Vector nonEmptyList = new Vector();
		StringBuffer oneMessage = new StringBuffer();
		
        // Each label is the 1-based position passed through padLeft with width 2, a space, then
        // the customer name, e.g. index 0 gives "1" padded, followed by the name.
        for (int i = 0; i < RouteData.customerConfigs.length; i++) {
			oneMessage.append(StringUtils.padLeft(String.valueOf(i + 1), 2, ' '));
			oneMessage.append(" ");
            oneMessage.append(RouteData.customerConfigs[i].customerConfigDetail.customerName);

			nonEmptyList.addElement(oneMessage.toString());
			// The buffer is reused, so it is emptied after each label is copied out.
			oneMessage.delete(0, oneMessage.length());
		}
		String[] nonEmptyStopIds = null;
		// With no customer configs the label array stays null.
		if (nonEmptyList.size() > 0) {
			nonEmptyStopIds = new String[nonEmptyList.size()];
			nonEmptyList.copyInto(nonEmptyStopIds);
		}

		// Spinner positions match customerConfigs indexes one to one, which the selection listener
		// relies on.
		ArrayAdapter nonEmptyAdapter = new ArrayAdapter(getContext(), R.layout.spinner_item, nonEmptyStopIds);
		customerSpinner.setAdapter(nonEmptyAdapter);

        customerSpinner.setOnItemSelectedListener(spinnerListener);
        // The index saved by the selection listener in a static field of ConsolidationCountScreen
        // restores the last chosen customer; -1 means none has been saved.
        if (ConsolidationCountScreen.selectedIndex != -1) {
            customerSpinner.setSelection(ConsolidationCountScreen.selectedIndex);
        }
	}

	/**
	 * Updates the scan image based on if the image is visible or not,
	 * then reloads the customers.
	 */
	private void updateScanImage() {
		// Every call also rebuilds the customer spinner through loadCustomers, so a successful
		// Bluetooth scan reloads the list and reapplies the saved selection.
		if (scanImageHidden) {
			scanImageView.setVisibility(View.GONE);
		} else {
			if (!scanImageHidden) {
				scanImageView.setVisibility(View.VISIBLE);
			}
		}
		loadCustomers();
	}

	/**
	 * Called when scan data is received.
	 * 
	 * @param event
	 *            the event
	 */
	@Override
	public void onScanData(BluetoothScanner.BluetoothEvent event) {
	}

	@Override
	public void onBarcode(String barcode) {
		// While a session is active, incoming scans are refused with a log entry and an error beep
		// and are not stored.
		if (RouteData.sessionActive) {
			Logger.log("OHandset.vibrate", "OHandset.vibrate for:"
					+ "consolidationscan"
					+ " Data.isBarcodeScanExceptionAlert");
			HandsetFeedback.playBarcodeErrorBeep();
		} else {
			if (processBarcode(barcode)) {
				updateScanImage();
			}
		}
	}

	/**
	 * Registers the scanner.
	 */
	public void registerScanner() {
		BluetoothScanner scanner = BluetoothScanner.getInstance();
		// The listener is set only when none is registered, so this does not replace a listener
		// another screen has installed.
		if (scanner.getListener() == null) {
			scanner.setListener(this);
		}
	}

	/**
	 * Clear input.
	 */
	public void clearInput() {
		barcodeInput.setText("");
		barcodeInput.requestFocus();
	}

	/**
	 * Unregisters the scanner.
	 */
	public void unregisterScanner() {
		BluetoothScanner scanner = BluetoothScanner.getInstance();
		// This clears whatever listener is currently set, not only this screen.
		if (scanner.getListener() != null) {
			scanner.setListener((BarcodeScanListener) null);
		}
	}

	/**
	 * @see com.zendania.db.common.INetStatusListener#onNetStatusChanged()
	 */
	public void onNetStatusChanged() {
	}

	/**
	 * The innerclass for processing button click event. 
	 */
	class ButtonClickHandler implements android.view.View.OnClickListener{
        /**
         * Accept and Undo fall through to refreshScreen at the end; the exception, done and
         * scan-image branches return before it.
         */
        public void onClick(View v) {
            String barcode;
			if (v.equals(acceptButton)) {
                new MessageDialog(getCurrentActivity()).checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");
                barcode = barcodeInput.getText().toString().trim();
				// Empty input or a false result returns without clearing or refreshing, leaving
				// any dialog opened by processBarcode in control.
				if (barcode.length() <= 0 || !processBarcode(barcode)) {
					return;
				}
				clearInput();
            } else if (v.equals(exceptionButton)) {

                // An empty label means the button is inactive, so the click is ignored.
                if(exceptionButton.getText().toString().equals("")){
                    return;
                }
                // The button toggles: with a label other than the default exceptions label, a
                // click clears the chosen exception and restores the label; with the default label
                // it opens ExceptionDialog, which receives the exception view and this button.
                if (!((Button) v).getText().toString().equals(RouteData.resources.exceptions)) {
                    exceptionView.setText("");
                    exceptionButton.setText(RouteData.resources.exceptions);
                    
                }else {
                    ExceptionDialog exceptionDialog =
                        new ExceptionDialog(getContext(), 5, exceptionView, exceptionButton);
                    exceptionDialog.show();
                }
                return;
                
            } else if (v.equals(doneButton)) {
				final AlertBuilder alert = new AlertBuilder(getContext());
				alert.setTitle(RouteData.resources.warning);
                alert.setMessage(RouteData.resources.confirmConsolidation);
                alert.setPositiveButton(RouteData.resources.yes, new android.view.View.OnClickListener() {
                    public void onClick(View v) {
						// Order on confirmation: complete the scan in the store, delete the
						// customer's stored count, clear input, dismiss, then open the main menu
						// with CLEAR_TOP, which removes activities above an existing main menu
						// instance.
						ConsolidationStore.completeScan();

                        // delete the stored scan count
                        consolidationHelper
                            .deleteScannedCountByCustomerId(RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID);
                        
                        clearInput();
						alert.dismiss();
                        Intent i = new Intent(getContext(), MainMenuScreen.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getCurrentActivity().startActivity(i);
					}
				});
                alert.setNegativeButton(RouteData.resources.no, null);
				alert.show();
				return;
            } else if (v.equals(undoButton)) {
				// Undo removes the customer's last "CST" scan, lowers the in-memory count by one
				// and saves the new count through the helper, then the shared refreshScreen
				// redraws the last five codes and the undo state.
				RouteData.consolidationStore.deleteLastScaned("CST",
                        RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID); 
                RouteData.onDemandCount--;
                consolidationHelper.updateScannedCountByCustomerId(
                        RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID,
                        RouteData.onDemandCount);
            } else {
                if (v.equals(scanImageView)) {
                    new MessageDialog(getCurrentActivity()).checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");
                    // Without camera permission the click only requests it and returns, so the
                    // user must tap again after granting; a failed request shows a short toast.
                    if(!PermissionChecker.hasCameraPermission()) {
                        try {
                            PermissionChecker.requestCameraPermission(mainApp.getInstance().getCurrentActivity());    
                        }catch(Exception e) {
                            Toast.makeText(context, "Request camera persmission error.",Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    RouteData.getScanDialogs();
                    // This screen is passed to the scanner as its BarcodeScanListener.
                    ScanDialogs.showScanner(getContext(), ConsolidationScreen.this,false);
                }
                return;
            }
				refreshScreen();
		}
	}

	/**
	 * Inner class for processing a customer spinner list item select event. 
	 *
	 */
	class SpinnerItemSelectListener implements android.widget.AdapterView.OnItemSelectedListener{

	    // The Customer Select Event Action Event listener.
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            // The position indexes customerConfigs directly, which holds because loadCustomers
            // adds one label per config in the same order.
            RouteData.currentLoadCustomerConfig = RouteData.customerConfigs[position];
            RouteData.onDemandCount = RouteData.consolidationStore
                   .getCounterByCusId(RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID);
            // The helper's stored count overwrites the value just read from the store, so the
            // helper's count is the one shown and undone.
            RouteData.onDemandCount = consolidationHelper
                    .findScannedCountByCustomerId(RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID);
			// Clearing the pallet makes refreshScreen fall back to the store's current pallet for
			// the newly selected customer.
			palletCode = null;
            ConsolidationCountScreen.selectedIndex = position;
			refreshScreen();
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}

	}
}
