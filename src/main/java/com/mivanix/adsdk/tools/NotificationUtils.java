/*
 * Shows one notification for a download. The constructor builds it ongoing with a title and text.
 * notifyProgress redraws it with a progress bar. completeProgress turns it into a dismissible
 * entry whose tap opens the package at the given uri with the installer. Each call reuses the same
 * builder and id, so it replaces the earlier notification instead of adding another.
 */
package com.mivanix.adsdk.tools;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * The notification that shows an app download's progress, then its end.
 */
public class NotificationUtils {
    private static final String CHANNEL_ID = "xkx_download";
    private final NotificationManager manager;
    private final Notification.Builder builder;
    /**
     * Used both as the notification id and as the PendingIntent request code, so each download
     * keeps its own notification and tap intent.
     */
    private final int id;

    public NotificationUtils(Context context, int id, int iconRes, String title, String content) {
        this.id = id;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification needs a channel; creating it again with the same id gives
        // no second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "download",
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Ongoing, so the user cannot swipe it away while the download runs.
        builder.setSmallIcon(iconRes).setContentTitle(title).setContentText(content).setOngoing(true);
    }

    public void notifyProgress(int max, int progress, String title, String text) {
        builder.setProgress(max, progress, false).setContentTitle(title).setContentText(text);
        manager.notify(id, builder.build());
    }

    public void completeProgress(String title, String text, Uri uri, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The installer gets read access to the uri, and the new-task flag lets the activity start
        // from a context that is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        // setProgress(0, 0, false) removes the bar; ending ongoing and setting auto-cancel lets
        // the tap open the installer and close the entry.
        builder.setProgress(0, 0, false).setContentTitle(title).setContentText(text).setOngoing(false)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE));
        manager.notify(id, builder.build());
    }

    public void cancel() {
        manager.cancel(id);
    }
}
