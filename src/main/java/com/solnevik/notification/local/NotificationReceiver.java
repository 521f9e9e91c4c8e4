/*
 * Builds and posts a notification from the id, title and text extras of the broadcast it receives.
 * On Android O and later it first makes sure the channel exists, because a builder needs a channel
 * id there.
 */
package com.solnevik.notification.local;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Posts a local notification that NotificationUtil scheduled, when its alarm is due. Tapping it
 * opens the game.
 */
public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Extra keys shared with NotificationUtil, which puts these values into the broadcast.
     */
    static final String EXTRA_ID = "id";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_TEXT = "text";
    private static final String CHANNEL_ID = "local_notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not add a second one, so doing this on
            // every broadcast does no harm.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Local notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Null when the package has no launcher activity; the notification is then posted without
        // a tap action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // From Android 12 on, every PendingIntent must state its mutability.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                .setContentText(intent.getStringExtra(EXTRA_TEXT))
                .setAutoCancel(true);
        // The scheduled id is also the notification id, which lets CancelLocalNotification remove
        // a posted notification. A missing extra gives 0.
        manager.notify(intent.getIntExtra(EXTRA_ID, 0), builder.build());
    }
}
