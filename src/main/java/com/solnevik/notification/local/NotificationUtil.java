/*
 * Schedules, cancels and tracks local notifications through AlarmManager, keyed by the caller's
 * int id. Scheduling builds a broadcast PendingIntent to NotificationReceiver with the id as
 * request code and adds the id to a stored string set. Cancelling finds the same PendingIntent,
 * cancels it and any posted notification, and drops the id. Cancel-all replays that for every
 * stored id.
 */
package com.solnevik.notification.local;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.solnevik.cn.core.AdManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Local notifications for the script bridge, scheduled with AlarmManager in the activity the SDK
 * was initialised with; NotificationReceiver posts each one when it is due. The scheduled ids are
 * kept, so cancelling all works after a restart.
 */
public class NotificationUtil {

    private static final String PREFS = "local_notification";
    private static final String IDS = "ids";

    /**
     * @param local seconds from now
     */
    public static void SetLocalNotification(int id, String title, String text, int local) {
        // AdManager.mActivity must be set before any method here is called.
        Context context = AdManager.mActivity;
        Intent intent = new Intent(context, NotificationReceiver.class)
                .putExtra(NotificationReceiver.EXTRA_ID, id)
                .putExtra(NotificationReceiver.EXTRA_TITLE, title)
                .putExtra(NotificationReceiver.EXTRA_TEXT, text);
        // Using the id as request code keeps each id's alarm separate. FLAG_UPDATE_CURRENT swaps
        // in the new extras, and setting an alarm for the same PendingIntent replaces the earlier
        // one, so scheduling id 5 twice leaves one alarm.
        PendingIntent operation = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The 1000L makes the product a long. In int, 3,000,000 seconds times 1000 would overflow.
        alarmManager(context).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + local * 1000L, operation);
        Set<String> ids = scheduledIds(context);
        ids.add(String.valueOf(id));
        preferences(context).edit().putStringSet(IDS, ids).apply();
    }

    public static void CancelLocalNotification(int id) {
        Context context = AdManager.mActivity;
        // Intent matching ignores extras, so a bare intent to the receiver finds the scheduled
        // one. FLAG_NO_CREATE returns null instead of creating a PendingIntent when none exists.
        PendingIntent operation = PendingIntent.getBroadcast(context, id, new Intent(context, NotificationReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (operation != null) {
            alarmManager(context).cancel(operation);
            operation.cancel();
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
        Set<String> ids = scheduledIds(context);
        ids.remove(String.valueOf(id));
        preferences(context).edit().putStringSet(IDS, ids).apply();
    }

    public static void CancelAllLocalNotification() {
        // The loop runs over a copy of the set, so the removal each cancel makes does not disturb
        // it. Every stored id came from String.valueOf of an int, so parseInt accepts it.
        for (String id : scheduledIds(AdManager.mActivity)) {
            CancelLocalNotification(Integer.parseInt(id));
        }
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Set<String> scheduledIds(Context context) {
        // Copied because the set that getStringSet returns must not be changed. Editing the copy
        // and putting it back is what saves the change.
        return new HashSet<>(preferences(context).getStringSet(IDS, new HashSet<String>()));
    }
}
