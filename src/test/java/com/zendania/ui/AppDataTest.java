/*
 * Covers AppData lookups and the screens built on them. After a CFG and ROU exchange with the stub
 * server, routes are found by ID, and choosing ROUTE 2 in the customer dialog opens
 * LoadCountScreen on it. For the demo driver, demo replies are handed out one after another until
 * they run out, header message IDs rise by one, and label templates fill their placeholders. login
 * sets the shared AppData fields that all later calls read.
 */
package com.zendania.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import app.exception.dialog.CustomerChooseDialog;
import app.ui.labels.LabelStrings;

import com.zendania.android.demo.R;
import com.zendania.db.UserConfigStore;
import com.zendania.db.mm.MessageModule;

import dispatch.DispatchServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppDataTest {

    /**
     * demo sets itemAutoReset and the opposite of ccfLoaded. The barcode stores are initialised
     * before the module is created for the driver.
     */
    static MessageModule login(String driver, boolean demo) {
        AppData.driverId = driver;
        AppData.itemAutoReset = demo;
        AppData.ccfLoaded = !demo;
        AppData.initBarcodeStores();
        AppData.messageModule = MessageModule.getInstance(driver);
        return AppData.messageModule;
    }

    @Test
    public void routeChosenForLoadOpensLoadScreenOnIt() throws Exception {
        DispatchServer server = DispatchServer.start(0, new File("stubs/dispatch/data"));
        try {
            UserConfigStore.updateUrl(server.url());
            MessageModule mm = login("1234", false);
            assertTrue(mm.sendRequest("CFG"));
            assertTrue(mm.sendRequest("ROU"));
        } finally {
            server.stop();
        }
        assertEquals("ROUTE 2", AppData.findRouteById("R1002").routeHeader.routeCode);
        // R100 is a prefix of R1001 and R1002, so the lookup must match the whole ID.
        assertNull(AppData.findRouteById("R100"));

        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        CustomerChooseDialog dialog = new CustomerChooseDialog(menu, 1);
        dialog.show();
        ListView list = (ListView) dialog.findViewById(R.id.dialog_rlhrc_customer_list);
        assertEquals(2, list.getAdapter().getCount());
        // The row holding ROUTE 2 is found by its text rather than by position.
        int pick = -1;
        for (int i = 0; i < 2; i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.dialog_rlhrc_customer_context);
            pick = row.getText().toString().contains("ROUTE 2") ? i : pick;
        }
        // Clicking that row must start LoadCountScreen; the started intent is then used to build
        // the screen.
        list.performItemClick(null, pick, pick);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(LoadCountScreen.class.getName(), next.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(LoadCountScreen.class, next).setup().get();
        // Building the screen sets the current load customer config, and a new load shows 0 Scans.
        assertEquals("C100", RouteData.currentLoadCustomerConfig.customerConfigDetail.customerID);
        assertEquals("ROUTE 2", ((TextView) screen.findViewById(R.id.load_body_customername)).getText().toString());
        assertEquals("0 Scans", ((TextView) screen.findViewById(R.id.load_count_screen_body_cnt2)).getText().toString());
    }

    @Test
    public void demoDriverGetsDemoDataInTurn() throws Exception {
        MessageModule mm = login("6666666666", true);
        assertTrue(mm.sendRequest("CFG"));
        assertEquals("Y", AppData.userConfig.onDemandEnabled);
        // Successive lookups return successive demo records; the first two differ in the padded
        // number that comes before the type.
        String first = AppData.lookupDemoValue("JOBEML", "");
        assertTrue(first.contains("|       470|JOBEML|"));
        assertTrue(AppData.lookupDemoValue("JOBEML", "").contains("|       471|JOBEML|"));
        // Drains the remaining records, at most 28 more lookups, after which the set is used up
        // and returns null. The ITL lookup for that key finds no match.
        for (int i = 2; i < 30 && AppData.lookupDemoValue("JOBEML", "") != null; i++) {
        }
        assertNull(AppData.lookupDemoValue("JOBEML", ""));
        assertNull(AppData.lookupDemoValue("ITL", "94518"));

        assertTrue(mm.sendRequest("ROU"));
        assertEquals("DEMO R3", AppData.getRouteCodeById("9003"));

        // Each createHeader call takes the next message ID, so two calls in a row differ by one.
        int id = Integer.parseInt(mm.createHeader("GET").messageID);
        assertEquals(id + 1, Integer.parseInt(mm.createHeader("GET").messageID));

        LabelStrings labels = AppData.resources;
        // Filling the length template with 3 and 123 gives a newline followed by (len=3, 123).
        assertEquals("\n(len=3, 123)", labels.fillTwoPlaceholders(labels.lengthFormat, "3", "123"));
        assertEquals("\n1 delivery packages short!\n(2/3 scanned)\n", labels.fillThreePlaceholders(labels.deliveryShortWarning, "1", "2", "3"));
    }
}
