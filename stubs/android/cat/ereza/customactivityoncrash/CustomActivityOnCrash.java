/*
 * Stand-in for the crash-screen library: once installed, an uncaught exception
 * starts the chosen activity in a new task, then goes on to the handler that was there before.
 */
package cat.ereza.customactivityoncrash;

import android.content.Context;
import android.content.Intent;

public final class CustomActivityOnCrash {

    private static boolean enabled;
    private static Class<?> restartActivity;

    private CustomActivityOnCrash() {
    }

    /** Switches restarting on. */
    public static void enableAppRestart() {
        enabled = true;
    }

    /** The activity started after a crash. */
    public static void setRestartActivityClass(Class<?> activity) {
        restartActivity = activity;
    }

    /** Installs the handler. */
    public static void install(Context context) {
        final Context application = context.getApplicationContext();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            if (enabled && restartActivity != null) {
                application.startActivity(new Intent(application, restartActivity)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        });
    }
}
