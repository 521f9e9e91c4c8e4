/*
 * Tests the scheduling of local notifications through SDKUtils against Robolectric's shadow alarm
 * and notification managers. A scheduled alarm is fired by sending its pending operation by hand,
 * and the notification it posts is then read back by its numeric id.
 */
package com.solnevik.notification.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;

import org.cocos2dx.javascript.AppTestBase;
import org.cocos2dx.javascript.SDKUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationUtilTest extends AppTestBase {

    private ShadowAlarmManager alarms() {
        return shadowOf(activity.getSystemService(AlarmManager.class));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(activity.getSystemService(NotificationManager.class));
    }

    /**
     * Sends the pending operation of the alarm at that position in the shadow's scheduled list,
     * then runs the main looper for 10 ms so that the receiver's work can post the notification.
     * The index follows the shadow's list order, not the order of the scheduling calls.
     */
    private void fire(int index) throws Exception {
        alarms().getScheduledAlarms().get(index).operation.send();
        idle(10);
    }

    @Test
    public void aNotificationIsShownWhenItIsDue() throws Exception {
        launch();
        SDKUtils.setLocalNotification("7", "Happy hour", "The pub is open", 60);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // The delay is given in seconds, so 60 should give a trigger time 60_000 ms from now. The
        // 1000 ms tolerance covers the time that passes between scheduling and this check.
        assertEquals(System.currentTimeMillis() + 60_000, alarm.getTriggerAtMs(), 1000);
        fire(0);
        // The string id "7" passed when scheduling is the id under which the notification is
        // posted.
        Notification shown = notifications().getNotification(7);
        assertEquals("Happy hour", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The pub is open", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void cancelRemovesOneAlarmAndItsNotificationAndCancelAllTheRest() throws Exception {
        launch();
        SDKUtils.setLocalNotification("7", "a", "a", 60);
        SDKUtils.setLocalNotification("8", "b", "b", 120);
        fire(0);
        SDKUtils.cancelLocalNotification("7");
        assertNull(notifications().getNotification(7));
        // Of the two alarms scheduled, only the one for "7" is cancelled, so the one for "8"
        // remains.
        assertEquals(1, alarms().getScheduledAlarms().size());
        // The activity is destroyed and launched again, so cancelAllLocalNotification must clear
        // alarms that an earlier activity instance scheduled.
        controller.pause().stop().destroy();
        launch();
        SDKUtils.cancelAllLocalNotification();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
