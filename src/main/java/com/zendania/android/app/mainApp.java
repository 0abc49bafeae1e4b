/*
 * Holds the app-wide state that starts with the process and gives the rest of the app a way to
 * reach it. The constructor stores the instance in a static field, which getInstance returns.
 * onCreate fills the shared RouteData fields, gets the Bluetooth scanner singleton, the
 * notification manager and the SQLite manager, resets stores after an upgrade, creates the alert
 * and job schedulers, and registers a receiver for the app's own actions and battery changes.
 * Activities handed to addActivity are tracked so that logout can finish them. logout and
 * onTerminate both stop the background notification service and the Bluetooth scanner, and
 * onTerminate also cancels the schedules and closes the database.
 */
package com.zendania.android.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;

import app.gps.GpsModule;
import app.ui.labels.LabelStrings;
import app.process.ProcessWorker;
import app.scan.ImageUtils;

import com.zendania.android.bluetooth.BluetoothScanner;
import com.zendania.android.demo.R;
import com.zendania.broadcast.AppEventReceiver;
import com.zendania.db.KeyValueStore;
import com.zendania.db.sqlite3.Sqlite3Manager;
import com.zendania.db.url.NetworkConnection_Manager;
import com.zendania.log.FileLogger;
import com.zendania.log.Logger;
import com.zendania.service.AlertScheduler;
import com.zendania.service.AudibleAlertThread;
import com.zendania.service.BGNotificationService;
import com.zendania.service.ProcessScheduler;
import com.zendania.service.ProcessWorkerThread;
import com.zendania.ui.RouteData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class mainApp extends Application {

    /**
     * Assigned by the constructor, so getInstance returns null only before Android has created the
     * Application object.
     */
    private static mainApp instance;

    public mainApp() {
        setInstance(this);
    }

    public static void setInstance(mainApp app) {
        instance = app;
    }

    public static mainApp getInstance() {
        return instance;
    }

    private static String TAG = "MainAPP";

    /**
     * Both schedulers are created in onCreate, so startAlertScheduler, startJobScheduler,
     * rescheduleAlerts, triggerInitialAlerts and onTerminate must run only after onCreate.
     */
    private AlertScheduler alertScheduler = null;
    private ProcessScheduler jobScheduler = null;
    /**
     * Set in onCreate and used to cancel notification id 49153, the same id in logout, onLowMemory
     * and onTerminate.
     */
    public NotificationManager notificationManager = null;
    /**
     * Opened in onCreate before checkVersionUpgrade runs; onTerminate closes it and sets it back
     * to null.
     */
    public Sqlite3Manager database = null;

    /**
     * onTerminate unregisters it and then nulls it, so a second onTerminate skips the unregister.
     */
    AppEventReceiver alertReceiver = null;
    public BluetoothScanner bluetoothManager = null;

    /**
     * Compares the installed versionCode with the stored one. With stored 3 and installed 4 it
     * rebuilds the barcode stores, clears all four store groups and stores 4, so the reset runs
     * once per upgrade. Equal or lower codes leave everything alone. If clearing throws, the new
     * code is never saved, so the reset runs again on the next start.
     */
    private void checkVersionUpgrade() {
        PackageInfo packageInfo;
        int Currentversion = 1;
        try {
            packageInfo = getApplicationContext().getPackageManager().getPackageInfo(
                    getApplicationContext().getPackageName(), 0);
            Currentversion = packageInfo.versionCode;
            int prevVersion = KeyValueStore.readVersionCode();
            if (prevVersion < Currentversion) {
                RouteData.initBarcodeStores();
                RouteData.clearStores(true, true, true, true);
                KeyValueStore.updateVersionCode(Currentversion);

            }
        } catch (Exception e) {
            Logger.error("MainApp", "Purge message Error:" + e.getMessage(), e);
            e.printStackTrace();
        }
    }

    /**
     * Reads version, buildNumber and buildDate from the manifest meta-data into three RouteData
     * fields. String.valueOf turns a missing key into the text "null". A missing meta-data bundle
     * throws, and the catch only logs it.
     */
    private void loadAppVersion() {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

            Object value = appInfo.metaData.get("version");
            String version = String.valueOf(value);//版本号
            value = appInfo.metaData.get("buildNumber");
            String buildNumber = String.valueOf(value);//构建版本号
            value = appInfo.metaData.get("buildDate");
            String buildDate = String.valueOf(value);//构建日期
            RouteData.lastNotice = version;
            RouteData.lastError = buildNumber;
            RouteData.lastInfo = buildDate;

            Logger.info("Main APP", "Application Start.Version:"
                    + String.format("dxMobile %s %s AN %s", version, buildNumber, buildDate));


        } catch (Exception e) {
            Logger.error("Main APP", "App create error.", e);
        }
    }

    private List<Activity> activities = new ArrayList<Activity>();

    /**
     * Only activities not already finishing are finished; they stay in the list until the next
     * addActivity prunes them.
     */
    public void finishAllActivities() {
        for (Activity activity : activities) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Removes entries that are null, finishing or destroyed before adding. it.remove() is used
     * because removing from the list inside a for-each loop would throw
     * ConcurrentModificationException. Adding the same activity twice keeps both entries.
     */
    public void addActivity(Activity activity) {
        for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
            Activity a = it.next();
            if (a == null || a.isFinishing() || a.isDestroyed()) {
                it.remove();
            }
        }
        activities.add(activity);
    }

    public void setHandler(Handler hnler) {

    }

    /**
     * Finds this process by matching its own pid against the running app processes; returns null
     * if nothing matches or the lookup throws.
     */
    public String getCurrentProcessName() {
        String processName = null;
        try {
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == pid) {
                    processName = process.processName;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return processName;
    }

    private Activity currentActivity = null;

    /**
     * The argument must not be null, because it is logged through toString().
     */
    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
        Logger.info("MainApp", activity.toString());
    }

    public Activity getCurrentActivity() {
        if (currentActivity != null) {
            Logger.info("MainApp", currentActivity.toString());
        }
        return currentActivity;
    }


    /**
     * RouteData.busy is set before the activities are finished. Unlike onTerminate, this leaves
     * the schedulers, the receiver and the database in place.
     */
    public void logout() {
        RouteData.busy = true;
        finishAllActivities();

        Logger.info("mainApp", "Application Logout.");


        stopService(new Intent(getBaseContext(), BGNotificationService.class));
        notificationManager.cancel(49153);

        if (bluetoothManager != null) {
            bluetoothManager.stop();
            bluetoothManager.close();
        }

    }

    public void startAlertScheduler() {
        // The alert interval comes from RouteData.maxRetries, so changing that field changes how
        // often the alarm fires.
        int alertTimerMark = RouteData.maxRetries;
        alertScheduler.scheduleAlertAlarm(getApplicationContext(), alertTimerMark, true);
    }

    public void startJobScheduler() {
        int jobTimerMark = 60;
        jobScheduler.scheduleAlarm(getApplicationContext(), jobTimerMark, true);
    }

    /**
     * Uses the schedulers' non-alarm calls with the same values as the two start methods:
     * maxRetries for alerts and 60 for jobs.
     */
    public void rescheduleAlerts() {
        int alertTimerMark = RouteData.maxRetries;
        alertScheduler.scheduleAlert(getApplicationContext(), alertTimerMark);
        int jobTimerMark = 60;
        jobScheduler.scheduleJob(getApplicationContext(), jobTimerMark);
    }

    /**
     * A background thread waits 10000 ms and then starts the worker and audible-alert threads with
     * the FIREALERT scope. Meanwhile, on Lollipop and later, both alarms are scheduled at once on
     * the calling thread. On older releases only the delayed fire happens.
     */
    public void triggerInitialAlerts() {
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(10000);
                    Logger.debug(TAG, "alert driver if there are new job/messages");
                    ProcessWorkerThread.startWithScope(ProcessWorker.ProcessScope.FIREALERT);
                    AudibleAlertThread.startWithScope(ProcessWorker.ProcessScope.FIREALERT);//fire alert notification on startup.
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            int alertTimerMark = RouteData.maxRetries;
            alertScheduler.scheduleAlertAlarm(getApplicationContext(), alertTimerMark, true);

            int jobTimerMark = 60;
            jobScheduler.scheduleAlarm(getApplicationContext(), jobTimerMark, true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RouteData.statusText = getResources().getString(R.string.app_name);
        loadAppVersion();
        try {
            // Starts logcat as a separate process and never reads its output. Crash-handler
            // registration is in the same try block, so an IOException from exec skips it.
            String arg[] = {"logcat", "-d", "-v", "time"};
            Runtime.getRuntime().exec(arg);
            CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.register(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        RouteData.resources = new LabelStrings();
        RouteData.gpsTracker = new GpsModule();
        RouteData.gpsTracker.openGPS();
        bluetoothManager = BluetoothScanner.getInstance();
        Logger.info("MainApp", "bt start ..");

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        database = new Sqlite3Manager(getApplicationContext());

        checkVersionUpgrade();
        alertReceiver = new AppEventReceiver();
        alertScheduler = new AlertScheduler();
        jobScheduler = new ProcessScheduler();
        // These actions are handled by AppEventReceiver. ACTION_BATTERY_CHANGED is a sticky
        // broadcast, so the receiver gets the current battery state as soon as it registers.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NewAlert");
        intentFilter.addAction("NewJob");
        intentFilter.addAction("NewMessage");
        intentFilter.addAction("UpdateGPS");
        intentFilter.addAction("forArrivalDataGPS");
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(alertReceiver, intentFilter);


        NetworkConnection_Manager.initNetworkMonitor(this);
    }


    public void onLowMemory() {
        notificationManager.cancel(49153);
        super.onLowMemory();
    }

    /**
     * Teardown order: the receiver, then the service, the schedules, the notification and
     * Bluetooth, then the database. File-log streams are closed after super.onTerminate, so this
     * is the last logging point. Old pictures are deleted only when a network connection is
     * reported.
     */
    public void onTerminate() // print to android log before die
    {
        RouteData.busy = true;
        Logger.info(TAG, "Application Terminate");
        if (alertReceiver != null) {
            unregisterReceiver(alertReceiver);
            alertReceiver = null;
        }
        stopService(new Intent(getBaseContext(), BGNotificationService.class));
        alertScheduler.cancelAlerts();
        jobScheduler.cancelAll();
        notificationManager.cancel(49153);
        if (bluetoothManager != null) {
            bluetoothManager.stop();
            bluetoothManager.close();
        }
        database.closeDB();
        database = null;
        super.onTerminate();
        FileLogger.getInstance().closeStreams();
        if (NetworkConnection_Manager.isNetworkConnection()) {
            ImageUtils.deleteOldPictures();//clear old pictures
        }
    }
}
