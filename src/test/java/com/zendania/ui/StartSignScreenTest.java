/*
 * End-to-end tests against a DispatchServer stub that serves data from stubs/dispatch/data and
 * keeps received messages in its inbox. startRoute logs a driver in, opens the first route, signs
 * the start on its first stop and confirms, leaving the route started on the summary screen.
 * received reads back everything the server got for one message type.
 */
package com.zendania.ui;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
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
import java.nio.file.Files;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StartSignScreenTest {
    DispatchServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, and its url() is handed to the app at launch.
        server = DispatchServer.start(0, new File("stubs/dispatch/data"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signedStartStartsTheRouteAndTellsDispatch() throws Exception {
        Activity summary = startRoute(server, "1234");
        ListView stops = (ListView) summary.findViewById(R.id.routeSummaryListView);
        // Opening the second row must show stop S1002 with no alert dialog showing, and a failing
        // check names the dialog.
        stops.getAdapter().getView(1, null, stops).findViewById(R.id.stop_list_item_top_title_LO).performClick();
        Activity detail = StartApp.next(summary);
        assertFalse(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog() instanceof AlertBuilder && ((AlertBuilder) ShadowDialog.getLatestDialog()).isShowing());
        assertEquals("S1002", AppData.selectedStop.stopDetail.stopID);
        // Sending happens in the background, so the test waits for the route-start update to reach
        // the inbox before checking it and the stop update for S1001.
        AppData.messageModule.sendStoredMessages();
        StartApp.waitFor(() -> received(server, "RUP").contains("|R1001|START|"));
        assertTrue(received(server, "RUP").contains("|R1001|START|"));
        assertTrue(received(server, "SUP").contains("|STPUPD|R1001|S1001|"));
    }

    static Activity startRoute(DispatchServer server, String driver) {
        Activity menu = StartApp.login(StartApp.launch(server.url()), driver);
        // The list holding the route rows is found as the grandparent of the first row's title
        // layout.
        ListView routes = (ListView) menu.findViewById(R.id.route_list_item_title_layout).getParent().getParent();
        routes.getAdapter().getView(0, null, routes).findViewById(R.id.route_list_item_title_layout).performClick();
        Activity summary = StartApp.next(menu);
        ListView stops = (ListView) summary.findViewById(R.id.routeSummaryListView);
        stops.getAdapter().getView(0, null, stops).findViewById(R.id.stop_list_item_stop_start_BTN).performClick();
        Activity sign = StartApp.next(summary);
        View pad = sign.findViewById(R.id.start_sign_signature);
        long t = SystemClock.uptimeMillis();
        // A 21-event stroke puts a signature on the pad so the start can be confirmed.
        for (int i = 0; i <= 20; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : i == 20 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 10 + i * 10, 10 + i % 5 * 8, 0));
        }
        // START ROUTE brings up an alert whose positive button confirms, after which the sign
        // screen closes and the route status is STD.
        StartApp.press(sign.getWindow().getDecorView(), "START ROUTE");
        ((AlertBuilder) ShadowDialog.getLatestDialog()).getButton(AlertBuilder.BUTTON_POSITIVE).performClick();
        assertTrue(sign.isFinishing());
        assertEquals("STD", AppData.selectedRoute.status);
        return summary;
    }

    static String received(DispatchServer server, String type) {
        StringBuilder b = new StringBuilder();
        // Joins every inbox file whose name ends in _TYPE.txt, decoded as ISO-8859-1, and turns
        // read errors into IllegalStateException. Files come in listFiles order, so callers only
        // check with contains or matches.
        for (File f : server.inbox.listFiles((d, n) -> n.endsWith("_" + type + ".txt"))) {
            try {
                b.append(new String(Files.readAllBytes(f.toPath()), "ISO-8859-1"));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return b.toString();
    }
}
