/*
 * Drives the receive flow under Robolectric against a DispatchServer that each test starts fresh
 * from the dispatch data directory, with the driver logged in with code 1234 before every test.
 * Each test opens the customer dialog from the main menu and picks the first customer. It then
 * checks the receive screen through the visible texts collected from its view tree, pressing
 * labelled buttons and answering the latest dialog as a driver would. Messages the app sends are
 * read back from inbox files whose names end in an underscore, a type code and ".txt", so
 * assertions on them only hold after the waits that let those files appear.
 */
package com.zendania.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.exception.dialog.AlertBuilder;
import app.exception.dialog.CustomerChooseDialog;

import com.zendania.android.demo.R;

import dispatch.DispatchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ReceiveCountScreenTest {
    /**
     * Created in setUp and stopped in tearDown, so each test gets its own server and inbox.
     */
    DispatchServer server;
    /**
     * Main menu screen reached after login; chooseCustomer starts from it.
     */
    Activity menu;

    @Before
    public void setUp() throws Exception {
        server = DispatchServer.start(0, new File("stubs/dispatch/data"));
        // launch clears AppData's user config, customer configs and routes first, so a login from
        // an earlier test does not leak into this one.
        menu = StartApp.login(StartApp.launch(server.url()), "1234");
    }

    @After
    public void tearDown() {
        // JUnit runs @After even when the test fails, so the server is stopped in every case.
        server.stop();
    }

    @Test
    public void receiveScansCustomerItemsAndSendsReceiveScan() throws Exception {
        Activity receive = chooseCustomer();
        // The activity's toString is the failure message, showing which screen opened instead.
        assertTrue(String.valueOf(receive), receive instanceof ReceiveCountScreen);
        // Texts are compared whole, so the leading space in the customer line and the exact "0
        // Scans" counter must match what the views show.
        assertTrue(texts(receive).toString(), texts(receive).containsAll(List.of(" 1 DEMO FOODS", "0 Scans", "T100")));

        // A barcode that belongs to the customer's items raises the counter to 1 without opening
        // any dialog.
        scan(receive, "200000000011");
        assertTrue(texts(receive).contains("1 Scans"));
        // A barcode not among the items opens a dialog offering to take it as an overage; after
        // yes() accepts it, both barcodes are listed and the counter reads 2.
        scan(receive, "999999999999");
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(AppData.resources.unknownBarcodeOverage));
        yes();
        assertTrue(texts(receive).containsAll(List.of("2 Scans", "999999999999", "200000000011")));

        // The menu item is built with only its title set; the screen it starts must list every
        // barcode scanned so far.
        receive.onOptionsItemSelected(new RoboMenuItem(receive).setTitle(AppData.resources.scannedMenuTitle));
        assertTrue(texts(StartApp.next(receive)).containsAll(List.of("999999999999", "200000000011")));
        receive.onOptionsItemSelected(new RoboMenuItem(receive).setTitle(AppData.resources.nonScannedMenuTitle));
        String unscanned = texts(StartApp.next(receive)).toString();
        // The non-scanned list must show the two remaining items numbered " 1" and " 2", with
        // 200000000013 first, and must no longer show the scanned 200000000011.
        assertTrue(unscanned, unscanned.contains(" 1 200000000013") && unscanned.contains(" 2 200000000012") && !unscanned.contains("200000000011"));

        StartApp.press(receive.getWindow().getDecorView(), "DONE");
        // The confirmation shows scanned over expected: the two accepted scans, the overage
        // included, against the 3 item lines, giving "2/3".
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("2/3 Scanned.\nReceive Completed?"));
        yes();
        // Sending happens after the dialog closes, so the test polls until a file ending in
        // "_RCS.txt" appears; if none does, waitFor returns anyway and the next asserts fail.
        StartApp.waitFor(() -> server.inbox.list((d, n) -> n.endsWith("_RCS.txt")).length > 0);
        Activity back = StartApp.next(receive);
        assertTrue(String.valueOf(back), back instanceof MainMenuScreen);
        String sent = sent("RCS");
        // The receive-scan line must carry customer C100 followed by 3 and 2, a B-marked line for
        // the known barcode and an Overage-marked line for the unknown one.
        assertTrue(sent, sent.contains("|RECSCN|C100|3|2|N|") && sent.contains("|B|200000000011|") && sent.contains("|999999999999|") && sent.contains("|Overage|"));
        // Once the receive is completed, the counter kept for C100 in the receive store must be 0
        // again.
        assertEquals(0, AppData.receiveStore.getCounterByCusId("C100", false));
    }

    @Test
    public void trailerBreakdownAsksForTrailerIdBeforeItems() throws Exception {
        // Turning on the trailer breakdown for the first customer before choosing it makes the
        // receive screen show the trailer-id layout and hide the count layout. The next launch
        // nulls customerConfigs, so this change does not carry into another test.
        AppData.customerConfigs[0].customerConfigDetail.ASNBreakdownByTrailer = "Y";
        Activity receive = chooseCustomer();
        assertEquals(View.VISIBLE, receive.findViewById(R.id.receive_for_Aak_LY).getVisibility());
        assertEquals(View.GONE, receive.findViewById(R.id.receive_for_count_LY).getVisibility());

        receive.findViewById(R.id.Receive_aak_for_id_BTN).performClick();
        // Pressing the button with the id field still empty must show the trailer-id error, whose
        // text begins with a newline.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("\nNeed a valid Trailer ID!"));

        ((EditText) receive.findViewById(R.id.Receive_aak_for_id_ET)).setText("T100");
        receive.findViewById(R.id.Receive_aak_for_id_BTN).performClick();
        // With a trailer id entered, the screen starts a new ReceiveCountScreen with the count
        // layout shown, and the selected item keeps T100 as its trailer id.
        Activity items = StartApp.next(receive);
        assertTrue(String.valueOf(items), items instanceof ReceiveCountScreen);
        assertEquals(View.VISIBLE, items.findViewById(R.id.receive_for_count_LY).getVisibility());
        assertEquals("T100", AppData.selectedItem.trailerID);
        // The GETDAT request asks for the ITL data of C100, with an empty field before the trailer
        // id.
        assertTrue(sent("GET").contains("|GETDAT|ITL|C100||T100|"));
    }

    /**
     * Opens RECEIVE from the menu list by its exact entry text, clicks position 0 in the customer
     * list and returns the activity the menu started next, or null if none started in time.
     */
    Activity chooseCustomer() {
        StartApp.choose(menu.getWindow().getDecorView(), " 1.RECEIVE");
        // The dialog only appears after the menu click has been handled, so the test polls until
        // the latest dialog is the customer chooser.
        StartApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomerChooseDialog);
        Dialog customers = ShadowDialog.getLatestDialog();
        assertTrue(texts(customers.getWindow().getDecorView()).contains(" 1) DEMO FOODS"));
        ((ListView) customers.findViewById(R.id.dialog_rlhrc_customer_list)).performItemClick(null, 0, 0);
        return StartApp.next(menu);
    }

    /**
     * Joins every inbox file ending in "_" + type + ".txt" in listFiles order, decoded with the
     * platform default charset; with no matching file the result is "".
     */
    String sent(String type) throws Exception {
        String s = "";
        for (File f : server.inbox.listFiles((d, n) -> n.endsWith("_" + type + ".txt"))) s += new String(Files.readAllBytes(f.toPath()));
        return s;
    }

    static List<String> texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    static List<String> texts(View v) {
        return StartApp.texts(v, new ArrayList<>());
    }

    /**
     * The latest dialog must be an AlertBuilder. Idling the main looper after the click lets its
     * handler's posted work finish before the caller asserts.
     */
    static void yes() {
        ((AlertBuilder) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Types the barcode into the count field and presses the control labelled ACCEPT, then idles
     * the main looper so the counter and list are updated when the caller checks them.
     */
    static void scan(Activity receive, String barcode) {
        ((EditText) receive.findViewById(R.id.receive_count_body_edit)).setText(barcode);
        StartApp.press(receive.getWindow().getDecorView(), "ACCEPT");
        ShadowLooper.idleMainLooper();
    }
}
