/*
 * Tests that ticking the checkbox and saving on the user settings screen stores the change and
 * that the next screens read it back. The test walks from login through the main menu and the
 * utilities screen against a local dispatch server, and it resets the shared settings afterwards.
 */
package com.zendania.ui;

import android.app.Activity;
import android.widget.CheckBox;

import com.zendania.android.demo.R;
import com.zendania.db.KeyValueStore;

import dispatch.DispatchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UserSettingsScreenTest {

    @Test
    public void savedSettingIsKeptAndReadByTheMainMenu() throws Exception {
        DispatchServer server = DispatchServer.start(0, new File("stubs/dispatch/data"));
        try {
            Activity menu = StartApp.login(StartApp.launch(server.url()), "1234");
            StartApp.choose(menu.getWindow().getDecorView(), " 9.OTHERS");
            Activity utilities = StartApp.next(menu);
            StartApp.choose(utilities.getWindow().getDecorView(), "7.USER SETTINGS");
            Activity settings = StartApp.next(utilities);
            assertFalse(((CheckBox) settings.findViewById(R.id.user_setting_SCANDIT_ON)).isChecked());
            ((CheckBox) settings.findViewById(R.id.user_setting_SCANDIT_ON)).performClick();
            settings.findViewById(R.id.user_setting_SAVE).performClick();
            assertEquals("YYYYYY", KeyValueStore.findRecord("UserSettings"));

            // Clearing the static flag before leaving the screen means the later assertTrue only
            // passes if moving to the main menu loads the saved setting again, not if the flag
            // simply kept its old value.
            AppData.userSettingSix = false;
            Activity main = StartApp.next(settings);
            assertTrue(main instanceof MainMenuScreen);
            assertTrue(AppData.userSettingSix);
            assertTrue(StartApp.shown(main).contains(" 1.RECEIVE"));
            // A newly built settings screen must show the box ticked, so the saved value is read
            // back when the screen is created, not just kept in the first activity.
            assertTrue(((CheckBox) Robolectric.buildActivity(UserSettingsScreen.class).setup().get().findViewById(R.id.user_setting_SCANDIT_ON)).isChecked());
        } finally {
            server.stop();
            // The settings are rewritten to fixed values even when an assertion fails. The test
            // starts by asserting that the box is unticked, so the state saved here must not carry
            // over to other tests.
            AppData.saveUserSettings(true, true, true, true, true, false);
        }
    }
}
