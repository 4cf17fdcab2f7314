package com.briredex.app.ui.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.briredex.app.ui.BriredexApplication;

/**
 * BootBroadcastReceiver reschedules background polling when its broadcast arrives
 */
public class BootBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences appPrefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        // The stored interval is in milliseconds, and 3600000 (one hour) is used when none has
        // been saved, so polling resumes even before settings are opened.
        BriredexApplication.scheduleAlarms(context, appPrefs.getInt("background_polling_interval", 3600000));

        // Ends the wakeful work for the intent, as the last step after alarms are scheduled.
        completeWakefulIntent(intent);
    }
}
