/*
 * Follows a dispatch text through the messaging screens for driver 1234. After the test switches
 * routes from the menu, a JOBEML request pulls the text into TextMessageStore. The inbox then
 * lists it, and opening it sets status V and sends an MVK acknowledgement. Replying with the
 * second canned message sends a TXT and leaves the message at status R. The NEW button then opens
 * the free-form screen with its default text.
 */
package com.zendania.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.zendania.android.demo.R;
import com.zendania.db.TextMessageStore;
import com.zendania.db.data.record.TextMessageRecord;

import dispatch.DispatchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MessageMenuScreenTest {

    @Test
    public void dispatchTextIsReadAckedAndAnsweredWithACannedMessage() throws Exception {
        DispatchServer server = DispatchServer.start(0, new File("stubs/dispatch/data"));
        try {
            Activity menu = StartApp.login(StartApp.launch(server.url()), "1234");
            // Choosing ROUTES leads to another MainMenuScreen, which replaces menu for the rest of
            // the test.
            StartApp.choose(menu.getWindow().getDecorView(), " 3.ROUTES");
            menu = StartApp.next(menu);
            assertTrue(menu instanceof MainMenuScreen);

            // The request is handled in the background, so the test polls until the store holds at
            // least one message.
            AppData.messageModule.sendRequestBgService("JOBEML");
            StartApp.waitFor(() -> TextMessageStore.getMessages().size() > 0);
            StartApp.choose(menu.getWindow().getDecorView(), " 8.MESSAGING");
            Activity inbox = StartApp.next(menu);
            assertTrue(StartApp.shown(inbox), StartApp.shown(inbox).contains("Welcome to the demo routes. Call dispatch at 555-555-0100.\n    N\n"));

            ((ListView) inbox.findViewById(R.id.message_main_screen_list)).performItemClick(null, 0, 0);
            Activity read = StartApp.next(inbox);
            assertTrue(StartApp.shown(read), StartApp.shown(read).contains("12/11/2026 07:00:00\n    Welcome to the demo routes."));
            // Opening the message sets its status to V. The flush that follows must send an MVK
            // acknowledgement for E1001.
            assertEquals('V', ((TextMessageRecord) TextMessageStore.getMessages().get(0)).status);
            AppData.messageModule.sendStoredMessages();
            assertTrue(received(server, "MVK"), received(server, "MVK").contains("|MSGVAK||E1001|"));

            read.findViewById(R.id.message_read_reply).performClick();
            Activity reply = StartApp.next(read);
            // Row 1 is the second canned message, which fills the edit box with Running late.
            reply.findViewById(R.id.message_free_form_screen_body_canned_msg).performClick();
            ((ListView) reply.findViewById(R.id.canned_message_lv)).performItemClick(null, 1, 1);
            assertEquals("Running late", ((EditText) reply.findViewById(R.id.message_free_form_screem_body_editmesssage)).getText().toString());
            reply.findViewById(R.id.message_free_form_screen_body_send).performClick();
            AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
            // The sent dialog must show the messageSent resource text. The TXT file is checked at
            // the server before the dialog is dismissed.
            assertEquals(AppData.resources.messageSent, Shadows.shadowOf(sent).getMessage().toString());
            AppData.messageModule.sendStoredMessages();
            assertTrue(received(server, "TXT"), received(server, "TXT").contains("Running late"));
            sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Activity messages = StartApp.next(reply);
            assertTrue(messages instanceof MessageMenuScreen);
            // Once the reply is sent, the first stored message moves from V to R.
            assertEquals('R', ((TextMessageRecord) TextMessageStore.getMessages().get(0)).status);

            StartApp.press(messages.getWindow().getDecorView(), "NEW");
            Activity free = StartApp.next(messages);
            assertTrue(String.valueOf(free), free instanceof MessageFreeFormScreen);
            assertTrue(StartApp.shown(free), StartApp.shown(free).contains(AppData.resources.freeform));
        } finally {
            server.stop();
        }
    }

    /**
     * Joins the text of every inbox file of the given type, decoding with ISO-8859-1 so each byte
     * becomes one character. LoadCountScreenTest reuses this helper.
     */
    static String received(DispatchServer server, String type) throws Exception {
        StringBuilder b = new StringBuilder();
        for (File f : server.inbox.listFiles((d, n) -> n.endsWith("_" + type + ".txt"))) {
            b.append(new String(Files.readAllBytes(f.toPath()), "ISO-8859-1"));
        }
        return b.toString();
    }
}
