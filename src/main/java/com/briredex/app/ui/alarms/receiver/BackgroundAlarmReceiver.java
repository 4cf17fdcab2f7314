package com.briredex.app.ui.alarms.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.briredex.app.ui.alarms.services.BackgroundAlarmsService;

/**
 * Broadcast receiver to start background service for lookup in alarms API
 */
public class BackgroundAlarmReceiver extends WakefulBroadcastReceiver
{
    public BackgroundAlarmReceiver()
    {
    }

    @Override
    public void onReceive(Context context, final Intent intent)
    {
        // Each broadcast starts the service with a wake lock held, which the service ends through
        // BackgroundAlarmReceiver.completeWakefulIntent when done.
        startWakefulService(context, new Intent(context, BackgroundAlarmsService.class));
    }
}
