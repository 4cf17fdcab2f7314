/*
 * Stand-in for the support library's task stack builder: collects a component's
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

public class TaskStackBuilder {

    /** Makes the PendingIntent for the collected intents. */
    public static final Pending IMPL = new Pending();

    /** Context. */
    public final Context mSourceContext;
    /** The intents, parents first. */
    public final ArrayList<Intent> mIntents = new ArrayList<>();

    private TaskStackBuilder(Context context) {
        this.mSourceContext = context;
    }

    public static TaskStackBuilder create(Context context) {
        return new TaskStackBuilder(context);
    }

    /** Adds the component's declared parents, the furthest first. */
    public TaskStackBuilder addParentStack(ComponentName component) {
        int at = mIntents.size();
        try {
            ComponentName current = component;
            while (true) {
                ActivityInfo info = mSourceContext.getPackageManager().getActivityInfo(current, 0);
                if (info.parentActivityName == null) {
                    break;
                }
                current = new ComponentName(mSourceContext, info.parentActivityName);
                mIntents.add(at, new Intent().setComponent(current));
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /** Adds one intent. */
    public TaskStackBuilder addNextIntent(Intent intent) {
        mIntents.add(intent);
        return this;
    }

    /** Makes activity PendingIntents. */
    public static final class Pending {
        public PendingIntent getPendingIntent(Context context, Intent[] intents) {
            // Request code is always 0 and flags FLAG_UPDATE_CURRENT; the library takes both from
            // the caller.
            return PendingIntent.getActivities(context, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }
}
