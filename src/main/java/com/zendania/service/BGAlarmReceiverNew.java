/*
 * The alert alarm action starts AudibleAlertThread with the FIREALERT scope and then calls
 * mainApp's startAlertScheduler; any other action starts ProcessWorkerThread with scope ALL and
 * calls startJobScheduler. Every broadcast logs its action first.
 */
package com.zendania.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.process.ProcessWorker;

import com.zendania.android.app.mainApp;
import com.zendania.broadcast.BroadcastActions;
import com.zendania.log.Logger;

public class BGAlarmReceiverNew extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("BGAlarmReceiverNew", "onReceive " + intent.getAction());
        if (BroadcastActions.ALARM_RECEIVER_INTENT_TRIGGER.equals(intent.getAction())) {
            AudibleAlertThread.startWithScope(ProcessWorker.ProcessScope.FIREALERT);
            mainApp.getInstance().startAlertScheduler();
        } else {
            ProcessWorkerThread.startWithScope(ProcessWorker.ProcessScope.ALL);
            mainApp.getInstance().startJobScheduler();
        }
    }
}
