/*
 * Shows the stops of AppData.selectedRoute as a filtered list and picks one of two pipelines by
 * route type. "S" routes go through refreshSequencedStops, which uses the status filter
 * currentFilter, a stop-type filter and an optional field search. "C", "M" and "R" routes go
 * through refreshUnsequencedStops, which uses routeFilter or a package-code match. Both fill
 * filteredStops and end in buildLayout, which assembles the header, list and footer blocks.
 * Options-menu item ids are indexes into one of two label arrays and go to applyStopFilter or
 * applyFilterForRoute, which set the static filter state and refresh. Barcode scans from the
 * Bluetooth scanner, attached in onResume and detached in onPause, select a stop and open
 * StopDetailScreen.
 */
package com.zendania.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.scan.MessageDialog;
import app.scan.ScanDialogs;
import app.exception.dialog.AlertBuilder;
import app.scanner.barcode.BarcodeScanListener;

import com.zendania.android.bluetooth.BluetoothScanner;
import com.zendania.broadcast.AppEventReceiver;
import com.zendania.db.OnDemandRouteStore;
import com.zendania.db.TextMessageStore;
import com.zendania.db.data.record.StopRecord;
import com.zendania.db.url.MessageViewAckMessageManager;
import com.zendania.log.Logger;
import com.zendania.service.AlertScheduler;
import com.zendania.service.BGNotificationService;
import com.zendania.service.ProcessScheduler;
import com.zendania.ui.blocks.FooterBlock;
import com.zendania.ui.blocks.HeaderBlock;
import com.zendania.ui.blocks.RouteSummaryBlock;
import com.zendania.ui.blocks.RouteSummaryListBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Scanned values arrive through onBarcode; raw scanner events are passed to onScanData.
 */
public class  RouteSummaryScreen extends SyncProgressScreen implements BarcodeScanListener
{
	
	public static  String exceptionStopsMessage = "No Exception Stops";
	public static  String currentEmptyMessage = "No Pending Stops";
	/**
	 * Status codes joined by "#"; a stop passes when its status occurs as a substring, e.g. "ARR"
	 * is found at index 4 of "OPN#ARR#VWD".
	 */
	public static  String currentFilter = "OPN#ARR#VWD";
	/**
	 * Types are wrapped in parentheses so a lookup of "(" + type + ")" matches whole types: "(D)"
	 * is not found in "(P)(DP)", so that filter keeps "P" and "DP" stops but drops "D" ones.
	 */
	private static String stopTypeFilter = "(P)(D)(DP)";
	public static  String noStopsMessage = "No Stops";
	public static  String noPendingMessage = "No Pending Stops";
	public static  String noOpenDeliverMessage = "No Open Deliver Stops";
	public static  String noOpenPickupMessage = "No Open Pickup Stops";
	public static  String noCompletedMessage = "No Completed Stops";
	public static  String noExceptionsMessage = "No Exception Stops";
	public static  String noResultsMessage = "No Results Found";
	public static  String noNewStopsMessage = "No New Stops";
	/**
	 * Text for an empty list, overwritten by each filter choice, by a search with no results and
	 * by the syncing branch of refreshSequencedStops.
	 */
	public static  String emptyListMessage = "No Pending Stops";
	public static int noIndex = -1;
	/**
	 * Only assigned by getInstance; the activity the system creates does not store itself here.
	 */
	public static RouteSummaryScreen instance;
	
	/**
	 * Status filter for C, M and R routes, matched by substring like currentFilter; the lowercase
	 * "enr" is compared exactly as written.
	 */
	public static String routeFilter = "OPN#SKP#ARR#enr";
	public static String noStopsText = "No Stops";
    public static String noPendingText = "No Pending Stops";
    public static String noCompletedText = "No Completed Stops";
   
/**
 * Menu for routes other than "S"; each label's index becomes its item id and so the case number in
 * applyFilterForRoute, e.g. index 3 selects "CMP#EXC#XCC".
 */
private static final String[] menuItemsDefault = 
    {   
    	"SEARCH",
    	AppData.resources.showAllStops,
		AppData.resources.showPending,
		AppData.resources.showCompleted,
		AppData.resources.showException,
        AppData.resources.displayStopName,
        AppData.resources.displayStopAddress
    };
    
    /**
     * Menu for "S" routes; indexes 0 to 9 line up with the cases of applyStopFilter, so inserting
     * or reordering a label changes which filter each entry applies.
     */
    private static final String[] menuItemsSearch=
    {   
    	"SEARCH",
    	AppData.resources.showAllStops,
		AppData.resources.showPending,
		AppData.resources.showOpenDeliver,
		AppData.resources.showOpenPickup,
		AppData.resources.showNewStops,
		AppData.resources.showCompleted,
		AppData.resources.showException,
        AppData.resources.displayStopName,
        AppData.resources.displayStopAddress
    };
    
	/**
	 * When true, an empty EXC result makes either refresh method fall back to its pending filter;
	 * nothing in this class sets it.
	 */
	public static boolean filterActive = false;
	
	HeaderBlock titleBlock = null;
    FooterBlock progressBlock = null;
    RouteSummaryBlock routeBlock;
    /**
     * Recreated by every buildLayout; nakReceiver cancels its alerts, so it relies on a layout
     * having been built first.
     */
    private AlertScheduler locationService = null;
    private ProcessScheduler serviceMonitor = null;
    /**
     * The list handed to RouteSummaryBlock; each refresh replaces it with a new list instead of
     * clearing it.
     */
    private List<StopRecord> filteredStops;
    /**
     * Stops that pass the filters and matchesSearch while a search is active; they become
     * filteredStops at the end of refreshSequencedStops.
     */
    List<StopRecord> matchedStops;
    LinearLayout contentLayout;
    boolean showAll;
    private String routeType = "";
    /**
     * Keeps the handler of the two-second footer loop started in onResume, so onPause can stop it.
     */
    private Handler footerHandler = null;
    /**
     * An empty search term puts no constraint on matchesSearch.
     */
    private static String searchRef = "";
    private static String searchOrder = "";
    private static String searchPostalCode = "";
    private static String searchAddress = "";
    public static boolean searchActive = false;
	
    /**
     * Holds the status filter in use before a search started, so that ending the search can
     * restore it.
     */
    private static String savedFilter = currentFilter;
    /**
     * Only ref and address are lowercased, so those two match regardless of case while order and
     * postal code must match exactly; all four must be non-null. Any text widens currentFilter to
     * every listed status, and all-empty terms end the search and restore savedFilter. Callers
     * must refresh the list themselves.
     */
    public static void setSearchFilter(String ref, String order, String postal, String address)
    {
    	searchRef = ref.toLowerCase();
		searchOrder = order;
		searchPostalCode = postal;
		searchAddress = address.toLowerCase();
		stopTypeFilter = "(P)(D)(DP)";
		
		// The combined length decides between ending and starting a search, e.g. ("", "123", "",
		// "") gives 3 and starts one.
		int len = ref.length() + order.length() + postal.length() + address.length();
		
		if (len == 0)
		{
			searchActive = false;
			currentFilter = savedFilter;	
		}
		else
		{
			searchActive = true;
			savedFilter = currentFilter;
			currentFilter = "OPN#VWD#EXC#CMP#ARR#XCC";
			emptyListMessage = noStopsMessage;
		}
    }
    
    /**
     * Called by cases 0 to 7 of applyStopFilter, which then overwrite the restored currentFilter.
     */
    public static void clearSearch()
    {
    	setSearchFilter("", "", "", "");
    }
    
    private void setTitleText()
    {
    	StringBuffer buff = new StringBuffer(AppData.resources.routeSum);
    	Log.v("routeSummaryScreen", "set title function.");
    }
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static RouteSummaryScreen getInstance(boolean getfresh)
    {
    	if (instance == null)
    		instance = new RouteSummaryScreen();
    	return instance;
    }
    
    /**
     * Applies a choice from menuItemsSearch. Case 0 opens StopSearchDialog and returns without
     * refreshing. Cases 1 to 7 end the search, pick a status filter and empty message, and clear
     * AppData.isSyncing so the refresh takes the status branch. Cases 8 and 9 only set
     * AppData.pageSize. Every other id ends in refreshSequencedStops.
     */
    private void applyStopFilter(int id)
    {
    	// Reset first so that only cases 3 and 4 narrow the stop types.
    	stopTypeFilter = "(P)(D)(DP)";
    	
    	switch (id)
    	{
		    case 0:
		    	clearSearch();
		    	// Drops any package code left from an earlier search before the dialog opens.
		    	if(AppData.lastPackageCode.length()>0)
		    		AppData.lastPackageCode="";
		    	Dialog dialogStopSearch = new StopSearchDialog(this);
		    	dialogStopSearch.setOwnerActivity(this);
		    	dialogStopSearch.show();
		    	return;
			case 1:
			    clearSearch();
				currentFilter = "OPN#VWD#EXC#CMP#ARR#XCC";
				emptyListMessage = noStopsMessage;
				if(AppData.isSyncing)
					AppData.isSyncing=false;	
				break;
				
			case 2:
				clearSearch();
				currentFilter = "OPN#ARR#VWD";
				emptyListMessage = noPendingMessage;
				if(AppData.isSyncing)
					AppData.isSyncing=false;
				break;
				
			case 3:
				clearSearch();
				currentFilter = "OPN#ARR#VWD";
				emptyListMessage = noOpenDeliverMessage;
				if(AppData.isSyncing)
					AppData.isSyncing=false;
				stopTypeFilter = "(D)(DP)";
				break;
				
			case 4:
				clearSearch();
				currentFilter = "OPN#ARR#VWD";
				emptyListMessage = noOpenPickupMessage;
				if(AppData.isSyncing)
					AppData.isSyncing=false;
				stopTypeFilter = "(P)(DP)";
				break;
			case 5:
					clearSearch();
					currentFilter = "OPN";
					emptyListMessage = noNewStopsMessage;
					if(AppData.isSyncing)
						AppData.isSyncing=false;
					break;
			case 6:
				clearSearch();
				currentFilter = "CMP#EXC";
				emptyListMessage = noCompletedMessage;
				if(AppData.isSyncing)
					AppData.isSyncing=false;
				break;
				
			case 7:
				clearSearch();
				currentFilter = "EXC";
				emptyListMessage = noExceptionsMessage;
				if(AppData.isSyncing)
					AppData.isSyncing=false;
				break;
				
			case 8:
				AppData.pageSize = 1;			
				break;
				
			case 9:
				AppData.pageSize = 2;			
				break;
    	}
		refreshSequencedStops();
    }

    // on key down

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Back returns to MainMenuScreen with FLAG_ACTIVITY_CLEAR_TOP, so an existing menu screen
    	// is brought forward and the activities above it close; the key still gets the default
    	// handling afterwards.
    	if (keyCode == KeyEvent.KEYCODE_BACK)
        {
    		Intent homeIntent = new Intent(this,  MainMenuScreen.class);
        	homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
            startActivity(homeIntent);
        }
    	
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Closes the scanner dialog and opens StopDetailScreen for AppData.selectedStop, which the
	 * caller must have set; no location code is sent.
	 */
	private void openStopDetailNoLocation(boolean barcoded)
	{
		 AppData.getScanDialogs();
		 ScanDialogs.dismissScanner();
		 Intent intent = new Intent();
		 
		 intent.putExtra("LocationCode2Detail", barcoded);	
		 
		 intent.setClass(getApplicationContext(), StopDetailScreen.class);
		 intent.putExtra("routeType", AppData.selectedRoute.routeHeader.routeType);
		 startActivity(intent);
	}
	 /**
	  * When barcoded is true, the scanned value is also sent as locationCode.
	  */
	 private void openStopDetail(boolean barcoded,String barcode)
		{
			 AppData.getScanDialogs();
			 ScanDialogs.dismissScanner();
			 Intent intent = new Intent();
			 
			 intent.putExtra("LocationCode2Detail", barcoded);	
			 if(barcoded)
			    intent.putExtra("locationCode", barcode);
			 
			 intent.setClass(getApplicationContext(), StopDetailScreen.class);
			 intent.putExtra("routeType", AppData.selectedRoute.routeHeader.routeType);
			 startActivity(intent);
		}
	  /**
	   * Tries the scanned value in a fixed order: as a location code, then as a stop barcode, then
	   * as a stop id. The first lookup that finds a stop opens its detail screen, and only the
	   * location-code path passes the value on. A stop already in CMP or EXC gives a warning
	   * signal but still opens, and no match gives a warning and an error dialog.
	   */
	  @Override
		public void onBarcode(String barcodeValue)
		{
			// While a session is active, scans are refused before any stop is selected.
			if(AppData.sessionActive)
			{
				HandsetFeedback.rejectScan();
				return;
			}

			if (AppData.selectStopByLocationCode(barcodeValue))
			{
				// Set on the location-code and stop-id paths but not on the barcode path.
				AppData.pickupCount = AppData.deliverStore.getNumberOfRecordsByStopId(AppData.selectedStop.stopDetail.stopID); 
				
				if(AppData.selectedStop.status.equals("CMP") || AppData.selectedStop.status.equals("EXC"))
					HandsetFeedback.warnScan();
				
				openStopDetail(true,barcodeValue);
			}
			else if (AppData.selectStopByBarcode(barcodeValue))
			{
					openStopDetailNoLocation(false);
			}
			
			else
			{
				
				// The last attempt treats the value as a stop id, and a stop found this way is
				// selected by hand here.
				StopRecord s = AppData.findStopById(barcodeValue);
				
				if(s==null)
				{
					HandsetFeedback.warnScan();
					MessageDialogs.showError(AppData.resources.error, "\nInvalid manifest or location code.");
					return;
				}
				else
				{
					AppData.selectedStop = s;
					AppData.pickupCount = AppData.deliverStore.getNumberOfRecordsByStopId(AppData.selectedStop.stopDetail.stopID); 
				
				if(AppData.selectedStop.status.equals("CMP") || AppData.selectedStop.status.equals("EXC"))
					HandsetFeedback.warnScan();
				}

				openStopDetailNoLocation(false);
			}
		}
	  
	  /**
	   * Detaches the screen from the Bluetooth scanner and stops the footer loop; onResume starts
	   * both again.
	   */
	  @Override
	  protected void onPause()
	  {
		  if(BluetoothScanner.getInstance().getListener()!=null)
				BluetoothScanner.getInstance().setListener(null);
		  if (footerHandler != null)
			  footerHandler.removeCallbacksAndMessages(null);
		  
		  super.onPause();
	  }
		/**
		 * With lock false the screen is first turned to landscape; lock is passed on to the
		 * scanner dialog.
		 */
		@SuppressLint("SourceLockedOrientationActivity")
		public void lockOrientation(boolean lock) 
		{
			// Switch to landscape unless locked, then show the scanner
			if (!lock)
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			
			AppData.getScanDialogs();
			ScanDialogs.showScanner(this, this, lock);
		}
		
		/**
		 * Acts on the new orientation by value: 2 shows the scanner, while 1 drops the header and
		 * footer blocks so that buildLayout creates fresh ones around the current filteredStops.
		 */
		@Override
	   	public void onConfigurationChanged (Configuration newConfig) 
		{
	   		int orientation = newConfig.orientation;
	   		
	   		/* ORIENTATION_LANDSCAPE */
	   		if (orientation == 2)
	   		{
	   			showOndemandSyncDialg();
	   		}
	   		
	   		/* ORIENTATION_PORTRAIT */
	   		else if (orientation == 1)
	   		{
	   				titleBlock=null;
 				 	progressBlock=null;
 				 	buildLayout(true);
	   			
	   		}
	   		
	   		super.onConfigurationChanged(newConfig);
	   	
	   	}

		/**
		 * Handed to AppData.messageModule in onResume so that on-demand job messages reach
		 * ondemandHandler.
		 */
		public Handler getOndemandHandler() 
		{
			return ondemandHandler;
		}
		
		
		/**
		 * Always shows the scanner with lock true, whereas lockOrientation lets the caller choose.
		 */
		public void showOndemandSyncDialg() 
		{
			AppData.getScanDialogs();
			ScanDialogs.showScanner(this, this, true);
		}
	  
	  /**
	   * Applies a choice from menuItemsDefault to routeFilter and currentEmptyMessage, then calls
	   * refreshUnsequencedStops. Case 0 opens ManifestSearchDialog and returns, and cases 5 and 6
	   * only set AppData.pageSize. Unlike applyStopFilter, it leaves the search state and
	   * AppData.isSyncing untouched.
	   */
	  public void applyFilterForRoute(int id)    			
		{

		switch (id)
		{
    				
				case 0:
				
					if(AppData.lastPackageCode.length()>0)
						AppData.lastPackageCode="";
					ManifestSearchDialog dialogManifestSearch = new ManifestSearchDialog(this);
					dialogManifestSearch.show();
					return;
				case 1:
					
					routeFilter = "OPN#SKP#EXC#CMP#MIS#ARR#enr#XCC";
					currentEmptyMessage = noStopsText;
					break;
					
					   case 2:
					
					routeFilter = "OPN#SKP#ARR#enr";
					currentEmptyMessage = noPendingText;
					break;
				case 3:
					
					routeFilter = "CMP#EXC#XCC";
					currentEmptyMessage = noCompletedText;
					break;
					
				case 4:
					
					routeFilter = "EXC#MIS";
					currentEmptyMessage = exceptionStopsMessage;
					break;
									
				case 5:
						AppData.pageSize = 1;			
						break;
								
				case 6:
						AppData.pageSize = 2;			
						break;
		}
		
		refreshUnsequencedStops();
		}
		
	
	  
		
	  /**
	   * Acts on message 0 only, and only when the selected route is "ON-DEMAND": it reloads that
	   * route from OnDemandRouteStore, makes it the selected route, resets to the pending filter
	   * and refreshes the sequenced list.
	   */
	  public Handler ondemandHandler = new Handler()
	    {
		    @Override
		    public void handleMessage(Message msg)
		    {
		    	super.handleMessage(msg);
		    	if (msg.what == 0)
		    	{
		    		if ((AppData.selectedRoute != null) && (AppData.selectedRoute.routeHeader.routeCode.equals("ON-DEMAND")))
		    		{
		    			AppData.onDemandRoute = OnDemandRouteStore.getRoute();
		    			AppData.selectedRoute = null;
		    			
		    			AppData.selectedRoute = AppData.onDemandRoute;
		    			
		    			currentFilter = "OPN#ARR#VWD";
		    			emptyListMessage = noPendingMessage;
		    			refreshSequencedStops();
		    		}
		    	}
		    }
	    };
    

	/**
	 * On a "NAK" broadcast, and only when no new text messages are waiting, it stops
	 * BGNotificationService, cancels the alerts and scheduled processes and shows a non-cancelable
	 * dialog. Its OK button opens LoginScreen and finishes this screen. The receiver is registered
	 * in onCreate and unregistered in onDestroy.
	 */
	AppEventReceiver nakReceiver = new AppEventReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ("NAK".equals(intent.getAction()))
            {
            	if (TextMessageStore.numNewMsgs == 0)
            	{
            		Intent bgIntent = new Intent (getBaseContext(), BGNotificationService.class);
	    	     	stopService(bgIntent);
		    	    	    
		    	    locationService.cancelAlerts();
		    	    serviceMonitor.cancelAll();
            		
            		AlertBuilder msg = new AlertBuilder(context);
            		msg.setTitle(AppData.resources.errorTitle);
					msg.setMessage(AppData.resources.tokenExpired);
					msg.setCancelable(false);
					msg.setPositiveButton(AppData.resources.ok,new View.OnClickListener()
		            { 
	            		@Override
	            		public void onClick(View view) 
		            	{
	            			Intent loginIntent = new Intent(RouteSummaryScreen.this	, LoginScreen.class);
		    				// NEW_TASK together with CLEAR_TASK removes every activity in the
		    				// task, so Back cannot return to the route screens.
		    				loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |  Intent.FLAG_ACTIVITY_CLEAR_TASK);

		                    startActivity(loginIntent);
		                    finish();
		            	}
		            });
					msg.show();
            	}
            }
        }
    };
	
	/**
	 * Rebuilds filteredStops for an "S" route and redraws. When not syncing, or while paused, a
	 * stop is kept when its status is in currentFilter and its type is in stopTypeFilter. While
	 * syncing, the status filter is bypassed and a stop is kept by its type and its
	 * AppData.scanTable entry. AppData.selectedRoute must be non-null.
	 */
	public void refreshSequencedStops()
    {
		AppData.currentLocationCode = "";
		// Clears AppData.isStartup whenever either flag is set; OnDemandRouteStore.needRefresh is
		// left unchanged.
		if (AppData.isStartup || OnDemandRouteStore.needRefresh)
		{
			AppData.isStartup = false;
		}
		
		// The on-demand route is swapped for AppData.onDemandRoute, which ondemandHandler
		// refreshes.
		if ((AppData.selectedRoute != null) && (AppData.selectedRoute.routeHeader.routeCode.equals("ON-DEMAND")))
			AppData.selectedRoute = AppData.onDemandRoute;
		
    	Vector<String> routes =  new Vector<String>();
    	
    	filteredStops = new ArrayList<StopRecord>();
    	matchedStops = new ArrayList<StopRecord>();
    	
    	System.out.println("S_CURRENT_FILTER:"+currentFilter);
    	int noOfPickups = 0;
    	int noOfDoublePickUps =0;
    	int noOfdeliveries = 0;
    	
		for (int i = 0; i < AppData.selectedRoute.stops.size(); i++)
		{
			StopRecord s = (StopRecord)(AppData.selectedRoute.stops).getRecord(i);
			
			String status = s.status;
			           		
			if(status.equals("OPN") || status.equals("VWD") || status.equals("ARR"))
			{
				
				if(s.stopDetail.stopType.equals("P"))
	    		{
					noOfPickups++;
	    		}
	    		else if(s.stopDetail.stopType.equals("D"))
	    		{
	    			noOfdeliveries++;
	    		}
	    		else if(s.stopDetail.stopType.equals("DP"))
	    		{
	    			noOfDoublePickUps++;
	    		}
	    		
			}
			
			if (AppData.isPaused || !AppData.isSyncing)
			{
				boolean canStop = false;
				
				// Example: a "DP" stop in ARR passes both checks under "OPN#ARR#VWD" and
				// "(P)(DP)".
				if (currentFilter.indexOf(status) >= 0 && stopTypeFilter.indexOf("(" + s.stopDetail.stopType + ")") > -1) 						
				{
					boolean hasPriority = (s.stopDetail.cashCollectInfo.length() > 0);
					canStop = true;
				}
				if (canStop)
				{
					// Stops that fail the search go to filteredStops and matches go to
					// matchedStops; after the loop, only one of the two lists is kept.
					if (!searchActive || !matchesSearch(s))
					{
						filteredStops.add(s);
					}
					else
						matchedStops.add(s);
				}
			}
			
			else
			    
			{
				emptyListMessage = "No Can Do Stops";
				String deliverScanStatus = (String) AppData.scanTable.get(s.orderID);
				
				boolean canStop = false;
				
				// Keeps P stops whose scan status is "NN" and D stops whose status is "YN"; no
				// other stop type is kept in this branch.
				if ((s.stopDetail != null) && (((s.stopDetail.stopType.equals("P")) && (deliverScanStatus.equals("NN"))) || ((s.stopDetail.stopType.equals("D")) && (deliverScanStatus.equals("YN")))))
				    canStop = true;
				System.out.println(s.stopDetail.addressName);
				System.out.println(deliverScanStatus);
				System.out.println(s.stopDetail.stopType);
				System.out.println(canStop);
				if (canStop)
				{
					if (!searchActive || !matchesSearch(s))
					{
						filteredStops.add(s);
					}
					else
						matchedStops.add(s);
				}
			}
		}
	
		String pendingStops = "";
		pendingStops = noOfPickups+"P | "+noOfDoublePickUps+"DP | "+noOfdeliveries+"D";

		setTitleText();
		
		// A search replaces the list with its matches, and an empty result gets the no-results
		// message.
		if (searchActive)
		{
			if (matchedStops.size() == 0)
			{
				emptyListMessage = noResultsMessage;
			}
			
			List<StopRecord> mergeFilteredStops = new ArrayList<StopRecord>();
			
			
			for(int i = 0; i < matchedStops.size(); i++)
				mergeFilteredStops.add(matchedStops.get(i));
			
			filteredStops=null;
			
			filteredStops=mergeFilteredStops;
			
		}
		
		// An empty EXC view falls back to the pending filter and refreshes again; the second call
		// no longer sees "EXC", so the recursion stops after one step.
		if (filterActive && currentFilter.equals("EXC"))
		{
			if(filteredStops != null)
			{
				if(filteredStops.size() < 1)
				{
					currentFilter = "OPN#ARR#VWD";
					refreshSequencedStops();
				}
			}
		}
		
		String[] stopLabels = new String[routes.size()];
		routes.copyInto(stopLabels);
		
		//set the main list block
		buildLayout(true);
    }
	
	
	
    /**
     * Rebuilds filteredStops for C, M and R routes and redraws. A non-empty
     * AppData.lastPackageCode keeps stops whose address name contains it, whatever their status;
     * otherwise a stop's status must occur in routeFilter. In the status case, each kept stop is
     * followed by its joined stops.
     */
    public void refreshUnsequencedStops()
    {
		AppData.currentLocationCode = "";
		setTitleText();
		
    	Vector<StopRecord> routeStops =  new Vector<StopRecord>();
    	
    	filteredStops = new ArrayList<StopRecord>();
    	
    	if(AppData.selectedRoute!=null)
    	{
    		Log.v("data.selectRoute", AppData.selectedRoute.toString());
        	// Stores an acknowledgement only when isSendACKMessage reports false for this route
        	// id.
        	if(!MessageViewAckMessageManager.isSendACKMessage(AppData.selectedRoute.routeHeader.routeID))
        	{
        		AppData.messageModule.storeMessageViewAck(AppData.selectedRoute.routeHeader.routeID);
        	}
    	}
		
		if(AppData.lastPackageCode.length() == 0)
		{
			if (routeFilter.indexOf("OPN") >=0 )
			{
				if (!((StopRecord) AppData.selectedRoute.stops.getRecord(0)).stopDetail.stopType.equals("E"))
					AppData.selectedRoute.status.equals("OPN");
			}
		}
		System.out.println("CURRENT_FILTER:"+routeFilter);
		int idx = 0;		
		int orderIdx = 0;
		for (int i = 0; i < AppData.selectedRoute.stops.size(); i++)
		{
			StopRecord s = (StopRecord)(AppData.selectedRoute.stops).getRecord(i);
			String status = s.status;
			boolean canStop = false;
			
			if (AppData.lastPackageCode.length() > 0)
			{
				// Example: the code "4711" keeps a stop named "Depot 4711 North"; the comparison
				// is case-sensitive.
				if (s.stopDetail.addressName.indexOf(AppData.lastPackageCode) >= 0)
				{
					// Only logs; AppData.pageSize does not change which stops are kept.
					switch(AppData.pageSize)
					{
						case 2:
							
							Log.v("case 2", s.stopDetail.streetAddress.trim()+"---"+AppData.maxSignatureSize);
							break;
							
						case 1:
							
							Log.v("case 1", s.stopDetail.addressName.trim()+"---"+AppData.maxSignatureSize);
							break;
					}
					canStop = true;
				}
			}
			else
			{	
				if (routeFilter.indexOf(status) >= 0)
				{
					switch(AppData.pageSize)
					{
						case 2:
							
							Log.v("case 2", s.stopDetail.streetAddress.trim()+"---"+AppData.maxSignatureSize);
							break;
							
						case 1:
							
							Log.v("case 1", s.stopDetail.addressName.trim()+"---"+AppData.maxSignatureSize);
							break;
					}
					canStop = true;
				}
			}
			
			if (canStop)
			{
				
				    filteredStops.add(s);	
				
				if (idx == orderIdx)
				{
					if (status.equals("CMP"))
						orderIdx++;
				}
				
				if (status.equals("EXC") || status.equals("ARR"))
					orderIdx = idx;
				
				
					idx++;
				
				// joined stops are listed only when filtering by status, not on a package code search
				if (AppData.lastPackageCode.length() == 0)
				{
					// Joined stops are placed right after their parent and are not checked against
					// routeFilter.
					for (int j = 0; j < s.joinedStops.size(); j++)
					{
						StopRecord s1 = (StopRecord)(s.joinedStops).getRecord(j);				
						filteredStops.add(s1);
					}
				}
			}
		}

		// Same fallback as in the sequenced list: an empty EXC#MIS view switches to the pending
		// routeFilter and refreshes once more.
		if ( filterActive && routeFilter.equals("EXC#MIS"))
		{
			if(filteredStops != null)
			{
				if(filteredStops.size() < 1)
				{
					routeFilter = "OPN#SKP#ARR#enr";
					refreshUnsequencedStops();
				}
			}
		}
		
		routeStops.size();
		buildLayout(true);
    }

	/**
	 * Returns true only when every non-empty term is a substring of its field. Checks stop at the
	 * first failing term. Example: searchRef "ab" matches ref1 "XAB-9", because ref1 is lowercased
	 * to "xab-9".
	 */
	private boolean matchesSearch(StopRecord stop)
	{
		boolean match = true;
		
		if (searchRef.length() > 0)
		{
			if (stop.stopDetail.ref1.toLowerCase().indexOf(searchRef) < 0)
				match = false;
		}
		
		if (match)
		{	
			if (searchOrder.length() > 0)
			{
				if (stop.orderNumber.indexOf(searchOrder) < 0)
					match = false;
			}
		}

		if (match)
		{	
			if (searchPostalCode.length() > 0)
			{
				if (stop.stopDetail.postalCode.indexOf(searchPostalCode) < 0)
					match = false;
			}
		}
		
		if (match)
		{	
			if (searchAddress.length() > 0)
			{
				if (stop.stopDetail.addressName.toLowerCase().indexOf(searchAddress) < 0)
					match = false;
			}
		}

		return match;
	}
	
	/**
	 * Puts the header, stop list and footer into one vertical layout and makes it the content
	 * view. The layout is inflated once and then emptied and refilled. The header and footer are
	 * reused unless onConfigurationChanged cleared them, while the list block is always rebuilt,
	 * from filteredStops when section is true. The method also creates the AlertScheduler and
	 * ProcessScheduler objects that nakReceiver uses.
	 */
	private void buildLayout(boolean section)
	{
		showAll = section;
		
		LayoutInflater inflater = (LayoutInflater)this.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		
		if (contentLayout == null)
			contentLayout = (LinearLayout)inflater.inflate(com.zendania.android.demo.R.layout.screen_layout, null);
		else
			contentLayout.removeAllViews();
		
		titleBlock = (titleBlock == null) ? new HeaderBlock(this) : titleBlock;
		titleBlock.setTitle(AppData.selectedRoute.routeHeader.routeCode);
		try
		{
			// Hides the header's status image on this screen; a failure during the lookup is
			// logged and the layout is still built.
			ImageView navigateimage12=(ImageView)titleBlock.findViewById(com.zendania.android.demo.R.id.header_block_satus_click_image);
			
			if(navigateimage12!=null)
			{
				navigateimage12.setVisibility(View.INVISIBLE);
						
			}
		}
		catch(java.lang.Exception e)
		{
			Logger.error("RouteSummaryScreen - setContentView():", e.toString(), e);
		}
		
		routeBlock = (showAll == true) ? new RouteSummaryBlock(this, filteredStops,routeType) : new RouteSummaryBlock(this,routeType);
		
		// Weight 1 lets the list take all the height left between the header and footer.
		LinearLayout.LayoutParams routeBlockParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		routeBlockParams.weight = 1;
		routeBlockParams.setMargins(6, 3, 6, 3);
		
		progressBlock = (progressBlock == null) ? (new FooterBlock(this, com.zendania.android.demo.R.color.block_blue_black_color)) : progressBlock;
		contentLayout.addView(titleBlock);
		contentLayout.addView(routeBlock, routeBlockParams);
		contentLayout.addView(progressBlock);
		
		this.setContentView(contentLayout);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		locationService = new AlertScheduler();
		serviceMonitor = new ProcessScheduler();
	} 
	
		
	/**
	 * Unregisters the footer's message receiver only if it registered one, then the nakReceiver
	 * from onCreate; progressBlock must exist, so a layout must have been built.
	 */
	@Override
	protected void onDestroy()
	{
		if (progressBlock.receiverRegistered)
			progressBlock.unregisterMessageReceiver();
		
		super.onDestroy();
		unregisterReceiver(nakReceiver);
	}

	/**
	 * The no-title feature must be requested before super.onCreate and before any content view is
	 * set. The filters are reset to the pending defaults before the route type picks the refresh
	 * method; route types other than S, C, M and R build no layout.
	 */
	@Override
	@SuppressLint("SourceLockedOrientationActivity")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		showAll = false;
		
		routeFilter = "OPN#SKP#ARR#enr";
		currentEmptyMessage=noPendingText;
		currentFilter ="OPN#ARR#VWD";
		emptyListMessage= noPendingMessage;
		emptyListMessage= "There are no Jobs to Display.";
		
		routeType = AppData.selectedRoute.routeHeader.routeType;
		
        // Registered before the first refresh and removed in onDestroy.
        this.registerReceiver(nakReceiver, new IntentFilter("NAK"));        
		if (routeType.equals("S"))
		{
			refreshSequencedStops();
		}
		else if (routeType.equals("C") || routeType.equals("M") || routeType.equals("R"))
		{
			refreshUnsequencedStops();
			
		}
	}
	



	// option menu
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Rebuilt before each display: "S" routes get menuItemsSearch and all other routes get
		// menuItemsDefault, with each label's index as its item id, and a location-scan entry is
		// appended last.
		String [] menuItems = null;
		String routeType = AppData.selectedRoute.routeHeader.routeType;
		
		if(!routeType.equals("S"))
		{
			
			menuItems = menuItemsDefault;
			menu.clear();
		}
		else
		{
			if(routeType.equals("S"))
			{
				menuItems = menuItemsSearch;				
				menu.clear();
			}
			else
				menuItems = new String[0];
		}
		
		for (int i = 0; i < menuItems.length; i++) 
		{
			
    		menu.add(Menu.NONE, i, (i + 1), menuItems[i]);
    		
    	}
		// Added with a title only, so onOptionsItemSelected recognises it by its title before
		// looking at ids.
		menu.add(AppData.resources.locationScan);  
        return super.onPrepareOptionsMenu(menu);
    }
	
	/**
	 * Location scan turns the screen to landscape and opens the scanner; other items go by id to
	 * applyFilterForRoute for R, M and C routes and to applyStopFilter for every other type.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)						// click the option menu item
	{
		String routeType = AppData.selectedRoute.routeHeader.routeType;
		if(item.getTitle().equals(AppData.resources.locationScan))
		{
			lockOrientation(false);
			return super.onOptionsItemSelected(item);
		}
		else if (!routeType.equals("R") && !routeType.equals("M") && !routeType.equals("C"))			
		{
			int stopIdx = item.getItemId();
			applyStopFilter(stopIdx);														
		}
		else
		{
			int stopidx = item.getItemId();
			
			applyFilterForRoute(stopidx);
		} 
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	/**
	 * Rebuilds the list block from the current filteredStops, choosing the same way buildLayout
	 * does.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		routeBlock = (showAll == true) ? new RouteSummaryBlock(this, filteredStops,routeType) : new RouteSummaryBlock(this,routeType);
	}

	/**
	 * Raw scanner events are ignored; scanned values arrive through onBarcode.
	 */
	@Override
	public void onScanData(BluetoothScanner.BluetoothEvent state)
	{
	}

	/**
	 * Resets every filter to the pending defaults each time the screen returns, so a filter chosen
	 * earlier does not outlive leaving it, then refreshes by route type. A "completed" intent
	 * extra switches straight to the CMP#EXC filter. If the list has an adapter, it is notified
	 * and ondemandHandler is registered for new on-demand jobs. Finally the footer loop starts and
	 * the scanner listener is attached.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		new MessageDialog(this).checkLocationServices("dxMobile requires Location Services to be enabled, please turn it on to continue");
		
		showAll = false;
		
		routeFilter = "OPN#SKP#ARR#enr";
		currentEmptyMessage=noPendingText;
		currentFilter ="OPN#ARR#VWD";
		emptyListMessage= noPendingMessage;
		emptyListMessage= "There are no Jobs to Display.";
		
		String routeType = AppData.selectedRoute.routeHeader.routeType;
		// Uses filteredStops from the previous refresh, so onCreate must already have built one.
		titleBlock.setTitle(AppData.selectedRoute.routeHeader.routeCode + "[" + AppData.selectedRoute.getFilterProcessStatus(filteredStops.size()) + "]");
		
		if (routeType.equals("S"))
		{
			refreshSequencedStops();
		}
		else if (routeType.equals("C") || routeType.equals("M") || routeType.equals("R"))
		{
			refreshUnsequencedStops();
		}
		// Case 6 of applyStopFilter also ends any search and refreshes a second time.
		if (getIntent().getBooleanExtra("completed", false))
			applyStopFilter(6);
		
		if (routeBlock != null)
		{
			RouteSummaryListBlock listBlock = routeBlock.routeList;
			if (listBlock != null)
			{
				ArrayAdapter adapter = listBlock.stopAdapter;
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
					AppData.messageModule.setOndemandNewJobHandler(getOndemandHandler());
				}
			}
		}
		
		// refresh the footer every two seconds
		final Handler refreshHandler = new Handler();
		footerHandler = refreshHandler;
		// The runnable reposts itself every 2000 ms until onPause removes it through
		// footerHandler; each resume creates a new handler.
		refreshHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Reads progressBlock on every run, so a footer replaced by a rebuild is still the
				// one updated.
				FooterBlock footer = progressBlock;
				if (footer != null)
					footer.updateMessageCounts();
				refreshHandler.postDelayed(this, 2000);
			}
		}, 2000);
		
		BluetoothScanner.getInstance().setListener(this);
	}
}
