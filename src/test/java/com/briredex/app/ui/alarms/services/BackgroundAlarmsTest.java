/*
 * Drives background alarm notifications end to end under Robolectric. Logging in schedules one
 * repeating alarm, and firing its PendingIntent starts a service that the test then runs by hand;
 * the resulting notification is inspected through the shadow NotificationManager. The helpers
 * share the "app_preferences" store, whose last-poll and last-notify timestamps decide which
 * events a poll lists, so each test clears them before firing. The first test follows a
 * notification through a tap, a dismissal, a second poll, cancellation and a boot broadcast. The
 * second test moves the default time zone far from the location's to check where the day starts.
 */
package com.briredex.app.ui.alarms.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.briredex.app.AppTest;
import com.briredex.app.Await;
import com.briredex.app.ui.MainActivity;
import com.briredex.app.ui.UiSteps;
import com.briredex.app.ui.BriredexApplication;
import com.briredex.app.ui.alarms.AlarmsFragment;
import com.briredex.app.ui.alarms.receiver.BackgroundAlarmReceiver;
import com.briredex.app.ui.receiver.BootBroadcastReceiver;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Background alarm notifications: the repeating alarm MainActivity schedules, the receiver and
 * service it starts, the notification and what tapping, dismissing and a reboot do.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundAlarmsTest extends AppTest {

    private SharedPreferences preferences() {
        return app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Asserts that exactly one alarm is scheduled before returning it, so a duplicate registration
     * from a later reschedule fails here instead of firing an arbitrary one.
     */
    private ScheduledAlarm scheduled() {
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        return alarms.get(0);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Fires the scheduled alarm and runs the service its receiver starts. */
    private void fireAlarm() throws Exception {
        scheduled().operation.send();
        Intent service = Await.nextStartedService(app);
        assertEquals(BackgroundAlarmsService.class.getName(), service.getComponent().getClassName());
        // The wake lock is checked before the service runs, because the poll releases it
        // afterwards, as the first test asserts once the notification appears.
        assertTrue("the device stays awake for the poll", ShadowPowerManager.getLatestWakeLock().isHeld());
        // Robolectric does not run started services by itself, so the test builds the intent
        // service from the captured intent and calls handleIntent synchronously on the test
        // thread.
        Robolectric.buildIntentService(BackgroundAlarmsService.class, service).create().handleIntent();
    }

    private void forgetLastNotification() {
        // Zeroing both timestamps keeps the next poll from filtering out events by an earlier poll
        // or dismissal time, so all of today's events are candidates.
        preferences().edit().putLong("background_polling_last_date", 0).putLong("background_notify_last_date", 0).commit();
    }

    @Test
    public void anAlarmInTheBackgroundNotifiesTodaysEvents() throws Exception {
        // The interval is stored before login so that the alarm MainActivity schedules picks it
        // up; 900000 ms is 15 minutes, and the alarm's interval is checked against it below.
        preferences().edit().putInt("background_polling_interval", 900000).commit();
        ActivityController<MainActivity> controller = UiSteps.logIn(app);
        assertEquals(900000, scheduled().getIntervalMs());
        ComponentName boot = new ComponentName(app, BootBroadcastReceiver.class);
        // Scheduling the alarm also leaves the boot receiver enabled, and the end of this test
        // relies on it to reschedule after a simulated reboot.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(boot));

        // Pausing the activity puts the app in the background before the alarm fires.
        controller.pause();
        forgetLastNotification();
        long polled = System.currentTimeMillis();
        fireAlarm();
        Await.until(() -> shadowOf(notifications()).getNotification(666) != null);
        Notification notification = shadowOf(notifications()).getNotification(666);
        assertEquals("2 alarms", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The next poll lists only events from this one on, and the device may sleep again.
        assertTrue(preferences().getLong("background_polling_last_date", 0) >= polled);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The lines are ordered by time of day, so 00:20 comes before 08:15.
        CharSequence[] lines = notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals("00:20 - Kitchen peak", lines[0].toString());
        assertEquals("08:15 - High load", lines[1].toString());

        // The last intent saved in the content PendingIntent is the one that opens MainActivity,
        // and launching with it must bring the Alarms fragment into view.
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        ActivityController<MainActivity> tapped = UiSteps.launch(MainActivity.class, opened[opened.length - 1]);
        Await.until(() -> !tapped.get().getSupportFragmentManager().findFragmentByTag(AlarmsFragment.TAG).mHidden);
        // Back from another screen, the tab the user chose since stays.
        UiSteps.selectTab(tapped.get(), 0);
        // Cycling through stop and start must not reapply the notification's tab request, so the
        // tab chosen with index 0 stays and the Alarms fragment remains hidden.
        tapped.pause().stop().start().resume();
        Await.until(() -> true);
        assertTrue(tapped.get().getSupportFragmentManager().findFragmentByTag(AlarmsFragment.TAG).mHidden);

        long before = System.currentTimeMillis();
        notification.deleteIntent.send();
        // Sending the delete intent records the dismissal in background_notify_last_date, and a
        // value of at least `before` shows the write came from this dismissal.
        Await.until(() -> preferences().getLong("background_notify_last_date", 0) >= before);

        // Clearing all notifications lets the second poll be judged only by whether the same
        // notification id appears again.
        notifications().cancelAll();
        tapped.pause();
        fireAlarm();
        // Events that started before the dismissal are not notified again; before 08:15 in the
        // location, the High load alarm is still to come, newer than the dismissal, so it is.
        if (Instant.ofEpochMilli(before).atZone(ZoneId.of("Europe/London")).toLocalTime().isAfter(LocalTime.of(8, 15))) {
            Await.advance(2000);
            assertNull("events already notified are not notified again", shadowOf(notifications()).getNotification(666));
        } else {
            Await.until(() -> shadowOf(notifications()).getNotification(666) != null);
        }

        // Cancelling ends the alarm and its PendingIntent, as a reboot does.
        BriredexApplication.rescheduleAlarms(app, 0, true);
        // FLAG_NO_CREATE returns null only when no matching PendingIntent exists, so the request
        // code and intent must match the app's own for this to prove the cancel removed it.
        assertNull(PendingIntent.getBroadcast(app, 150588, new Intent(app, BackgroundAlarmReceiver.class), PendingIntent.FLAG_NO_CREATE));
        // A new interval of 1800000 ms (30 minutes) is stored first, so the boot receiver's
        // reschedule is shown to read the current setting rather than keep the old 15 minutes.
        preferences().edit().putInt("background_polling_interval", 1800000).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setComponent(boot));
        Await.until(() -> true);
        assertEquals(1800000, scheduled().getIntervalMs());
    }

    @Test
    public void theDayStartsAtTheLocationsMidnightFarFromTheDevicesZone() throws Exception {
        TimeZone device = TimeZone.getDefault();
        // Etc/GMT+12 is twelve hours behind UTC because the POSIX sign is reversed, so the
        // device's date differs from London's for about half the day. The finally block restores
        // the zone so that later tests are not affected.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        try {
            ActivityController<MainActivity> controller = UiSteps.logIn(app, "ben@example.com", "energy456");
            controller.pause();
            forgetLastNotification();
            fireAlarm();
            Await.until(() -> shadowOf(notifications()).getNotification(666) != null);
            Notification notification = shadowOf(notifications()).getNotification(666);
            // This account's location has a single event today, at 06:30 local time, and it must
            // be listed even though the device's own day starts twelve hours later.
            assertEquals("1 alarm", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals("06:30 - Plant overload", notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[0].toString());
        } finally {
            TimeZone.setDefault(device);
        }
    }
}
