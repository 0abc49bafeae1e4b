/*
 * Runs MessageModule against the stub DispatchServer on a free port. Queued stop updates are sent
 * and removed once acknowledged, and stay queued while the server is down. CFG and ROU replies
 * fill the stores, an unknown driver gets a NAK, and the alarm-driven background job sends the
 * queue and fetches new messages. Every test starts logged in as driver 1234 through loggedIn, and
 * stopServer shuts the server down afterwards. received reads back what the server saved in its
 * inbox.
 */
package com.zendania.db.mm;

import android.app.AlarmManager;
import android.content.Context;

import com.zendania.android.app.mainApp;
import com.zendania.db.CustomerConfigStore;
import com.zendania.db.MessageStore;
import com.zendania.db.RouteStore;
import com.zendania.db.TextMessageStore;
import com.zendania.db.UserConfigStore;
import com.zendania.db.data.record.RouteRecord;
import com.zendania.db.data.record.TextMessageRecord;
import com.zendania.ui.RouteData;

import dispatch.DispatchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageModuleTest {
    /**
     * Replaced partway through the outage test, when the server is restarted on the same port.
     */
    DispatchServer server;
    MessageStore queue;
    MessageModule mm;

    /**
     * Points the stored URL at this server and sets the shared RouteData driver, flags and module;
     * stopServer clears ccfLoaded again after each test.
     */
    @Before
    public void loggedIn() throws Exception {
        server = DispatchServer.start(0, new File("stubs/dispatch/data"));
        UserConfigStore.updateUrl(server.url());
        RouteData.ccfLoaded = true;
        RouteData.itemAutoReset = false;
        RouteData.driverId = "1234";
        UserConfigStore.updateUserID("1234");
        mm = RouteData.messageModule = MessageModule.getInstance("1234");
        queue = MessageStore.getInstance();
    }

    @After
    public void stopServer() {
        server.stop();
        RouteData.ccfLoaded = false;
    }

    @Test
    public void queuedStopUpdateIsSentOnAckAndWaitsWhileTheServerIsDown() throws Exception {
        mm.storeStopUpdate("R1001", "S1001", "A", "", "", "", "", "");
        mm.sendStoredMessages();
        assertEquals(0, queue.getNumberOfRecords());
        assertTrue(received("SUP").contains("|STPUPD|R1001|S1001|"));

        // The port is kept so the restarted server answers at the URL the module already holds.
        int port = new URL(server.url()).getPort();
        server.stop();
        mm.storeStopUpdate("R1001", "S1002", "D", "", "", "PAT", "", "");
        // sendStoredMessages does not return while the server is down, so it runs on its own
        // thread and the test watches that thread's state.
        Thread sender = new Thread(() -> {
            try {
                mm.sendStoredMessages();
            } catch (InterruptedException e) {
            }
        });
        sender.start();
        // Waits until the thread is in a timed wait with a sleep frame on its stack, meaning it is
        // pausing between send attempts; only then is the update checked as still queued.
        waitFor(() -> sender.getState() == Thread.State.TIMED_WAITING && Arrays.toString(sender.getStackTrace()).contains("sleep"));
        assertEquals(1, queue.getNumberOfRecords());
        server = DispatchServer.start(port, new File("stubs/dispatch/data"));
        // Interrupting cuts the pause short. The queue must still empty and the server must
        // receive S1002, so the module has to send again rather than end on the interrupt.
        sender.interrupt();
        // Gives the send at most 20 seconds to finish before the queue is checked.
        sender.join(20000);
        assertEquals(0, queue.getNumberOfRecords());
        assertTrue(received("SUP").contains("|STPUPD|R1001|S1002|"));
    }

    @Test
    public void configurationAndRouteRepliesFillTheStores() throws Exception {
        assertTrue(mm.sendRequest("CFG"));
        assertEquals("Y", UserConfigStore.getUserConfig().distributionEnabled);
        assertTrue(UserConfigStore.getCannedMessages().contains("Running late"));
        assertEquals("DEMO FOODS", CustomerConfigStore.getAllRecords()[0].customerConfigDetail.customerName);

        assertTrue(mm.sendRequest("ROU"));
        Vector routes = RouteStore.getAllRoutes(true);
        assertEquals(2, routes.size());
        RouteRecord second = (RouteRecord) routes.get(1);
        assertEquals("R1002", second.routeHeader.routeID);
        assertEquals(2, second.stops.size());
    }

    @Test
    public void nakOfAnUnknownDriver() throws Exception {
        // The stop update is still sent and removed from the queue under driver 9999. A ROU
        // request, however, throws NakException carrying the server's error text.
        RouteData.driverId = "9999";
        mm.storeStopUpdate("R1001", "S1001", "A", "", "", "", "", "");
        mm.sendStoredMessages();
        assertEquals(0, queue.getNumberOfRecords());
        assertTrue(received("SUP").contains("9999"));
        try {
            mm.sendRequest("ROU");
            fail();
        } catch (NakException e) {
            assertEquals("Driver 9999 is not known to dispatch", e.getErrorDesc());
        }
    }

    @Test
    public void backgroundJobSendsTheQueueAndFetchesNewMessages() throws Exception {
        RouteData.messageModule = null;
        mm.storeStopUpdate("R1001", "S1003", "A", "", "", "", "", "");
        AlarmManager alarms = (AlarmManager) mainApp.getInstance().getSystemService(Context.ALARM_SERVICE);
        mainApp.getInstance().startJobScheduler();
        // Fires the scheduled alarm's PendingIntent directly instead of advancing the clock.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        waitFor(() -> {
            ShadowLooper.idleMainLooper();
            // Drains the main looper each round and finishes once a stored text message starts
            // with Welcome, which shows the job fetched new messages.
            return TextMessageStore.getMessages().stream().anyMatch(t -> ((TextMessageRecord) t).messageBody.startsWith("Welcome"));
        });
        assertTrue(received("SUP").contains("|STPUPD|R1001|S1003|"));
        // A further alarm must still be scheduled after the job has run.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    /**
     * Concatenates every inbox file whose name ends in _TYPE.txt, decoded as ISO-8859-1, so the
     * assertions can search all messages of one type at once.
     */
    String received(String type) throws Exception {
        StringBuilder b = new StringBuilder();
        for (File f : server.inbox.listFiles((d, n) -> n.endsWith("_" + type + ".txt"))) {
            b.append(new String(Files.readAllBytes(f.toPath()), "ISO-8859-1"));
        }
        return b.toString();
    }

    /**
     * Polls every 20 ms and fails as soon as 20 seconds pass without the condition holding.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
        }
    }
}
