/*
 * Exercises the create-route flow for driver 1234. Picking the first plan opens
 * CreateRouteCountScreen. A barcode known to dispatch is counted, and an unknown one brings up a
 * dialog and leaves the count at 1. DONE sends an NRS message that holds only the verified
 * barcode. After that the local pickup store must be empty and the screen must start
 * MainMenuScreen. Scan results arrive later, so each scan waits on a condition chosen by the
 * caller instead of idling once.
 */
package com.zendania.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.zendania.android.demo.R;

import dispatch.DispatchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CreateRouteCountScreenTest {

    @Test
    public void createRouteSendsVerifiedScansAsNewRouteScan() throws Exception {
        DispatchServer server = DispatchServer.start(0, new File("stubs/dispatch/data"));
        try {
            Activity menu = StartApp.login(StartApp.launch(server.url()), "1234");
            StartApp.choose(menu.getWindow().getDecorView(), " 7.CREATE ROUTE");
            Activity plans = StartApp.next(menu);
            assertTrue(texts(plans).containsAll(List.of(" 1) Springfield downtown", " 2) Eugene")));
            ((ListView) plans.findViewById(R.id.message_main_screen_list)).performItemClick(null, 0, 0);
            Activity count = StartApp.next(plans);
            assertTrue(String.valueOf(count), count instanceof CreateRouteCountScreen);
            assertTrue(texts(count).containsAll(List.of("DEMO FOODS", "Springfield downtown", "0 Scans")));

            // AppData.textCount reaching 1 is the condition that the first scan has been handled.
            scan(count, "100000000011", () -> AppData.textCount == 1);
            assertTrue(texts(count).containsAll(List.of("1 Scans", "100000000011")));
            // The current latest dialog is kept so the next wait passes only when a different
            // dialog appears; an older dialog would satisfy a plain type check.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            scan(count, "999999999999", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
            AlertDialog nak = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Barcode 999999999999 is not known to dispatch", Shadows.shadowOf(nak).getMessage().toString());
            nak.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(texts(count).contains("1 Scans"));

            StartApp.press(count.getWindow().getDecorView(), "DONE");
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The NRS file appears only after the app's send reaches the server, so the inbox is
            // polled. Only the first matching file is then read.
            StartApp.waitFor(() -> server.inbox.list((d, n) -> n.endsWith("_NRS.txt")).length > 0);
            String nrs = new String(Files.readAllBytes(server.inbox.listFiles((d, n) -> n.endsWith("_NRS.txt"))[0].toPath()));
            assertTrue(nrs, nrs.contains("|NRTSUM|C100|ROUTE 1|1|") && nrs.contains("|100000000011|") && !nrs.contains("999999999999"));
            assertEquals(0, AppData.createRoutePickupStore.getNumberOfRecords());
            // The move to the main menu is not immediate. Each poll advances the main looper by
            // one second until a next activity has been started.
            StartApp.waitFor(() -> {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return Shadows.shadowOf(count).peekNextStartedActivity() != null;
            });
            assertTrue(StartApp.next(count) instanceof MainMenuScreen);
        } finally {
            server.stop();
        }
    }

    static List<String> texts(Activity screen) {
        return StartApp.texts(screen.getWindow().getDecorView(), new ArrayList<>());
    }

    /**
     * Types the barcode, presses ACCEPT and blocks until verified returns true. A caller can
     * therefore wait for a count change or for a new dialog.
     */
    static void scan(Activity screen, String barcode, BooleanSupplier verified) {
        ((EditText) screen.findViewById(R.id.createroute_body_edit)).setText(barcode);
        StartApp.press(screen.getWindow().getDecorView(), "ACCEPT");
        StartApp.waitFor(verified);
    }
}
