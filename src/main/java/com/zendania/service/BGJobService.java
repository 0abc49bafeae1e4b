/*
 * Dispatches scheduled jobs by id: AlertScheduler.JOB_ID goes to AudibleAlertThread, every other
 * id to ProcessWorkerThread.
 */
package com.zendania.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.zendania.log.Logger;

public class BGJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.info("BGJobService", "Start job " + params.getJobId());
        if (params.getJobId() == AlertScheduler.JOB_ID) {
            AudibleAlertThread.startWithJob(this, params);
            // false tells the system the alert job is already finished.
            return false;
        }
        ProcessWorkerThread.startWithJob(this, params);
        // true keeps the job active until jobFinished is called for these params.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Asks the system to reschedule a job it stopped early.
        return true;
    }
}
