package com.briredex.app.ui.alarms.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.briredex.app.api.BriredexApi;
import com.briredex.app.ui.BriredexApplication;
import com.briredex.app.ui.alarms.receiver.BackgroundAlarmReceiver;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Intent service to load alarms in background
 */
public class BackgroundAlarmsService extends IntentService
{
    static final String        TAG        = BackgroundAlarmsService.class.getSimpleName();

    public static final String CLASS_NAME = BackgroundAlarmsService.class.getCanonicalName();
    BriredexApi                eventApi;

    public BackgroundAlarmsService()
    {
        super(TAG);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        eventApi = BriredexApi.getInstance(getApplicationContext());
    }

    @Override
    protected void onHandleIntent(final Intent intent)
    {
        // Only do it if the app is in the background
        if (!BriredexApplication.isForeground())
        {
            final SharedPreferences preferences = getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = preferences.edit();

            final Date selectedDate = new Date();
            final Calendar startDateCalendar = new GregorianCalendar();
            try
            {
                // The location time zone is set before the time, so the fields are worked out in
                // that zone and the day starts at the location's midnight. If the location cannot
                // be read, the device zone stays in use.
                startDateCalendar.setTimeZone(eventApi.getSelectedLocation().getTimeZone());
            }
            catch (Exception e)
            {
            }
            startDateCalendar.setTime(selectedDate);
            startDateCalendar.set(Calendar.SECOND, 0);
            startDateCalendar.set(Calendar.MINUTE, 0);
            startDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
            // Seconds, not milliseconds, are sent to the events API; the window spans one day from
            // the computed start.
            long startDate = startDateCalendar.getTimeInMillis() / 1000;

            startDateCalendar.add(Calendar.DAY_OF_YEAR, 1);
            long endDate = startDateCalendar.getTimeInMillis() / 1000;

            // The callback owns the editor and calls BackgroundAlarmReceiver.completeWakefulIntent(intent)
            // on both success and error.
            eventApi.loadEventsSince(startDate, endDate, new AlarmNotificationCallback(this, preferences, this, editor, intent));
        }
        else
        {
            // This call is made in both the foreground and background paths.
            BackgroundAlarmReceiver.completeWakefulIntent(intent);
        }
    }
}
