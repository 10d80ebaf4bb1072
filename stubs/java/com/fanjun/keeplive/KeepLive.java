/*
 * startWork leaves runMode unused and keeps the application and callback in statics. This lets
 * stopWork cancel the same notification id and call onStop; before any startWork, stopWork does
 * nothing.
 */
package com.fanjun.keeplive;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.fanjun.keeplive.config.ForegroundNotification;
import com.fanjun.keeplive.config.KeepLiveService;

/**
 * Stand-in for the KeepLive library, which no registry serves. It runs no keep-alive services of
 * its own: startWork posts the foreground notification it is given and reports working, and
 * stopWork takes the notification away and reports the stop.
 */
public final class KeepLive {
    public enum RunMode {
        ENERGY, ROGUE
    }

    public static final int NOTIFICATION_ID = 13691;
    private static final String CHANNEL_ID = "keeplive";
    private static Application application;
    private static KeepLiveService keepLiveService;

    public static void startWork(Application application, RunMode runMode, ForegroundNotification foregroundNotification, KeepLiveService keepLiveService) {
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(application);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "KeepLive", NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId(CHANNEL_ID);
        }
        builder.setContentTitle(foregroundNotification.getTitle())
                .setContentText(foregroundNotification.getDescription())
                .setSmallIcon(foregroundNotification.getIconRes())
                .setOngoing(true);
        manager.notify(NOTIFICATION_ID, builder.build());
        KeepLive.application = application;
        KeepLive.keepLiveService = keepLiveService;
        keepLiveService.onWorking();
    }

    public static void stopWork() {
        if (application != null) {
            ((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
            application = null;
            keepLiveService.onStop();
        }
    }
}
