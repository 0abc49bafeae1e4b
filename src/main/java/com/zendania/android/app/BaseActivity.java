/*
 * Rebuilds the app's shared static state in AppData after the activity or its process is
 * recreated, and listens for barcode scanner broadcasts while the screen is in front.
 * onSaveInstanceState writes selection ids, flags and scan counters into the Bundle. restoreState
 * reads the same keys, reloads missing collections from the stores, and then finds the selected
 * customer config, route, stop, route plan, message and load items by those ids. restoreState runs
 * from both onCreate and onRestoreInstanceState, and most of its steps are skipped once the
 * AppData field is set, so the second pass mostly fills gaps. onResume registers two receivers and
 * onPause unregisters them.
 */
package com.zendania.android.app;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import app.scanner.receiver.BarcodeReceiver;

import com.zendania.broadcast.DataWedgeReceiver;
import com.zendania.db.CustomerConfigStore;
import com.zendania.db.LoadItemsStore;
import com.zendania.db.OnDemandRouteStore;
import com.zendania.db.RoutePlanStore;
import com.zendania.db.RouteStore;
import com.zendania.db.TextMessageStore;
import com.zendania.db.UserConfigStore;
import com.zendania.db.data.base.RecordBase;
import com.zendania.db.data.base.RecordList;
import com.zendania.db.data.message.RoutePlanListMessage;
import com.zendania.db.data.record.RoutePlanRecord;
import com.zendania.db.data.record.RouteRecord;
import com.zendania.db.data.record.StopRecord;
import com.zendania.db.data.record.TextMessageRecord;
import com.zendania.db.mm.MessageModule;
import com.zendania.log.Logger;
import com.zendania.ui.AppData;

import java.util.Vector;

public class BaseActivity extends Activity {
    /**
     * Simple name of the runtime subclass, so the onRestart log names the concrete screen rather
     * than BaseActivity.
     */
    private String logTag = getClass().getSimpleName();
    /**
     * Set in onCreate and used by onTouchEvent to hide the soft keyboard; it stays null until
     * onCreate has run.
     */
    InputMethodManager inputMethodManager = null;
    /**
     * Both receivers are non-null only between onResume, which creates and registers them, and
     * onPause, which unregisters and clears them.
     */
    BarcodeReceiver barcodeReceiver = null;
    DataWedgeReceiver dataWedgeReceiver = null;

    /**
     * A null Bundle, as on first launch, leaves AppData untouched. Counters are always overwritten
     * from the Bundle. Collections and selections are reloaded or looked up only while the
     * matching AppData field is still null or empty. The order matters: customer configs, routes,
     * the route plan list and pending messages must be loaded before the saved ids are matched
     * against them.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (null == savedInstanceState) {
            return;
        }
        // Driver id and server URL come from UserConfigStore, not from the Bundle.
        AppData.driverId = UserConfigStore.getUserID();
        AppData.serverUrl = UserConfigStore.getUrl();

        // These keys match the putInt calls at the end of onSaveInstanceState; a missing key gives
        // 0.
        AppData.loadCount = savedInstanceState.getInt("ITEMS_SCANNED", 0);
        AppData.textCount = savedInstanceState.getInt("CREATE_ROUTE_ITEM_SCANNED", 0);
        AppData.onDemandCount = savedInstanceState.getInt("CONSOLIDATION_ITEM_SCANNED", 0);
        AppData.holdCount = savedInstanceState.getInt("HOLD_ITEM_SCANNED", 0);
        AppData.releaseCount = savedInstanceState.getInt("RELEASE_ITEM_SCANNED", 0);
        // Fixed values are set on the static record format and the route plan store name before
        // any store is read below, because statics return to their initializers when the process
        // is recreated.
        RecordBase.RECORD_END = "\r";
        RecordBase.DELIMITER = "|";
        RoutePlanStore.STORE_NAME = "route_Plan_Store";

        // Each saved id is null when its AppData selection was null at save time, and the matching
        // lookup below is then skipped.
        String currentLoadId = savedInstanceState.getString("customerID");
        String currentId = savedInstanceState.getString("SELECTED_ROUTEId");
        String currentNewStopId = savedInstanceState.getString("NewStopId");
        boolean routePlanList = savedInstanceState.getBoolean("RoutePlanList", false);
        String crpName = savedInstanceState.getString("CURRENT_ROUTE_PLAN");
        boolean inboxMsg = savedInstanceState.getBoolean("inboxMsgs", false);
        String selectedMsgId = savedInstanceState.getString("selectedMsgId");
        boolean bAllLoadItems = savedInstanceState.getBoolean("allLoadItems", false);
        String currentLoadRouteId = savedInstanceState.getString("currentLoadRouteId");
        savedInstanceState.getBoolean("GPS", false);
        boolean bGPSConfig = savedInstanceState.getBoolean("GPSCONFIG", false);

        // These checks only report which AppData fields were lost, so they have to run before the
        // reload steps fill those fields in.
        Logger.debug("BaseActivity", "[RestoreData] Customer ID:" + currentLoadId + "Current Stop ID:" + currentNewStopId + " SelectRouteID:" + currentId);
        Logger.debug("RestoreInstanceState", "RestoreInstanceState start");
        System.out.println("RestoreInstanceState start");
        if (AppData.messageModule == null) {
            Logger.debug("RestoreInstanceState", "Data.MM is null.");
            System.out.println("Data.MM is null." + "=======================");
        }
        if (AppData.userConfig == null) {
            Logger.debug("RestoreInstanceState", "[RestoreData] Data.CONFIG is null.");
            System.out.println("Data.USERCONFIG is null." + "=======================");
        }
        if (AppData.routes == null) {
            Logger.debug("RestoreInstanceState", "[RestoreData] Data.ALL_ROUTES is null.");
            System.out.println("Data.ALL_ROUTES is null." + "=======================");
        }
        if (AppData.selectedRoute == null) {
            Logger.debug("RestoreInstanceState", "[RestoreData] Data.SELECTED_ROUTE is null.");
            System.out.println("Data.SELECTED_ROUTE is null." + "=======================");
        }
        if (AppData.selectedStop == null) {
            Logger.debug("RestoreInstanceState", "[RestoreData] Data.NEWSTOP is null.");
            System.out.println("Data.NEWSTOP is null." + "=======================");
        }
        if (AppData.routePlanList == null) {
            Logger.debug("RestoreInstanceState", "[RoutePlanList] Data.RoutePlanList is null.");
            System.out.println("Data.RoutePlanList is null." + "=======================");
        }
        if (AppData.routePlan == null) {
            Logger.debug("RestoreInstanceState", "[CURRENT_ROUTE_PLAN] Data.CURRENT_ROUTE_PLAN is null.");
            System.out.println("Data.CURRENT_ROUTE_PLAN is null." + "=======================");
        }
        if (AppData.pendingStops == null) {
            Logger.debug("RestoreInstanceState", "[inboxMsgs] Data.inboxMsgs is null.");
            System.out.println("Data.inboxMsgs is null." + "=======================");
        }
        if (AppData.pendingTextMessage == null) {
            Logger.debug("RestoreInstanceState", "[SELECTED_MSG] Data.SELECTED_MSG is null.");
            System.out.println("Data.SELECTED_MSG is null." + "=======================");
        }
        if (AppData.loadItemsByRoute == null) {
            Logger.debug("RestoreInstanceState", "[ALL_LOAD_ITEMS] Data.ALL_LOAD_ITEMS is null.");
            System.out.println("Data.ALL_LOAD_ITEMS is null." + "=======================");
        }
        if (AppData.loadItems == null) {
            Logger.debug("RestoreInstanceState", "[CURRENT_LOAD] Data.CURRENT_LOAD is null.");
            System.out.println("Data.CURRENT_LOAD is null." + "=======================");
        }

        // Runs before the store reads that follow.
        AppData.restartBarcodeStores();

        // The message module is created for the stored user id. userConfig and customerConfigs are
        // loaded here because the on-demand check and the config lookup below read them.
        if (AppData.messageModule == null) {
            AppData.messageModule = MessageModule.getInstance(UserConfigStore.getUserID());
        }
        if (AppData.userConfig == null) {
            AppData.userConfig = UserConfigStore.getUserConfig();
        }
        if (AppData.customerConfigs == null) {
            AppData.customerConfigs = CustomerConfigStore.getAllRecords();
        }

        // Linear search for the config whose customerID equals the saved id. The first match wins,
        // and no match leaves currentLoadCustomerConfig null.
        if (null != currentLoadId && currentLoadId.length() > 0 && AppData.currentLoadCustomerConfig == null) {
            for (int i = 0; i < AppData.customerConfigs.length; i++) {
                if (AppData.customerConfigs[i].customerConfigDetail.customerID.equals(currentLoadId)) {
                    AppData.currentLoadCustomerConfig = AppData.customerConfigs[i];
                    break;
                }
            }
        }

        // Routes are reloaded only when absent or empty. If onDemandEnabled is exactly "Y" and the
        // cached on-demand route is missing or has no stops, that route is fetched and put at
        // index 0. So three stored routes become four, with the on-demand route first. A null
        // result from RouteStore is replaced by a new Vector to hold it.
        if (AppData.routes == null || AppData.routes.size() == 0) {
            AppData.routes = RouteStore.getAllRoutes(true);
            if ("Y".equals(AppData.userConfig.onDemandEnabled) && (AppData.onDemandRoute == null || AppData.onDemandRoute.stops.size() < 1)) {
                AppData.onDemandRoute = OnDemandRouteStore.getRoute();
                if (AppData.routes == null)
                    AppData.routes = new Vector();
                AppData.routes.add(0, AppData.onDemandRoute);
            }
        }

        // A route is identified by routeID followed by routeCode as one string, the same form
        // onSaveInstanceState writes. For routeID 12 and routeCode A the key is "12A".
        if (null != currentId && currentId.length() > 0 && AppData.selectedRoute == null) {
            for (int i = 0; i < AppData.routes.size(); i++) {
                RouteRecord rr = (RouteRecord) AppData.routes.elementAt(i);
                String routeKey = "" + rr.routeHeader.routeID + rr.routeHeader.routeCode;
                if (routeKey.equals(currentId)) {
                    AppData.selectedRoute = rr;
                    break;
                }
            }
        }

        // Searches every stop of every route for the saved stop id, skipping null routes, and the
        // found flag ends both loops at the first match. The route holding that stop becomes
        // selectedRoute when none is selected or the selected one has another routeID. This keeps
        // stop and route consistent even if the route-key lookup above picked a different route.
        if (null != currentNewStopId && currentNewStopId.length() > 0 && AppData.selectedStop == null) {
            boolean found = false;
            RouteRecord rr;
            for (int i = 0; i < AppData.routes.size(); i++) {
                rr = (RouteRecord) AppData.routes.elementAt(i);
                if (null == rr) continue;
                for (int j = 0; j < rr.stops.size(); j++) {
                    StopRecord sr = (StopRecord) rr.stops.getRecord(j);
                    if (sr.stopDetail.stopID.equals(currentNewStopId)) {
                        AppData.selectedStop = sr;
                        if (AppData.selectedRoute == null)
                            AppData.selectedRoute = rr;
                        else if (!(AppData.selectedRoute.routeHeader.routeID.equals(rr.routeHeader.routeID)))
                            AppData.selectedRoute = rr;
                        found = true;
                        break;
                    }
                }
                if (found) break;
            }
        }

        // The shared RoutePlanListMessage instance is emptied and then refilled from
        // RoutePlanStore in store order, so repeated restores do not stack copies of the same
        // plans.
        if (routePlanList && (AppData.routePlanList == null || AppData.routePlanList.routePlans.size() == 0)) {
            AppData.routePlanList = RoutePlanListMessage.getInStance();
            AppData.routePlanList.routePlans.removeAll();
            RecordList myRoutePlans = RoutePlanStore.getAllRoutePlans();
            for (int i = 0; i < myRoutePlans.size(); i++) {
                AppData.routePlanList.routePlans.addRecord(myRoutePlans.getRecord(i));
            }
        }

        // Takes the first plan in the list built above whose routeName equals the saved name.
        if (null != crpName && crpName.length() > 0 && AppData.routePlan == null) {
            for (int i = 0; i < AppData.routePlanList.routePlans.size(); i++) {
                RoutePlanRecord rp = (RoutePlanRecord) AppData.routePlanList.routePlans.getRecord(i);
                if (rp.routeName.equals(crpName)) {
                    AppData.routePlan = rp;
                    break;
                }
            }
        }

        // Messages are reloaded from TextMessageStore only when the list is missing or empty.
        if (inboxMsg && (AppData.pendingStops == null || AppData.pendingStops.size() == 0))
            AppData.pendingStops = TextMessageStore.getMessages();

        // The saved message is matched by emailID. This lookup runs even when pendingTextMessage
        // is already set, so it then points at the matching record from the list.
        if (null != selectedMsgId && selectedMsgId.length() > 0) {
            for (int i = 0; i < AppData.pendingStops.size(); i++) {
                TextMessageRecord tm = (TextMessageRecord) AppData.pendingStops.get(i);
                if (tm.emailID.equals(selectedMsgId)) {
                    AppData.pendingTextMessage = tm;
                    break;
                }
            }
        }

        // Load items are requested from LoadItemsStore only when the per-route array is missing or
        // empty.
        if (bAllLoadItems && (AppData.loadItemsByRoute == null || AppData.loadItemsByRoute.length == 0)) {
            LoadItemsStore.getAllItems(true, true);
        }

        // The current load is resolved from the saved route id through
        // AppData.getLoadItemsByRoute.
        if (null != currentLoadRouteId && currentLoadRouteId.length() > 0) {
            for (int i = 0; i < AppData.loadItemsByRoute.length; i++) {
                AppData.loadItems = AppData.getLoadItemsByRoute(currentLoadRouteId);
                if (AppData.currentLoadCustomerConfig != null)
                    break;
            }
        }

        // The GPS config is reloaded from UserConfigStore rather than parsed from the saved
        // string. The string only has to be longer than one character for the reload to happen.
        if(bGPSConfig && AppData.gpsConfig==null){
            String configStr=savedInstanceState.getString("GPSCONFIGSTR");
            if(null!=configStr && configStr.length()>1){
                AppData.gpsConfig=UserConfigStore.getGPSConfig();
            }
        }
        Logger.debug("RestoreInstanceState", "RestoreInstanceState end");
    }

    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * restoreState runs before super.onCreate, so AppData is rebuilt before the framework's
     * creation work and before a subclass continues in its own onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Marks this activity as current in mainApp. onRestart and onResume repeat this, so the
        // value follows whichever screen is in front.
        mainApp.getInstance().setCurrentActivity(this);
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
        inputMethodManager = (InputMethodManager) getApplication().getSystemService("input_method");
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // signatureWidth takes the display height and signatureHeight the width, in pixels. On a
        // 720x1280 portrait screen, signatureWidth is 1280 and signatureHeight is 720.
        int w = dm.heightPixels;
        int h = dm.widthPixels;
        AppData.signatureWidth = w;
        AppData.signatureHeight = h;

        // When the launching intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, this instance finishes
        // right after setup. A subclass that runs code after super.onCreate still executes it
        // unless it checks isFinishing().
        if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
    }

    @Override
    protected void onDestroy() {
        Logger.debug(BaseActivity.class.getName(), "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.debug("BaseActivity", "[LOW Memory!!!]");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Unregisters both receivers from onResume and nulls them. This stops a later onPause from
     * unregistering them again, which would make unregisterReceiver throw
     * IllegalArgumentException.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug(BaseActivity.class.getName(), "onPause");
        if (dataWedgeReceiver != null) {
            unregisterReceiver(this.dataWedgeReceiver);
        }
        dataWedgeReceiver = null;
        if (barcodeReceiver != null) {
            unregisterReceiver(this.barcodeReceiver);
        }
        barcodeReceiver = null;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mainApp.getInstance().setCurrentActivity(this);
        Logger.debug(logTag, "onRestart");
    }

    /**
     * A second restoreState pass, made when the framework restores state after onStart. Fields
     * filled during onCreate are already non-null, so most steps are skipped.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.info(getLocalClassName(), "onRestoreInstanceState. Activity Restore Instance");
        restoreState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * New receivers are created on every resume and matched by the unregister calls in onPause.
     * BarcodeReceiver listens for three scanner actions; DataWedgeReceiver listens for one and is
     * given this activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mainApp.getInstance().setCurrentActivity(this);

        IntentFilter f = new IntentFilter();
        f.addAction("com.barcode.sendBroadcast");
        f.addAction("com.zendania.ranger.tc55.RECVR");
        f.addAction("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");
        barcodeReceiver = new BarcodeReceiver();
        registerReceiver(barcodeReceiver, f);

        IntentFilter dataWedgeFilter = new IntentFilter();
        dataWedgeFilter.addAction("com.zendania.android.datawedge.RECVR");
        dataWedgeReceiver = new DataWedgeReceiver(this);
        registerReceiver(dataWedgeReceiver, dataWedgeFilter);
    }

    /**
     * Saves only ids, flags and counters, never the records themselves. restoreState reloads the
     * records from the stores and uses these values to find the selection again. Each key is
     * written only when its AppData field is non-null, so a missing key makes restoreState skip
     * that lookup.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        String tag = getLocalClassName();
        if (AppData.currentLoadCustomerConfig != null) {
            savedInstanceState.putString("customerID", AppData.currentLoadCustomerConfig.customerConfigDetail.customerID);
            Logger.debug(tag, "onSaveInstanceState customerID:" + AppData.currentLoadCustomerConfig.customerConfigDetail.customerID);
        }

        // The route key joins routeID and routeCode exactly as restoreState rebuilds it for
        // comparison.
        if (AppData.selectedRoute != null) {
            savedInstanceState.putString("SELECTED_ROUTEId", "" + AppData.selectedRoute.routeHeader.routeID + AppData.selectedRoute.routeHeader.routeCode);
            savedInstanceState.putString("SELECTED_ROUTECODE", AppData.selectedRoute.routeHeader.routeCode);
            Logger.debug(tag, "onSaveInstanceState SELECTED_ROUTE:" + AppData.selectedRoute.routeHeader.routeID);
            Logger.debug(tag, "onSaveInstanceState SELECTED_ROUTE:" + AppData.selectedRoute.routeHeader.routeCode);
        }

        if (AppData.selectedStop != null) {
            savedInstanceState.putString("NewStopId", AppData.selectedStop.stopDetail.stopID);
            Logger.debug(tag, "onSaveInstanceState NewStopId:" + AppData.selectedStop.stopDetail.stopID);
        }

        // The route plan name is saved only together with the list flag, because restoreState
        // searches for it inside the reloaded list.
        if (AppData.routePlanList != null) {
            savedInstanceState.putBoolean("RoutePlanList", true);
            Logger.debug(tag, "onSaveInstanceState RoutePlanList:" + true);
            if (AppData.routePlan != null) {
                savedInstanceState.putString("CURRENT_ROUTE_PLAN", AppData.routePlan.routeName);
            }
        }
        // The same pairing applies to messages: the selected message id is found inside the list
        // that the inboxMsgs flag causes to be reloaded.
        if (AppData.pendingStops != null) {
            savedInstanceState.putBoolean("inboxMsgs", true);
            Logger.debug(tag, "onSaveInstanceState inboxMsgs:" + true);

            if (AppData.pendingTextMessage != null) {
                savedInstanceState.putString("selectedMsgId", AppData.pendingTextMessage.emailID);
                Logger.debug(tag, "onSaveInstanceState selectedMsgId:" + AppData.pendingTextMessage.emailID);
            }
        }
        // The current load is identified by the routeID of its first item.
        if (AppData.loadItemsByRoute != null) {
            savedInstanceState.putBoolean("allLoadItems", true);
            Logger.debug(tag, "onSaveInstanceState ALL_LOAD_ITEMS:" + true);
            if (AppData.loadItems != null) {
                savedInstanceState.putString("currentLoadRouteId", AppData.loadItems[0].routeID);
                Logger.debug(tag, "onSaveInstanceState currentLoadId:" + AppData.loadItems[0].routeID);
            }
        }
        if (AppData.gpsTracker != null) {
            savedInstanceState.putBoolean("GPS", true);
        }

        // restoreState checks only the length of this string before reloading the config from
        // UserConfigStore.
        if(AppData.gpsConfig!=null){
            savedInstanceState.putBoolean("GPSCONFIG",true);
            savedInstanceState.putString("GPSCONFIGSTR",AppData.gpsConfig.toRecordString());
        }

        // Counters are always written, so restoreState gets the real values instead of its 0
        // default.
        savedInstanceState.putInt("ITEMS_SCANNED", AppData.loadCount);
        savedInstanceState.putInt("CREATE_ROUTE_ITEM_SCANNED", AppData.textCount);
        savedInstanceState.putInt("CONSOLIDATION_ITEM_SCANNED", AppData.onDemandCount);
        savedInstanceState.putInt("HOLD_ITEM_SCANNED", AppData.holdCount);
        savedInstanceState.putInt("RELEASE_ITEM_SCANNED", AppData.releaseCount);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * A touch-down that no view consumed hides the keyboard of the focused window. HIDE_NOT_ALWAYS
     * leaves it showing if it was opened with SHOW_FORCED. The event is then passed on unchanged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {// 触屏事件
        if (event.getAction() == MotionEvent.ACTION_DOWN)// 如果为按下动作
        {
            if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null)// 当前焦点不为null
                inputMethodManager
                        .hideSoftInputFromWindow(this.getCurrentFocus()
                                        .getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
