/*
 * Checks that the demo driver ID is answered from local demo data. The server URL points at a port
 * that was just closed, so a real request would find nothing listening. Even so, CFG and ROU
 * succeed and fill AppData's configuration and routes, while the JLT request returns false.
 */
package com.zendania.db.mm;

import com.zendania.db.UserConfigStore;
import com.zendania.ui.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DemoModeTest {

    @Test
    public void demoDriverIsAnsweredFromTheDemoSetWithoutTheServer() throws Exception {
        // Binds a free port and closes it at once, leaving a local address with nothing listening
        // on it.
        try (ServerSocket closed = new ServerSocket(0)) {
            UserConfigStore.updateUrl("http://127.0.0.1:" + closed.getLocalPort());
        }
        AppData.itemAutoReset = true;
        AppData.driverId = "6666666666";
        MessageModule mm = MessageModule.getInstance(AppData.driverId);
        AppData.messageModule = mm;

        assertTrue(mm.sendRequest("CFG"));
        assertEquals("Y", AppData.userConfig.onDemandEnabled);
        assertTrue(AppData.gpsConfig.gpsAttached);

        assertTrue(mm.sendRequest("ROU"));
        assertEquals(3, AppData.routes.size());

        assertFalse(mm.sendRequest("JLT"));
    }
}
