/*
 * Checks that a line written through Logger ends up in the log file that LogScreen reports and
 * uploads. The file logger is reset and one info line is logged. The screen is then opened with
 * read permission granted, its form filled and submitted. Finally the stub server's inbox is
 * polled for the driver's log file holding that line. The server is stopped in finally, so a
 * failed assertion does not leave it running.
 */
package com.zendania.log;

import android.Manifest;
import android.widget.EditText;
import android.widget.TextView;

import com.zendania.android.demo.R;
import com.zendania.db.UserConfigStore;
import com.zendania.ui.RouteData;

import dispatch.DispatchServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void loggedLineIsInTheFileLogScreenUploads() throws Exception {
        DispatchServer server = DispatchServer.start(0, new File("stubs/dispatch/data"));
        try {
            UserConfigStore.updateUrl(server.url());
            RouteData.driverId = "1234";
            FileLogger.getInstance().reset();
            Logger.info("LoggerTest", "line for the upload");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            LogScreen screen = Robolectric.buildActivity(LogScreen.class).setup().get();
            // Drains posted work so the file-name text is filled in before it is read.
            ShadowLooper.idleMainLooper();
            assertTrue(((TextView) screen.findViewById(R.id.fileNameTextView)).getText().toString().endsWith("Exists: true"));

            ((EditText) screen.findViewById(R.id.etTime)).setText("10:00");
            ((EditText) screen.findViewById(R.id.etEmail)).setText("a@b.c");
            ((EditText) screen.findViewById(R.id.etDescription)).setText("test");
            screen.findViewById(R.id.submitButton).performClick();
            boolean found = false;
            // Polls up to 100 times at 100 ms, about ten seconds. Each matching file overwrites
            // found, so within one round the last file listed decides the result.
            for (int i = 0; i < 100 && !found; i++) {
                Thread.sleep(100);
                for (File f : server.inbox.listFiles((d, n) -> n.endsWith("log_1234.txt"))) {
                    // The check expects the level letter, a slash and the tag in front of the
                    // logged text.
                    found = new String(Files.readAllBytes(f.toPath())).contains("I/LoggerTest: line for the upload");
                }
            }
            assertTrue(found);
        } finally {
            server.stop();
        }
    }
}
