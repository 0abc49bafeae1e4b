/*
 * Builds the main menu body: an optional route list row at the top, a numbered list of menu
 * entries and a logout block. buildMenuItems decides which entries appear from AppData.userConfig,
 * the per-customer display flags in AppData.customerConfigs and the user settings. It also writes
 * summary flags and routePlanIndex back into AppData. MenuItemClickListener matches the chosen
 * text against the same resource labels to start a screen, open a customer dialog or request route
 * data. refreshHandler points the message module's on-demand job handler at the route list, when
 * one was created.
 */
package com.zendania.ui.blocks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.exception.dialog.CustomerChooseDialog;
import app.scan.StringUtils;

import com.zendania.android.demo.R;
import com.zendania.db.UserConfigStore;
import com.zendania.db.data.record.CustomerConfigRecord;
import com.zendania.db.data.record.UserConfigRecord;
import com.zendania.db.mm.MessageModule;
import com.zendania.ui.AppData;
import com.zendania.ui.MessageMenuScreen;
import com.zendania.ui.RouteSummaryScreen;
import com.zendania.ui.SyncProgressScreen;
import com.zendania.ui.UtilitiesScreen;
import com.zendania.ui.base.BaseBlock;

import java.util.Vector;

public class MainMenuBlock extends BaseBlock {

    /**
     * Holds the route list for non-dock workers; it is hidden for dock workers.
     */
    LinearLayout topMenuRow;
    /**
     * Fills both directions with weight 1; shared by the route list row and the menu ListView.
     */
    LinearLayout.LayoutParams iconLp;
    LinearLayout.LayoutParams textLp;
    /**
     * Stays null when userConfig is null, or when isDockWorker is "Y" or anything other than "N"
     * or empty. In those cases refreshHandler does nothing.
     */
    RouteListBlock workerMenuItem;
    private String menuLabel;
    /**
     * Entries in display order. onItemClick indexes this array by list position, so it must match
     * the array given to the adapter.
     */
    String menuItems[];


    public MainMenuBlock(Context context) {
        super(context);
        setLayout(R.layout.main_menu_body_block);
        setFocusable(true);

        // Loads user settings first, because buildMenuItems reads userSettingOne to
        // userSettingFour.
        AppData.loadUserSettings();

        topMenuRow = (LinearLayout) findViewById(R.id.menu_row_top);

        iconLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        iconLp.setMargins(0, 0, 0, 0);
        iconLp.weight = 1.0f;
        textLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textLp.setMargins(5, 5, 5, 5);
        textLp.weight = 1.0f;

        ((LinearLayout) contentView).addView(new LogoutBottomBlock(context));

        UserConfigRecord userConfig = AppData.userConfig;
        if (userConfig != null) {
            // "Y" hides the row, while "N" and the empty string both add a route list. Null or any
            // other value leaves the row as laid out, with nothing added.
            if ("Y".equals(AppData.userConfig.isDockWorker)) {
                topMenuRow.setVisibility(View.GONE);
            } else if ("N".equals(AppData.userConfig.isDockWorker)) {
                workerMenuItem = new RouteListBlock(context);
                topMenuRow.addView(workerMenuItem, iconLp);
            } else if ("".equals(AppData.userConfig.isDockWorker)) {
                workerMenuItem = new RouteListBlock(context);
                topMenuRow.addView(workerMenuItem, iconLp);
            }
        }
        // buildMenuItems reads AppData.userConfig fields directly, so a non-null config is a
        // precondition here even though the block above tolerates null.
        buildMenuItems();
    }



    /**
     * Routes the message module's on-demand new-job callbacks to the route list's handler and
     * reloads the list. It does nothing when the constructor added no route list.
     */
    public void refreshHandler() {
        if (workerMenuItem != null) {
            AppData.messageModule.setOndemandNewJobHandler(workerMenuItem.getRouteListHandler());
            workerMenuItem.updateRouteList();
        }
    }

    public void buildMenuItems() {
        Vector<String> v = new Vector<String>();

        // Distribution mode builds task entries from the customer settings. Otherwise on-demand
        // users get open-stops and completed-stops entries instead.
        if ("Y".equals(AppData.userConfig.distributionEnabled)) {
            if (AppData.customerConfigs != null) {
                if ("Y".equals(com.zendania.ui.AppData.userConfig.distributionEnabled)
                        && com.zendania.ui.AppData.customerConfigs != null) {
                    // check settings of the customers
                    CustomerConfigRecord convConfig;
                    // The flags are reset before the loop so values from an earlier build do not
                    // carry over. Each flag ends true if any customer config has its matching
                    // display value set to "Y".
                    com.zendania.ui.AppData.deliveryCompleted = false;
                    com.zendania.ui.AppData.pickupCompleted = false;
                    com.zendania.ui.AppData.loadCompleted = false;
                    com.zendania.ui.AppData.holdCompleted = false;
                    com.zendania.ui.AppData.releaseCompleted = false;
                    com.zendania.ui.AppData.consolidated = false;
                    com.zendania.ui.AppData.overageFound = false;
                    com.zendania.ui.AppData.routePlanIndex = 0;
                    for (int i = 0; i < com.zendania.ui.AppData.customerConfigs.length; i++) {
                        convConfig = com.zendania.ui.AppData.customerConfigs[i];
                        com.zendania.ui.AppData.deliveryCompleted = com.zendania.ui.AppData.deliveryCompleted
                                || convConfig.customerConfigDetail.receiveDisplay
                                .equals("Y");
                        com.zendania.ui.AppData.pickupCompleted = com.zendania.ui.AppData.pickupCompleted
                                || convConfig.customerConfigDetail.loadDisplay
                                .equals("Y");
                        com.zendania.ui.AppData.loadCompleted = com.zendania.ui.AppData.loadCompleted
                                || convConfig.customerConfigDetail.deliverDisplay
                                .equals("Y");
                        com.zendania.ui.AppData.holdCompleted = com.zendania.ui.AppData.holdCompleted
                                || convConfig.customerConfigDetail.holdDisplay
                                .equals("Y");
                        com.zendania.ui.AppData.releaseCompleted = com.zendania.ui.AppData.releaseCompleted
                                || convConfig.customerConfigDetail.releaseDisplay
                                .equals("Y");
                        // Set true on every pass, so it ends true whenever the array holds at
                        // least one config and stays false for an empty array.
                        com.zendania.ui.AppData.overageFound = true;
                        com.zendania.ui.AppData.consolidated = com.zendania.ui.AppData.consolidated
                                || convConfig.customerConfigDetail.consolidationDisplay
                                .equals("Y");
                        // Counts customers that allow creating a route. For example, three configs
                        // with two set to "Y" give routePlanIndex 2, and the Create Route entry is
                        // added.
                        if (convConfig.customerConfigDetail.createRouteFrom2DEnabled.equals("Y")) {
                            com.zendania.ui.AppData.routePlanIndex++;
                        }

                    }

                    // Receive, hold, release and consolidation each need both the customer-derived
                    // flag and the matching user setting. Load and create route depend on the
                    // customer configs alone.
                    if (com.zendania.ui.AppData.deliveryCompleted == true && com.zendania.ui.AppData.userSettingOne ==true) {
                        v.addElement(com.zendania.ui.AppData.resources.receive);
                    }
                    if (com.zendania.ui.AppData.pickupCompleted) {

                        v.addElement(com.zendania.ui.AppData.resources.load);
                    }

                    // Only non-dock workers get a route entry. Its label, and so the request sent
                    // on click, is deliverMenu for driverId "0000000000", routes when on-demand is
                    // off, and routesJobs otherwise.
                    if ("N".equals(AppData.userConfig.isDockWorker)) {
                        if (AppData.driverId.equals("0000000000")) {
                            this.menuLabel = com.zendania.ui.AppData.resources.deliverMenu;
                        } else {
                            if ("N".equals(AppData.userConfig.onDemandEnabled))
                                this.menuLabel = com.zendania.ui.AppData.resources.routes;
                            else
                                this.menuLabel = com.zendania.ui.AppData.resources.routesJobs;
                        }
                        v.addElement(menuLabel);
                    }

                    if (com.zendania.ui.AppData.holdCompleted && com.zendania.ui.AppData.userSettingTwo) {
                        v.addElement(com.zendania.ui.AppData.resources.holdStatus);
                    }
                    if (com.zendania.ui.AppData.releaseCompleted && com.zendania.ui.AppData.userSettingThree) {
                        v.addElement(com.zendania.ui.AppData.resources.releaseStatus);
                    }
                    if (com.zendania.ui.AppData.consolidated && com.zendania.ui.AppData.userSettingFour) {
                        v.addElement(com.zendania.ui.AppData.resources.consolidation);
                    }

                    if (com.zendania.ui.AppData.routePlanIndex > 0) {
                        v.addElement(com.zendania.ui.AppData.resources.createRoute);
                    }
                }
            }


        } else if ("Y".equals(AppData.userConfig.onDemandEnabled)) {

            v.addElement(com.zendania.ui.AppData.resources.openStops);
            v.addElement(com.zendania.ui.AppData.resources.completedStops);
        }

        if ("Y".equals(AppData.userConfig.onDemandEnabled)) {
            // The suffix shows login state: " (O)" when UserConfigStore reports a login, " (X)"
            // otherwise. Because of this suffix, the click handler matches the entry with contains
            // rather than endsWith.
            String userLoginStatus = " (X)";
            if (UserConfigStore.isUserLogin())
            {
                userLoginStatus = " (O)";
            }
            v.addElement(com.zendania.ui.AppData.resources.statusUpdate+userLoginStatus);
        }
        // Messaging and Others are always present and always come last.
        v.addElement(com.zendania.ui.AppData.resources.messaging);
        v.addElement(com.zendania.ui.AppData.resources.others);

        menuItems = new String[v.size()];

        // Numbers are left-padded to two characters, so the first entry reads " 1." plus its label
        // and the tenth "10." plus its label. Click matching relies on each label staying at the
        // end of the string.
        for (int i = 0; i < menuItems.length; i++) {
            menuItems[i] = StringUtils.padLeft(String.valueOf(i + 1), 2, ' ') + "." + v.elementAt(i).toString();

        }
        // Each call creates a new ListView and inserts it at child index 1 of contentView.
        ListView menuList = new ListView(getContext());
        menuList.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.utilities_screen_body_list_item, menuItems));
        menuList.setOnItemClickListener(new MenuItemClickListener());
        ((LinearLayout) contentView).addView(menuList, 1, iconLp);
    }

    class MenuItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Matching is by label suffix in the order below, and the first match wins; if one
            // label ends with another, the earlier branch takes it. The route-request branches
            // cast the current activity to SyncProgressScreen, so they need that screen to be the
            // one showing.
            String selected = menuItems[position];
            Activity screen = getCurrentActivity();
            if (selected.endsWith(AppData.resources.load)) {
                MessageModule.requestRoute((byte) 51, (SyncProgressScreen) screen);
            } else if (selected.endsWith(AppData.resources.receive)) {
                CustomerChooseDialog dialog = new CustomerChooseDialog(screen, 2);
                dialog.setType(AppData.resources.receive);
                dialog.show();
            } else if (selected.endsWith(AppData.resources.holdStatus)) {
                new CustomerChooseDialog(screen, 3).show();
            } else if (selected.endsWith(AppData.resources.releaseStatus)) {
                new CustomerChooseDialog(screen, 4).show();
            } else if (selected.endsWith(AppData.resources.consolidation)) {
                new CustomerChooseDialog(screen, 5).show();
            } else if (selected.endsWith(AppData.resources.createRoute)) {
                MessageModule.requestRoutePlanList();
            } else if (selected.endsWith(AppData.resources.messaging)) {
                screen.startActivity(new Intent(screen, MessageMenuScreen.class));
            } else if (selected.endsWith(AppData.resources.others)) {
                screen.startActivity(new Intent(screen, UtilitiesScreen.class));
            } else if (selected.endsWith(AppData.resources.routes) || selected.endsWith(AppData.resources.deliverMenu)) {
                MessageModule.requestRoute((byte) 21, (SyncProgressScreen) screen);
            } else if (selected.endsWith(AppData.resources.routesJobs)) {
                MessageModule.requestRoute((byte) 11, (SyncProgressScreen) screen);
            } else if (selected.endsWith(AppData.resources.openStops) || selected.endsWith(AppData.resources.completedStops)) {
                // Both stop entries open the on-demand route's summary. The completed extra is
                // true only for the completed-stops entry.
                AppData.selectedRoute = AppData.onDemandRoute;
                screen.startActivity(new Intent(screen, RouteSummaryScreen.class).putExtra("routeType", "S").putExtra("completed", selected.endsWith(AppData.resources.completedStops)));
            } else if (selected.contains(AppData.resources.statusUpdate)) {
                // Simulates a tap on the current screen's header status view instead of opening a
                // screen itself.
                screen.findViewById(R.id.header_block_status_LY).performClick();
            }
        }
    }

}
