/*
 * Builds the receive scanning screen: a portrait, title-less layout stacked as header, scan body
 * and footer, in either plain receive mode or induction mode taken from the "TYPE" extra. The mode
 * string in receiveType sets the header title and is kept in the saved state bundle across
 * recreation. It is also pushed into the body on every resume. While the screen is in front, the
 * scanner is registered and the handler re-posts footerRefresh every 2000 ms; onPause undoes both,
 * and onDestroy releases the footer's message receiver and cancels the toast. The options menu
 * opens the unscanned or scanned item lists.
 */
package com.zendania.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zendania.android.demo.R;
import com.zendania.log.Logger;
import com.zendania.ui.blocks.FooterBlock;
import com.zendania.ui.blocks.HeaderBlock;

public class ReceiveCountScreen extends SyncProgressScreen
{
	
	HeaderBlock header=null;
	FooterBlock footer=null;
	ReceiveCountBody scanView=null;
	public static int currentIndex=-1;
	/**
	 * Static, so it is replaced on every onCreate with a helper bound to the newest instance of
	 * this screen.
	 */
	public static ToastHelper counter = null;
	private String receiveType=null;
	/**
	 * The no-argument Handler binds to the creating thread's Looper, so footerRefresh always runs
	 * on the UI thread and may touch the footer directly.
	 */
	private final Handler handler = new Handler();
	// refreshes the footer message counts every two seconds
	private final Runnable footerRefresh = new Runnable() {
	  @Override
	  public void run() {
		footer.updateMessageCounts();
	    // Re-posting itself keeps the refresh repeating until onPause removes it; the next run is
	    // scheduled only after the footer update finishes.
	    handler.postDelayed(this, 2000);
	  }
	};
	public static void cancelCounter() {
		// Goes through the static ToastHelper method, so it works whether or not counter was ever
		// assigned.
		ToastHelper.cancelToast();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only a change into landscape restarts the receive scan; any other configuration change
		// just reaches the superclass.
		if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)
	        scanView.startReceiveScan();
		super.onConfigurationChanged(newConfig);
	}
	
     /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState){
    	// Portrait is requested and the title bar is dropped before super.onCreate, and before any
    	// content view is set, which requestWindowFeature requires.
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
       
        // receiveType falls back to the plain receive resource when the extra is missing, null or
        // empty; for example a "TYPE" of "" gives RouteData.resources.receive.
        if(getIntent().hasExtra("TYPE")){
        	receiveType=getIntent().getStringExtra("TYPE");
        	if(receiveType==null || "".equals(receiveType)) receiveType=RouteData.resources.receive;
        }else receiveType=RouteData.resources.receive;
        Logger.debug("ReceiveScreen:", "Receive Type:"+receiveType);
		
        LayoutInflater inflater=(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout theView=(LinearLayout) inflater.inflate(R.layout.screen_layout, null);
        
        counter = new ToastHelper(this);
        
        header = new HeaderBlock(this,true,R.color.block_blue_black_color);
        // Only an exact match with the induction title shows that title; every other type,
        // including unknown strings, shows the receive title.
        if(RouteData.resources.inductionTitle.equals(receiveType)){
        	header.setTitle(RouteData.resources.inductionTitle);
        }
        else{
        	header.setTitle(RouteData.resources.receive);
        }
        
        // The induction flag given here is set again on every resume, so a receiveType restored
        // from saved state still reaches the body.
        scanView=new ReceiveCountBody(this, RouteData.resources.inductionTitle.equals(receiveType));
        
        // Weight 1 with MATCH_PARENT lets the body take all height left between the header and
        // footer, which wrap their content.
        LinearLayout.LayoutParams pi=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pi.weight=1f;
        pi.setMargins(6,3, 6, 3);
        LinearLayout.LayoutParams ph=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        footer = new FooterBlock(this,R.color.block_blue_black_color);
        theView.setOrientation(LinearLayout.VERTICAL);
        theView.addView(header,ph);
        theView.addView(scanView,pi);
        theView.addView(footer,ph);
        setContentView(theView);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
 
    /* Creates the menu items */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    		// The items carry no ids, so onOptionsItemSelected tells them apart only by comparing
    		// their title strings.
    		menu.add(RouteData.resources.nonScannedMenuTitle);
    		menu.add(RouteData.resources.scannedMenuTitle);
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onDestroy() {
    	footer.unregisterMessageReceiver();
    	cancelCounter();
    	super.onDestroy();
    }
    
    /* Handles item selections */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The two checks are independent ifs, so a selected title matching both resources would
    	// start both screens.
    	if(item.getTitle().toString().equals(RouteData.resources.nonScannedMenuTitle))
    	{
    		Intent receiveNonScanned = new Intent(this, ReceiveNonScannedListScreen.class);
			// CLEAR_TOP makes an existing instance of the list screen in the task come forward,
			// with the activities above it closed, instead of stacking a new copy.
			receiveNonScanned.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(receiveNonScanned);
    	}
    	if(item.getTitle().toString().equals(RouteData.resources.scannedMenuTitle))
    	{
    		Intent receiveScanned = new Intent(this, ReceiveScannedListScreen.class);
    		receiveScanned.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		// Only the scanned list receives the receive type; the unscanned list is started
    		// without extras.
    		receiveScanned.putExtra("TYPE", receiveType);
			startActivity(receiveScanned);
    	}
    	return super.onOptionsItemSelected(item);
    }
   
   
    @Override
    protected void onPause() {
    	// Unregistering here and removing the pending refresh stops scans and footer updates from
    	// reaching a screen that is not in front.
    	scanView.unregisterScanner();
    	handler.removeCallbacks(footerRefresh);
    	super.onPause();
    	
    }
    
   
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	// Always call the superclass so it can restore the view hierarchy
    	super.onRestoreInstanceState(savedInstanceState);

    	// Restoration runs after onCreate, so the saved "ReceiveType" value replaces the one read
    	// from the intent; a bundle without the key resets the type to plain receive.
    	if(savedInstanceState.containsKey("ReceiveType")){
    		receiveType=savedInstanceState.getString("ReceiveType");
    	}else receiveType=RouteData.resources.receive;
    	
    }
    
    @Override
    protected void onResume() {
    	 // Location services are checked on every resume, so returning from settings checks again.
    	 app.scan.MessageDialog dialog1 = new app.scan.MessageDialog(this);
		 String text = "dxMobile requires Location Services to be enabled, please turn it on to continue";
		 dialog1.checkLocationServices(text);
		scanView.registerScanner();
		if(scanView!=null){
			// Re-applying the induction flag here keeps the body in step with receiveType after
			// restoration.
			scanView.setInductionScan(RouteData.resources.inductionTitle.equals(receiveType));
			scanView.updateScanImageVisibility();
		}	
		// Removing before posting keeps only one refresh pending across repeated resumes; the
		// first footer update comes 2000 ms after resume.
		handler.removeCallbacks(footerRefresh);
		handler.postDelayed(footerRefresh, 2000);
    	super.onResume();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
    	// Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    
        // Saved under "ReceiveType", the key onRestoreInstanceState reads, not the intent's "TYPE"
        // key.
        savedInstanceState.putString("ReceiveType", receiveType);
        
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    }
    
    
}
