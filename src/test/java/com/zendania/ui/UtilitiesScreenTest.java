/*
 * Robolectric tests of the utilities screen: its layout, the prompt shown when location is off,
 * and what each menu item starts or sends. The menu test logs in against a DispatchServer on a
 * free port. It then uses received to wait for the next started activity and to empty the server's
 * inbox, so each assertion sees only what one menu action sent. The location helper sets the
 * shadow location providers that the screen checks when it starts.
 */
package com.zendania.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendania.android.bluetooth.BTSerialPortActivity;
import com.zendania.android.demo.R;
import com.zendania.db.MessageStore;
import com.zendania.db.data.record.RouteRecord;
import com.zendania.db.data.record.UserConfigRecord;
import com.zendania.log.LogScreen;

import dispatch.DispatchServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesScreenTest {
    /**
     * Runs before every test so each one starts from the same static user config, not from
     * whatever an earlier test left in AppData.
     */
    @Before
    public void loggedIn() {
        AppData.userConfig = new UserConfigRecord();
        AppData.userConfig.distributionEnabled = "Y";
    }

    /**
     * Sets the GPS and network providers separately. With network on and GPS off, no dialog
     * appears; with both off, the prompt appears.
     */
    static void location(boolean gps, boolean network) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
    }

    @Test
    public void screenShowsHeaderMenuAndFooter() {
        location(false, true);
        // setup() drives the activity through create, start and resume. Idling the main looper
        // then runs any posted work before the views are checked.
        ActivityController<UtilitiesScreen> controller = Robolectric.buildActivity(UtilitiesScreen.class).setup();
        UtilitiesScreen screen = controller.get();
        ShadowLooper.idleMainLooper();
        assertEquals(RouteData.resources.utilitiesTitle, ((TextView) screen.findViewById(R.id.header_block_title)).getText().toString());
        ListAdapter menu = ((ListView) screen.findViewById(R.id.utities_screen_bodu_menulist)).getAdapter();
        // The adapter holds seven entries. Each label is its 1-based position plus a dot, so item
        // 0 is "1." and item 5 is "6.".
        assertEquals(7, menu.getCount());
        assertEquals("1." + RouteData.resources.resetDistributionLabel, menu.getItem(0));
        assertEquals("6." + RouteData.resources.logLabel, menu.getItem(5));
        assertNotNull(screen.findViewById(R.id.footer_block_inmessage));
        assertNotNull(screen.findViewById(R.id.footer_block_outmessage));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        controller.pause().stop().destroy();
    }

    @Test
    public void locationOffPromptsForSettings() {
        location(false, false);
        UtilitiesScreen screen = Robolectric.buildActivity(UtilitiesScreen.class).setup().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("dxMobile requires Location Services to be enabled, please turn it on to continue", shadowOf(prompt).getMessage().toString());
        // Clicking the positive button and idling the looper must start the system's location
        // source settings screen.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void menuItemsStartWhatTheyName() throws Exception {
        DispatchServer server = DispatchServer.start(0, new File("stubs/dispatch/data"));
        try {
            Activity menu = StartApp.login(StartApp.launch(server.url()), "1234");
            StartApp.choose(menu.getWindow().getDecorView(), " 9.OTHERS");
            Activity util = StartApp.next(menu);
            View list = util.findViewById(R.id.utities_screen_bodu_menulist);
            // Storing a scanner address first means the flush should send a message with an SCI
            // record, which the pattern below checks for.
            AppData.messageModule.storeScannerInfo("00:11:22:33:44:55");
            StartApp.choose(list, "1.RE-DOWNLOAD ROUTE");
            assertEquals(util.getString(R.string.please_wait_for_msg_sync), ShadowToast.getTextOfLatestToast());
            // Emptying the inbox here means received returns only what the flush sent, not the
            // earlier re-download request.
            for (File f : server.inbox.listFiles()) f.delete();
            StartApp.choose(list, "3.FLUSH MESSAGES");
            // The (?s) flag lets .* cross the CR separators. The string must start with the short
            // name of the started activity, followed by the message text.
            assertTrue(received(util, server.inbox).matches("(?s)MainMenuScreen .*\\|SCI\\|.*"));
            assertEquals(0, MessageStore.getInstance().getNumberOfRecords());

            // Each entry is "menu label:data type". For "2.REFRESH ALL:CFG", the test chooses
            // "2.REFRESH ALL", confirms the dialog, and expects a GETDAT record naming CFG.
            for (String item : new String[] {"1.RE-DOWNLOAD ROUTE:ROU", "2.REFRESH ALL:CFG"}) {
                StartApp.choose(list, item.split(":")[0]);
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                assertTrue(item, received(util, server.inbox).matches("(?s)MainMenuScreen .*\\|GETDAT\\|" + item.split(":")[1] + "\\|.*"));
                assertFalse(item, ShadowDialog.getLatestDialog().isShowing());
                // Adds up the stops over all loaded routes. The total must be 5 after either
                // reload, so each reload rebuilds the routes rather than adding to them.
                int stops = 0;
                for (Object r : AppData.routes) stops += ((RouteRecord) r).stops.size();
                assertEquals(item, 5, stops);
            }

            StartApp.choose(list, "4.BLUETOOTH");
            assertEquals(BTSerialPortActivity.class.getName(), shadowOf(util).getNextStartedActivity().getComponent().getClassName());
            StartApp.choose(list, "6.LOG");
            assertEquals(LogScreen.class.getName(), shadowOf(util).getNextStartedActivity().getComponent().getClassName());
            StartApp.choose(list, "5.ABOUT");
            Activity about = StartApp.next(util);
            assertEquals("dxMobile 1.0 1 AN 2026-12-11", ((TextView) about.findViewById(R.id.tv_about_screen_version)).getText().toString());
        } finally {
            server.stop();
        }
    }

    /**
     * Polls until the activity has started another one, idling the main looper for up to one
     * second each round. It then consumes that intent, drops the package prefix from the class
     * name and adds a space. Each inbox file's text is appended and the file deleted. Without a
     * started intent, the prefix is "".
     */
    static String received(Activity util, File inbox) throws Exception {
        StartApp.waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return shadowOf(util).peekNextStartedActivity() != null;
        });
        Intent next = shadowOf(util).getNextStartedActivity();
        String s = next == null ? "" : next.getComponent().getClassName().replace("com.zendania.ui.", "") + " ";
        for (File f : inbox.listFiles()) {
            s += new String(Files.readAllBytes(f.toPath()));
            f.delete();
        }
        return s;
    }
}
