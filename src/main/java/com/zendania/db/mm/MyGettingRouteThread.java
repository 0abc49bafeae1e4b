/*
 * A background thread that fetches route and job data and then chooses the next screen. run maps
 * requestType to the requests to send (ROU when routes are wanted, JLT when jobs are) and to the
 * text shown when nothing comes back. It hands the outcome to showScreenByConditions or posts an
 * error. All UI work goes as Message objects to the handler of the current activity, which must be
 * a SyncProgressScreen. State is shared through AppGlobals static fields, and setTimeout, called
 * from another thread, makes a blocked run skip its screen logic.
 */
package com.zendania.db.mm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.zendania.android.app.mainApp;
import com.zendania.broadcast.BroadcastActions;
import com.zendania.db.LoadItemsStore;
import com.zendania.db.OnDemandRouteStore;
import com.zendania.db.RouteStore;
import com.zendania.db.data.IntValue;
import com.zendania.db.data.record.RouteRecord;
import com.zendania.log.ErrorLog;
import com.zendania.ui.RouteSummaryScreen;
import com.zendania.ui.MessageDialogs;
import com.zendania.ui.AppGlobals;
import com.zendania.ui.SyncProgressScreen;

import java.io.IOException;
import java.util.Vector;

public class MyGettingRouteThread extends Thread {
	
	/**
	 * This is the request code from the caller; run handles 11, 21, 22, 31, 32 and 51 and rejects
	 * any other value.
	 */
	private byte requestType = (byte) 0;
  private boolean timeout = false;
  /**
   * It is shared by all instances and raised by each constructor, so the log lines show how many
   * threads have been created so far.
   */
  private static int counter = 0;
  
  public MyGettingRouteThread(byte requestType) {
  	this.requestType = requestType;
  	counter++;
  }

	public boolean isTimeout() {
		return timeout;
	}

	public void run() {
		try {
			
			// Opens the progress dialog before any request is sent; the finally block posts the
			// matching cancel.
			Message m = new Message();
			m.setTarget(((SyncProgressScreen) mainApp
				.getInstance().getCurrentActivity()).getMessageHandler());
			m.what = IntValue.MyGettingRouteThread_alertprogressDialog;
			m.sendToTarget();
			
			String at = null;
			boolean getRoute = false;
			boolean getJob = false;
			System.out.println("Start Getting Route - "+counter);
			// For example, 11 sets both flags, 22 and 51 set only getRoute, and 32 sets only
			// getJob; at keeps the text to show later if nothing is found.
			switch (requestType) {
			case 11:
				getRoute = true;
				getJob = true;				
				at = AppGlobals.resources.noRouteOrJobMessage;
				break;
			case 21:
			case 22:
				getRoute = true;
				at = AppGlobals.resources.noRouteMessage;
				break;
			case 51:
				getRoute = true;
				at = AppGlobals.resources.noLoadItemsMessage;
				break;
			case 31:
			case 32:
				getJob = true;
				at = AppGlobals.resources.noJobMessage;
				break;
			default:
				// Returning here still runs the finally block, but it skips the gettingRoute reset
				// at the end of run.
				MessageDialogs.showError(AppGlobals.resources.errorTitle,
						"\nRequest Type Error");
				return;
			}
			
			long startTime = System.currentTimeMillis();
			boolean error = false;
			try {
				// Set before the requests so other code sees a fetch in progress; setTimeout(true)
				// may clear it while a request blocks.
				AppGlobals.gettingRoute = true;
				// ROU is sent only when no routes are cached; with three routes loaded, code 21
				// sends nothing and goes straight to the screen choice.
				if (getRoute && (AppGlobals.routes == null || AppGlobals.routes.size() == 0)) {
					AppGlobals.messageModule.sendRequest("ROU");
				}
				if (getJob) {
					AppGlobals.messageModule.sendRequest("JLT");
				}
			} catch (NetworkException e) {
				// Only network failures are handled here; parse, timeout and other exceptions from
				// sendRequest go to the outer catches and skip the flag resets below.
				ErrorLog.log("MyGettingRouteThread.run():", e.getMessage(), e);
				mainApp.getInstance().getCurrentActivity().sendBroadcast(
					new Intent(BroadcastActions.UPDATE_ROUTE_JOB));
				error = true;
			}
			// A timed-out run leaves routeUpdatePending unchanged and shows no screen; the finally
			// block still cancels the dialog.
			if (timeout) {
				long diff =
					(System.currentTimeMillis() - startTime);
				System.out.println("WARNING: Getting Route returned because of timeout. " + diff);
				System.out.println("Exit Getting Route - "+counter);
				return;
			}
			
			AppGlobals.gettingRoute = false;
			AppGlobals.routeUpdatePending = false;
			
			if (error) {
				// server unreachable: offer to continue in off-line mode
				try {
					m = new Message();
					m.setTarget(((SyncProgressScreen) mainApp
						.getInstance().getCurrentActivity()).getMessageHandler());
					
					Bundle b = new Bundle();
					b.putString("strTitle", AppGlobals.resources.title);
					b.putString("message", "\nCan not access server. You can work in off-line mode and re-download route/job when server accessible.");
					// requestType and at go with the message, so the handler has the same context
					// that run used.
					b.putByte("requestType", requestType);
					b.putString("at", at);
					m.what = IntValue.MyGettingRouteThread_isException;
					m.setData(b);
					m.sendToTarget();
				} catch (Exception e) {
					ErrorLog.log("MyGettingRouteThread.run():", e.getMessage(), e);
					System.out.println("Another alert screen pending");
				}
			}
			else {
				showScreenByConditions(requestType, at);
			}
		} catch (ParseMessageException e) {
			// The dialog shows the exception's errorInfo, not its getMessage text.
			ErrorLog.log("MyGettingRouteThread.run():", e.getMessage(), e);
			Message m = new Message();
			m.setTarget(((SyncProgressScreen) mainApp
				.getInstance().getCurrentActivity()).getMessageHandler());
			
			Bundle b = new Bundle();
			b.putString("strTitle", AppGlobals.resources.errorTitle);
			b.putString("message", e.getErrorInfo());
			m.what = IntValue.MyGettingRouteThread_catchException;
			m.setData(b);
			m.sendToTarget();
		} catch (TimeoutException e) {
			// This is only logged; no dialog appears, though the finally block still cancels the
			// progress dialog.
			ErrorLog.log("MyGettingRouteThread.run():", e.getMessage(), e);
		} catch (Exception e) {
			ErrorLog.log("MyGettingRouteThread.run():", e.getMessage(), e);
			System.out.println(String.valueOf(AppGlobals.routes));
			Message m = new Message();
			m.setTarget(((SyncProgressScreen) mainApp
				.getInstance().getCurrentActivity()).getMessageHandler());
			
			Bundle b = new Bundle();
			b.putString("strTitle", AppGlobals.resources.errorTitle);
			b.putString("message", "\nConnection failed! Please try again.\n");
			m.what = IntValue.MyGettingRouteThread_catchException;
			m.setData(b);
			m.sendToTarget();
		}
		finally {
			// This runs on every exit from the try, including the early returns, so listeners
			// refresh and the progress dialog closes.
			mainApp.getInstance().getCurrentActivity().sendBroadcast(
					new Intent(BroadcastActions.UPDATE_ROUTE_JOB));
			Message m = new Message();
			m.setTarget(((SyncProgressScreen) mainApp
				.getInstance().getCurrentActivity()).getMessageHandler());
			m.what = IntValue.MyGettingRouteThread_cancelprogressDialog;
			m.sendToTarget();
		}
		// This is reached only when run did not return early, so the exception paths, which skip
		// the reset above, get it here.
		AppGlobals.gettingRoute = false;
		System.out.println("End Getting Route - "+counter);
	}

	/**
	 * A value of true clears gettingRoute at once; false only stores the flag.
	 */
	public void setTimeout(boolean timeout) {
		if (timeout) {
			AppGlobals.gettingRoute = false;
			System.out.println("WARNING: Getting Route Timeout!");			
		}
		this.timeout = timeout;
	}
	
	/**
	 * Type 51 checks load items; every other type rebuilds AppGlobals.routes and decides from the
	 * routes and the on-demand stops.
	 */
	public static void showScreenByConditions(byte type, String at) {
		Message m;
		Bundle b;
		if (type != 51) {
			// hasJob is fixed here from the stop count and never updated; hasRoute is computed
			// again after the store reload and the fallback request.
			boolean hasRoute = AppGlobals.routes != null
				&& AppGlobals.routes.size() > 0;
			boolean hasJob = "Y".equals(AppGlobals.userConfig.onDemandEnabled)
				&& (OnDemandRouteStore.numTotalStops) > 0;
			System.out.println("numTotalStops = " + OnDemandRouteStore.numTotalStops);
			System.out.println("hasRoute = " + hasRoute);
			System.out.println("hasJob = " + hasJob);
			AppGlobals.routes = RouteStore
					.getAllRoutes(true);
			try {
			     AppGlobals.pickupCount = AppGlobals.deliverStore
					    .getNumberOfRecords();
			} catch (Exception e) {
				 ErrorLog.log("MyGettingRouteThread.showScreenByConditions():"
					    , e.getMessage(), e);
			     e.printStackTrace();
			}
			
			// An empty store gets an empty list and one more ROU request; errors from that request
			// are only logged.
			if (AppGlobals.routes == null || AppGlobals.routes.size() == 0) {
				AppGlobals.routes = new Vector<RouteRecord>();
				try {
				     AppGlobals.messageModule.sendRequest(
					    "ROU");
				} catch (ParseMessageException | NetworkException | TimeoutException | NakException e) {
					 ErrorLog.log("MyGettingRouteThread.showScreenByConditions():"
					    , e.getMessage(), e);
				    e.printStackTrace();
				}
			}					
			hasRoute = AppGlobals.routes != null
				&& AppGlobals.routes.size() > 0;
			// The on-demand route is read before the JLT request; if it has stops it is added to
			// routes and counts toward the size check below.
			if ("Y".equals(
					AppGlobals.userConfig.onDemandEnabled)) {
				AppGlobals.onDemandRoute = OnDemandRouteStore.getRoute();
				try {
				     AppGlobals.messageModule.sendRequest(
					    "JLT");
				} catch (ParseMessageException | NetworkException | TimeoutException | NakException e) {
					 ErrorLog.log("MyGettingRouteThread.showScreenByConditions():"
					    , e.getMessage(), e);
				   e.printStackTrace();
				}
				if (AppGlobals.onDemandRoute != null && AppGlobals.onDemandRoute.stops.size() > 0) {
					RouteRecord jobRoute = AppGlobals.onDemandRoute;
					if (AppGlobals.routes == null)
						AppGlobals.routes = new Vector<RouteRecord>();
					AppGlobals.routes.add(jobRoute);
				}
			}				
			// The order matters. No job and one route in total selects that route. No route but a
			// job opens the menu. Neither shows at through flushMessageStore. Anything else, such
			// as two routes, opens the menu.
			if (!hasJob && AppGlobals.routes.size() == 1) {
						 AppGlobals.selectedRoute =
								(RouteRecord) AppGlobals.routes
									.firstElement();
				RouteSummaryScreen.routeFilter = "OPN#SKP#ARR#enr";
				RouteSummaryScreen.currentEmptyMessage =
					RouteSummaryScreen.noPendingText;
				m = new Message();
				m.setTarget(((SyncProgressScreen) mainApp
					.getInstance()
					.getCurrentActivity())
					.getMessageHandler());
				m.what = IntValue.open_MainMenuScreen;
				m.sendToTarget();
			} else if (!hasRoute && hasJob) {
				m = new Message();
				m.setTarget(((SyncProgressScreen) mainApp
					.getInstance()
					.getCurrentActivity())
					.getMessageHandler());
				m.what = IntValue.open_MainMenuScreen;
				m.sendToTarget();
			} else if (!hasRoute) {
				m = new Message();
				m.setTarget(((SyncProgressScreen) mainApp
					.getInstance()
					.getCurrentActivity())
					.getMessageHandler());
				b = new Bundle();
				b.putString("strTitle",
					AppGlobals.resources.title);
				b.putString("message",
					at);
				m.what = IntValue.MessageModule_flushMessageStore;
				m.setData(b);	
				m.sendToTarget();		
			} else {
				m = new Message();
				m.setTarget(((SyncProgressScreen) mainApp
					.getInstance()
					.getCurrentActivity())
					.getMessageHandler());
				m.what = IntValue.open_MainMenuScreen;
				m.sendToTarget();
			}
		}
		else {
			// Load items are reloaded only when the store has records; an IOException is only
			// printed.
			try {
				if (LoadItemsStore
					.getNumberOfRecords() > 0)
					LoadItemsStore
						.getAllItems(true, true);
			} catch (IOException e) {
				 e.printStackTrace();
			}
			// A loadSize of 1 opens the count screen only if a load selection is required, and
			// otherwise posts nothing. Two or more opens the multi-route screen. Zero, or no load
			// data, falls through to the empty message.
			if (AppGlobals.loadItemsByRoute != null) {
				int loadSize =
					AppGlobals.getLoadCount();
				if (loadSize > 0) {
					if (loadSize == 1) {
						if (!AppGlobals.isLoadSelectionRequired())
							return;
						m = new Message();
						m.setTarget(((SyncProgressScreen) mainApp
							.getInstance()
							.getCurrentActivity())
							.getMessageHandler());										
						m.what = IntValue.open_LoadCountScreen;
						m.sendToTarget();										
					} else {
						m = new Message();
						m.setTarget(((SyncProgressScreen) mainApp
							.getInstance()
							.getCurrentActivity())
							.getMessageHandler());										
						m.what = IntValue.open_LoadMultiRouteScreen;
						m.sendToTarget();										
					}
					return;
				}
			}
			m = new Message();
			m.setTarget(((SyncProgressScreen) mainApp
				.getInstance()
				.getCurrentActivity())
				.getMessageHandler());
			b = new Bundle();
			b.putString("strTitle",
				AppGlobals.resources.title);
			b.putString("message",
				at);
			m.what = IntValue.MessageModule_flushMessageStore;
			m.setData(b);		
			m.sendToTarget();
		}	
	}
}
