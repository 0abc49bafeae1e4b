/*
 * Robolectric tests for dialogs built on AlertBuilder. The first shows an error and then a warning
 * through MessageDialogs, checks title, message and button text, and confirms each closes on its
 * positive button. The second sends a "NAK" broadcast to a running AboutScreen and checks that the
 * token-expired dialog's OK starts LoginScreen and finishes AboutScreen.
 */
package app.exception.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zendania.ui.AboutScreen;
import com.zendania.ui.AppData;
import com.zendania.ui.LoginScreen;
import com.zendania.ui.MessageDialogs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlertBuilderTest {
    @Test
    public void messageDialogsShowAndCloseOnTheirButton() {
        Robolectric.buildActivity(AboutScreen.class).setup();
        MessageDialogs.showError("ERROR", "Failed to clear data.");
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error instanceof AlertBuilder);
        assertEquals("ERROR", shadowOf(error).getTitle().toString());
        assertEquals("Failed to clear data.", shadowOf(error).getMessage().toString());
        assertEquals(AppData.resources.ok, error.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets any work the click posted to the main looper run before isShowing is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(error.isShowing());

        MessageDialogs.showAlert("Low battery", 2);
        // Now returns the warning, the most recently shown dialog.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Warning", shadowOf(warning).getTitle().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(warning.isShowing());
    }

    @Test
    public void expiredTokenDialogOkReturnsToLogin() {
        AboutScreen about = Robolectric.buildActivity(AboutScreen.class).setup().get();
        about.sendBroadcast(new Intent("NAK"));
        // Runs the broadcast delivery queued on the main looper so the dialog exists before it is
        // fetched.
        ShadowLooper.idleMainLooper();
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AppData.resources.tokenExpired, shadowOf(expired).getMessage().toString());
        expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The started intent names LoginScreen, and isFinishing shows that AboutScreen closed
        // itself.
        assertEquals(LoginScreen.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        assertTrue(about.isFinishing());
    }
}
