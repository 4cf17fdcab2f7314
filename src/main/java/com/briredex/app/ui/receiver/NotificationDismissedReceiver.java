/*
 * Saves the current time in milliseconds under two keys in the app_preferences store when a
 * broadcast with the action "notification_dismissed" arrives; it ignores any other action.
 */
package com.briredex.app.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * NotificationDismissedReceiver receives notification dismiss of background polling notifications
 */
public class NotificationDismissedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("notification_dismissed")) {
            // Remember when the notification was dismissed
            SharedPreferences appPrefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = appPrefs.edit();
            // Each key gets its own new Date, so the two stored values can differ slightly when
            // the clock ticks between the two calls.
            editor.putLong("background_notify_last_date", new Date().getTime());
            editor.putLong("background_polling_last_date", new Date().getTime());
            // apply writes in the background, so onReceive returns without waiting for the values
            // to reach disk.
            editor.apply();
        }
    }
}
