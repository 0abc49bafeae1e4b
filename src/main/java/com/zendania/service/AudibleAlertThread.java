/*
 * Fires an audible alert through ProcessWorker on a new thread named by tag, so the caller returns
 * at once. Any exception from the alert is caught and logged with its message instead of being
 * thrown.
 */
package com.zendania.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

import app.process.ProcessWorker;

import com.zendania.log.Logger;

public class AudibleAlertThread  implements Runnable {
    /**
     * Static and shared by all instances, so each startWithJob call replaces the parameters stored
     * by the one before.
     */
    static private JobParameters jobParams = null;
    private static String tag = "BGProcessThread";

    public static void startWithJob(JobService service, JobParameters params) {
        Runnable r = new AudibleAlertThread();
        AudibleAlertThread.jobParams = params;
        ProcessWorker.ProcessScope scope = ProcessWorker.ProcessScope.ALL;

        Thread t = new Thread(r);
        t.setName(tag);
        t.start();
    }

    public static void startWithScope(ProcessWorker.ProcessScope scope  ) {
        Runnable r = new AudibleAlertThread();
        Thread t = new Thread( r );
        t.setName( tag );
        t.start();
    }

    @Override
    public void run() {
        try {
            ProcessWorker.fireAudibleAlert();
            Logger.info(tag, "fireAudibleAlert :New");
        } catch (Exception ex) {
            Logger.info(tag, "Exception - " +ex.getMessage());
       }
    }

}
