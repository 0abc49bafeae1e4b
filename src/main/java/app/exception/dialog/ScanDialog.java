/*
 * Hosts a barcode capture view inside an alert dialog and shows route details for a scanned item
 * in one of two panels, chosen by mode. onCreate inflates the layout and caches its views. It also
 * adds a BarcodeCaptureBlock to the capture area, wires it to the static scan listener and to this
 * dialog as result listener, and sizes the window from screen metrics stored in RouteData.
 * setMode, showRouteInfo and updateRouteInfoVisibility use views found in onCreate, so they need
 * it to have run. show re-attaches the listener and resets the panels each time, while cancel and
 * dismiss detach it.
 */
package app.exception.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;

import com.zendania.android.demo.R;
import com.zendania.db.UserConfigStore;
import com.zendania.ui.RouteData;
import com.zendania.ui.blocks.BarcodeCaptureBlock;
import app.scanner.barcode.BarcodeScanListener;
import app.scanner.barcode.StringListener;
import app.scan.ScanDialogs;
import app.scan.StringUtils;

public class ScanDialog extends AlertDialog implements StringListener {

	private BarcodeCaptureBlock scanBlock;
	private ImageView flashlightImage;
	private TextView titleView;
	private TextView barcodeView;
	private ImageView closeImage;
	private LinearLayout captureLayout;
	private String title;
	/**
	 * Only the value 1 selects the receive panel; any other value, including 0 or negative
	 * numbers, selects the load panel.
	 */
	private int mode = 1; // 1: unload mode, otherwise: load mode
	private LinearLayout routeInfoLayout = null;
    private Context context;  
    private boolean routeInfoHidden;	
    private RelativeLayout receiveLayout;
    private RelativeLayout loadRouteLayout;
	/**
	 * Static, so a listener set through any instance is shared by every ScanDialog and survives
	 * after this dialog closes.
	 */
	private static BarcodeScanListener scanListener;
	TextView loadStopNumberView;
	TextView loadBarcodeView;
	TextView loadSpecialView;
	
	TextView receiveStopLabel;
	TextView receiveRouteCodeView;
	TextView receiveRouteDateView;
	TextView receiveStopNumberView;
	TextView receiveBarcodeView;
	
	EditText hiddenInput;

	public ScanDialog(Context context) {
		super(context); 
		this.context = context;
		this.routeInfoHidden = false;
	}
	
	/**
	 * Parses the input with pattern yyyyMMddHHmmss and reformats it as MM/dd; a null, empty or
	 * malformed input makes the parse throw, and the empty string is returned instead.
	 */
	private String formatDate(String date) {
		String formattedTime = "";
		try {
			Date time = StringUtils.parseDate(date, "yyyyMMddHHmmss"); 
			formattedTime = StringUtils.formatDate(time, "MM/dd");
		} catch (Exception e) {
		}
		return formattedTime;
	}
	
	/**
	 * Reads the screen size that onCreate stored in RouteData, so it must run after those
	 * assignments.
	 */
	private void fitWindow() {
		// to fit screen resolution
		Rect rectangle = new Rect();
        Window window = this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.x = 0;
        attrs.y = 0;
        DisplayMetrics dm = this.getContext().getResources()
        		.getDisplayMetrics(); 		
        // signatureHeight holds the screen width and signatureWidth the height, so a 1080x1920
        // screen gives a 1070 by 1890 window.
        attrs.width = RouteData.signatureHeight - 10;
        attrs.height = RouteData.signatureWidth - 30;
		attrs.gravity = Gravity.CENTER;
		window.setAttributes(attrs);
		
        this.getWindow().setWindowAnimations(
        		R.style.PopupAnimation);
	}
		
	public void updateRouteInfoVisibility() {
		// Either way the panel is not shown: INVISIBLE keeps its space in the layout, GONE removes
		// it.
		this.routeInfoLayout.setVisibility(routeInfoHidden ? View.INVISIBLE : View.GONE);
	}	
		
	public void setMode(int mode) {
		this.mode = mode;
		if (mode == 1) { // unload mode
			this.receiveLayout.setVisibility(View.VISIBLE);
			this.loadRouteLayout.setVisibility(View.GONE);
		} else { // load mode		
			this.receiveLayout.setVisibility(View.GONE);
			this.loadRouteLayout.setVisibility(View.VISIBLE);			
		}
	}

	public void setScanListener(BarcodeScanListener listener) {
		this.scanListener = listener;
	}


	@Override
	public void onBarcode(String barcode) {
		// Null check covers callbacks that arrive before onCreate has found the view.
		if (barcodeView != null)
			barcodeView.setText(barcode);
	}

	/**
	 * routeCode and routeDate are shown only in unload mode and barcodeSize only in load mode; the
	 * panel pair is re-selected here so it matches mode even if setMode was not called.
	 */
	public void showRouteInfo(String routeCode, String routeDate, String routeSequence, String barcode, String barcodeSize) {
		if (mode == 1) { // unload mode						
			receiveLayout.setVisibility(View.VISIBLE);
			loadRouteLayout.setVisibility(View.GONE);
			
			// A missing route code shows "Unrouted" and hides the stop label and number, since
			// there is no stop sequence to display.
			if (StringUtils.isNotEmpty(routeCode)) {
				receiveRouteCodeView.setText(routeCode);
				receiveStopLabel.setVisibility(View.VISIBLE);
				receiveStopNumberView.setVisibility(View.VISIBLE);
				receiveStopNumberView.setText(routeSequence);
			} else {
				receiveRouteCodeView.setText("Unrouted");
				receiveStopLabel.setVisibility(View.GONE);
				receiveStopNumberView.setVisibility(View.GONE);
			}
			receiveBarcodeView.setText(barcode);						
			receiveRouteDateView.setText(formatDate(routeDate));
		} else { // load mode	
			receiveLayout.setVisibility(View.GONE);
			loadRouteLayout.setVisibility(View.VISIBLE);
			
			loadSpecialView.setText(barcodeSize);
			loadStopNumberView.setText(routeSequence);						
			loadBarcodeView.setText(barcode);
		}				
		routeInfoLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void cancel() {
		// Detaching the block's listener first stops further scans from reaching the shared
		// listener once the dialog closes.
		scanBlock.clearScanListener();
		super.cancel();
	}

	@Override
	public void dismiss() {
		scanBlock.clearScanListener();
		super.dismiss();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Width and height are stored swapped; fitWindow relies on this order.
		RouteData.signatureWidth = metrics.heightPixels;
		RouteData.signatureHeight = metrics.widthPixels;
		
		setContentView(R.layout.scandialog);
        this.flashlightImage = (ImageView)findViewById(R.id.scandialog_flashlight_image);
                
		this.titleView = (TextView) findViewById(R.id.scandialog_title);
		this.barcodeView = (TextView) findViewById(R.id.scandialog_barcode);

		this.closeImage = (ImageView) findViewById(R.id.scandialog_close_image);
		this.captureLayout = (LinearLayout) findViewById(R.id.scandialog_caputre_layout);

		// The hidden field takes focus so keyboard-style input lands in it rather than elsewhere.
		hiddenInput = (EditText) findViewById(R.id.etDisable);
		hiddenInput.requestFocus();				
		hiddenInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			// Each change schedules a clear and refocus one second later; clearing is itself a
			// change, so it schedules another pass.
			@Override
			public void afterTextChanged(Editable s) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						hiddenInput.getText().clear();
						hiddenInput.requestFocus();
					}
				}, 1000);
			}
		});

		this.routeInfoLayout = (LinearLayout) findViewById(R.id.rl_routeInfor);

		loadRouteLayout = (RelativeLayout) findViewById(R.id.rl_load_routeInfor);
		TextView loadLabStopNumber = (TextView)findViewById(R.id.lab_load_stopNumber);		
		TextView loadLabBarcode = (TextView)findViewById(R.id.lab_load_scannedbarcode);
		TextView loadLabBarcodeSize = (TextView)findViewById(R.id.lab_load_special);
		
		loadStopNumberView = (TextView)findViewById(R.id.txt_load_stopNumber);
		loadBarcodeView = (TextView)findViewById(R.id.txt_load_barcode);
		loadSpecialView = (TextView)findViewById(R.id.txt_load_special);
				
		receiveLayout = (RelativeLayout) findViewById(R.id.rl_receive_routeInfor);
		TextView receiveLabDate = (TextView)findViewById(R.id.lab_receive_routeDate);
		receiveStopLabel = (TextView)findViewById(R.id.lab_receive_stopNumber);
		TextView receiveLabBarcode = (TextView)findViewById(R.id.lab_receive_scannedbarcode);
		
		receiveRouteCodeView = (TextView)findViewById(R.id.txt_receive_routeCode);
		receiveRouteDateView = (TextView)findViewById(R.id.txt_receive_routeDate);
		receiveStopNumberView = (TextView)findViewById(R.id.txt_receive_stopNumber);
		receiveBarcodeView = (TextView)findViewById(R.id.txt_receive_barcode);
		
		// The route panel starts hidden until showRouteInfo reveals it.
		this.routeInfoLayout.setVisibility(routeInfoHidden ? View.INVISIBLE
				: View.GONE);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		this.scanBlock = new BarcodeCaptureBlock(this.context);
		this.captureLayout.addView(this.scanBlock, params);

		// Only a title set before onCreate reaches the view here.
		if (this.title != null)
			this.titleView.setText(title);

		this.setCanceledOnTouchOutside(false);
		
		// The block reports raw scans to the shared listener and decoded strings back to
		// onBarcode.
		this.scanBlock.setScanListener(scanListener);
		this.scanBlock.setResultListener(this);
		
		this.closeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored while a scan result is still being handled, so the dialog
				// cannot close mid-result.
				if (BarcodeCaptureBlock.resultPending) return;
				ScanDialog.this.dismiss();
				RouteData.getScanDialogs();
				ScanDialogs.clearDialog();
			} });
        
		if (UserConfigStore.isFlashLightOn())
        	this.flashlightImage.setBackground(getContext().getDrawable(R.drawable.flash_on));
        else
        	this.flashlightImage.setBackground(getContext().getDrawable(R.drawable.flash_off));
        
        this.flashlightImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		        // The setting is toggled first and the icon is then chosen from the newly stored
		        // value, keeping the image in step with the setting.
		        UserConfigStore.updateFlashLight(!UserConfigStore.isFlashLightOn());				
				if (UserConfigStore.isFlashLightOn())
		        	flashlightImage.setBackground(getContext().getDrawable(R.drawable.flash_on));
		        else
		        	flashlightImage.setBackground(getContext().getDrawable(R.drawable.flash_off));
				scanBlock.stopPreview();
			} });
        
		fitWindow();    
	}

	/**
	 * Icon requests are ignored, so the dialog never shows an icon.
	 */
	@Override
	public void setIcon(Drawable drawable) {

	}

	@Override
	public void setIcon(int resId) {

	}

	@Override
	public void setTitle(CharSequence title) {
		// Only stores the text; concatenation turns a null title into the string "null".
		this.title = "" + title;
	}

	@Override
	public void show() {
		// On the first show these fields are still null because onCreate runs inside super.show.
		// On later shows, the listener is re-applied because cancel or dismiss cleared it and
		// setScanListener may have replaced it.
		if (this.scanBlock != null)
			this.scanBlock.setScanListener(scanListener);
		if (this.barcodeView != null)
			this.barcodeView.setText("");
		if (this.routeInfoLayout != null)
			this.routeInfoLayout.setVisibility(routeInfoHidden ? View.INVISIBLE : View.GONE);
		super.show();
	}

}
