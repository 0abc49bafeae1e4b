/*
 * Checks the consolidation count screen for driver 1234. An item scanned before any pallet code is
 * refused with a prompt. After pallet PLT0001, two items are counted and listed. DONE, confirmed
 * with the positive button, returns to the main menu and leaves a CSS message holding the pallet,
 * the count 2 and both barcodes. The server and the spinner system property are both undone in
 * finally, so a failed assertion does not carry them into other tests.
 */
package com.zendania.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import app.exception.dialog.AlertBuilder;

import com.zendania.android.demo.R;

import dispatch.DispatchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ConsolidationCountScreenTest {

    @Test
    public void palletThenItemScansAreSentOnDone() throws Exception {
        DispatchServer server = DispatchServer.start(0, new File("stubs/dispatch/data"));
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            Activity menu = StartApp.login(StartApp.launch(server.url()), "1234");
            Activity screen = HoldReleaseScreenTest.open(menu, " 6.CONSOLIDATION");
            assertTrue(String.valueOf(screen), screen instanceof ConsolidationCountScreen);
            assertTrue(HoldReleaseScreenTest.texts(screen).containsAll(List.of("CONSOLIDATION", "No Pallet Code.", "0 Scans")));

            // The prompt for an item with no pallet yet is dismissed before the pallet code is
            // scanned.
            scan(screen, "100000000011");
            assertTrue(StartApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>()).contains("\nScan a pallet code first."));
            ShadowDialog.getLatestDialog().dismiss();
            scan(screen, "PLT0001");
            scan(screen, "100000000011");
            scan(screen, "100000000012");
            assertTrue(HoldReleaseScreenTest.texts(screen).containsAll(List.of("PLT0001", "2 Scans", "100000000012", "100000000011")));

            // DONE raises an AlertBuilder confirmation. Its positive button ends the screen, and
            // the next started activity must be MainMenuScreen.
            StartApp.press(screen.getWindow().getDecorView(), "DONE");
            ShadowLooper.idleMainLooper();
            ((AlertBuilder) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
            assertEquals(MainMenuScreen.class.getName(), Shadows.shadowOf(screen).peekNextStartedActivity().getComponent().getClassName());
            // Flushing stored messages first puts the CSS message in the server inbox before it is
            // read.
            AppData.messageModule.sendStoredMessages();
            String sent = HoldReleaseScreenTest.received(server, "CSS");
            assertTrue(sent, sent.contains("|CSDSCN|C100|PLT0001|2|") && sent.contains("|100000000011|") && sent.contains("|100000000012|"));
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
            server.stop();
        }
    }

    /**
     * Writes into the consolidation input field, presses ACCEPT and idles the main looper so the
     * count and list update before the caller asserts.
     */
    static void scan(Activity screen, String barcode) {
        ((EditText) screen.findViewById(R.id.consolidation_body_edit)).setText(barcode);
        StartApp.press(screen.getWindow().getDecorView(), "ACCEPT");
        ShadowLooper.idleMainLooper();
    }
}
