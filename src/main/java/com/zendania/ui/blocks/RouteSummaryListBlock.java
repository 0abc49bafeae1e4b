/*
 * Shows the stops of a route as list rows, and turns taps on those rows into stop selection,
 * screen changes, a map view, a phone call or the start of a route. The constructors gather the
 * stops, either from AppData.selectedRoute or from a list passed in, and attach a StopListAdapter.
 * When there are no stops, the adapter draws one placeholder row with the text in
 * noResultMessages[0]. StopClickListener and StopActionListener write AppData.selectedStop before
 * launching StopDetailScreen, StartSignScreen or RouteStartDialog, and those read the shared
 * static AppData state. On Submit, RouteStartDialog sends a route START update, may mark the
 * selected stop complete, and moves the route status from OPN to STD; a refresh afterwards hides
 * the Start bar.
 */
package com.zendania.ui.blocks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.exception.dialog.AlertBuilder;
import app.scan.PermissionChecker;
import app.scan.StringUtils;

import com.zendania.android.app.mainApp;
import com.zendania.android.demo.R;
import com.zendania.db.KeyValueStore;
import com.zendania.db.RouteStore;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.record.CustomerConfigRecord;
import com.zendania.db.data.record.StopRecord;
import com.zendania.log.Logger;
import com.zendania.ui.MessageDialogs;
import com.zendania.ui.AppData;
import com.zendania.ui.RouteSummaryScreen;
import com.zendania.ui.StartSignScreen;
import com.zendania.ui.StopDetailScreen;
import com.zendania.ui.base.BaseBlock;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A block that holds one ListView of stops. The adapter is an inner class, so it reads this
 * block's routeType, context, noResultMessages and stopAdapter directly.
 */
public class RouteSummaryListBlock extends BaseBlock
{
    Context context;
    /**
     * Starts as "N". The constructor scans overwrite it with the loadDisplay value of each config
     * whose customer ID matches a stop's customer ID.
     */
    String loadDisplayFlag = "N";
    private List<StopRecord> stops;
    /**
     * A one-element array whose slot holds the placeholder row text. Only the list-taking
     * constructor sets it, and only when its list is null or empty.
     */
    String[] noResultMessages = new String[1];
    public StopListAdapter stopAdapter;
    ListView stopListView = null;
    private String routeType = "";

    /**
     * Builds the rows from AppData.selectedRoute.stops, copying each record in index order into a
     * new list. The config scan here reads AppData.customerConfigs.length without a null check, so
     * the configs must already be loaded.
     */
    public RouteSummaryListBlock(Context context, String routeType)
    {
        super(context);
        this.context = context;
        setLayout(R.layout.route_summary_list_block);
        this.routeType = routeType;
        // The lookup follows setLayout, so it searches the layout that was just set for
        // routeSummaryListView.
        if (stopListView == null) {
            stopListView = ((ListView)findViewById(R.id.routeSummaryListView));
        }
        int size = AppData.selectedRoute.stops.size();
        RecordList stop = AppData.selectedRoute.stops;
        stops = new ArrayList();
        // getView later calls selectedRoute.status.equals, so a null status is replaced with "STD"
        // first. With "STD", row 0 never shows the Start bar.
        if (AppData.selectedRoute.status == null)
        {
            AppData.selectedRoute.status = "STD";
            Logger.debug("RouteSummaryListBlock", "Data.SELECTED_ROUTE.status is null");
        }
        int i = 0;
        while (i < size)
        {
            StopRecord stop1 = (StopRecord)stop.getRecord(i);
            stops.add(stop1);
            String str = stop1.stopDetail.customerID;
            // The scan stops at the first matching config whose loadDisplay is "Y". For configs
            // [A:"N", A:"Y"] and customer A, the flag becomes "N", then "Y", then the loop breaks.
            // Because the outer loop keeps going, the final value comes from the last stop that
            // had any matching config.
            for (int j = 0; j < AppData.customerConfigs.length; j++)
            {
                CustomerConfigRecord config = AppData.customerConfigs[j];
                if (config.customerConfigDetail.customerID.equals(str)
                        && "Y".equalsIgnoreCase(loadDisplayFlag = config.customerConfigDetail.loadDisplay)) {
                    break;
                }
            }
            i++;
        }
        // The resource argument 0 is never inflated, because getView inflates its own layouts.
        stopAdapter = new StopListAdapter(context, 0, stops);
        stopListView.setAdapter(stopAdapter);
    }

    /**
     * Uses the caller's list as is: the same reference goes into this.stops and into the adapter.
     * With a non-empty list it runs the config scan unless routeType is "S". With an empty or null
     * list it only prepares the placeholder text.
     */
    public RouteSummaryListBlock(Context context, List<StopRecord> stops, String routeType)
    {
        super(context);
        this.context = context;
        setLayout(R.layout.route_summary_list_block);
        this.routeType = routeType;
        if (stopListView == null) {
            stopListView = ((ListView)findViewById(R.id.routeSummaryListView));
        }
        this.stops = stops;
        if (stops != null && stops.size() != 0)
        {
            // Search-type ("S") lists skip the config scan, so loadDisplayFlag stays "N" for them.
            if (!routeType.equals("S"))
            {
                for (int i = 0; i < this.stops.size(); i++)
                {
                    String str = this.stops.get(i).stopDetail.customerID;
                    // This scan tolerates a null config array; the first constructor does not.
                    if (AppData.customerConfigs != null)
                    {
                        for (int j = 0; j < AppData.customerConfigs.length; j++)
                        {
                            CustomerConfigRecord config = AppData.customerConfigs[j];
                            if (config.customerConfigDetail.customerID.equals(str)
                                    && "Y".equalsIgnoreCase(loadDisplayFlag = config.customerConfigDetail.loadDisplay)) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        else if (routeType.equals("S"))
        {
            // message shown in place of the empty list
            noResultMessages[0] = RouteSummaryScreen.emptyListMessage.length() > 22 ? RouteSummaryScreen.emptyListMessage
                    : "There is no result for " + RouteSummaryScreen.emptyListMessage.substring(3).toLowerCase();
            // A short message becomes a sentence built from its text after index 3. For example,
            // "No Stops" (8 chars, not over 22) gives "There is no result for stops". A message
            // that ends with noResultsMessage is replaced by noResultsMessage itself, whatever its
            // length.
            if (RouteSummaryScreen.emptyListMessage.endsWith(RouteSummaryScreen.noResultsMessage)) {
                noResultMessages[0] = RouteSummaryScreen.noResultsMessage;
            }
        }
        else
        {
            // For non-"S" routes the prefix rule always applies, with no length test. For example,
            // "No Pickups" becomes "There is no result for pickups".
            noResultMessages[0] = "There is no result for " + RouteSummaryScreen.currentEmptyMessage.substring(3).toLowerCase();
        }
        // The adapter wraps the same list object as this.stops. Invalidating and then notifying a
        // change makes the ListView drop its old rows and rebind every visible row.
        stopAdapter = new StopListAdapter(context, 0, this.stops);
        stopListView.setAdapter(stopAdapter);
        stopAdapter.notifyDataSetInvalidated();
        stopAdapter.notifyDataSetChanged();
    }
    
    /**
     * Binds stop rows and holds the Start/End actions. getCount and getView both read the list
     * reference captured here.
     */
    public class StopListAdapter extends ArrayAdapter<StopRecord>
    {
        private List<StopRecord> stops;

        public StopListAdapter(Context context, int resource, List<StopRecord> stops)
        {
            super(context, resource, stops);
            // Kept as the caller's list, not a copy, so getCount and getView see whatever the
            // block's list holds.
            this.stops = stops;
            // Logs a count of 0 when the list is null.
            Logger.info("Show Stop List", "Show StopList: Count=" + (stops != null ? stops.size() : 0));
        }

        /**
         * Only follow-on stops (type "E") open the detail screen here; for other types this just
         * selects the stop and refreshes. AppData.pendingQueue is rebuilt from getPickupStopsFor
         * before the count is checked. An open stop with pending pickups asks first, and the
         * prompt is filled with the count. For example, 3 pending pickups fill the placeholder
         * with "3".
         */
        private void finishStop(StopRecord stop)
        {
            AppData.selectedStop = stop;
            if (stop.stopDetail.stopType.equals("E"))
            {
                AppData.pendingQueue = AppData.getPickupStopsFor(stop);
                int pendingPickups = AppData.pendingQueue.size();
                if ((stop.status.equals("OPN")) && (pendingPickups > 0))
                {
                    // Declared final so the Yes handler can dismiss the same dialog before
                    // leaving.
                    final AlertBuilder dialog = new AlertBuilder(getContext());
                    dialog.setTitle(AppData.resources.confirmation);
                    dialog.setMessage(AppData.resources.fillPlaceholder(AppData.resources.confirmRelativePickups, String.valueOf(pendingPickups)));
                    dialog.setPositiveButton(AppData.resources.yes, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            dialog.dismiss();
                            Intent intent = new Intent(getContext(), StopDetailScreen.class);
                            intent.putExtra("routeType", routeType);
                            // With FLAG_ACTIVITY_CLEAR_TOP, an existing StopDetailScreen in the
                            // task is brought forward and the activities above it are removed,
                            // instead of a second copy being stacked.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getContext().startActivity(intent);
                        }
                    });
                    // A null listener on No leaves the stop selected and opens nothing.
                    dialog.setNegativeButton(AppData.resources.no, null);
                    dialog.show();
                }
                else
                {
                    // The no-prompt path, taken when the stop is not "OPN" or has no pending
                    // pickups; it opens the same screen directly.
                    Intent intent = new Intent(getContext(), StopDetailScreen.class);
                    intent.putExtra("routeType", routeType);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getContext().startActivity(intent);
                }
            }
            // Redraws the rows so they reflect any state changed above.
            if (stopAdapter != null) {
                stopAdapter.notifyDataSetChanged();
            }
        }
        
        /**
         * Chooses between the load sign screen and the route start dialog. On a block of type "C",
         * it clears the selection and goes straight to the dialog. On an "R" route, or an "M"
         * route with an "E" stop, a customer config with loadDisplay "Y" opens StartSignScreen and
         * returns. Other stops on "M" routes clear the selection. Any other route type needs a
         * customer config; without one it shows an error and stops.
         */
        private void startStop(StopRecord stop)
        {
            if (!routeType.equals("C"))
            {
                AppData.selectedStop = stop;
                // If no config exists, or loadDisplay is not "Y", control skips the inner block
                // and reaches the start dialog with the stop still selected.
                if ((AppData.selectedRoute.routeHeader.routeType.equalsIgnoreCase("R")) || (("M".equalsIgnoreCase(AppData.selectedRoute.routeHeader.routeType)) && ("E".equalsIgnoreCase(stop.stopDetail.stopType))))
                {
                    CustomerConfigRecord stopConfig = AppData.getCustomerConfig(stop.stopDetail.customerID);
                    if (stopConfig != null && "Y".equalsIgnoreCase(stopConfig.customerConfigDetail.loadDisplay))
                    {
                        // Stored in AppData so StartSignScreen can read the config of the stop
                        // being started.
                        AppData.currentLoadCustomerConfig = stopConfig;
                        Intent intent = new Intent(getContext(), StartSignScreen.class);
                        intent.putExtra("address", AppData.selectedStop.stopDetail.addressName);
                        intent.putExtra("routeID", AppData.selectedRoute.routeHeader.routeID);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getContext().startActivity(intent);
                        return;
                    }
                }
                else if ("M".equalsIgnoreCase(AppData.selectedRoute.routeHeader.routeType))
                    AppData.selectedStop = null;
                else if (!AppData.hasCustomerConfig(AppData.selectedStop.stopDetail.customerID))
                {
                    // The error message is filled with the customer ID, and the early return means
                    // no route START is sent.
                    MessageDialogs.showError(AppData.resources.error, AppData.resources.fillPlaceholder(AppData.resources.noCustomerConfiguration, AppData.selectedStop.stopDetail.customerID));
                    return;
                }
            }
            else
                AppData.selectedStop = null;
            // With AppData.selectedStop left null, the dialog's Submit sends only the route update
            // and completes no stop.
            new RouteStartDialog("Start Route", "You are leaving depot and about to start a route.").showDialog();
            if (stopAdapter != null) {
                stopAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Returns 1 for a null or empty list, so the ListView asks for exactly one row, which
         * getView turns into the placeholder.
         */
        public int getCount()
        {
            if ((stops != null) && (stops.size() > 0)) {
                return stops.size();
            }
            return 1;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // "layout_inflater" is the system service name for LayoutInflater. A fresh placeholder
            // is inflated on every call, while a real stop row reuses the recycled view when one
            // is passed in.
            LayoutInflater inflater = (LayoutInflater) RouteSummaryListBlock.this.getContext().getSystemService("layout_inflater");
            if (stops == null || stops.size() < 1) {
                View view2 = inflater.inflate(R.layout.no_result_list, parent, false);
                ((TextView) view2.findViewById(R.id.no_resultLine)).setText(noResultMessages[0]);
                return view2;
            }
            boolean isViewComplete, isViewNoVisit, isViewOpenStaus;
            StopRecord currentStop = stops.get(position);
            View convertView2;
            if (view == null) {
                convertView2 = inflater.inflate(R.layout.stop_list_item, parent, false);
            } else {
                convertView2 = view;
            }
            LinearLayout stop_list_item_top = (LinearLayout) convertView2.findViewById(R.id.stop_list_item_top_title_LO );

            LinearLayout stop_list_item_body        = (LinearLayout) convertView2.findViewById(R.id.stop_list_item_body);
            // Reset to visible on every bind, because a recycled row may have had its body hidden
            // as an "E" stop at position 0.
            stop_list_item_body                     .setVisibility(View.VISIBLE);
            TextView stop_list_item_stop_num        = (TextView) convertView2.findViewById(R.id.stop_list_item_stop_pik_nomber_TV);
            TextView stop_list_item_stop_pik        = (TextView) convertView2.findViewById(R.id.stop_list_item_stop_pik_pic_IV);
            TextView stop_list_item_stop_address    = (TextView) convertView2.findViewById(R.id.stop_list_item_stopname_TV);
            TextView stop_list_item_stop_distance   = (TextView) convertView2.findViewById(R.id.stop_list_item_stopdistance_TV);
            ImageView stop_list_item_stop_vewed     = (ImageView) convertView2.findViewById(R.id.stop_list_item_stop_viewed_IV);
                      // Cleared first; it is set again further down only when currentStop is
                      // non-null.
                      stop_list_item_stop_vewed     .setBackgroundResource(0);
            ImageView stop_list_item_stop_join      = (ImageView) convertView2.findViewById(R.id.stop_list_item_stop_join_image);
            TextView stop_list_item_stop_status     = (TextView) convertView2.findViewById(R.id.stop_list_item_stop_status);
            TextView stop_list_item_stop_arrive     = (TextView) convertView2.findViewById(R.id.stop_list_item_arrivedate_TV);
            TextView stop_list_item_stop_time       = (TextView) convertView2.findViewById(R.id.stop_list_item_arrivetime_TV);
            TextView stop_list_item_stop_contact    = (TextView) convertView2.findViewById(R.id.stop_list_item_stop_address_TV);
            ImageView stop_list_item_stop_left      = (ImageView) convertView2.findViewById(R.id.stop_list_item_stop_address_IV);
            TextView stop_list_item_stop_tel        = (TextView) convertView2.findViewById(R.id.stop_list_item_stop_customername);
            TextView stop_list_item_stop_pcs        = (TextView) convertView2.findViewById(R.id.stop_list_item_stop_pcs_TV);
            TextView stop_list_item_stop_weight     = (TextView) convertView2.findViewById(R.id.stop_list_item_stop_weight_TV);
            LinearLayout stop_list_item_top_for_start = (LinearLayout)convertView2.findViewById(R.id.stop_list_item_top_for_start);
            Button stop_list_item_stop_start        = (Button)  convertView2.findViewById(R.id.stop_list_item_stop_start_BTN);
            LinearLayout stop_list_item_top_for_end = (LinearLayout)convertView2.findViewById(R.id.stop_list_item_top_for_end);
            Button stop_list_item_stop_end          = (Button)  convertView2.findViewById(R.id.stop_list_item_stop_end_BTN);
            LinearLayout stop_list_item_top_title_LO= (LinearLayout)convertView2.findViewById(R.id.stop_list_item_top_title_LO);
            LinearLayout stop_list_item_stop_left_address_LO= (LinearLayout)convertView2.findViewById(R.id.stop_list_item_stop_left_address_LO);
            LinearLayout stop_list_item_stop_right_phone_LO = (LinearLayout)convertView2.findViewById(R.id.stop_list_item_stop_right_phone_LO);

            // A new listener per bind captures this row's stop and position. The route type is
            // passed in but the listener does not keep it.
            StopClickListener stopClickListener = new StopClickListener(currentStop, AppData.selectedRoute.routeHeader.routeType, position);
            stop_list_item_top_title_LO.setOnClickListener(stopClickListener);
            stop_list_item_stop_left_address_LO.setOnClickListener(stopClickListener);
            stop_list_item_stop_right_phone_LO.setOnClickListener(stopClickListener);

            if(currentStop != null) {
                Logger.info("show stopList", "Show StopList: currentStop stopSequenceNumber:" + currentStop.stopDetail.sequenceNumber + " stopID:" + currentStop.stopDetail.stopID);
                // The status counts as complete when it occurs inside the joined string. For
                // example, "EXC" is found at index 4, so the row is complete, while "OPN" returns
                // -1.
                if ("CMP#EXC#XCC".indexOf(currentStop.status) >= 0) {      //STATUS CMP, EXC or XCC
                    isViewComplete = true;
                } else {
                    isViewComplete = false;
                }
                if ("VWD".indexOf(currentStop.status) >= 0) {
                    isViewNoVisit = true;
                } else {
                    isViewNoVisit = false;
                }
                // Only an open status picks the unviewed icon further down; every other status
                // shows the viewed icon.
                if ("OPN".indexOf(currentStop.status) >= 0) {
                    isViewOpenStaus = true;
                } else {
                    isViewOpenStaus = false;
                }
                // This single color is applied to the number, type, address, distance and status
                // texts, so completed rows stand apart as a whole.
                int numberColor = 0;
                if (isViewComplete) {
                    numberColor = getResources().getColor(R.color.stop_list_complete_word_colcr);
                } else {
                    numberColor = getResources().getColor(R.color.stop_list_nocomplete_word_colcr);
                }
                // Completion takes precedence over the joint look. A completed joint stop gets the
                // complete background, and only an incomplete joint stop gets the join selector.
                int bg_cmplete_gblack = (isViewComplete) ? R.drawable.layout_title_cmplete_selector : ((currentStop.isJointStop()) ? R.drawable.layout_title_join_selector : R.drawable.layout_title_nocmplete_selector);
                stop_list_item_top.setBackgroundResource(bg_cmplete_gblack);

                String sequence = "";
                // "S" routes number rows by displaySeq, while "C", "R" and "M" use the stop's
                // sequenceNumber. Any other route type leaves whatever number the recycled row
                // already had.
                if (AppData.selectedRoute.routeHeader.routeType.equals("S")) {
                        sequence = "" + currentStop.displaySeq;
                        stop_list_item_stop_num.setText(sequence);
                } else if (AppData.selectedRoute.routeHeader.routeType.equals("C") || AppData.selectedRoute.routeHeader.routeType.equals("R") || AppData.selectedRoute.routeHeader.routeType.equals("M")) {
                        sequence = String.valueOf(currentStop.stopDetail.sequenceNumber);
                        stop_list_item_stop_num.setText(sequence);
                }
                stop_list_item_stop_num.setTextColor(numberColor);


                // Types other than D, P, DP and E leave the previous text in place.
                if (currentStop.stopDetail.stopType.equals("D")) {
                    stop_list_item_stop_pik.setText("D");
                } else if (currentStop.stopDetail.stopType.equals("P")) {
                    stop_list_item_stop_pik.setText("P");
                } else if (currentStop.stopDetail.stopType.equals("DP")) {
                    stop_list_item_stop_pik.setText("DP");

                } else if (currentStop.stopDetail.stopType.equals("E")) {
                    stop_list_item_stop_pik.setText("E");
                }

                stop_list_item_stop_pik.setTextColor(numberColor);
                String str_address = "";
                // A pageSize of 2 shows the street address instead of the address name. "S" routes
                // put the order number on its own line first; for example, order 1234 with address
                // name "Dock 3" gives "1234\nDock 3".
                if (AppData.pageSize != 2) {
                    if (!AppData.selectedRoute.routeHeader.routeType.equals("S")) {
                            str_address = currentStop.stopDetail.addressName;
                    } else {
                        str_address = "" + currentStop.orderNumber + "\n" + currentStop.stopDetail.addressName;
                    }
                } else {
                    if (!AppData.selectedRoute.routeHeader.routeType.equals("S")) {
                            str_address = currentStop.stopDetail.streetAddress;
                    } else {
                            str_address = "" + currentStop.orderNumber + "\n" + currentStop.stopDetail.streetAddress;
                    }
                }
                stop_list_item_stop_address.setText(str_address);
                stop_list_item_stop_address.setTextColor(numberColor);

                String distance = 4.5 + " mile";
                stop_list_item_stop_distance.setText(distance);
                stop_list_item_stop_distance.setTextColor(numberColor);
                // the vewed and unviewed image icon
                stop_list_item_stop_vewed.setBackgroundResource((isViewOpenStaus) ? R.drawable.stop_unview_24 : R.drawable.stop_vewed_24);
                // The join icon shows only when this stop has at least one joined stop; otherwise
                // it is removed from the layout with GONE.
                if (currentStop.joinedStops.size() > 0) {
                    stop_list_item_stop_join.setVisibility(View.VISIBLE);
                } else {
                    stop_list_item_stop_join.setVisibility(View.GONE);
                }

                // Shows only the first letter of the status. For example, "OPN" shows "O" and
                // "CMP" shows "C".
                stop_list_item_stop_status.setText(String.valueOf(currentStop.status.charAt(0)));
                stop_list_item_stop_status.setTextColor(numberColor);

                // Picks the label by type: P gets the pickup label, DP the deliver-pickup label, D
                // the deliver label, and every other type the follow-on label.
                if (currentStop.stopDetail.stopType.equals("P")) {
                    stop_list_item_stop_arrive.setText(AppData.resources.pickupByLabel);

                } else {
                    stop_list_item_stop_arrive.setText(currentStop.stopDetail.stopType.equals("DP") ? AppData.resources.deliverPickupByLabel : (currentStop.stopDetail.stopType.equals("D") ? AppData.resources.deliverByLabel : AppData.resources.followonByLabel));

                }

                String timeStr = "";
                // Pickups show the requested arrival time; every other stop type shows the
                // requested end time.
                if (currentStop.stopDetail.stopType.equals("P")) {
                    timeStr = StringUtils.formatTimestamp(currentStop.stopDetail.reqArrivalTime);
                } else {
                    timeStr = StringUtils.formatTimestamp(currentStop.stopDetail.reqEndTime);

                }
                stop_list_item_stop_time.setText(timeStr);
                String strTel = "";
                if (currentStop.stopDetail.phone != null && currentStop.stopDetail.phone.length() > 0 && currentStop.stopDetail.contactName != null && currentStop.stopDetail.contactName.length() > 0) {
                    strTel = String.format("%s / %s", new Object[]{currentStop.stopDetail.phone, currentStop.stopDetail.contactName});
                } else if (currentStop.stopDetail.phone != null && currentStop.stopDetail.phone.length() > 0) {
                    strTel = currentStop.stopDetail.phone;
                } else if (currentStop.stopDetail.contactName != null && currentStop.stopDetail.contactName.length() > 0) {
                    strTel = currentStop.stopDetail.contactName;
                }
                // Builds a two-line address: the street, then "city,state postal". For example, "1
                // Main St" over "Springfield,IL 62701".
                StringBuffer sf = new StringBuffer();
                sf.append(String.format("%s", new Object[]{currentStop.stopDetail.streetAddress})).append(System.getProperty("line.separator"));
                sf.append(String.format("%s,%s %s", new Object[]{currentStop.stopDetail.city, currentStop.stopDetail.state, currentStop.stopDetail.postalCode}));
                stop_list_item_stop_contact.setText(sf.toString());
                // The view named for the telephone actually receives the customer name from the
                // stop's config. When no config is found, it falls back to the stop's address
                // name.
                CustomerConfigRecord stopCustomer = AppData.getCustomerConfig(currentStop.stopDetail.customerID);
                String customerName;
                if (stopCustomer != null) {
                    customerName = stopCustomer.customerConfigDetail.customerName;
                } else {
                    customerName = currentStop.stopDetail.addressName;
                }
                stop_list_item_stop_tel.setText(customerName);
                stop_list_item_stop_pcs.setText(currentStop.stopDetail.totalPieces + " pcs");
                // The weight is an integer with ".0 lb" appended, so 12 shows as "12.0 lb".
                stop_list_item_stop_weight.setText(currentStop.stopDetail.totalWeightInt + ".0 lb");
            }
            try {
                // Both action bars are hidden first because rows are recycled; each bind turns on
                // at most one of them.
                stop_list_item_top_for_start.setVisibility(View.GONE);
                stop_list_item_top_for_end.setVisibility(View.GONE);
            //Start Process in List
                    if (position == 0 && !(AppData.selectedRoute.status.equals("STD"))) {
                        if (currentStop.status.equals("OPN") && ((currentStop.stopDetail.sequenceNumber == 1) || (currentStop.stopDetail.sequenceNumber == 0))) {
                            stop_list_item_top_for_start.setVisibility(View.VISIBLE);
                            stop_list_item_stop_start.setText("Start");
                            stop_list_item_stop_start.setOnClickListener(new StopActionListener("Start", currentStop));
                        }
                        // Row 0 hides its body for an "E" stop, whether or not the Start bar is
                        // shown.
                        if (currentStop.stopDetail.stopType.equals("E")) {
                            stop_list_item_body.setVisibility(View.GONE);
                        } else {
                            stop_list_item_body.setVisibility(View.VISIBLE);
                        }
                    } else if ((position == RouteSummaryListBlock.this.stops.size() - 1) && AppData.selectedRoute.routeHeader.routeType.equals("C")) {
                                stop_list_item_top_for_end.setVisibility(View.VISIBLE);
                                stop_list_item_stop_end.setText("End");
                                stop_list_item_stop_end.setOnClickListener(new StopActionListener("End", currentStop));
                    }

            }catch(Exception e){
                // Any failure while setting the bars is logged, and the row is still returned with
                // the content already bound.
                Logger.error("RouteSummaryListBlock.getView()",e.getMessage(),e);
            }
            return convertView2;
        }
        
        /**
         * A confirm dialog that starts the route. The Submit handler sends the updates first and
         * then changes the local route and stop state.
         */
        class RouteStartDialog
        {
            private String title = "";
            private String message = "";

            public RouteStartDialog(String title, String message)
            {
                this.title = title;
                this.message = message;
            }

            public void showDialog()
            {
                try
                {
                    // Built on the block's current activity rather than the adapter context.
                    final AlertBuilder dialog = new AlertBuilder(getCurrentActivity());
                    dialog.setMessage(this.message);
                    dialog.setTitle(this.title);
                    // The order of steps on Submit: send the route START; if a stop is selected
                    // and this is not the on-demand route, send that stop's completion; parse a
                    // pending alert; then update the local records.
                    dialog.setPositiveButton("Submit", new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            try
                            {
                                AppData.messageModule.storeRouteUpdate("", AppData.selectedRoute.routeHeader.routeID, "START");
                                if ((AppData.selectedStop != null) && (AppData.selectedRoute != AppData.onDemandRoute))
                                {
                                    try
                                    {
                                        // Waits 500 ms after the route START before stamping and
                                        // sending the stop update. This runs in the click handler,
                                        // so the UI waits with it.
                                        Thread.sleep(500L);
                                        AppData.selectedStop.stopDetail.completeTime = AppData.getCurrentTimestamp();
                                        // completeTime is stamped on the stop record itself before
                                        // sending, so the saved record below carries the same
                                        // timestamp.
                                        AppData.messageModule. storeStopUpdate(AppData.selectedRoute.routeHeader.routeID, AppData.selectedStop.stopDetail.stopID, "", "D", "", "", "", "", "", "", "", "", "", AppData.selectedStop.stopDetail.completeTime, "", "", "", "", "");
                                    }
                                    catch (Exception e)
                                    {
                                        Logger.error("Send Stop Update", e.getMessage(), e);
                                    }
                                }
                                if (AppData.alertPending)
                                {
                                    AppData.messageModule.parseAlert(null);
                                }
                            }
                            catch (NumberFormatException e)
                            {
                                // Only a NumberFormatException reaching this outer try sets the
                                // alert number to -1. One thrown inside the stop update block is
                                // caught by the inner catch instead.
                                AppData.alertNumber = -1;
                            }
                            catch (Exception e)
                            {
                                // other failures are ignored
                            }
                            // Local changes happen whether or not the sends above succeeded,
                            // because every exception from them has been caught.
                            if ((AppData.selectedStop != null) && (AppData.selectedRoute != AppData.onDemandRoute))
                            {
                                AppData.selectedStop.status = "CMP";
                                AppData.replaceSelectedRoute();
                                // The stop is set to "CMP" and replaceSelectedRoute is called
                                // before the stop record is written back to RouteStore.
                                RouteStore.updateRecord(AppData.selectedStop);
                            }
                            // Only an "OPN" route moves to "STD"; any other status is left as it
                            // is. The new status is saved under "S" plus the store name; for
                            // example, store name "R100" gives the key "SR100".
                            if (AppData.selectedRoute.status.equals("OPN"))
                            {
                                AppData.selectedRoute.status = "STD";
                                KeyValueStore.putRecord("S" + AppData.selectedRoute.getStoreName(), AppData.selectedRoute.status);
                            }
                            // Marks this route as the active one by its route ID, whatever its
                            // previous status was.
                            AppData.activeRouteName = AppData.selectedRoute.routeHeader.routeID;
                            // The refresh lets getView hide the Start bar now that the route is
                            // "STD".
                            if (stopAdapter != null) {
                                stopAdapter.notifyDataSetChanged();
                            }
                            dialog.dismiss();
                        }

                    });
                    // Cancel only closes the dialog; nothing is sent and no state changes.
                    dialog.setNegativeButton("Cancel", new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }

                    });
                    dialog.show();
                }
                catch (Exception e)
                {
                    // A failure while building or showing the dialog is printed and logged, and
                    // the route is not started.
                    e.printStackTrace();
                    Log.v("alertDialog", e.getMessage());
                }
            }

        }

        /**
         * Handles the Start and End buttons. Any action string other than "Start" or "End" only
         * refreshes the list.
         */
        class StopActionListener
                implements View.OnClickListener
        {
            private String action = "";
            private StopRecord stop;

            public StopActionListener(String action, StopRecord stop)
            {
                this.action = action;
                this.stop = stop;
            }

            @Override
            public void onClick(View view) {
                if (action.equals("Start")) {
                    StopListAdapter.this.startStop(stop);
                }
                else if (action.equals("End")) {
                    StopListAdapter.this.finishStop(stop);
                }
                // This refresh runs after startStop or finishStop, which may already have
                // refreshed once themselves.
                if (stopAdapter != null) {
                    stopAdapter.notifyDataSetChanged();
                }
            }
        }


        /**
         * A single listener for three row areas, told apart by view ID: the title opens the stop,
         * the left area offers the map, and the right area offers a phone call. The stop and
         * position are fixed when the row is bound.
         */
        class StopClickListener implements View.OnClickListener {
            StopRecord stop = null;
            int position = 0;

            public StopClickListener(StopRecord stop, String type, int position) {
                new Date();
                this.stop = stop;
                this.position = position;
            }

            @Override
            public void onClick(View view) {
                PermissionChecker permission = null;
                Activity activity = mainApp.getInstance().getCurrentActivity();
                Toast toast = null;
                // Selects the tapped stop before the switch, so each branch reads it through
                // AppData.selectedStop.
                AppData.selectedStop = null;
                AppData.selectedStop = this.stop;
                switch (view.getId()) {
                    case R.id.stop_list_item_top_title_LO: {
                        boolean JointFalg = false;
                        // A tap on a joint stop acts on its master stop. If the master ID does not
                        // resolve, the tap does nothing; otherwise the listener keeps the master
                        // for the steps that follow.
                        if (this.stop.isJointStop()) {
                            AppData.selectedStop = null;
                            AppData.selectedStop = AppData.selectStopById(this.stop.stopDetail.masterStopId);
                            if (AppData.selectedStop == null) {
                                return;
                            }
                            this.stop = AppData.selectedStop;
                        }
                        // On an "R" or "M" route, tapping row 0 when it is an "E" stop with
                        // sequence 1 starts that stop if it is "OPN" and never opens the detail
                        // screen. It returns in every such case.
                        if (AppData.selectedStop.stopDetail.stopType.equals("E")) {
                            if (this.position == 0) {
                                if (AppData.selectedRoute.routeHeader.routeType.equals("R") || AppData.selectedRoute.routeHeader.routeType.equals("M")) {
                                    if (AppData.selectedStop.stopDetail.sequenceNumber == 1) {
                                        if (AppData.selectedStop.status.equals("OPN")) {
                                            StopListAdapter.this.startStop(AppData.selectedStop);
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                        // Reselects the stop, which is the master if the tapped stop was a joint
                        // stop.
                        AppData.selectedStop = null;
                        AppData.selectedStop = this.stop;
                        if (AppData.selectedStop == null) {
                            if (!JointFalg) {
                                Logger.debug("OnDoubleClickListener", "Double Click");
                            }
                            return;
                        }
                        System.out.println(AppData.selectedStop.routeType);
                        // The detail screen opens when the stop has no routeType or its customer
                        // has a config. Otherwise a short toast shows the missing-config text and
                        // the customer ID.
                        if (AppData.selectedStop.routeType == null || AppData.selectedStop.routeType.equals("") || AppData.hasCustomerConfig(AppData.selectedStop.stopDetail.customerID)) {
                            Intent intent = new Intent(activity,  StopDetailScreen.class);
                            intent.putExtra("routeType", AppData.selectedRoute.routeHeader.routeType);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                            // Slides the new screen in from the right.
                            activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                            if (!JointFalg) {
                                Logger.debug("OnDoubleClickListener", "Double Click");
                            }
                        } else {
                            toast = Toast.makeText(activity, AppData.resources.noCustomerConfiguration + "\n" + AppData.selectedStop.stopDetail.customerID, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                        break;
                    }
                    // Asks before leaving for a map app. The Yes handler rebuilds the address from
                    // AppData.selectedStop at the moment it is tapped.
                    case  R.id.stop_list_item_stop_left_address_LO:
                        if (AppData.selectedStop != null) {
                            final AlertBuilder dialog = new AlertBuilder(getContext());
                            dialog.setTitle(AppData.resources.confirmation);
                            dialog.setMessage("View the selected stop on map?");
                            dialog.setPositiveButton(AppData.resources.yes, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        StringBuffer sf = new StringBuffer();
                                        String streetAddress = String.format("%s", new Object[]{AppData.selectedStop.stopDetail.streetAddress});
                                        sf.append(streetAddress);
                                        String cityStatePostalCode = String.format(" %s,%s %s", new Object[]{AppData.selectedStop.stopDetail.city, AppData.selectedStop.stopDetail.state, AppData.selectedStop.stopDetail.postalCode});
                                        sf.append(cityStatePostalCode);
                                        // A geo URI with a text query. For example, "1 Main St" in
                                        // Springfield, IL 62701 gives "geo:0,0?q=1 Main St
                                        // Springfield,IL 62701".
                                        String uri = "geo:0,0?q=" + sf.toString();
                                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                                        // If no app handles the view intent, the exception is
                                        // caught and printed, and the dialog stays open.
                                        context.startActivity(intent);
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                            });
                            dialog.setNegativeButton(AppData.resources.no, null);
                            dialog.show();
                        }
                        Logger.debug("RouteList", "Open Map ");
                        break;
                    // An empty or missing number shows a toast and stops before any permission
                    // request or dialog.
                    case R.id.stop_list_item_stop_right_phone_LO:
                        if (this.stop.stopDetail.phone == null || this.stop.stopDetail.phone.length() < 1) {
                            toast = Toast.makeText(context, "Telephone number is empty", Toast.LENGTH_SHORT);
                            toast.show();
                            return;
                        }
                        if (!permission.hasCallPermission()) {
                            permission.requestCallPermission(activity);
                            return;
                        }
                        // Shows the number in the prompt, and the call starts only after the user
                        // confirms.
                        final AlertBuilder diaoag = new AlertBuilder(getContext());
                        diaoag.setTitle(AppData.resources.confirmation);
                        diaoag.setMessage("Call <" + this.stop.stopDetail.phone + ">?");
                        diaoag.setPositiveButton(AppData.resources.yes, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The number is checked again when Yes is tapped, since the stop
                                // object may have changed since the dialog opened.
                                if (StopClickListener.this.stop.stopDetail.phone == null || StopClickListener.this.stop.stopDetail.phone.length() < 1) {
                                    Toast.makeText(context, "Telephone number is empty", Toast.LENGTH_SHORT).show();
                                } else {
                                    // ACTION_CALL dials right away without the dialer's own
                                    // confirmation, and Android requires the call permission for
                                    // it.
                                    Intent intent = new Intent(android.content.Intent.ACTION_CALL, Uri.parse("tel:" +
                                            StopClickListener.this.stop.stopDetail.phone));
                                    context.startActivity(intent);
                                }
                                diaoag.dismiss();
                            }

                        });
                        diaoag.setNegativeButton(AppData.resources.no, null);
                        diaoag.show();
                        Logger.debug("RouteList", "Start Phone Call");
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
