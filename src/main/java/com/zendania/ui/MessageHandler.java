/*
 * Turns Message codes posted to this Handler into UI work on one SyncProgressScreen: it shows or
 * hides that screen's progress dialog, opens other screens with CLEAR_TOP intents, or builds
 * AlertBuilder dialogs whose button listeners carry out the follow-up steps. Each case takes its
 * inputs from msg.obj or from keys in the message's Bundle, and many cases read or write static
 * state in RouteData and StopDetailScreen.routeBlock. SyncProgressScreen creates the handler in a
 * field initializer, so it is bound to the activity's main thread, and all dialog and
 * startActivity calls run there. Codes without a case are ignored.
 */
package com.zendania.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import app.exception.dialog.AlertBuilder;
import app.exception.dialog.CustomerChooseDialog;
import app.exception.dialog.StatusDialog;

import com.zendania.android.app.mainApp;
import com.zendania.db.data.IntValue;
import com.zendania.db.mm.MessageModule;
import com.zendania.db.mm.MyGettingRouteThread;
import com.zendania.log.Logger;
import com.zendania.ui.blocks.StopDetailBlock;

import java.util.Vector;

/**
 * Holds a strong, final reference to the screen it was built for, so every dialog, intent and
 * progress call targets that one activity.
 */
class MessageHandler extends Handler {


	final SyncProgressScreen screen ;
	MessageHandler(SyncProgressScreen syncScreen)
	{
		screen=syncScreen;
	}
	/**
	 * Shared by the cases that open screens and by the nakAlertType click listener; it holds only
	 * the most recently built intent.
	 */
	Intent pendingIntent;
	
	@SuppressLint("HandlerLeak") @Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Object obj = msg.obj;
		switch (msg.what) {
		
		// These four codes share one action. A non-null obj becomes the dialog text through
		// toString, so obj "Loading" shows a progress dialog reading Loading; a null obj shows the
		// default sync text. If the dialog is already showing, showSyncMessage leaves its current
		// text unchanged.
		case IntValue.showProgressDialog:
		case IntValue.MyGettingRouteThread_alertprogressDialog:
		case IntValue.RouteEnd_alertprogressDialog:
		case IntValue.COMPLETEDISTRIBUTIONSTOPSTART:
		{
			if (msg.obj != null)
			{
				String strTitle = msg.obj.toString();
				screen.showSyncMessage(strTitle);
			}
			else
			{
				screen.showSyncDialog();
			}
			break;
		}
		// hideSyncDialog does nothing when no dialog exists yet or it is already hidden, so these
		// codes can arrive more than once with no further effect.
		case IntValue.dismissProgressDialog:
		case IntValue.MM_requestItemListCancelprogressDialog:
		case IntValue.MyGettingRouteThread_cancelprogressDialog:
		case IntValue.RouteEnd_cancelprogressDialog:
		{
			screen.hideSyncDialog();
			break;
		}
		
		// Unlike the cases above, these codes ignore msg.obj and use the default sync text when a
		// new dialog is created.
		case IntValue.MM_requestItemListAlertprogressDialog:
		case IntValue.MM_requestRoutePlanListStart:
		case IntValue.UPDATESTOPSTATUSSTART:
		{
			 screen.showSyncDialog();
			 break;
		}
		
		// CLEAR_TOP brings an existing RouteSummaryScreen in the task back to the top and finishes
		// the activities above it, rather than stacking a second copy; routeType is fixed to S
		// here.
		case IntValue.open_RouteSummaryScreen:
		{
			pendingIntent = new Intent(screen, RouteSummaryScreen.class);
			pendingIntent.putExtra("routeType", "S");
			pendingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			screen.startActivity(pendingIntent);
			break;
		}
		
		// Both codes lead to MainMenuScreen.
		case IntValue.open_RouteMultiRouteScreen:
		case IntValue.open_MainMenuScreen:
		{
			pendingIntent = new Intent(screen, MainMenuScreen.class);
			pendingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			screen.startActivity(pendingIntent);
			break;
		}
		
		case IntValue.open_ReceiveCountScreen:
		{
			pendingIntent = new Intent(screen, ReceiveCountScreen.class);

			// The TYPE extra is added only when RouteData.shortageFound is set; otherwise
			// ReceiveCountScreen is started without it.
			if(RouteData.shortageFound)
			{
				pendingIntent.putExtra("TYPE",RouteData.resources.receive);
			}
			
			pendingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			screen.startActivity(pendingIntent);
			break;
		}
		
		case IntValue.open_LoadCountScreen:
		{
			pendingIntent = new Intent(screen, LoadCountScreen.class);
			pendingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			screen.startActivity(pendingIntent);
			break;
		}
		
		case IntValue.open_LoadMultiRouteScreen:
		{
			// Shows a chooser dialog instead of starting an activity; it passes 1 here, where the
			// route-plan case passes 6.
			new CustomerChooseDialog(screen, 1).show();
			break;
		}
		
		case IntValue.MessageModule_requestItemList:
		{
			// The title, message and target all come from the Bundle; pressing OK dismisses the
			// alert and opens MainMenuScreen with CLEAR_TOP.
			final String target = msg.getData().getString("target");
			final AlertBuilder dialog = new AlertBuilder(screen);
			dialog.setTitle(msg.getData().getString("strTitle"));
			dialog.setMessage(msg.getData().getString("message"));
			dialog.setPositiveButton(RouteData.resources.ok, new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dialog.dismiss();
					Intent intent = new Intent();
					target.equals("ReceiveMultiCustomerScreen");
					intent.setClass(screen, MainMenuScreen.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					screen.startActivity(intent);
				}
			});
			dialog.show();
			break;
		}
		
		case IntValue.MessageModule_flushMessageStore:
		{
			// The progress dialog is hidden before the alert appears, so the two are never shown
			// together.
			screen.hideSyncDialog();
			final String target = msg.getData().getString("target");
			final AlertBuilder dialog = new AlertBuilder(screen);
			dialog.setTitle(msg.getData().getString("strTitle"));
			dialog.setMessage(msg.getData().getString("message"));
			dialog.setPositiveButton(RouteData.resources.ok, new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dialog.dismiss();
					// Only the target MainMenuScreen leads to navigation; a null or any other
					// target just closes the alert.
					if (target != null && target.equals("MainMenuScreen"))
					{
						Intent intent = new Intent();
						intent.setClass(screen, MainMenuScreen.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						screen.startActivity(intent);
					}
				}
			});
			dialog.show();
			break;
		}
		
		case IntValue.MessageModule_parseAlert:
		{
			try {		
				// NO is captured as final so the cancel listener can still use it after
				// handleMessage has returned.
				final String number = msg.getData().getString("NO");	
	            
	            final AlertBuilder dialog = new AlertBuilder(screen);
	            dialog.setTitle(msg.getData().getString("strTitle"));
	            dialog.setMessage(msg.getData().getString("message"));
				// The retry button clears one set of RouteData stores and then asks MessageModule
				// for the route again with the fixed request byte shown.
				dialog.setNegativeButton(RouteData.resources.retryText, new View.OnClickListener()
						{
							public void onClick(View v)
							{
								dialog.dismiss();
								try 
								{
									// A failure while clearing is only printed, so the route
									// request below still runs.
									RouteData.clearStores(false,true,false,false);
								} 
								catch (Exception e)
								{
									e.printStackTrace();
								}
								 MessageModule.requestRoute((byte)22, null);
							}
				});
				
				dialog.setNeutralButton(RouteData.resources.cancel, new View.OnClickListener()
										{
											public void onClick(View v)
											{
												dialog.dismiss();
												// A null or one-character NO skips the busy message;
												// for example "7" is skipped and "42" is sent.
												if (number != null)
													if(number.length()>1)
													 
														 RouteData.sendRouteBusyMessage(number);
													
											}
								});
	        dialog.show();
	        
		        	   
	        }
	        catch (Exception ex2) {
   
	        	// Any exception while building the alert is logged, and the case ends without
	        	// showing anything.
	        	Logger.error("DIAPLABLE", "Show Alert Dialog Error" + ex2.getMessage());
	        }
	        break;
		}
		
		case IntValue.MessageModule_parseChangeJob:
		{
			try {
                 // displayMsg is the main text, highlightMsg an optional emphasised line, and
                 // alertMsg an optional second warning shown after OK.
                 String displayMsg = msg.getData().getString("displayMsg");
                 final String alertMsg = msg.getData().getString("alertMsg");
                 final String highlightMsg = msg.getData().getString("highlightMsg");
                 boolean displayable = msg.getData().getBoolean("dis");

                 HandsetFeedback.playInfoBeep();
                 HandsetFeedback.playInfoBeep();
                 final AlertBuilder dialog = new AlertBuilder(screen);
                 dialog.setTitle(RouteData.resources.alertTitle);
   
                 dialog.setMessage(displayMsg);
                 // The highlight is set only when highlightMsg is non-null and non-empty.
                 if (highlightMsg != null)
                 {
                	 if (highlightMsg.length() > 0)
                	 {
                		 dialog.setHighlightMessage(highlightMsg);
                	 }
	             }
                 // With cancel turned off, OK is the way out of the alert, and OK is also where
                 // the follow-up warning gets opened.
                 dialog.setCancelable(false);
                 dialog.setPositiveButton(RouteData.resources.ok, new View.OnClickListener()
                 {
                 	public void onClick(View v)
                 	{
                 		dialog.dismiss();
                 		// Only a non-empty alertMsg opens the second warning, which is also not
                 		// cancelable and goes back to MainMenuScreen on OK; a null or empty
                 		// alertMsg ends the flow after the first alert.
                 		if (alertMsg != null)
                 		{
                 			if (alertMsg.length() > 0)
                 			{
                 	   	
                 				final AlertBuilder dialog2 = new AlertBuilder(screen);
                              dialog2.setTitle(RouteData.resources.warning);
                              dialog2.setMessage(alertMsg);
                              dialog2.setCancelable(false);
            			
                              dialog2.setPositiveButton(RouteData.resources.ok, new View.OnClickListener()
                              {
                                      public void onClick(View v)
                                      {
			          		          dialog2.dismiss();
			          		          Intent intent = new Intent();	          		      
			          		          intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			          		          // setClass uses the context only for its package name, so
			          		          // the application context names the same MainMenuScreen
			          		          // component; the activity still starts it.
			          		          intent.setClass(screen.getApplicationContext(), MainMenuScreen.class);
			          		          screen.startActivity(intent);	                                      
                                      }
		                         });
			
                              dialog2.show();
                 			}
                 		}
                 	}
             	});
                 
                 dialog.show();
				}
	        	   
	        
	        catch (Exception ex4)
	        {
	        	Logger.error("DIAPLABLE", "Show Cancel Job Dialog Error" + ex4.getMessage());
	        }
			break;
		}
		
		case IntValue.MM_requestConfiguration:
		{
			// The progress dialog is hidden before the message check, so it closes even when no
			// alert follows.
			screen.hideSyncDialog();
			final String alertType = msg.getData().getString("alertTyle");
			String strTitle = msg.getData().getString("strTitle");
			String message = msg.getData().getString("message");
			// Null messages and messages shorter than two characters end the case silently; for
			// example "x" shows nothing, while "OK" is shown.
			if (message == null || message.length() <= 1)
			{
				break;
			}
			final AlertBuilder dialog = new AlertBuilder(screen);
			dialog.setTitle(strTitle);
			dialog.setMessage(message);
			dialog.setPositiveButton(RouteData.resources.ok, new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// this alert type sends the user back to the login screen
					if (RouteData.resources.nakAlertType.equals(alertType))
					{
						// Login info is cleared before logout, and then the login screen is opened
						// with CLEAR_TOP.
						RouteData.loginInfo = null;
						mainApp.getInstance().logout();
						pendingIntent = new Intent(screen, LoginScreen.class);
						pendingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						screen.startActivity(pendingIntent);
					}
					// The alert is dismissed after any navigation, whatever the alert type.
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		}
		
		case IntValue.open_ondemanddelivery_code_dailog:
		{
			System.out.println("no get DCL");

			final String[] items;
			// Cached codes are used only when the selected stop needs a delivery code list and the
			// cache holds an entry for its customer; otherwise a single fallback text becomes the
			// only item.
			if ((RouteData.selectedStop.needDeliveryCodeList.equals("Y")) &&
				(RouteData.cachedValues.containsKey(RouteData.selectedStop.stopDetail.customerID)))
			{
				Vector v = (Vector)RouteData.cachedValues.get(RouteData.selectedStop.stopDetail.customerID);
				if (v!=null)
				{
					int size = v.size();
				}
				items = new String[v.size()];
				// copyInto keeps the Vector's order, so list row i shows cached code i.
				v.copyInto(items);
			}
			else
			{
				items = new String[] { "No Delivery Codes Defined." };
			}
			
			final AlertBuilder dialog = new AlertBuilder(screen);
			dialog.setTitle("Delivery Code");
			// The stop's current deliveryCode is the dialog's starting message.
			dialog.setMessage(RouteData.selectedStop.deliveryCode);
			
			if (items[0] != "No Delivery Codes Defined.")
			{
				// Picking row arg2 stores that code on the screen and on the selected stop,
				// refreshes the stop detail block if there is one, and closes the dialog.
				dialog.setItems(items, 0, new AdapterView.OnItemClickListener() 
					{
				    	public void onItemClick(AdapterView<?> arg0, View arg1,
					    						int arg2,long arg3) 
				    	{
				    		screen.selectedDeliveryCode = items[arg2];
							RouteData.selectedStop.deliveryCode = screen.selectedDeliveryCode;
							
							// routeBlock is a static field that may be null, so the refresh is
							// skipped when no block is set.
							StopDetailBlock block = StopDetailScreen.routeBlock;
							if (block != null)
							{
								block.refreshAll();
							}
	
			 
							dialog.dismiss();
					    }
					});
			 }
			else
			{
				// The fallback replaces the current-code message with fixed text and offers only
				// OK, which refreshes the block and changes no code.
				dialog.setMessage("No Delivery Codes Defined.");
				dialog.setPositiveButton(RouteData.resources.ok, new View.OnClickListener() 
						{
							public void onClick(View v) {
								StopDetailBlock block = StopDetailScreen.routeBlock;
								if (block != null) {
									block.refreshAll();
								}
								dialog.dismiss();
							}
						});
			}
			
			 
			 
			 dialog.show();
			 break;
		}
		
		case IntValue.UPDATEMESSAGECOUNTER:
		{
			// Passes control to the screen's onSyncFinished hook, which does nothing unless a
			// subclass overrides it.
			screen.onSyncFinished();
			break;
		}
		
		case 99999:
		{
			// stopId is captured so the OK listener can compare it with whichever stop is selected
			// when the button is pressed.
			final String stopId = msg.getData().getString("stopId");
			msg.getData().getString("orderNumber");
			final AlertBuilder dialog = new AlertBuilder(screen);
			dialog.setTitle(msg.getData().getString("strTitle"));
			dialog.setMessage(msg.getData().getString("message"));
			dialog.setPositiveButton(RouteData.resources.ok, new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// The block is refreshed on every OK, before the stop check.
					dialog.dismiss();
					StopDetailBlock block = StopDetailScreen.routeBlock;
					if (block != null)
					{
						block.refreshAll();
					}
					if (RouteData.selectedStop != null)
					{
						// Navigation needs a selected stop and a non-empty stopId equal to its
						// stopID; for example, selected stop 12 with stopId "12" opens
						// RouteSummaryScreen with the selected route's routeType, while "13", an
						// empty string or null only refreshes.
						if (stopId != null && stopId.length() > 0 && RouteData.selectedStop.stopDetail.stopID.equals(stopId))
						{
							Intent intent = new Intent();
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.setClass(screen.getApplicationContext(), RouteSummaryScreen.class);
							intent.putExtra("routeType", RouteData.selectedRoute.routeHeader.routeType);
							screen.startActivity(intent);
						}
					}
				}
			});
			dialog.setCancelable(false);
			dialog.show();
			break;
		}
		
		case IntValue.MM_requestRoutePlanListEnd:
		{
			// A non-empty message takes priority: it shows an alert that only closes on OK, and
			// the break below skips navigation.
			screen.hideSyncDialog();
			String message = msg.getData().getString("message");
			String target = msg.getData().getString("target");
			if (message != null && message.length() > 0)
			{
				final AlertBuilder dialog = new AlertBuilder(screen);
				dialog.setTitle(msg.getData().getString("alertTyle"));
				dialog.setMessage(message);
				dialog.setPositiveButton(RouteData.resources.ok, new View.OnClickListener()
				{
					public void onClick(View v)
					{
						dialog.dismiss();
					}
				});
				dialog.show();
				break;
			}
			Intent intent = new Intent();
			// Two targets map to activities. CreateRouteMultiCustomerScreen shows a chooser dialog
			// instead, and a null or any other target does nothing.
			if (target != null && target.equals("CreateRouteCountScreen"))
			{
				intent.setClass(screen, CreateRouteCountScreen.class);
			}
			else if (target != null && target.equals("CreateRouteMultiPlansScreen"))
			{
				intent.setClass(screen, CreateRouteMultiPlansScreen.class);
			}
			else
			{
				if (target != null && target.equals("CreateRouteMultiCustomerScreen"))
				{
					new CustomerChooseDialog(screen, 6).show();
				}
				// Every target without an activity leaves here, so the intent built above is never
				// started in those cases.
				break;
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			screen.startActivity(intent);
			break;
		}
		
		case IntValue.MyGettingRouteThread_isException:
		{
			msg.getData().getString("target");
			final String at = msg.getData().getString("at");
			// Bundle.getByte returns 0 when the key is absent, so a missing requestType reaches
			// showScreenByConditions as 0.
			final byte requestType = msg.getData().getByte("requestType");
			final AlertBuilder dialog = new AlertBuilder(screen);
			dialog.setTitle(msg.getData().getString("strTitle"));
			dialog.setMessage(msg.getData().getString("message"));
			dialog.setPositiveButton(RouteData.resources.ok, new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dialog.dismiss();
					// The next screen is chosen by MyGettingRouteThread from requestType and at,
					// after the alert is dismissed.
					MyGettingRouteThread.showScreenByConditions(requestType, at);
				}
			});
			dialog.show();
			break;
		}
		
		case IntValue.MyGettingRouteThread_catchException:
		{
			final AlertBuilder dialog = new AlertBuilder(screen);
			dialog.setTitle(msg.getData().getString("strTitle"));
			dialog.setMessage(msg.getData().getString("message"));
			// A plain error alert whose OK button only closes it.
			dialog.setPositiveButton(RouteData.resources.ok, new View.OnClickListener()
			{
		          	public void onClick(View v)
		          	{
		          	 	dialog.dismiss();
		          	}
			});
			dialog.show();
			break;
		}
		
		case IntValue.UPDATESTOPSTATUSEND:
		{
			screen.hideSyncDialog();
			// getName returns the fully qualified name, so com.zendania.ui.StopDetailScreen
			// matches; on any other screen this case only hides the progress dialog.
			if (screen.getClass().getName().endsWith("StopDetailScreen"))
			{
				String result = msg.getData().getString("result");
				// On success StopDetailScreen is reopened with CLEAR_TOP and routeType S;
				// otherwise the result text is shown with a retry question.
				if (msg.getData().getBoolean("success"))
				{
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(screen.getApplicationContext(), StopDetailScreen.class);
					intent.putExtra("routeType", "S");
					screen.startActivity(intent);
					break;
				}
				final AlertBuilder dialog = new AlertBuilder(screen);
				dialog.setTitle(RouteData.resources.warning);
				dialog.setMessage(result + "\nretry?");
				dialog.setNegativeButton(RouteData.resources.retryText, new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// Retry opens a StatusDialog built with the login resource before this
						// alert is dismissed; the cancel button is given no listener.
						new StatusDialog(screen, RouteData.resources.login, null).show();
						dialog.dismiss();
					}
				});
				dialog.setNeutralButton(RouteData.resources.cancel, null);
				dialog.show();
			}
			break;
		}
		
		case IntValue.COMPLETEDISTRIBUTIONSTOPEND:
		{
			screen.hideSyncDialog();
			// noIndex is reset to -1 before RouteSummaryScreen is opened.
			RouteSummaryScreen.noIndex = -1;
			Intent intent = new Intent(screen, RouteSummaryScreen.class);
			String routeType = RouteData.selectedStop.routeType;
			// A null or empty routeType is replaced with S and written back to the selected stop,
			// so both the stop and the intent extra hold S.
			if (routeType == null || routeType.length() == 0)
			{
				RouteData.selectedStop.routeType = "S";
			}
			intent.putExtra("routeType", RouteData.selectedStop.routeType);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			screen.startActivity(intent);
			break;
		}
	
		default:
			break;
		
		}
		
		
		
	}
	
	
}
