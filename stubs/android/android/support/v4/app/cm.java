/*
 * Stand-in for the support library's task stack builder (shortened names): collects a component's
 * declared parents and intents, made into a PendingIntent by the framework.
 */
package android.support.v4.app;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public class cm {

    /** Makes the PendingIntent for the collected intents. */
    public static final Pending a = new Pending();

    /** Context. */
    public final Context c;
    /** The intents, parents first. */
    public final ArrayList<Intent> b = new ArrayList<>();

    private cm(Context context) {
        this.c = context;
    }

    public static cm a(Context context) {
        return new cm(context);
    }

    /** Adds the component's declared parents, the furthest first. */
    public cm a(ComponentName component) {
        int at = b.size();
        try {
            ComponentName current = component;
            while (true) {
                ActivityInfo info = c.getPackageManager().getActivityInfo(current, 0);
                if (info.parentActivityName == null) {
                    break;
                }
                current = new ComponentName(c, info.parentActivityName);
                b.add(at, new Intent().setComponent(current));
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /** Adds one intent. */
    public cm a(Intent intent) {
        b.add(intent);
        return this;
    }

    /** Makes activity PendingIntents. */
    public static final class Pending {
        public PendingIntent a(Context context, Intent[] intents) {
            return PendingIntent.getActivities(context, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }
}
