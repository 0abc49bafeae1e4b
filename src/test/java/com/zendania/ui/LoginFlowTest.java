/*
 * Tests login and logout against a DispatchServer that is started and stopped around each test,
 * with the launched activity held in login. Driver 1234 reaches the main menu with user config,
 * customer config and two routes loaded from the server. Driver 4321 gets a menu without a route
 * list. An empty code, or a stopped server, leaves the app on the login screen with an error
 * dialog. The route list leads to a route summary where a scanned stop ID opens that stop, and
 * logging out writes exactly one UST file to the server inbox.
 */
package com.zendania.ui;

import android.app.Activity;

import app.exception.dialog.AlertBuilder;

import com.zendania.android.bluetooth.BluetoothScanner;
import com.zendania.android.demo.R;
import com.zendania.db.CustomerConfigStore;
import com.zendania.db.RouteStore;
import com.zendania.db.UserConfigStore;

import dispatch.DispatchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    DispatchServer server;
    Activity login;

    @Before
    public void setUp() throws Exception {
        server = DispatchServer.start(0, new File("stubs/dispatch/data"));
        // Launching here starts every test on the login screen, pointed at this server's URL.
        login = StartApp.launch(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Collects the texts of a window's whole decor view.
     */
    static List<String> texts(android.view.Window w) {
        return StartApp.texts(w.getDecorView(), new ArrayList<>());
    }

    @Test
    public void knownDriverReachesMainMenuWithServerConfigAndRoutes() throws Exception {
        assertTrue(login instanceof LoginScreen);
        Activity menu = StartApp.login(login, "1234");
        assertTrue(String.valueOf(menu), menu instanceof MainMenuScreen);
        assertEquals("1234", UserConfigStore.getUserID());
        assertEquals("Y", UserConfigStore.getUserConfig().distributionEnabled);
        assertEquals("DEMO FOODS", CustomerConfigStore.getAllRecords()[0].customerConfigDetail.customerName);
        // Exactly two routes must come back from getAllRoutes(true) for this driver.
        assertEquals(2, RouteStore.getAllRoutes(true).size());
        List<String> texts = texts(menu.getWindow());
        assertTrue(texts.toString(), texts.containsAll(List.of("ROUTE 1", "ROUTE 2", " 1.RECEIVE", " 2.LOAD", " 4.HOLD", " 6.CONSOLIDATION", " 7.CREATE ROUTE", " 8.MESSAGING", " 9.OTHERS")));
    }

    @Test
    public void dockWorkerReachesMainMenuWithoutRouteList() {
        Activity menu = StartApp.login(login, "4321");
        assertTrue(String.valueOf(menu), menu instanceof MainMenuScreen);
        // A missing route title view shows the route list was not built for this user.
        assertNull(menu.findViewById(R.id.route_list_item_title_layout));
        List<String> texts = texts(menu.getWindow());
        assertTrue(texts.toString(), texts.contains(" 2.LOAD") && !texts.toString().contains("ROUTES"));
    }

    @Test
    public void emptyCodeStaysOnLoginScreen() {
        StartApp.enter(login, "");
        StartApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertBuilder);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow()).toString().contains("Please Enter Driver Login."));
        // No next activity and no stored user ID show that the empty code did not log anyone in.
        assertNull(Shadows.shadowOf(login).peekNextStartedActivity());
        assertNull(UserConfigStore.getUserID());
    }

    @Test
    public void unreachableServerShowsNetworkErrorAndStaysOnLoginScreen() {
        // The server is stopped before entering the code, so login cannot reach it and must give
        // the access error while staying on the login screen.
        server.stop();
        StartApp.enter(login, "1234");
        StartApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertBuilder);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow()).toString().contains("Can not access server."));
        assertNull(Shadows.shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void routeListOpensRouteSummary() {
        Activity menu = StartApp.login(login, "1234");
        menu.findViewById(R.id.route_list_item_title_layout).performClick();
        Activity summary = StartApp.next(menu);
        assertTrue(String.valueOf(summary), summary instanceof RouteSummaryScreen);
        List<String> texts = texts(summary.getWindow());
        assertTrue(texts.toString(), texts.containsAll(List.of("ROUTE 1", "CORNER GROCERY", "100 MAIN ST\nSPRINGFIELD,OR 97477")));
        // Passes S1002 to the scanner listener as if it were scanned, which must open the detail
        // of the stop with that ID.
        BluetoothScanner.getInstance().getListener().onBarcode("S1002");
        assertTrue(StartApp.next(summary) instanceof StopDetailScreen);
        assertEquals("S1002", AppData.selectedStop.stopDetail.stopID);
    }

    @Test
    public void logoutFromMainMenuTellsDispatch() {
        Activity menu = StartApp.login(login, "1234");
        StartApp.press(menu.getWindow().getDecorView(), "LOGOUT");
        StartApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertBuilder);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow()).toString().contains("You are now logged out."));
        assertFalse(UserConfigStore.isUserLogin());
        // Exactly one UST file is expected, so a repeated logout message would fail the test.
        assertEquals(1, server.inbox.list((d, n) -> n.endsWith("_UST.txt")).length);
    }
}
