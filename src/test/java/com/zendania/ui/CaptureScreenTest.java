/*
 * Drives the on-demand capture flow end to end under Robolectric, against a DispatchServer started
 * from the files under stubs/dispatch/data before each test and stopped after it. Each test logs
 * in as driver 5678 through openStop. Some tests then arrive at the stop and open the capture
 * screen through openCapture, scan items or pick exception codes, and depart through complete.
 * Each test then checks stop status in OnDemandRouteStore and the message files the server wrote
 * to its inbox. The menu field is set only inside openStop and is read later to reach the
 * completed-stops list, so openStop must run first in any test that uses menu.
 */
package com.zendania.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.zendania.android.demo.R;
import com.zendania.db.OnDemandRouteStore;
import com.zendania.db.UserConfigStore;
import com.zendania.db.data.record.StopRecord;

import dispatch.DispatchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.*;

/** Driver 5678 of the stand-in has on-demand jobs only: job J7001 with pickup stop J7001P and delivery stop J7001D. */
@RunWith(RobolectricTestRunner.class)
public class CaptureScreenTest {
    DispatchServer server;
    /**
     * Main menu activity from the latest login, kept so a test can return to it after the stop has
     * been worked.
     */
    Activity menu;

    @Before
    public void startServer() throws Exception {
        server = DispatchServer.start(0, new File("stubs/dispatch/data"));
    }

    @After
    public void stopServer() {
        // Stopping after every test lets the next test start a new server from the same data
        // files.
        server.stop();
    }

    @Test
    public void onDemandPickupCapturesAnItemDispatchDidNotSendAndCompletes() throws Exception {
        Activity capture = openCapture();
        // The first barcode is counted at once, taking J7001P from 0 to 1 records. The second
        // barcode brings up a dialog, and the record count reaches 2 only after that dialog is
        // answered YES.
        scan(capture, "300000000013");
        assertEquals(1, AppData.onDemandStore.getNumberOfRecordsByStopId("J7001P"));
        scan(capture, "300000000011");
        StartApp.press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "YES");
        assertEquals(2, AppData.onDemandStore.getNumberOfRecordsByStopId("J7001P"));

        // After departure the pickup stop must read CMP. The completed-stops list must show the
        // pickup customer but not the delivery customer, because only J7001P was worked.
        Activity summary = complete(capture);
        assertTrue(String.valueOf(summary), summary instanceof RouteSummaryScreen);
        assertEquals("CMP", status("J7001P"));
        StartApp.choose(menu.getWindow().getDecorView(), " 2.COMPLETED STOPS");
        String completed = StartApp.texts(StartApp.next(menu).getWindow().getDecorView(), new ArrayList<>()).toString();
        assertTrue(completed, completed.contains("MAPLE BAKERY") && !completed.contains("DEMO FOODS WAREHOUSE"));
        // Dispatch must receive the pickup scan header for J7001P, the extra item as a B line, and
        // a stop update with the D field for the same stop.
        assertTrue(received("PUS").contains("|PKPSCN||J7001P|"));
        assertTrue(received("PUS").contains("|B|300000000011|"));
        assertTrue(received("SUP").contains("|STPUPD||J7001P||D|"));
    }

    @Test
    public void itemExceptionChosenForAScannedItemReachesDispatch() throws Exception {
        Activity capture = openCapture();
        // The exception code is picked before the scan. The expected line then carries the
        // barcode, a numeric field, a count of 1 and Damaged, in that order. (?s) lets .* cross
        // the line breaks between messages in the concatenated inbox text.
        pick(capture.findViewById(R.id.route_ondemand_scan_exceptionlistview), "Damaged");
        scan(capture, "300000000012");
        StartApp.press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "YES");

        complete(capture);
        assertTrue(received("PUS"), received("PUS").matches("(?s).*\\|B\\|300000000012\\|\\d+\\|1\\|Damaged\\|.*"));
    }

    @Test
    public void stopExceptionFromTheCustomersExceptionListReachesDispatch() throws Exception {
        Activity detail = openStop();
        // The exception dialog is awaited because it may appear after the click returns. The first
        // YES confirms the chosen code, and the second YES answers the dialog shown after it.
        detail.findViewById(R.id.stop_detail_block_exception_layout).performClick();
        StartApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof StopExceptionDialog);
        Dialog codes = ShadowDialog.getLatestDialog();
        pick(codes.findViewById(R.id.delay_listview), "Refused");
        StartApp.press(codes.getWindow().getDecorView(), "YES");
        StartApp.press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "YES");

        Activity summary = StartApp.next(detail);
        assertTrue(String.valueOf(summary), summary instanceof RouteSummaryScreen);
        // A refused stop ends as EXC instead of CMP. Once the stored messages are flushed, the
        // update for J7001P carries E with the reason Refused.
        assertEquals("EXC", status("J7001P"));
        AppData.messageModule.sendStoredMessages();
        assertTrue(received("SUP"), received("SUP").contains("|STPUPD||J7001P||E|||Refused|"));

        StartApp.choose(menu.getWindow().getDecorView(), " 2.COMPLETED STOPS");
        Activity completed = StartApp.next(menu);
        ListView stops = (ListView) completed.findViewById(R.id.routeSummaryListView);
        // The first completed-stop row is built straight from the adapter, and its title block is
        // clicked to reopen the stop. Tapping the exception block again there turns the status
        // into VWD and queues a UE update.
        stops.getAdapter().getView(0, null, stops).findViewById(R.id.stop_list_item_top_title_LO).performClick();
        StartApp.next(completed).findViewById(R.id.stop_detail_block_exception_layout).performClick();
        assertEquals("VWD", status("J7001P"));
        AppData.messageModule.sendStoredMessages();
        assertTrue(received("SUP"), received("SUP").contains("|STPUPD||J7001P||UE|"));
    }

    /**
     * Launches the app against this test's server, logs in as 5678, opens the first route and
     * answers the YES and SUBMIT dialogs in that order. It waits until UserConfigStore reports a
     * login before returning the screen reached after the stop detail.
     */
    Activity openStop() {
        menu = StartApp.login(StartApp.launch(server.url()), "5678");
        menu.findViewById(R.id.route_list_item_todetail_layout).performClick();
        Activity detail = StartApp.next(menu);
        StartApp.press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "YES");
        StartApp.press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "SUBMIT");
        StartApp.waitFor(UserConfigStore::isUserLogin);
        return StartApp.next(detail);
    }

    /**
     * The stop is marked arrived first, and the test waits for ARR before clicking the scan block.
     * The result must be a CaptureScreen, or the calling test fails here.
     */
    Activity openCapture() {
        Activity detail = openStop();
        detail.findViewById(R.id.stop_detail_block_arrive_layout).performClick();
        StartApp.waitFor(() -> "ARR".equals(AppData.selectedStop.status));
        detail.findViewById(R.id.stop_detail_block_scan_layout).performClick();
        Activity capture = StartApp.next(detail);
        assertTrue(String.valueOf(capture), capture instanceof CaptureScreen);
        return capture;
    }

    /**
     * Departs, submits, confirms and waits for the selected stop to read CMP. It then flushes
     * stored messages so received can see them at the server, and returns the screen shown after
     * departure.
     */
    Activity complete(Activity capture) throws Exception {
        capture.findViewById(R.id.footer_detail_layout_depart).performClick();
        Activity depart = StartApp.next(capture);
        StartApp.press(depart.getWindow().getDecorView(), "SUBMIT");
        StartApp.press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "YES");
        StartApp.waitFor(() -> "CMP".equals(AppData.selectedStop.status));
        Activity next = StartApp.next(depart);
        AppData.messageModule.sendStoredMessages();
        return next;
    }

    /**
     * Walks every stop of the on-demand route and keeps the status of the last stop whose stopID
     * matches. It returns null when no stop matches.
     */
    static String status(String stopID) {
        String s = null;
        for (int i = 0; i < OnDemandRouteStore.getRoute().stops.size(); i++) {
            StopRecord stop = (StopRecord) OnDemandRouteStore.getRoute().stops.getRecord(i);
            if (stop.stopDetail.stopID.equals(stopID)) s = stop.status;
        }
        return s;
    }

    /**
     * After typing the barcode and pressing ACCEPT, it idles the main looper so that a dialog or
     * count change from the scan is visible to the caller.
     */
    static void scan(Activity capture, String barcode) {
        ((EditText) capture.findViewById(R.id.route_ondemand_scan_input)).setText(barcode);
        StartApp.press(capture.getWindow().getDecorView(), "ACCEPT");
        ShadowLooper.idleMainLooper();
    }

    /**
     * Clicks every row whose rendered texts contain the code, not only the first, passing the row
     * position as both position and id. Rows are built with no convertView.
     */
    static void pick(ListView list, String code) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (StartApp.texts(list.getAdapter().getView(i, null, list), new ArrayList<>()).contains(code)) list.performItemClick(null, i, i);
        }
    }

    /**
     * Joins, in listFiles order, the ISO-8859-1 text of every inbox file whose name ends with
     * _TYPE.txt. For example, type SUP matches files ending _SUP.txt. The result is empty when no
     * file matches.
     */
    String received(String type) throws Exception {
        String s = "";
        for (File f : server.inbox.listFiles((d, n) -> n.endsWith("_" + type + ".txt"))) s += new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
        return s;
    }
}
