/*
 * Schedules background work either as a one-off JobScheduler job for BGJobService with the fixed
 * id 97, or as an AlarmManager alarm that broadcasts to BGAlarmReceiverNew. scheduleAlarm and
 * cancelAlarm build the same intent with request code 0, so cancelAlarm finds the alarm that
 * scheduleAlarm set. cancelAll removes every pending job of the app plus that alarm.
 */
package com.zendania.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.zendania.android.app.mainApp;
import com.zendania.broadcast.BroadcastActions;
import com.zendania.log.Logger;

import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ProcessScheduler {
    private static String tag="BGProcessSchedulerNew";

    /**
     * Checks every pending job of the app and logs each id; the loop keeps going after a match.
     */
    private boolean isJobPending(int jobID) {
        android.app.job.JobScheduler JobScheduler = (JobScheduler) mainApp.getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        boolean isScheduled = false;
        for (JobInfo jobInfo : JobScheduler.getAllPendingJobs()) {
            if (jobInfo.getId() == jobID) {
                isScheduled = true;
            }
            Logger.info(tag, "Pendding Job:" + jobInfo.getId());
        }
        return isScheduled;
    }
    /**
     * True when the manufacturer is Samsung in any case, or the model starts with "SM". For
     * example, a model "SM-G960" gives true whatever the manufacturer.
     */
    private static boolean isBuggySamsung(){
        String manufacture = Build.MANUFACTURER;
        String model=Build.MODEL;
        boolean status = false;
        if (manufacture.equalsIgnoreCase("Samsung")||Build.MODEL.startsWith("SM")){
            status = true;
        }
        Logger.info(tag,"isBuggySamsung "+status + "   Manufacture:"+manufacture+"    Model:"+model);
        return status;
    }
    public void cancelAll(){
        JobScheduler scheduler = (JobScheduler) mainApp.getInstance().getSystemService( Context.JOB_SCHEDULER_SERVICE );

        List<JobInfo> allJobs = scheduler.getAllPendingJobs();
        for( JobInfo job : allJobs )
        {
            scheduler.cancel( job.getId() );
        }
        cancelAlarm(mainApp.getInstance());
        Logger.info(tag, "Jobscheduler and alarm manager stop");
    }
    public void cancelAlarm(Context context) {
        Intent alertIntent=new Intent(context,BGAlarmReceiverNew.class);
        // From Android O on, the intent also carries the trigger action. It must be built exactly
        // as in scheduleAlarm, or the PendingIntent below would not match the scheduled one.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            alertIntent = new Intent(BroadcastActions.ALARM_RECEIVER_INTENT_TRIGGER_ALERT);
            alertIntent.setClass(context,BGAlarmReceiverNew.class);
        }

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alertIntent, PendingIntent.FLAG_ONE_SHOT| PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager mAlarmManager=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mAlarmManager.cancel(pendingIntent);
    }
    public void scheduleAlarm(Context context, int period, boolean exact) {
        AlarmManager mAlarmManager=(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alertIntent=new Intent(context,BGAlarmReceiverNew.class);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            alertIntent = new Intent(BroadcastActions.ALARM_RECEIVER_INTENT_TRIGGER_ALERT);
            alertIntent.setClass(context,BGAlarmReceiverNew.class);
        }

        PendingIntent operation = PendingIntent.getBroadcast(context, 0, alertIntent, PendingIntent.FLAG_ONE_SHOT| PendingIntent.FLAG_UPDATE_CURRENT);
        // Clears any alarm already set on this PendingIntent, so only one stays pending.
        mAlarmManager.cancel(operation);
        if( exact ){
            // Exact alarms use wall-clock time: a period of 60 fires at now plus 60000 ms.
            Long delay= (System.currentTimeMillis() + period*1000L);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // Devices matched by isBuggySamsung use setAlarmClock instead of
                // setExactAndAllowWhileIdle.
                if (isBuggySamsung()) {
                    mAlarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(delay,null), operation);
                } else {
                    mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, delay, operation);
                    Logger.info(tag, "Job Service - setExactAndAllowWhileIdle:AlarmManager.RTC_WAKEUP scheduled successfully. interval=" + period);
                }
            }else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, delay, operation);
                Logger.info(tag, "Job Service - setExact:AlarmManager.RTC_WAKEUP scheduled successfully. interval=" + period);
            } else {
                mAlarmManager.set(AlarmManager.RTC, delay, operation);
                Logger.info(tag, "Job Service - set:AlarmManager.RTC scheduled successfully. interval=" + period);
            }
        }else{
            Long delay= (SystemClock.elapsedRealtime()+ (period/2) );
            // The repeat interval is period seconds in milliseconds on the boot-relative clock; 60
            // gives 60000.
            Long interval = period*1000L;
            mAlarmManager.setRepeating( AlarmManager.ELAPSED_REALTIME_WAKEUP, delay, interval, operation);
            Logger.info(tag, "Job Service - setRepeating:AlarmManager.ELAPSED_REALTIME_WAKEUP scheduled successfully. interval=" + period);
        }
    }

    /**
     * period is in seconds. Minimum latency and override deadline are both set to it, so the job
     * runs once about period seconds from now. It needs any network but neither charging nor an
     * idle device. Any pending job 97 is cancelled first.
     */
    public void scheduleJob(Context context,int period) {
        long stime = period * 1000L;
        Logger.debug(tag, "Job Service - Job Scheduler init StartBatchMessageJobService.   periodic=" + stime);
        android.app.job.JobScheduler JobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // 97 is the id of the background job
        if( isJobPending(97) ){
            Logger.debug(tag, "Job Service -- cancel job.");
            JobScheduler.cancel(97);
        }
        ComponentName jobService = new ComponentName(context.getPackageName(), BGJobService.class.getName());
        JobInfo.Builder builder = new JobInfo.Builder(97, jobService).setMinimumLatency(stime).setOverrideDeadline(stime).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setRequiresDeviceIdle(false).setRequiresCharging(false);
        int result = JobScheduler.schedule(builder.build());
        if( result == JobScheduler.RESULT_SUCCESS )
            Logger.info(tag, "Job Service - scheduled successfully");
        else
            Logger.info(tag, "Job Service - job scheduling failed");
    }

}
