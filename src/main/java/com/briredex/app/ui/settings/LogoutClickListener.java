/*
 * Handles a confirmed logout. It removes every stored app preference, calls logout on the
 * activity's API, disables BootBroadcastReceiver, schedules alarms with an interval of 0, and
 * replaces the current task with the login screen. The activity supplies the preferences, the API
 * and the application context. The separate context is used only to build the login intent.
 */
package com.briredex.app.ui.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.briredex.app.ui.BriredexApplication;
import com.briredex.app.ui.LoginActivity;
import com.briredex.app.ui.receiver.BootBroadcastReceiver;

/**
 * LogoutClickListener logs out
 */
final class LogoutClickListener implements DialogInterface.OnClickListener {

    final SettingsActivity activity;
    final Context context;

    LogoutClickListener(SettingsActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {

        SharedPreferences appPrefs = activity.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = appPrefs.edit();
        // clear removes every key in app_preferences, including the theme and the polling
        // intervals, and not only login data.
        editor.clear();
        editor.apply();
        activity.api.logout();
        ComponentName componentName = new ComponentName(activity.getApplicationContext(), BootBroadcastReceiver.class);
        // A disabled receiver no longer runs for its broadcasts. DONT_KILL_APP keeps the running
        // process alive while the component state changes.
        activity.getApplicationContext().getPackageManager()
                .setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        // An interval of 0 cancels the alarms.
        BriredexApplication.scheduleAlarms(activity.getApplicationContext(), 0);
        Intent mainIntent = new Intent(context, LoginActivity.class);
        // The login screen starts in a new task that replaces the logged-out screens.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // finish only marks the activity as finishing, so the startActivity call that follows
        // still launches the login screen.
        activity.finish();
        activity.startActivity(mainIntent);
    }
}
