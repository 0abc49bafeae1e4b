/*
 * Tests the persistent stores. Routes are parsed from a stub dispatch reply and read back after
 * all stores are closed. User and customer configuration are stored alongside the URL, user ID and
 * login flag, and stop-standby records are keyed by stop ID; missing records and empty stores are
 * covered too. reply builds a message in wire format from the stub data files, MessageModule
 * parses it into the stores, and the store classes are then queried directly.
 */
package com.zendania.db;

import com.zendania.db.data.base.MessageBase;
import com.zendania.db.data.message.RouteMessage;
import com.zendania.db.data.message.UserConfigMessage;
import com.zendania.db.data.record.RouteRecord;
import com.zendania.db.data.record.StopRecord;
import com.zendania.db.data.record.UserConfigRecord;
import com.zendania.db.mm.MessageModule;
import com.zendania.ui.RouteData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    /** The stand-in dispatch server's reply: its data files' records under one header. */
    static MessageBase reply(String type, String... files) throws Exception {
        // The type argument fills the header's message-type field, which decides which message
        // class toMessageObjects builds.
        StringBuilder b = new StringBuilder(MessageBase.MESSAGE_BEGIN + "|HEADER|DEV1|1234|20261211080000|1|7|" + type + "|0|1.0|\r");
        for (String file : files) {
            for (String line : Files.readAllLines(Paths.get("stubs/dispatch/data", file))) {
                // Only lines that start with the field separator are copied as records, and
                // anything else in the data files is skipped. Each record ends with CR, and the
                // final LF ends the message.
                if (line.startsWith("|")) b.append(line).append('\r');
            }
        }
        // Index 0 because the built text always holds exactly one message.
        return MessageBase.toMessageObjects(b.append('\n').toString())[0];
    }

    @Test
    public void routeSavedAsReceivedIsReadBackAfterReopen() throws Exception {
        MessageModule.getInstance("1234").parseRoute((RouteMessage) reply("ROU", "ROU_1234.txt"));
        // Closing every store makes the following reads start from stored data again, which is the
        // reopen this test checks.
        StoreBase.closeAllStores();

        Vector routes = RouteStore.getAllRoutes(true);
        assertEquals(2, routes.size());
        RouteRecord r = (RouteRecord) routes.elementAt(0);
        assertEquals("R1001", r.routeHeader.routeID);
        assertEquals("ROUTE 1", r.routeHeader.routeCode);
        assertEquals("OPN", r.status);
        assertEquals(3, r.stops.size());
        StopRecord stop = (StopRecord) r.stops.getRecord(1);
        assertEquals("S1002", stop.stopDetail.stopID);
        assertEquals("RIVERSIDE CAFE", stop.stopDetail.addressName);
        assertTrue(stop.stopDetail.itemBarCodes.containsKey("100000000021"));

        stop.status = "CMP";
        // updateRecord writes the changed stop back into its route, and rereading all routes must
        // show the new status.
        RouteStore.updateRecord(r, stop);
        r = (RouteRecord) RouteStore.getAllRoutes(true).elementAt(0);
        assertEquals("CMP", ((StopRecord) r.stops.getRecord(1)).status);
    }

    @Test
    public void userConfigAndUrlSettingsAreKept() throws Exception {
        MessageModule.getInstance("1234").parseUserConfig((UserConfigMessage) reply("CFG", "CFG_1234.txt", "CCF_1234.txt"));
        // Writing the URL twice and the login flag twice checks that the last value is the one
        // kept.
        UserConfigStore.updateUrl("http://127.0.0.1:1");
        UserConfigStore.updateUrl("http://127.0.0.1:2");
        UserConfigStore.updateUserID("1234");
        UserConfigStore.updateUserLogin(true);
        UserConfigStore.updateUserLogin(false);

        UserConfigRecord cfg = UserConfigStore.getUserConfig();
        assertEquals("Y", cfg.gpsEnabled);
        assertEquals(60, cfg.pullInterval);
        assertEquals("[On my way, Running late]", UserConfigStore.getCannedMessages().toString());
        assertEquals("[Damaged]", UserConfigStore.getItemExceptions().toString());
        assertEquals("[No Barcode, Customer closed, Bad address]", UserConfigStore.getStopExceptions().toString());
        assertEquals(60, UserConfigStore.getGPSConfig().transmitInterval);
        assertEquals("DEMO FOODS", CustomerConfigStore.getAllRecords()[0].customerConfigDetail.customerName);
        assertEquals("http://127.0.0.1:2", UserConfigStore.getUrl());
        assertEquals("1234", UserConfigStore.getUserID());
        assertFalse(UserConfigStore.isUserLogin());
        // The URL is absent from the plain key-value store and is deleted from the secure one.
        // After that, getUrl falls back to its default.
        assertNull(KeyValueStore.findRecord(UserConfigStore.CFG_URL));
        assertTrue(SecureKeyValueStore.deleteRecord(UserConfigStore.CFG_URL));
        assertEquals("https://dispatch.example", UserConfigStore.getUrl());
    }

    @Test
    public void standbyRecordIsDeletedAndKeptByItsOwnStopId() {
        // S1 is a prefix of S15, so the delete and the lookup must match the whole stop ID, not a
        // leading part.
        StopStandbyStore.putRecord("S15", "R1|JOSE");
        StopStandbyStore.putRecord("S1", "R1|AL");
        assertTrue(StopStandbyStore.deleteStopStandRecordByStopId("S1"));
        assertNull(StopStandbyStore.findStopStandbyRecordByStopId("S1"));
        assertEquals("R1|JOSE", StopStandbyStore.findStopStandbyRecordByStopId("S15"));
    }

    @Test
    public void missingRecordsAndEmptyStores() throws Exception {
        assertNull(KeyValueStore.findRecord("nope"));
        assertFalse(KeyValueStore.deleteRecord("nope"));
        assertFalse(SecureKeyValueStore.deleteRecord("nope"));
        assertNull(UserConfigStore.getUserConfig());
        assertNull(UserConfigStore.getGPSConfig());
        assertTrue(UserConfigStore.getItemExceptions().isEmpty());
        // An empty user ID reads back as null and an empty URL gives the default, so empty strings
        // count as unset.
        UserConfigStore.updateUserID("");
        assertNull(UserConfigStore.getUserID());
        UserConfigStore.updateUrl("");
        assertEquals("https://dispatch.example", UserConfigStore.getUrl());
        // A code other than the lower-cased company name is refused and stores nothing; the
        // lower-cased name is accepted and read back.
        assertFalse(KeyValueStore.setRegisterCode("OTHER"));
        assertNull(KeyValueStore.getRegisterCode());
        assertTrue(KeyValueStore.setRegisterCode(RouteData.companyName.toLowerCase()));
        assertEquals(RouteData.companyName.toLowerCase(), KeyValueStore.getRegisterCode());

        assertTrue(RouteStore.getAllRoutes(true).isEmpty());
        assertEquals(0, OnDemandRouteStore.getRoute().stops.size());
        byte[] junk = "junk".getBytes();
        // Adds bytes that do not parse to a store named like a route store; getAllRoutes must
        // still return empty. The second call checks that meeting the bad record once causes no
        // later failure.
        StoreBase.openStore("Rt;R9;BAD").addRecord(junk, 0, junk.length);
        assertTrue(RouteStore.getAllRoutes(true).isEmpty());
        assertTrue(RouteStore.getAllRoutes(true).isEmpty());
    }
}
