/*
 * Tests of local push notifications. AndroidNotificator.startAlarm schedules an alarm; firing it
 * through the AlarmManager shadow and idling the main looper posts the notification. The tests
 * then check the posted content, the tap intent into the game activity, and how clearNotification,
 * clearAll and cancelNotification remove notifications and alarms.
 */
package com.jalroren.localpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.braronex.fruitmatch.casual.BraroNexUnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Local push, from Unity's startAlarm to the notification that the alarm posts. */
@RunWith(RobolectricTestRunner.class)
public class AndroidNotificatorTest {

    private Application app;
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void launchGame() {
        app = RuntimeEnvironment.getApplication();
        // Launches the game activity through its whole start-up before each test, as in a running
        // game.
        Robolectric.buildActivity(BraroNexUnityPlayerActivity.class).setup();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void fireNextAlarm() {
        // Fires the earliest scheduled alarm. Idling the main looper then lets the broadcast it
        // sends be handled before any assert.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmPostsTheNotificationThatOpensTheGame() {
        long before = System.currentTimeMillis();
        // Arguments, as the asserts below read them: ticker, title, text, package, delay in
        // seconds and notification id.
        AndroidNotificator.startAlarm("Lives", "Fruit Match", "Your lives are full", app.getPackageName(), 3600, 7);
        long at = shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs() - before;
        // A 3,600-second delay must trigger between 3,600,000 and 3,610,000 ms after the call,
        // leaving 10 s of slack for the time the call takes.
        assertTrue(at >= 3600000 && at < 3610000);
        fireNextAlarm();

        Notification notification = shadowOf(notifications).getNotification(7);
        assertEquals("Fruit Match", shadowOf(notification).getContentTitle());
        assertEquals("Your lives are full", shadowOf(notification).getContentText());
        assertEquals("Lives", notification.tickerText);
        // The small icon is the package's ic_launcher drawable.
        assertEquals(app.getResources().getIdentifier("ic_launcher", "drawable", app.getPackageName()),
                notification.getSmallIcon().getResId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.unity3d.player.UnityPlayerActivity", tap.getComponent().getClassName());
        // The tap intent opens the game activity and carries the notification id it came from.
        assertEquals(7, tap.getIntExtra("notificationId", 0));
        // The target activity must resolve in the manifest, or the tap would open nothing.
        assertNotNull(app.getPackageManager().resolveActivity(tap, 0));

        AndroidNotificator.clearNotification(7);
        assertNull(shadowOf(notifications).getNotification(7));
    }

    @Test
    public void unknownPackagePostsNothing() {
        // A package that isn't installed makes the fired alarm post nothing, even with no delay.
        AndroidNotificator.startAlarm("Lives", "Fruit Match", "Full", "com.example.absent", 0, 3);
        fireNextAlarm();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void clearAllRemovesPostedNotificationsAndCancelStopsTheAlarm() {
        AndroidNotificator.startAlarm("A", "Fruit Match", "One", app.getPackageName(), 0, 1);
        fireNextAlarm();
        AndroidNotificator.startAlarm("B", "Fruit Match", "Two", app.getPackageName(), 0, 2);
        fireNextAlarm();
        assertEquals(2, shadowOf(notifications).size());
        AndroidNotificator.clearAll();
        assertEquals(0, shadowOf(notifications).size());

        AndroidNotificator.startAlarm("C", "Fruit Match", "Three", app.getPackageName(), 600, 5);
        // Cancelling the id before its 600-second alarm fires removes that alarm, so none is left
        // scheduled.
        AndroidNotificator.cancelNotification(5);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }
}
