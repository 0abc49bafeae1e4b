/*
 * Runs as a foreground service that shows an ongoing notification with the app name; tapping it
 * sends a broadcast to NotificationReceiver. onBind returns null, so the service cannot be bound.
 */
package com.zendania.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.zendania.android.demo.R;
import com.zendania.broadcast.NotificationReceiver;
import com.zendania.log.Logger;

public class BGNotificationService extends Service {
    private static String tag = "BGNotificationService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(tag, "Start foreground notification.");
        Notification.Builder builder;
        // From API 26 a notification needs a channel; the tag doubles as the channel id, and
        // creating an existing channel again does no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(tag, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, tag);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(true)
                .setContentIntent(PendingIntent.getBroadcast(this, 0, new Intent(this, NotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
        // Any non-zero id works here; it must stay the same to update this notification.
        startForeground(49153, builder.build());
        // START_STICKY asks the system to recreate the service after killing it, then with a null
        // intent, which this method does not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removes the notification when the service ends.
        stopForeground(true);
        super.onDestroy();
    }
}
