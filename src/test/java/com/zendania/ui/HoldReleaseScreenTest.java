/*
 * Walks the hold and release screens for driver 1234, and provides the open, scan, received and
 * texts helpers that other screen tests reuse. A known barcode raises the hold counter for
 * customer C100 to 1. An unknown one, whether typed or passed through the Bluetooth scanner
 * listener, only brings up a dialog and leaves the counter at 1. DONE is refused until hold days
 * are entered. With 3 days the screen finishes and the counter returns to 0. A release scan is
 * then counted, and the flushed HLD and RLS messages are checked.
 */
package com.zendania.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import app.exception.dialog.AlertBuilder;
import app.exception.dialog.CustomerChooseDialog;

import com.zendania.android.bluetooth.BluetoothScanner;
import com.zendania.android.demo.R;

import dispatch.DispatchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HoldReleaseScreenTest {

    @Test
    public void holdAndReleaseScansAreVerifiedCountedAndSent() throws Exception {
        DispatchServer server = DispatchServer.start(0, new File("stubs/dispatch/data"));
        try {
            Activity menu = StartApp.login(StartApp.launch(server.url()), "1234");
            Activity hold = open(menu, " 4.HOLD");
            assertTrue(String.valueOf(hold), hold instanceof HoldReleaseScreen);
            scan(hold, "100000000011", () -> AppData.holdStore.getCounterByCusId("C100") == 1);
            assertTrue(texts(hold).containsAll(List.of("HOLD", "DEMO FOODS", "1 Scans", "100000000011")));

            scan(hold, "999999999999", () -> ShadowDialog.getLatestDialog() instanceof AlertBuilder);
            AlertBuilder nak = (AlertBuilder) ShadowDialog.getLatestDialog();
            assertTrue(StartApp.texts(nak.getWindow().getDecorView(), new ArrayList<>()).contains("Barcode 999999999999 is not known to dispatch"));
            nak.getButton(Dialog.BUTTON_POSITIVE).performClick();
            assertEquals(1, AppData.holdStore.getCounterByCusId("C100"));
            // Sends the same unknown barcode through the scanner listener, to show that this path
            // is rejected like typed input. The wait needs a dialog other than nak, so the
            // already-answered dialog cannot satisfy it.
            BluetoothScanner.getInstance().getListener().onBarcode("999999999999");
            StartApp.waitFor(() -> ShadowDialog.getLatestDialog() != nak && ShadowDialog.getLatestDialog() instanceof AlertBuilder);
            ((AlertBuilder) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
            assertEquals(1, AppData.holdStore.getCounterByCusId("C100"));

            // With the hold days field still empty, DONE must keep the screen open and show the
            // invalid-setting message.
            StartApp.press(hold.getWindow().getDecorView(), "DONE");
            assertFalse(hold.isFinishing());
            assertTrue(StartApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>()).contains("\nInvalid hold days setting."));
            ((EditText) hold.findViewById(R.id.hold_release_day)).setText("3");
            StartApp.press(hold.getWindow().getDecorView(), "DONE");
            assertTrue(hold.isFinishing());
            // Finishing the hold clears the C100 counter before the release screen is opened.
            assertEquals(0, AppData.holdStore.getCounterByCusId("C100"));

            Activity release = open(menu, " 5.RELEASE");
            scan(release, "200000000012", () -> AppData.releaseStore.getCounterByCusId("C100") == 1);
            assertTrue(texts(release).containsAll(List.of("RELEASE", "1 Scans", "200000000012")));
            StartApp.press(release.getWindow().getDecorView(), "DONE");
            assertTrue(release.isFinishing());

            AppData.messageModule.sendStoredMessages();
            // The header must carry C100, the 3 days entered above and a count of 1. The rejected
            // barcode must be absent from every HLD file.
            assertTrue(received(server, "HLD").contains("|HLDSCN|C100|3|1|"));
            assertTrue(received(server, "HLD").contains("|100000000011|"));
            assertFalse(received(server, "HLD").contains("999999999999"));
            assertTrue(received(server, "RLS").contains("|200000000012|"));
        } finally {
            server.stop();
        }
    }

    /**
     * Chooses a main-menu item, waits until the customer chooser is showing, clicks its first
     * customer and returns the screen that follows. Callers rely on row 0 being the customer they
     * expect.
     */
    static Activity open(Activity menu, String item) {
        StartApp.choose(menu.getWindow().getDecorView(), item);
        StartApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomerChooseDialog && ShadowDialog.getLatestDialog().isShowing());
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rlhrc_customer_list)).performItemClick(null, 0, 0);
        return StartApp.next(menu);
    }

    static void scan(Activity screen, String barcode, BooleanSupplier done) {
        ((EditText) screen.findViewById(R.id.et_scan_barcode)).setText(barcode);
        StartApp.press(screen.getWindow().getDecorView(), "ACCEPT");
        StartApp.waitFor(done);
    }

    /**
     * Unlike the ISO-8859-1 readers in the other tests, this uses Files.readString, which decodes
     * UTF-8. It returns an empty string when no file matches.
     */
    static String received(DispatchServer server, String type) throws Exception {
        String s = "";
        for (File f : server.inbox.listFiles((d, n) -> n.endsWith("_" + type + ".txt"))) s += Files.readString(f.toPath());
        return s;
    }

    /**
     * Gathers every text shown on the screen, starting from its decor view.
     */
    static List<String> texts(Activity screen) {
        return StartApp.texts(screen.getWindow().getDecorView(), new ArrayList<>());
    }
}
