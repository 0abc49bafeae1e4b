/*
 * Walks one stop through a transfer to another stop and then a return to the depot, starting its
 * own DispatchServer inside the test and stopping it in a finally block, so a failed assertion
 * still stops it. The driver logs in, opens the first route and its first stop, and picks the
 * transfer option from the stop's options menu. In the list of target stops, the test uses the
 * first row's select button and then its return button. Each count screen is checked by its
 * visible texts and must be finishing after its confirmation. Tapping the out-message footer then
 * has to produce two TRS files, whose contents the test checks.
 */
package com.zendania.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import com.zendania.android.demo.R;

import dispatch.DispatchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RouteTransferCountScreenTest {

    @Test
    public void transferToStopAndReturnToDepotSendTransferOrders() throws Exception {
        DispatchServer server = DispatchServer.start(0, new File("stubs/dispatch/data"));
        try {
            Activity menu = StartApp.login(StartApp.launch(server.url()), "1234");
            // findViewById returns the first view with this id, which is the first route row.
            menu.findViewById(R.id.route_list_item_title_layout).performClick();
            Activity summary = StartApp.next(menu);
            summary.findViewById(R.id.stop_list_item_top_title_LO).performClick();
            Activity stop = StartApp.next(summary);
            RoboMenu options = new RoboMenu(stop);
            // The options menu is filled by calling onPrepareOptionsMenu on a RoboMenu, and the
            // transfer entry is then found by its title text.
            stop.onPrepareOptionsMenu(options);
            MenuItem transfer = options.findMenuItem(AppData.resources.transfer);
            assertNotNull(transfer);
            stop.onOptionsItemSelected(transfer);
            Activity to = StartApp.next(stop);
            // Targets are listed by number and name with two spaces after the number, and the list
            // starts at 2).
            assertTrue(texts(to).containsAll(List.of(" 2)  RIVERSIDE CAFE", " 3)  DEMO FOODS WAREHOUSE")));
            ListView stops = (ListView) to.findViewById(R.id.transfer_list_id);

            // The row is built straight from the adapter for position 0 rather than taken from the
            // list's children. Its select button starts the transfer count screen.
            stops.getAdapter().getView(0, null, stops).findViewById(R.id.transfer_btn_select).performClick();
            Activity count = StartApp.next(to);
            assertTrue(String.valueOf(count), count instanceof RouteTransferCountScreen);
            ((EditText) count.findViewById(R.id.transfer_select_et_barcode)).setText("100000000011");
            StartApp.press(count.getWindow().getDecorView(), "ACCEPT");
            // Accepting a barcode raises a confirmation; once it is answered, the screen lists the
            // barcode under the source and target stop names.
            yes();
            assertTrue(texts(count).containsAll(List.of("CORNER GROCERY", "RIVERSIDE CAFE", "1 Scans", "100000000011")));
            // NEXT asks once more, and confirming must leave the count screen finishing.
            StartApp.press(count.getWindow().getDecorView(), "NEXT");
            yes();
            assertTrue(count.isFinishing());

            // A fresh row for position 0 is built again, this time to use its return button.
            stops.getAdapter().getView(0, null, stops).findViewById(R.id.transfer_btn_return).performClick();
            Activity ret = StartApp.next(to);
            assertTrue(String.valueOf(ret), ret instanceof RouteReturnCountScreen);
            ((EditText) ret.findViewById(R.id.transfer_return_et_barcode)).setText("100000000012");
            // The return screen is driven by button ids instead of labels, and its list must show
            // DEPOT as the destination.
            ret.findViewById(R.id.transfer_return_btn_accept).performClick();
            assertTrue(texts(ret).containsAll(List.of("DEPOT", "1 Scans", "100000000012")));
            ret.findViewById(R.id.transfer_return_btn_complete).performClick();
            yes();
            assertTrue(ret.isFinishing());

            to.findViewById(R.id.footer_block_outmessage).performClick();
            // Stored transfers are sent from the footer tap; the wait ends only once exactly two
            // TRS files exist.
            StartApp.waitFor(() -> server.inbox.list((d, n) -> n.endsWith("_TRS.txt")).length == 2);
            String sent = "";
            for (File f : server.inbox.listFiles((d, n) -> n.endsWith("_TRS.txt"))) sent += new String(Files.readAllBytes(f.toPath()));
            // The transfer summary runs from S1001 to S1002 with one item, listed as the scanned
            // barcode.
            assertTrue(sent, sent.contains("|TRSSUM|S1001|S1002|1|") && sent.contains("|TRSITM|100000000011|"));
            // The return summary leaves the target stop empty, which is how the depot return shows
            // up here.
            assertTrue(sent, sent.contains("|TRSSUM|S1001||1|") && sent.contains("|TRSITM|100000000012|"));
        } finally {
            server.stop();
        }
    }

    /**
     * Unlike the receive test's helper, this one uses ShadowAlertDialog's latest AlertDialog and
     * does not idle the main looper after the click.
     */
    static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static List<String> texts(Activity screen) {
        return StartApp.texts(screen.getWindow().getDecorView(), new ArrayList<>());
    }
}
