/*
 * Sends work through AppData.messageModule, rebuilding it from the stored user id when it is null.
 * The scope picks the work: FIREALERT sends nothing, SEND_MESSAGES sends stored messages, and ALL
 * also requests the JOBEML background service.
 */
package app.process;

import com.zendania.db.JobStatusStore;
import com.zendania.db.TextMessageStore;
import com.zendania.db.UserConfigStore;
import com.zendania.db.mm.MessageModule;
import com.zendania.log.Logger;
import com.zendania.ui.AppData;
import com.zendania.ui.HandsetFeedback;

public class ProcessWorker {

    public enum ProcessScope { ALL, FIREALERT, SEND_MESSAGES }

    public static void process(ProcessScope scope) throws Exception {
        if (AppData.messageModule == null) {
            Logger.debug("ProcessWorker", "re-initiate MessageModule");
            // The driver id is refreshed too, so it matches the module built from it.
            AppData.driverId = UserConfigStore.getUserID();
            AppData.messageModule = MessageModule.getInstance(AppData.driverId);
        }
        if (scope != ProcessScope.FIREALERT) {
            AppData.messageModule.sendStoredMessages();
        }
        if (scope == ProcessScope.ALL) {
            AppData.messageModule.sendRequestBgService("JOBEML");
        }
    }

    public static void fireAudibleAlert() {
        // Beeps and vibrates only when there is a new job or at least one new text message.
        if (JobStatusStore.anyNewJob() || TextMessageStore.numNewMsgs > 0) {
            Logger.info("ProcessWorker", "alert driver: new job/messages");
            HandsetFeedback.playAlarmBeep();
            HandsetFeedback.vibrate();
        }
    }
}
