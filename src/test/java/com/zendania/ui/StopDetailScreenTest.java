/*
 * Exercises the detail screen of stop S2002 on the second route. arrive logs in, opens that stop
 * and builds StopDetailScreen through an ActivityController so the test can pause and resume it.
 * It then taps arrive and waits until the undo-arrive action is offered. The first test scans on
 * the capture screen and accepts an unknown barcode as an overage. The second adds a photo and a
 * named signature and then departs. It checks the stored stop status, the images and the SUP line
 * in the inbox of the DispatchServer started for each test.
 */
package com.zendania.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.exception.dialog.AlertBuilder;

import com.zendania.android.demo.R;
import com.zendania.db.RouteStore;
import com.zendania.db.data.record.RouteRecord;
import com.zendania.db.data.record.StopRecord;

import dispatch.DispatchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StopDetailScreenTest {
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
    public void arriveTellsDispatchAndCountsScansWithUnknownBarcodeAsOverage() throws Exception {
        Activity detail = arrive().get();
        AppData.messageModule.sendStoredMessages();
        // Arriving on this stop sends a stop update with MISSED and A in it.
        StartApp.waitFor(() -> received("SUP").contains("|STPUPD|R1002|S2002|MISSED|A|"));
        assertTrue(received("SUP").contains("|STPUPD|R1002|S2002|MISSED|A|"));

        detail.findViewById(R.id.stop_detail_block_scan_layout).performClick();
        Activity capture = StartApp.next(detail);
        scan(capture, "100000000051");
        scan(capture, "100000000052");
        // The counter on the capture screen must read 2 after two known barcodes.
        assertEquals("2", ((TextView) capture.findViewById(R.id.route_ondemand_scan_scanedNO)).getText().toString());
        scan(capture, "999999999999");
        AlertBuilder overage = (AlertBuilder) ShadowDialog.getLatestDialog();
        assertTrue(StartApp.texts(overage.getWindow().getDecorView(), new ArrayList<>()).toString().contains("Unknown Barcode. Accept it as an overage item?"));
        // Before the overage is confirmed only the two known scans are stored for S2002, and
        // accepting it makes 3.
        assertEquals(2, AppData.deliverStore.getNumberOfRecordsByStopId("S2002"));
        overage.getButton(AlertBuilder.BUTTON_POSITIVE).performClick();
        assertEquals(3, AppData.deliverStore.getNumberOfRecordsByStopId("S2002"));
    }

    @Test
    public void departWithPhotoAndSignatureCompletesTheStop() throws Exception {
        ActivityController<StopDetailScreen> controller = arrive();
        StopDetailScreen detail = controller.get();
        detail.findViewById(R.id.stop_detail_block_scan_layout).performClick();
        Activity capture = StartApp.next(detail);
        scan(capture, "100000000051");
        scan(capture, "100000000052");
        capture.finish();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        detail.findViewById(R.id.stop_detail_block_takePicture_layout).performClick();
        // Robolectric only records started activities, so no camera runs. The test writes a 64 by
        // 48 PNG to lastImageFile itself, which must be set by the tap.
        try (FileOutputStream out = new FileOutputStream(StopDetailScreen.lastImageFile)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The intent is taken from the detail screen's started queue and must name CameraScreen.
        Intent camera = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(CameraScreen.class.getName(), camera.getComponent().getClassName());
        controller.pause();
        // The result is delivered between pause and resume, as on a real return from another
        // activity, so onActivityResult runs before the screen resumes.
        Shadows.shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);
        controller.resume();
        // The photo step counts as handled once the screen has set lastImageFile back to null.
        StartApp.waitFor(() -> StopDetailScreen.lastImageFile == null);

        detail.findViewById(R.id.stop_detail_block_sign_layout).performClick();
        Activity sign = StartApp.next(detail);
        ((EditText) sign.findViewById(R.id.stop_sign_pod_ET)).setText("AL DIAZ");
        View pad = sign.findViewById(R.id.stop_sign_signature);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 20; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : i == 20 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 10 + i * 10, 10 + i % 5 * 8, 0));
        }
        StartApp.press(sign.getWindow().getDecorView(), "ACCEPT");
        // Accepting the signature starts a detail screen again, and depart is tapped on that new
        // instance.
        Activity back = StartApp.next(sign);
        back.findViewById(R.id.stop_detail_block_depart_layout).performClick();
        Activity depart = StartApp.next(back);
        assertTrue(String.valueOf(depart), depart instanceof StopDepartScreen);
        StartApp.press(depart.getWindow().getDecorView(), "SUBMIT");
        AlertBuilder confirm = (AlertBuilder) ShadowDialog.getLatestDialog();
        // SUBMIT must ask for confirmation with exactly the confirmScanCompleted text.
        assertEquals(AppData.resources.confirmScanCompleted, Shadows.shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertBuilder.BUTTON_POSITIVE).performClick();
        // A second dialog follows the confirmation, so the test waits until a different dialog is
        // the latest one and then answers it with its negative button.
        StartApp.waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        ((AlertBuilder) ShadowDialog.getLatestDialog()).getButton(AlertBuilder.BUTTON_NEGATIVE).performClick();
        assertTrue(StartApp.next(depart) instanceof RouteSummaryScreen);

        AppData.messageModule.sendStoredMessages();
        // Sending finishes only when both images for S2002 exist and the SUP line with the name
        // has arrived.
        StartApp.waitFor(() -> server.inbox.list((d, n) -> n.endsWith("_IMAGE_S2002.jpg")).length == 2 && received("SUP").contains("|D|AL DIAZ|"));
        assertTrue(received("SUP").contains("|STPUPD|R1002|S2002||D|AL DIAZ|Y|"));
        // Exactly two non-empty images must exist for S2002, one signature and one reference
        // image.
        assertEquals(2, server.inbox.list((d, n) -> n.matches(".*_(SIGNATURE|REFERENCE)_IMAGE_S2002.jpg") && new File(d, n).length() > 0).length);
        // The stored stop for S2002 must end in status CMP.
        assertEquals("CMP", stop("R1002", "S2002").status);
    }

    ActivityController<StopDetailScreen> arrive() {
        Activity menu = StartApp.login(StartApp.launch(server.url()), "1234");
        ListView routes = (ListView) menu.findViewById(R.id.route_list_item_title_layout).getParent().getParent();
        routes.getAdapter().getView(1, null, routes).findViewById(R.id.route_list_item_title_layout).performClick();
        Activity summary = StartApp.next(menu);
        ListView stops = (ListView) summary.findViewById(R.id.routeSummaryListView);
        stops.getAdapter().getView(1, null, stops).findViewById(R.id.stop_list_item_top_title_LO).performClick();
        // The activity is built from the summary's started intent rather than through
        // StartApp.next, so the test keeps its controller for the pause and resume later on.
        ActivityController<StopDetailScreen> controller = Robolectric.buildActivity(StopDetailScreen.class, Shadows.shadowOf(summary).getNextStartedActivity()).setup();
        assertEquals("S2002", AppData.selectedStop.stopDetail.stopID);
        controller.get().findViewById(R.id.stop_detail_block_arrive_layout).performClick();
        // Arrival counts as handled once the route block's action map contains the undo-arrive
        // label.
        StartApp.waitFor(() -> StopDetailScreen.routeBlock.actionMap.containsValue(AppData.resources.undoArrive));
        assertEquals("ARR", AppData.selectedStop.status);
        return controller;
    }

    /**
     * Searches all stored routes for the stop. The inner loop checks the route id on each pass, so
     * routes with other ids are skipped, and null is returned when no stop matches.
     */
    static StopRecord stop(String routeID, String stopID) {
        for (Object route : RouteStore.getAllRoutes(true)) {
            for (int i = 0; ((RouteRecord) route).routeHeader.routeID.equals(routeID) && i < ((RouteRecord) route).stops.size(); i++) {
                StopRecord s = (StopRecord) ((RouteRecord) route).stops.getRecord(i);
                if (s.stopDetail.stopID.equals(stopID)) return s;
            }
        }
        return null;
    }

    /**
     * Like StartSignScreenTest.received, but reads from this test's own server.
     */
    String received(String type) {
        StringBuilder b = new StringBuilder();
        for (File f : server.inbox.listFiles((d, n) -> n.endsWith("_" + type + ".txt"))) {
            try {
                b.append(new String(Files.readAllBytes(f.toPath()), "ISO-8859-1"));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return b.toString();
    }

    /**
     * Fills the capture screen's input, presses ACCEPT and idles the main looper so the count is
     * updated.
     */
    static void scan(Activity capture, String barcode) {
        ((EditText) capture.findViewById(R.id.route_ondemand_scan_input)).setText(barcode);
        StartApp.press(capture.getWindow().getDecorView(), "ACCEPT");
        ShadowLooper.idleMainLooper();
    }
}
