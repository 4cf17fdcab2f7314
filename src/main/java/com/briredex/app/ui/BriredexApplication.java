package com.briredex.app.ui;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;

import com.briredex.app.ui.alarms.receiver.BackgroundAlarmReceiver;

public class BriredexApplication extends Application {
    private final static String LOG_TAG = BriredexApplication.class.getSimpleName();

    public BriredexApplication() {
        super();
    }

    // This is used to schedule or reschedule background health checks
    public static void scheduleAlarms(Context context, int period) {
        // Never forces a reschedule: an alarm already registered keeps its old period.
        rescheduleAlarms(context, period, false);
    }
    /**
     * Period is in milliseconds; 0 cancels any alarm, and a negative value cancels nothing and
     * schedules nothing.
     */
    public static void rescheduleAlarms(Context context, int period, boolean forceReschedule) {
        // Set up Alarm Manager
        Intent alarmIntent = new Intent(context, BackgroundAlarmReceiver.class);

        // Checked before creating our own PendingIntent, which would otherwise always be found
        boolean alarmExists = (PendingIntent.getBroadcast(context, 150588, alarmIntent,
                PendingIntent.FLAG_NO_CREATE) != null);

        // Request code 150588 and the intent must match the FLAG_NO_CREATE probe, or the existing
        // alarm is not recognised.
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context, 150588, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmExists && (period == 0 || forceReschedule)) {
            // Cancel current Alarm
            manager.cancel(pendingIntent);
            alarmExists = false;
        }

        // Schedules only when no alarm remains, so repeated calls do not stack alarms.
        if (!alarmExists && period > 0) {
            // Use Inexact repeating alarm
            // First run fires immediately; the system may shift later runs to batch wakeups.
            manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                    period, pendingIntent);
        }

        // With no alarm left, the PendingIntent goes too, or the probe above would still find one.
        if (!alarmExists && period <= 0) {
            pendingIntent.cancel();
        }
    }


    // Tracks whether one of the app's activities is in the foreground
    private static boolean foreground = false;
    public static boolean isForeground() {
        return foreground;
    }
    /**
     * Called from every activity's onResume; each activity's onPause clears the flag again.
     */
    public static void markForeground() {
        foreground = true;
    }
    public static void markBackground() {
        foreground = false;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        CustomActivityOnCrash.enableAppRestart();
        CustomActivityOnCrash.setRestartActivityClass(MainActivity.class);
        CustomActivityOnCrash.install(this);
    }
}
