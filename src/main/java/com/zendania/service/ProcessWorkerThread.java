/*
 * Runs ProcessWorker.process on a new thread named by tag, using a scope held in static fields.
 * startWithJob uses scope ALL and records the job service and its parameters. Because of that, run
 * can report the job finished and call rescheduleAlerts after processing. startWithScope sets only
 * the scope. The fields are static, so a later start replaces them before an earlier thread may
 * have read them.
 */
package com.zendania.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import app.process.ProcessWorker;

import com.zendania.android.app.mainApp;
import com.zendania.log.Logger;

public class ProcessWorkerThread implements Runnable {
    static private ProcessWorker.ProcessScope scope;
    private static String tag = "BGProcessThread";
    static private JobService jobService = null;
    static private JobParameters jobParams = null;


    public static void startWithJob(JobService service, JobParameters params) {
        Runnable r = new ProcessWorkerThread();
        ProcessWorkerThread.jobService = service;
        ProcessWorkerThread.jobParams = params;
        ProcessWorkerThread.scope = ProcessWorker.ProcessScope.ALL;

        Thread t = new Thread(r);
        t.setName(tag);
        t.start();
    }

    public static void startWithScope(ProcessWorker.ProcessScope scope  ) {
        Runnable r = new ProcessWorkerThread();
        ProcessWorkerThread.scope = scope;
        Thread t = new Thread( r );
        t.setName( tag );
        t.start();
    }

    @Override
    public void run() {
        String process = mainApp.getInstance().getProcessName();
        long threadId = Thread.currentThread().getId();
        Logger.info( tag, "Start.  process:" + process + "  T:" + threadId );

        try {
            ProcessWorker.process(scope);
            Logger.info(tag, "stop sending JOBEML request message " + " T:" + threadId);
       } catch (Exception ex) {
            Logger.info(tag, "Exception - " +ex.getMessage());
       }  finally {
            // In the finally block, so a recorded job is finished and alerts are rescheduled
            // whether processing succeeded or threw.
            if( jobService != null ) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Passing false tells JobScheduler not to retry this run; the next run comes
                    // from rescheduleAlerts.
                    jobService.jobFinished(jobParams, false);
                    Logger.info( tag, "--- Job Service finished. " );
                }
                mainApp.getInstance().rescheduleAlerts();
                Logger.info( tag, "--- Reschedule job service." + " " + " T:" + threadId);
                Logger.info(tag, " Finished." + "   T:" + threadId);
            }
        }
    }

}
