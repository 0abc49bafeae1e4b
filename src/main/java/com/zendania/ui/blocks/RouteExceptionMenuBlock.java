/*
 * Shows the stop-exception reasons configured for the customer of RouteData.selectedStop and
 * records the one the driver taps. updateView fills the address label and the list from the
 * customer config, and ExceptionItemClickListener reads the tapped entry back out of the
 * exceptions array that updateView built, so the two must stay in step. When
 * RouteExceptionMenuScreen.sessionFlag is set, a tap may queue stop-update messages and then
 * closes the activity. Otherwise showDialog(10001) confirms the exception, marks the stop and its
 * joined stops as EXC, and then either returns to the route summary or chains into
 * showDialog(10002) to end the route. State is shared through static fields on RouteData.
 */
package com.zendania.ui.blocks;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.exception.dialog.AlertBuilder;
import app.model.ColorTheme;

import com.zendania.android.demo.R;
import com.zendania.db.LoadItemsStore;
import com.zendania.db.RouteStore;
import com.zendania.db.data.record.CustomerConfigRecord;
import com.zendania.db.data.record.StopRecord;
import com.zendania.ui.MessageDialogs;
import com.zendania.ui.RouteData;
import com.zendania.ui.RouteEndOdometerFactory;
import com.zendania.ui.RouteExceptionMenuScreen;
import com.zendania.ui.RouteSummaryScreen;
import com.zendania.ui.base.BaseBlock;

import java.util.Vector;

public class RouteExceptionMenuBlock extends BaseBlock {
    private EditText  inputEdit;
    private ListView  exceptionList;
    /**
     * Only the first label is written, by updateView, with the stop's trimmed address name.
     */
    private TextView[] dataViews = new TextView[2];    // two labels.
    /**
     * Labels shown in exceptionList, indexed the same as the list positions; rebuilt on every
     * updateView call, and holds a single placeholder entry when the customer has no exceptions
     * configured.
     */
    String[] exceptions;
    private Context context = null;

    public RouteExceptionMenuBlock(Context context) {
        super(context);
        this.context = context;
        this.setLayout(R.layout.route_exception_menu_screen_body);
        setBgColor(ColorTheme.background);
        setFocusable(true);

        // Created in code rather than looked up from the layout like the other views; the dialogs
        // clear it and read it back as their text input.
        inputEdit = new EditText(context);

        dataViews[0] = (TextView) findViewById(R.id.route_exception_menu_body_data1);
        dataViews[1] = (TextView) findViewById(R.id.route_exception_menu_body_data2);
        exceptionList = (ListView) findViewById(R.id.route_exception_menu_body_listivew);

        // Must run after the views are looked up, since it writes into dataViews and
        // exceptionList.
        updateView();

        exceptionList.setOnItemClickListener(new ExceptionItemClickListener());
    }

    // ===================================== Dialog Box ================================
    private Dialog showDialog(int id) {
        final AlertBuilder dialog;
        switch (id) {
            case 10001:
                dialog = new AlertBuilder(context);
                dialog.setTitle("Stop Exception");
                dialog.setMessage("You are setting current stop exception.");

                dialog.setPositiveButton("Submit", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            inputEdit.setText("");
                            String reason = inputEdit.getText().toString();

                            if (isValid()) {
                                // Sets and saves the EXC status for the selected stop; joined
                                // stops get the same status in the loop below.
                                RouteData.selectedStop.status = "EXC";
                                RouteStore.updateRecord(RouteData.selectedStop);

//                              check is stop has join other stop.
                                if (RouteData.selectedStop.joinedStops.size() != 0) {

                                    // With joined stops, the selected stop's own id is sent as the
                                    // last argument, the same value each joined stop's message
                                    // carries below; a lone stop sends an empty string there.
                                    RouteData.messageModule.storeStopUpdate(RouteData.selectedRoute.routeHeader.routeID,
                                    RouteData.selectedStop.stopDetail.stopID, "E",
                                    RouteData.currentLocationCode, reason, "", RouteData.deviceId, RouteData.selectedStop.stopDetail.stopID);

                                } else {
                                    RouteData.messageModule.storeStopUpdate(RouteData.selectedRoute.routeHeader.routeID,
                                    RouteData.selectedStop.stopDetail.stopID, "E",
                                    RouteData.currentLocationCode, reason, "", RouteData.deviceId, "");
                                }

                                // if joined stop, setting all of them with same status.
                                if (RouteData.selectedStop.joinedStops.size() > 0) {
                    				// Each joined stop gets EXC saved and its own stop-update
                    				// message, linked back to the selected stop's id.
                    				for (int i = 0; i < RouteData.selectedStop.joinedStops.size(); i++) {
                    					StopRecord stop = (StopRecord) RouteData.selectedStop.joinedStops.getRecord(i);
                    					stop.status = "EXC";
                                		RouteStore.updateRecord(stop);

                    					RouteData.messageModule.storeStopUpdate(RouteData.selectedRoute.routeHeader.routeID,
                    						stop.stopDetail.stopID, "E",
                    						RouteData.currentLocationCode, reason, "", RouteData.deviceId,
                    						RouteData.selectedStop.stopDetail.stopID);
                    				}
                    			}

                                RouteData.replaceSelectedRoute();

                                if( RouteData.hasOpenStop() || RouteData.routeUpdateId > 0 ) {	// if has open stop or route has started, back to route summary
                                    // Resets the summary screen's static index before that screen
                                    // is opened.
                                    RouteSummaryScreen.noIndex = -1;

                                    Intent intent = new Intent(context, RouteSummaryScreen.class);
                                    intent.putExtra("routeType", RouteExceptionMenuScreen.routeType);
                                    // CLEAR_TOP removes the activities above an existing
                                    // RouteSummaryScreen instead of stacking a new copy on top.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(intent);

                                } else {	// if has not open stop and route, end route
                                    RouteEndOdometerFactory.create(true);
                                    // Chains into the End Route confirmation while this dialog is
                                    // still open; this dialog is dismissed right after.
                                    showDialog(10002).show();
                                }

                            } else {
                                MessageDialogs.showAlert("\nNeed valid 0dometer reading!", 1);
                            }

                            // Dismissal happens after any navigation has been started; the catch
                            // below dismisses too, so a thrown exception still closes the dialog.
                            dialog.dismiss();
                        } catch (Exception e) {
                            dialog.dismiss();
                        }
                    }

                    private boolean isValid() {
                        // TODO: Check input string.
                        return true;
                    }
                });
                break;

            case 10002:
                dialog = new AlertBuilder(context);
                dialog.setTitle("End Route");
                dialog.setMessage("Route has been completed.");

                dialog.setPositiveButton("Submit", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissed first, before the input check and the background work begin.
                        dialog.dismiss();
                        try {
                            inputEdit.setText("");
                            String dayOdometer = inputEdit.getText().toString();

                            if (isValid()) {
                                // End-of-route work runs on a new thread so the store deletions
                                // and the message flush do not block the UI thread; any view
                                // update from it must go through post, as the catch block does.
                                new Thread() {
                                    public void run() {
                                        try {
                                        	// Order matters: the END route message is stored from
                                        	// routeUpdateId and the route id before routeUpdateId
                                        	// is reset to -1 and the route records are deleted
                                        	// below.
                                        	RouteData.routeEnded = true;
        									RouteData.messageModule.storeRouteUpdate(String.valueOf(RouteData.routeUpdateId),
        												RouteData.selectedRoute.routeHeader.routeID, "END");

                                            // The route id is read from selectedRoute here, before
                                            // RouteStore is emptied on the next lines.
                                            LoadItemsStore.deleteRecordByRouteId(RouteData.selectedRoute.routeHeader.routeID);
                                            LoadItemsStore.getAllItems(true, true);

                                            RouteStore.deleteAll();
                                            // routes is reloaded from the emptied store, and the
                                            // active route name and update id are reset, so the
                                            // routeUpdateId > 0 test no longer sees a started
                                            // route.
                                            RouteData.routes = RouteStore.getAllRoutes(true);
                                            RouteData.activeRouteName = "";
                                            RouteData.routeUpdateId = -1;
                                            RouteData.messageModule.flushMessageStore(RouteData.resources.flushMessagesLabel);
                                        } catch (Exception e) {
                                            System.out.println(" EndOdometerScreen - Exception in End Of Route " + e.toString());
                                            // On failure the view is refreshed on the UI thread
                                            // via post, since this code runs on the worker thread.
                                            post(new Runnable() {
                                                public void run() {
                                                    updateView();
                                                }
                                            });
                                        }

                                        System.out.println("EndOdometerScreen->MainMenuScreen");
                                    }
                                }.start();

                            } else {
                                MessageDialogs.showAlert("\nNeed valid 0dometer reading!", 1);
                            }
                        } catch (Exception e) {
                        }
                    }

                    private boolean isValid() {
                        // TODO: Check input string.
                        return true;
                    }
                });
                // Cancel here leaves the route open and returns to the route summary instead of
                // redrawing this view.
                dialog.setNegativeButton("Cancel", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(context, RouteSummaryScreen.class);
                        intent.putExtra("routeType", RouteExceptionMenuScreen.routeType);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                });
                return dialog;

            default:
                return null;
        }

        // Shared Cancel for the stop exception dialog: it redraws the list from the current config
        // and closes without changing the stop.
        dialog.setNegativeButton("Cancel", new OnClickListener() {
            @Override
            public void onClick(View v) {
                updateView();
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Reads the address and customer id from RouteData.selectedStop, so a selected stop must be
     * set before the block is built. The list falls back to one placeholder entry when the
     * customer has no config or an empty exception vector; for a vector of 3 names, exceptions
     * becomes those 3 strings in the same order and list positions 0 to 2 map to them.
     */
    public void updateView() {
        StopRecord selectedStop = RouteData.selectedStop;

        dataViews[0].setText(selectedStop.stopDetail.addressName.trim());

        CustomerConfigRecord customerConfigRecord = RouteData.getCustomerConfig(selectedStop.stopDetail.customerID);

        Vector vc = (customerConfigRecord == null) ? null : customerConfigRecord.getStopExceptions();

        exceptions = null;

        if (vc == null || vc.size() == 0) {
            exceptions = new String[1];
            exceptions[0] = "No Exception Define.";
        } else {
            exceptions = new String[vc.size()];
            for (int i = 0; i < exceptions.length; i++) {
                exceptions[i] = (String) vc.elementAt(i);
            }
        }

		// A new adapter is set on every call, replacing the list shown before.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_expandable_list_item_1, exceptions);
		exceptionList.setAdapter(adapter);
    }

    /**
     * Maps a tap at position to exceptions[position]; the placeholder is compared by value, so its
     * text has to match the string updateView writes.
     */
    class ExceptionItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The placeholder entry, or a negative position, gets an error dialog whose OK just
            // redraws the list.
            if ( position < 0 || exceptions[position].equals("No Exception Define.") ) { 
            	    try {
                    final AlertBuilder dialog = new AlertBuilder(context);
                    dialog.setTitle(RouteData.resources.errorTitle);
                    dialog.setMessage(RouteData.resources.invalidSelectionMessage);

                    dialog.setNeutralButton(RouteData.resources.ok, new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            updateView();
                            dialog.dismiss();
                        }
                    });


                    dialog.show();

                } catch (Exception e) {
                }
            } else {

                // The chosen exception text is stored in RouteData.deviceId, which is then passed
                // as the seventh argument of every stop-update message built from this tap and
                // from showDialog(10001).
                RouteData.deviceId = exceptions[position];

                // With sessionFlag set, messages are only queued when the customer requires late
                // exceptions and a non-empty entry was chosen, and the activity finishes either
                // way; without it the confirmation dialog handles status and messaging.
                if (RouteExceptionMenuScreen.sessionFlag) {
                    CustomerConfigRecord customerConfigRecord = RouteData.getCustomerConfig(RouteData.selectedStop.stopDetail.customerID);

                    if ((customerConfigRecord != null) && customerConfigRecord.customerConfigDetail.lateExceptionRequired.equals("Y") && (!RouteData.deviceId.equals(""))) {
            			// A lone stop sends one message with an empty last argument; with joined
            			// stops the selected stop sends one plus one per joined stop, all carrying
            			// the selected stop's id, so 2 joined stops give 3 messages.
            			int numberOfJoinedStops = RouteData.selectedStop.joinedStops.size();
            			if (numberOfJoinedStops == 0) {
            				// set exception for this stop
            				RouteData.messageModule.storeStopUpdate(RouteData.selectedRoute.routeHeader.routeID,
            					RouteData.selectedStop.stopDetail.stopID, "E",
            					RouteData.currentLocationCode, "", "", RouteData.deviceId,
            					"");
            			} else {
            				// there are joined stops
            				// set all joined stops with the same exception
            				RouteData.messageModule.storeStopUpdate(RouteData.selectedRoute.routeHeader.routeID,
            					RouteData.selectedStop.stopDetail.stopID, "E",
            					RouteData.currentLocationCode, "", "", RouteData.deviceId,
            					RouteData.selectedStop.stopDetail.stopID);
            				// loop and create stop update messages
            				if (numberOfJoinedStops > 0) {
                				for (int i = 0; i < numberOfJoinedStops; i++) {
                					StopRecord stop = (StopRecord) RouteData.selectedStop.joinedStops.getRecord(i);
                					RouteData.messageModule.storeStopUpdate(RouteData.selectedRoute.routeHeader.routeID,
                						stop.stopDetail.stopID, "E",
                						RouteData.currentLocationCode, "", "", RouteData.deviceId,
                						RouteData.selectedStop.stopDetail.stopID);
                				}
                			}
            			}
                        // Flags on the stop that the late exception messages were queued.
                        RouteData.selectedStop.lateExceptionMessageSent = true;
                    } else if ((customerConfigRecord != null) && customerConfigRecord.customerConfigDetail.lateExceptionRequired.equals("Y") && (!RouteData.deviceId.equals(""))) {
                        RouteData.messageModule.storeStopUpdate(RouteData.selectedRoute.routeHeader.routeID,
                            RouteData.selectedStop.stopDetail.stopID, "E",
                            RouteData.currentLocationCode, "", "", RouteData.deviceId,
                            RouteData.selectedStop.joinedStops.size() != 0 ? RouteData.selectedStop.stopDetail.stopID : "");
            			// loop and create stop update messages
            			if (RouteData.selectedStop.joinedStops.size() > 0) {
                				for (int i = 0; i < RouteData.selectedStop.joinedStops.size(); i++) {
                					StopRecord stop = (StopRecord) RouteData.selectedStop.joinedStops.getRecord(i);
                					RouteData.messageModule.storeStopUpdate(RouteData.selectedRoute.routeHeader.routeID,
                						stop.stopDetail.stopID, "E",
                						RouteData.currentLocationCode, "", "", RouteData.deviceId,
                						RouteData.selectedStop.stopDetail.stopID);
                				}
                			}
                        RouteData.selectedStop.lateExceptionMessageSent = true;
                    }

                    // Closes the screen whether or not any message was queued.
                    getCurrentActivity().finish();
                } else {
                    showDialog(10001).show();
                }
            }
        }
    }

}
