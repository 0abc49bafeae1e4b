/*
 * Schedules the audible alert either as a one-shot wake-up alarm that broadcasts to
 * BGAlarmReceiverNew or as a JobScheduler job run by BGJobService under JOB_ID, and cancelAlerts
 * stops both. Each schedule call cancels its pending alarm or job first, so at most one of each
 * kind is outstanding.
 */
package com.zendania.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zendania.android.app.mainApp;
import com.zendania.broadcast.BroadcastActions;
import com.zendania.log.Logger;

public class AlertScheduler {
    private static String tag = "AlertScheduler";
    // 98 is the id of the audible alert job
    public static final int JOB_ID = 98;

    /**
     * Scheduling and cancelAlerts build this PendingIntent with the same action, target class and
     * request code 1, which is what lets cancel match the alarm set earlier; FLAG_UPDATE_CURRENT
     * reuses the existing one.
     */
    private PendingIntent alarmIntent(Context context) {
        Intent alertIntent = new Intent(BroadcastActions.ALARM_RECEIVER_INTENT_TRIGGER);
        alertIntent.setClass(context, BGAlarmReceiverNew.class);
        return PendingIntent.getBroadcast(context, 1, alertIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void scheduleAlertAlarm(Context context, int period, boolean exact) {
        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = alarmIntent(context);
        mAlarmManager.cancel(operation);
        // Despite the name, delay is an absolute wall-clock time: period 30 gives now plus 30000
        // ms. The long multiplier keeps large periods from overflowing int.
        long delay = System.currentTimeMillis() + period * 1000L;
        // From API 23 the exact alarm also fires while the device is idle; older versions use
        // setExact, and exact false lets the system batch the alarm.
        if (exact && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, delay, operation);
        } else if (exact) {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, delay, operation);
        } else {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, delay, operation);
        }
        Logger.info(tag, "Alert alarm scheduled. interval=" + period);
    }

    public void scheduleAlert(Context context, int period) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(JOB_ID);
        ComponentName jobService = new ComponentName(context.getPackageName(), BGJobService.class.getName());
        // Minimum latency and override deadline are equal, so the job runs at about period
        // seconds: 60 gives 60000 ms.
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, jobService).setMinimumLatency(period * 1000L).setOverrideDeadline(period * 1000L);
        if (scheduler.schedule(builder.build()) == JobScheduler.RESULT_SUCCESS)
            Logger.info(tag, "Alert job scheduled. interval=" + period);
    }

    public void cancelAlerts() {
        // Uses the application context, so no caller-supplied Context is needed.
        Context context = mainApp.getInstance();
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(JOB_ID);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent(context));
        Logger.info(tag, "Alert job and alarm stop");
    }
}
