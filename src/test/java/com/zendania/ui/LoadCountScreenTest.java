/*
 * Covers the load count screen across two logins. Driver 1234 opens LOAD twice, picks a route,
 * sees a known barcode counted and an unknown one met with an overage prompt that adds nothing,
 * and opens the exception list. Driver 2468 then scans on a screen reached straight from the menu.
 * That driver switches stop through the stop-list activity, accepts an overage and moves to the
 * next stop. A LOS message for customer C510 is expected after that.
 */
package com.zendania.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import app.exception.dialog.AlertBuilder;
import app.exception.dialog.CustomerChooseDialog;
import app.exception.dialog.ExceptionDialog;

import com.zendania.android.demo.R;
import com.zendania.db.MessageStore;

import dispatch.DispatchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadCountScreenTest {

    @Test
    public void loadScanCountsKnownBarcodeAndPromptsOverageForUnknown() throws Exception {
        DispatchServer server = DispatchServer.start(0, new File("stubs/dispatch/data"));
        try {
            Activity menu = StartApp.login(StartApp.launch(server.url()), "1234");
            // The first LOAD choice shows a customer chooser. LOAD is chosen again, and the test
            // waits for a dialog other than first, which is the one holding the route list.
            StartApp.choose(menu.getWindow().getDecorView(), " 2.LOAD");
            StartApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomerChooseDialog);
            Dialog first = ShadowDialog.getLatestDialog();
            StartApp.choose(menu.getWindow().getDecorView(), " 2.LOAD");
            StartApp.waitFor(() -> ShadowDialog.getLatestDialog() != first);
            Dialog routes = ShadowDialog.getLatestDialog();
            // Texts 2 and 3 of the dialog are its two route rows. Clicking position 1 picks the
            // second row, ROUTE 1.
            assertEquals(List.of(" 1) ROUTE 2 121126    (2)", " 2) ROUTE 1 121126    (3)"), texts(routes.getWindow().getDecorView()).subList(2, 4));
            ((ListView) routes.findViewById(R.id.dialog_rlhrc_customer_list)).performItemClick(null, 1, 1);
            Activity load = StartApp.next(menu);
            assertTrue(String.valueOf(load), load instanceof LoadCountScreen);
            assertTrue(texts(load.getWindow().getDecorView()).containsAll(List.of("ROUTE 1", "0 Scans")));

            scan(load, "100000000011");
            assertTrue(texts(load.getWindow().getDecorView()).containsAll(List.of("1 Scans", "100000000011")));
            assertEquals(1, AppData.loadStore.getNumberOfRecords());

            // The overage prompt is left unanswered, so loadStore must still hold one record.
            scan(load, "999999999999");
            assertTrue(ShadowDialog.getLatestDialog() instanceof AlertBuilder);
            assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("This item is not currently on your route. Would you like to load anyway?"));
            assertEquals(1, AppData.loadStore.getNumberOfRecords());

            StartApp.press(load.getWindow().getDecorView(), "EXCEPTIONS");
            assertTrue(ShadowDialog.getLatestDialog() instanceof ExceptionDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Damaged"));

            menu = StartApp.login(StartApp.launch(server.url()), "2468");
            StartApp.choose(menu.getWindow().getDecorView(), " 2.LOAD");
            Activity mixed = StartApp.next(menu);
            scan(mixed, "400000000021");
            mixed.findViewById(R.id.headblock_load_titlelayout_LY).performClick();
            // The stop list is started for a result. The test starts that intent itself, picks a
            // stop, and hands the result intent back to the load screen with RESULT_OK.
            Activity stops = StartApp.start(shadowOf(mixed).getNextStartedActivityForResult().intent);
            StartApp.choose(stops.getWindow().getDecorView(), "2)  BREAD HOUSE");
            shadowOf(mixed).receiveResult(new Intent(mixed, LoadScanStopListScreen.class), Activity.RESULT_OK, shadowOf(stops).getResultIntent());
            scan(mixed, "400000000031");
            // This scan and NEXT STOP each raise an AlertBuilder, and both are accepted with the
            // positive button.
            scan(mixed, "400000000099");
            ((AlertBuilder) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
            StartApp.press(mixed.getWindow().getDecorView(), "NEXT STOP");
            ((AlertBuilder) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
            // Waits until more than two messages are stored before flushing them to the server.
            StartApp.waitFor(() -> MessageStore.getInstance().getNumberOfRecords() > 2);
            AppData.messageModule.sendStoredMessages();
            // The LOS files are read with MessageMenuScreenTest.received.
            assertTrue(MessageMenuScreenTest.received(server, "LOS").contains("|LODSCN|C510|R4100|1|1|"));
        } finally {
            server.stop();
        }
    }

    /**
     * Takes any view, so screens and dialogs share the same text collector.
     */
    static List<String> texts(android.view.View v) {
        return StartApp.texts(v, new ArrayList<>());
    }

    /**
     * Writes into the load input field, presses ACCEPT and idles the main looper so counts, lists
     * and prompts are current for the caller.
     */
    static void scan(Activity load, String barcode) {
        ((EditText) load.findViewById(R.id.load_count_screen_body_edit)).setText(barcode);
        StartApp.press(load.getWindow().getDecorView(), "ACCEPT");
        ShadowLooper.idleMainLooper();
    }
}
