/*
 * Tests the stop exception flow against the dispatch stub. except opens a stop from the route
 * summary, taps its exception block, picks the first reason and confirms. It then returns the next
 * screen, or the detail screen if none started. Routes are started with
 * StartSignScreenTest.startRoute, and outgoing updates are checked in the stub's inbox.
 */
package com.zendania.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import app.exception.dialog.AlertBuilder;

import com.zendania.android.demo.R;

import dispatch.DispatchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StopExceptionDialogTest {
    DispatchServer server;

    @Before
    public void setUp() throws Exception {
        server = DispatchServer.start(0, new File("stubs/dispatch/data"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void stopExceptionSetsExcAndTellsDispatch() throws Exception {
        // Excepting the second stop returns to the route summary and sets that stop's status to
        // EXC.
        Activity next = except(StartSignScreenTest.startRoute(server, "1234"), 1, "S1002");
        assertTrue(String.valueOf(next), next instanceof RouteSummaryScreen);
        assertEquals("EXC", StopDetailScreenTest.stop("R1001", "S1002").status);
        AppData.messageModule.sendStoredMessages();
        StartApp.waitFor(() -> StartSignScreenTest.received(server, "SUP").contains("|S1002|"));
        // The (?s) flag lets .* cross line breaks while [^\r]* stays within one line, so the E
        // flag and the reason text must follow S1002's own STPUPD header.
        assertTrue(StartSignScreenTest.received(server, "SUP").matches("(?s).*\\|STPUPD\\|R1001\\|S1002\\|[^\r]*\\|E\\|[^\r]*\\|Customer closed\\|.*"));
    }

    @Test
    public void exceptionOnLastOpenStopEndsTheRoute() throws Exception {
        Activity summary = except(StartSignScreenTest.startRoute(server, "1234"), 1, "S1002");
        // With S1002 excepted, the first summary row is S1003, and excepting it as well makes an
        // alert report that the route is completed.
        Activity detail = except(summary, 0, "S1003");
        AlertBuilder end = (AlertBuilder) ShadowDialog.getLatestDialog();
        assertTrue(StartApp.texts(end.getWindow().getDecorView(), new java.util.ArrayList<>()).toString().contains("Route has been completed."));
        end.getButton(AlertBuilder.BUTTON_POSITIVE).performClick();
        // Confirming goes to the main menu, drops S1003's record and queues a route END update for
        // dispatch.
        assertTrue(StartApp.next(detail) instanceof MainMenuScreen);
        assertNull(StopDetailScreenTest.stop("R1001", "S1003"));
        AppData.messageModule.sendStoredMessages();
        StartApp.waitFor(() -> StartSignScreenTest.received(server, "RUP").contains("|R1001|END|"));
        assertTrue(StartSignScreenTest.received(server, "RUP").contains("|R1001|END|"));
    }

    @Test
    public void placeholderOfACustomerWithoutStopExceptionsIsNotRecorded() throws Exception {
        // Driver 2468's customer has no stop exceptions, so choosing the first entry of the route
        // exception menu opened with routeType R is rejected with "Invalid selection."
        Activity summary = StartSignScreenTest.startRoute(server, "2468");
        ListView stops = (ListView) summary.findViewById(R.id.routeSummaryListView);
        stops.getAdapter().getView(0, null, stops).findViewById(R.id.stop_list_item_top_title_LO).performClick();
        Activity detail = StartApp.next(summary);
        Activity menu = StartApp.start(new Intent(detail, RouteExceptionMenuScreen.class).putExtra("routeType", "R"));
        ((ListView) menu.findViewById(R.id.route_exception_menu_body_listivew)).performItemClick(null, 0, 0);
        AlertBuilder error = (AlertBuilder) ShadowDialog.getLatestDialog();
        assertTrue(StartApp.texts(error.getWindow().getDecorView(), new java.util.ArrayList<>()).toString().contains("Invalid selection."));
    }

    static Activity except(Activity summary, int position, String stopID) {
        ListView stops = (ListView) summary.findViewById(R.id.routeSummaryListView);
        stops.getAdapter().getView(position, null, stops).findViewById(R.id.stop_list_item_top_title_LO).performClick();
        Activity detail = StartApp.next(summary);
        assertEquals(stopID, AppData.selectedStop.stopDetail.stopID);
        detail.findViewById(R.id.stop_detail_block_exception_layout).performClick();
        StopExceptionDialog dialog = (StopExceptionDialog) ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.delay_listview)).performItemClick(null, 0, 0);
        ((AlertBuilder) ShadowDialog.getLatestDialog()).getButton(AlertBuilder.BUTTON_POSITIVE).performClick();
        StartApp.waitFor(() -> true);
        Activity next = StartApp.next(detail);
        // When confirming starts no new activity, the caller keeps working with the detail screen.
        return next == null ? detail : next;
    }
}
