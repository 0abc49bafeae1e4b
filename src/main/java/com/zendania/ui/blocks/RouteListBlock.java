/*
 * Builds the list of routes shown in a block: takes route records from the shared RouteData cache,
 * loading them from RouteStore when it is empty, puts the "ON-DEMAND" route first, and binds them
 * to a ListView through RouteListAdapter, or one placeholder row when there are none. Each row
 * shows its route's current stop. A row's click listener writes the chosen route and stop into
 * RouteData's static fields before opening the stop detail or route summary screen.
 * updateRouteList rebuilds the list and refetches the on-demand route from OnDemandRouteStore, and
 * routeListHandler runs it when it receives message 0.
 */
package com.zendania.ui.blocks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.exception.dialog.AlertBuilder;
import app.scan.PermissionChecker;
import com.zendania.android.app.mainApp;
import com.zendania.android.demo.R;
import com.zendania.db.OnDemandRouteStore;
import com.zendania.db.RouteStore;
import com.zendania.db.data.record.RouteRecord;
import com.zendania.db.data.record.StopRecord;
import com.zendania.log.Logger;
import com.zendania.ui.RouteData;
import com.zendania.ui.RouteSummaryScreen;
import com.zendania.ui.StopDetailScreen;
import com.zendania.ui.base.BaseBlock;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class RouteListBlock extends BaseBlock {
    /**
     * Assigned only in updateRouteList; the adapter built in the constructor is a local variable,
     * so this field stays null until the first update.
     */
    RouteListAdapter adapter;
    ListView listView = null;
    Context context = null;
    /**
     * Static, so one flag is shared by every instance; updateRouteList clears it before it tests
     * it.
     */
    private static boolean refreshPending = false;
    /**
     * Backing list handed to each RouteListAdapter; updateRouteList clears and refills this same
     * list object rather than making a new one.
     */
    ArrayList<RouteRecord> routes;
    /**
     * Overwritten with the views of whichever row getView bound last, so it does not point at any
     * particular row.
     */
    private LinearLayout titleLayout;
    private LinearLayout detailLayout;

    public RouteListBlock(Context context) {
        super(context);
        this.context = context;

        this.setLayout(R.layout.route_list_block);

        // listView stays null when contentView is null after setLayout.
        listView = null;
        if (contentView != null) {
            listView = (ListView) contentView;
        }

        routes = new ArrayList<RouteRecord>();

        // Reuses the cached route list; a RouteStore load happens only when the cache is missing
        // or empty.
        if (RouteData.routes == null || RouteData.routes.size() == 0) {
            RouteData.routes = RouteStore.getAllRoutes(true);
        }

        if (RouteData.routes != null) {
            for (Object obj : RouteData.routes) {
                // Each record is handled in its own try, so a record that fails the cast or has no
                // header is skipped and the rest are still listed.
                try {
                    RouteRecord route = (RouteRecord) obj;

                    if (route.routeHeader.routeCode.equals("ON-DEMAND")) {
                        // The on-demand record is refetched only when the network-down flag or the
                        // store's needRefresh is set, and the network flag is cleared. Only the
                        // local list and RouteData.onDemandRoute get the new record;
                        // RouteData.routes keeps the old one.
                        if (RouteData.isNetworkDown || OnDemandRouteStore.needRefresh) {
                            RouteData.isNetworkDown = false;

                            route = (RouteRecord) OnDemandRouteStore.getRoute();
                            RouteData.onDemandRoute = route;
                        }

                        // Index 0 makes the on-demand route the first row; other routes keep their
                        // cached order after it.
                        routes.add(0, route);
                    } else {
                        routes.add(route);
                    }
                }
                catch (Exception ex) {
                }
            }
            if (routes.size() > 0) {
                RouteListAdapter adapter = new RouteListBlock.RouteListAdapter(this.context,
                        0, routes);
                listView.setAdapter(adapter);
            } else {
                String[] temp = {"There are no routes or jobs available."};
                ArrayAdapter adapter = new ArrayAdapter(context, R.layout.no_result_list, R.id.no_resultLine,
                        temp);
                listView.setAdapter(adapter);

            }

        }



    }

    /**
     * Reads the same list object the block fills, so getCount and getView reflect its current
     * contents; a null list counts as zero rows.
     */
    class RouteListAdapter extends ArrayAdapter<RouteRecord> {
        private List<RouteRecord> routes;

        public RouteListAdapter(Context context, int textViewResourceId,
                                List<RouteRecord> routes) {
            super(context, textViewResourceId, routes);
            this.routes = routes;
        }

        @Override
        public int getCount() {
            return routes != null ? routes.size() : 0;
        }

        @Override
        public RouteRecord getItem(int position) {

            // super.getItem reads the list given to the ArrayAdapter constructor, which is the
            // same object as the routes field.
            return (RouteRecord) super.getItem(position);
        }

        /***
         * route 里面包含stops，stops里面包含最后状态。
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Start time in milliseconds; the difference with b is logged when the row is done.
            long a = System.currentTimeMillis();

            View v = convertView;
            RouteRecord route = routes.get(position);

            // The current stop drives every detail field of the row; null is treated as a route
            // with nothing left, and the row is shown as completed.
            StopRecord lastStop = route.getCurrentStop();
            //将route信息显示在这个view
            String routeCode = "";

            routeCode = route.routeHeader.routeCode;


            String storeName = "";
            storeName = route.getStoreName();

            int size = 0;
            size = route.stops.size();


            Logger.debug("routeList getview==", "position:" + position + " routeCode=" + routeCode +
                    "   StoreName=" + storeName + "   size=" + size);
            // A row is inflated only when no recycled view is passed in; a recycled row keeps its
            // earlier texts and visibility wherever the code below does not overwrite them.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) RouteListBlock.this
                        .getContext().getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE);

                v = vi.inflate(R.layout.route_list_item_2, null);
            }

            if (route != null) {

                titleLayout = (LinearLayout) v.findViewById(R.id.route_list_item_title_layout);
                detailLayout = (LinearLayout) v.findViewById(R.id.route_list_item_todetail_layout);
                // New listeners are made on every bind so that they capture this row's route,
                // current stop and route type. Here only the title and detail layouts get one, and
                // onClick picks the action by the id of the tapped view.
                titleLayout.setOnClickListener(new RouteClickListener(route, lastStop, route.routeHeader.routeType));
                detailLayout.setOnClickListener(new RouteClickListener(route, lastStop, route.routeHeader.routeType));

                TextView completeTextView = (TextView) v.findViewById(R.id.route_list_item_completed_TV);


                TextView routeNameTextView = (TextView) v.findViewById(R.id.route_list_item_routename_TV);

                TextView countTextView = (TextView) v.findViewById(R.id.route_list_item_count_TV);
                TextView nextTextView = (TextView) v.findViewById(R.id.route_list_item_next_TV);
                ImageView goImageView = (ImageView) v.findViewById(R.id.route_list_item_go_IV);
                TextView nextStopTextView = (TextView) v.findViewById(R.id.route_list_item_nextstopname_TV);

                LinearLayout packageNumberLayout = (LinearLayout) v.findViewById(R.id.route_list_item_piknomber_layout);
                TextView packageNumberTextView = (TextView) v.findViewById(R.id.route_list_item_piknomber_TV);
                TextView packageTypeTextView = (TextView) v.findViewById(R.id.route_list_item_stoptyple_PIC);
                TextView estimateTextView = (TextView) v.findViewById(R.id.route_list_item_arrivetime_TV);
                TextView addressTextView = (TextView) v.findViewById(R.id.route_list_item_address_TV);


                routeNameTextView.setText(route.routeHeader.routeCode);


                countTextView.setText(route.getProcessStatus());
                nextTextView = (TextView) v.findViewById(R.id.route_list_item_next_TV);
                goImageView = (ImageView) v.findViewById(R.id.route_list_item_go_IV);
                if (lastStop != null) {
                    // For the on-demand route, RouteData.autoRefresh becomes true while it has a
                    // current stop and false when it has none.
                    if (route.routeHeader.routeCode.equals("ON-DEMAND")) {
                        RouteData.autoRefresh = true;
                    }

                    boolean lastStopStatus = false;
                    // Substring test on the status: "CMP" gives index 0 and "EXC" gives 4, so
                    // either marks the stop as finished and picks the complete colour.
                    if ("CMP#EXC#XCC".indexOf(lastStop.status) >= 0) lastStopStatus = true;


                    nextStopTextView.setText(lastStop.stopDetail.addressName);
                    if (lastStopStatus) {
                        packageNumberLayout.setBackgroundColor(RouteListBlock.this.getResources().getColor(R.color.route_list_complete_colcr));
                    } else {
                        packageNumberLayout.setBackgroundColor(RouteListBlock.this.getResources().getColor(R.color.route_list_nocomplete_colcr));
                    }

                    // Concatenating with "" turns the sequence number into text.
                    packageNumberTextView.setText("" + lastStop.stopDetail.sequenceNumber);


                    // Only these four stop types are written; any other value leaves the label as
                    // it is.
                    if (lastStop.stopDetail.stopType.equals("D")) {
                        packageTypeTextView.setText("D");
                    } else if (lastStop.stopDetail.stopType.equals("P")) {
                        packageTypeTextView.setText("P");
                    } else if (lastStop.stopDetail.stopType.equals("DP")) {
                        packageTypeTextView.setText("DP");
                    } else if (lastStop.stopDetail.stopType.equals("E")) {
                        packageTypeTextView.setText("E");
                    }
                    packageNumberTextView.setVisibility(View.VISIBLE);

                    // MM/dd HH:mm taken from characters 4 to 11 of the arrival time

                    String reqArrivalTime = lastStop.stopDetail.reqArrivalTime;
                    String reqArr = "";
                    // Strings shorter than 12 characters give an empty label, which keeps indexes
                    // 4 to 11 in range; for "abcdefghijkl" the label is "ef/gh ij:kl".
                    if (reqArrivalTime.length() >= 12) {

                        char[] arrT = reqArrivalTime.toCharArray();
                        reqArr = reqArr +
                                arrT[4] + arrT[5] + "/" + arrT[6] + arrT[7] + " " +
                                arrT[8] + arrT[9] + ":" + arrT[10] + arrT[11];
                    }
                    estimateTextView.setText(reqArr);


                    // phone
                    String phoneStr = "";
                    // Phone P with contact C gives "P / C"; if only one is non-empty it is used
                    // alone, and if both are empty the text stays "".
                    if (lastStop.stopDetail.phone != null && lastStop.stopDetail.phone.length() > 0
                            && lastStop.stopDetail.contactName != null && lastStop.stopDetail.contactName.length() > 0) {
                        phoneStr = String.format("%s / %s", lastStop.stopDetail.phone, lastStop.stopDetail.contactName);
                    } else if (lastStop.stopDetail.phone != null && lastStop.stopDetail.phone.length() > 0) {
                        phoneStr = lastStop.stopDetail.phone;
                    } else if (lastStop.stopDetail.contactName != null && lastStop.stopDetail.contactName.length() > 0) {
                        phoneStr = lastStop.stopDetail.contactName;
                    }


// Address line 1
                    String addr1 = String.format("%s", lastStop.stopDetail.streetAddress);

// Address line 2 (City, State, Zip)
                    String addr2 = String.format("%s,%s,%s",
                            lastStop.stopDetail.city, lastStop.stopDetail.state, lastStop.stopDetail.postalCode);

// Set address label
                    addressTextView.setText(addr1 + "\n" + addr2);


                    // The completed label is hidden while a current stop exists and shown in the
                    // else branch below.
                    completeTextView.setVisibility(View.GONE);
                } else {
                    if (route.routeHeader.routeCode.equals("ON-DEMAND")) {
                        RouteData.autoRefresh = false;
                    }
                    nextStopTextView.setText("");
                    // INVISIBLE keeps the space of these views, so the row keeps its height when
                    // the route has no current stop.
                    packageNumberTextView.setVisibility(View.INVISIBLE);
                    estimateTextView.setText("");
                    addressTextView.setText("");

                    nextTextView.setVisibility(View.INVISIBLE);
                    goImageView.setVisibility(View.INVISIBLE);
                    completeTextView.setVisibility(View.VISIBLE);

                }
            }


            long b = System.currentTimeMillis();
            Logger.info(RouteListBlock.class.getName(), "routelist_getview=========totla" + (b - a));
            return v;
        }


        /**
         * Holds the route, the current stop at bind time (possibly null) and the route type, which
         * the Intents pass on as an extra.
         */
        class RouteClickListener implements View.OnClickListener {
            RouteRecord route;
            StopRecord stop = null;

            String routeType = "";

            public RouteClickListener(RouteRecord route, StopRecord stop, String routeType) {
                new Date();
                this.route = route;
                this.stop = stop;
                this.routeType = routeType;
            }

            @Override
            public void onClick(View v) {
                // The app's current activity is the context used to start the next screens and set
                // their transitions.
                Activity ac = mainApp.getInstance().getCurrentActivity();

                // Both selections are cleared first so that none from an earlier tap survives. The
                // route is selected, and RouteStore switched to its store name, only while
                // RouteData.routes is non-null.
                RouteData.selectedStop = null;
                RouteData.selectedRoute = null;

                if (RouteData.routes != null) {
                    RouteData.selectedRoute = route;
                    RouteStore.setInstance(RouteData.selectedRoute.getStoreName());
                }
                RouteSummaryScreen.searchActive = false;

                // Action depends on which layout was tapped; ids with no case do nothing beyond
                // the selection above.
                switch (v.getId()) {
                    case R.id.route_list_item_tocallphone_layout:
                        // 打电话
                        if (RouteData.selectedRoute != null) {
                            // The selected stop is read again from the route instead of using the
                            // stop captured at bind time.
                            RouteData.selectedStop = (StopRecord) RouteData.selectedRoute.getCurrentStop();
                        }

                        // A route with no current stop offers no call.
                        if (stop == null) {
                            break;
                        }

                        if (stop.stopDetail.phone == null || stop.stopDetail.phone.length() < 1) {
                            Toast.makeText(context, "Telephone number is empty", Toast.LENGTH_SHORT).show();
                        } else {

                            PermissionChecker pc = null;

                            if (!pc.hasCallPermission()) {
                                pc.requestCallPermission(ac);
                                break;
                            }

                            // The call waits for the user to confirm in a dialog.
                            AlertBuilder alert = new AlertBuilder(RouteListAdapter.this.getContext());
                            alert.setTitle(RouteData.resources.title);
                            alert.setMessage("Call <" + stop.stopDetail.phone + ">?");

                            alert.setPositiveButton(RouteData.resources.yes, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // The number is checked again when Yes is tapped. A
                                        // SecurityException from starting ACTION_CALL without the
                                        // call permission is caught, and the dialog is dismissed
                                        // either way.
                                        if (stop.stopDetail.phone == null || stop.stopDetail.phone.length() < 1) {
                                            Toast.makeText(context, "Telephone number is empty", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + stop.stopDetail.phone));
                                            context.startActivity(callIntent);
                                        }
                                    } catch (SecurityException securityException) {
                                    }
                                    alert.dismiss();
                                }
                            });

                            // A null listener gives the No button no extra action.
                            alert.setNegativeButton(RouteData.resources.no, (View.OnClickListener) null);
                            alert.show();

                            Logger.info("RouteList", "Start Phone Call");
                            break;
                        }
                        break;
                    case R.id.route_list_item_todetail_layout:
                        if (RouteData.selectedRoute != null) {
                            RouteData.selectedStop = (StopRecord) RouteData.selectedRoute.getCurrentStop();
                        }

                        // Without a current stop the detail screen is not opened.
                        if (RouteData.selectedStop == null) {

                            break;
                        }
                        // The route type goes along as an extra; the selected route and stop
                        // themselves travel through RouteData.
                        Intent intent = new Intent(ac, StopDetailScreen.class);
                        intent.putExtra("routeType", routeType);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        ac.startActivity(intent);
                        ac.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

                        break;
                    case R.id.route_list_item_title_layout:

                        if (RouteData.selectedRoute == null) {

                            Logger.error("RouteListBlock$OnDoubleClickListener.click():",
                                    "No Selected Route,RouteCode:" + ""
                                    , null);
                        } else {
                            Intent i = new Intent(ac,
                                    RouteSummaryScreen.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                            // stop can be null for a completed route, so this logging is wrapped
                            // in a try and a failure does not stop the summary screen from
                            // opening.
                            try {
                                Log.v("routeType---------", stop.routeType);
                                Log.v("--=========", routeType);
                            }
                            catch (Exception ex) {
                            }

                            i.putExtra("routeType", routeType);
                            // CLEAR_TOP makes an existing summary screen in the task come to the
                            // front, closing the screens above it, instead of stacking another
                            // copy.
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ac.startActivity(i);
                            ac.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                        }

                        Logger.info("OnDoubleClickListener", "Double Click")
                        ;

                        break;
                    case R.id.route_list_item_tomap_layout:

                        // As in the call case, the stop is taken from the selected route, and the
                        // confirmation dialog appears only when there is one.
                        if (RouteData.selectedRoute != null) {
                            RouteData.selectedStop = (StopRecord) RouteData.selectedRoute.getCurrentStop();
                        }

                        if (RouteData.selectedStop != null) {
                            // Ask before showing the stop on a map
                            AlertBuilder alert = new AlertBuilder(RouteListAdapter.this.getContext());
                            alert.setTitle(RouteData.resources.title);
                            alert.setMessage("View the selected stop on map?");

                            alert.setPositiveButton(RouteData.resources.yes, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });

                            alert.setNegativeButton(RouteData.resources.no, (View.OnClickListener) null);

                            alert.show();
                        }

                        Logger.info("RouteList", "Open Map ")
                        ;

                        break;
                }
            }
        }
    }


    /**
     * Rebuilds the block's list from RouteData, puts the on-demand route first when it is enabled
     * ("Y") and has stops, and installs a new adapter on listView.
     */
    public void updateRouteList() {

        long starttime = System.currentTimeMillis();
        System.out.println("updateroutelist=========began" + starttime);
        // Without a context no adapter can be built, so nothing is rebuilt.
        if (context == null) {
            return;
        }

        // The backing list is emptied first so routes from the previous build don't repeat.
        routes.clear();

        refreshPending = false;
        if (RouteData.routes == null || RouteData.routes.size() == 0) {
            
            RouteData.routes = RouteStore.getAllRoutes(true);


            // The on-demand route is fetched when it is enabled and the cached one is missing or
            // has no stops; otherwise only a network-down flag causes a refetch.
            if ("Y".equals(RouteData.userConfig.onDemandEnabled)
                    && (RouteData.onDemandRoute == null || RouteData.onDemandRoute.stops.size() < 1)) {
                RouteData.isNetworkDown = false;
                RouteData.onDemandRoute = OnDemandRouteStore.getRoute();
            } else if (RouteData.isNetworkDown) {
                RouteData.isNetworkDown = false;
                RouteData.onDemandRoute = OnDemandRouteStore.getRoute();
            }

            if ("Y".equals(RouteData.userConfig.onDemandEnabled) && RouteData.onDemandRoute != null
                    && RouteData.onDemandRoute.stops.size() > 0) {
                if (RouteData.routes == null) {
                    RouteData.routes = new Vector();
                }

                // Created as a Vector when the store returned null, so the on-demand route can
                // still be listed on its own.
                RouteData.routes.add(0, RouteData.onDemandRoute);
            }

        }

        if (RouteData.routes != null) {
            // The same refetch rule runs on every call with a cache, including right after the
            // load above.
            if ("Y".equals(RouteData.userConfig.onDemandEnabled)
                    && (RouteData.onDemandRoute == null || RouteData.onDemandRoute.stops.size() < 1)) {
                RouteData.isNetworkDown = false;
                RouteData.onDemandRoute = OnDemandRouteStore.getRoute();
            } else if (RouteData.isNetworkDown) {
                RouteData.isNetworkDown = false;
                RouteData.onDemandRoute = OnDemandRouteStore.getRoute();
            }


            int len = RouteData.routes.size();
            // Removing shifts later items left, so len and i both go back by one. For [ON-DEMAND,
            // A, B], i=0 removes it, len becomes 2, and i returns to 0 to read A.
            for (int i = 0; i < len; i++) {

                try {

                    RouteRecord route = (RouteRecord) RouteData.routes.get(i);
                    if (route.routeHeader.routeCode.equals("ON-DEMAND")) {
                        RouteData.routes.remove(i);
                        --len;
                        --i;
                    } else {
                        routes.add(route);
                    }
                }
                catch (Exception ex) {
                }
            }

            // Every on-demand entry was stripped by the loop, so a single one is added back at the
            // front of both the cache and the local list.
            if (!refreshPending && "Y".equals(RouteData.userConfig.onDemandEnabled)
                    && RouteData.onDemandRoute != null && RouteData.onDemandRoute.stops.size() > 0) {
                RouteData.routes.add(0, RouteData.onDemandRoute);
                routes.add(0, RouteData.onDemandRoute);
            }

            ArrayAdapter adapter;
            if (routes.size() > 0) {
                for (int i = 0; i < routes.size(); i++) {
                    RouteRecord route = routes.get(i);
                    Logger.debug("arrRouteList==" + i, "route id=" + route.routeHeader.routeID +
                            " code=" + route.routeHeader.routeCode + " store=" +
                            route.getStoreName() + " size=" + route.stops.size());
                }
                // The field gets a new adapter only when there are routes; in the placeholder case
                // it stays null.
                this.adapter = null;
                adapter = new RouteListAdapter(context, 0, routes);
                RouteListBlock.this.adapter = (RouteListAdapter) adapter;
            } else {
                String[] temp = {
                        "There are no routes or jobs available."
                };
                adapter = new ArrayAdapter(context, R.layout.no_result_list, R.id.no_resultLine,
                        temp);
            }

            // Replaces whatever adapter the list had, so the rows are redrawn from the rebuilt
            // list.
            listView.setAdapter(adapter);

        }
        long over = System.currentTimeMillis();
        System.out.println("updateroutelist=========over" + over);
        System.err.println("updateroutelist=========totla" + (over - starttime));
        // The total time in milliseconds since the start goes to both the console and the Logger.
        Logger.debug(RouteListBlock.class.getName(), "updateroutelist=========total" + (over - starttime));
    }


    /**
     * Exposes the handler so that other code can ask for a refresh by sending message 0.
     */
    public Handler getRouteListHandler() {
        return routeListHandler;
    }

    /**
     * Made with the no-argument Handler constructor, so it is tied to the Looper of the thread
     * that builds the block. updateRouteList therefore runs on that thread, and message codes
     * other than 0 are ignored.
     */
    public Handler routeListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    updateRouteList();

                    break;

            }
        }
    };
}
