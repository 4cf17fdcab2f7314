/*
 * Stand-in for the support library's wakeful broadcast receiver: starts a
 * service with a partial wake lock held for it, and ends the lock when the service says its work
 * for that intent is done.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {

    private static final String EXTRA_WAKE_LOCK_ID = "android.support.content.wakelockid";
    private static final long MAX_HOLD_MILLIS = 60 * 1000;
    private static final SparseArray<PowerManager.WakeLock> HELD = new SparseArray<>();
    private static int nextId = 1;

    /** Starts the service with a wake lock held until completeWakefulIntent(Intent) is called for the same intent. */
    public static ComponentName startWakefulService(Context context, Intent intent) {
        synchronized (HELD) {
            int id = nextId++;
            intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
            ComponentName service = context.startService(intent);
            if (service != null) {
                PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock lock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakeful:" + service.flattenToShortString());
                lock.setReferenceCounted(false);
                lock.acquire(MAX_HOLD_MILLIS);
                HELD.put(id, lock);
            }
            return service;
        }
    }

    /** Ends the wakeful work started for the intent; false when there is none. */
    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        synchronized (HELD) {
            PowerManager.WakeLock lock = HELD.get(id);
            // An unknown id gives false here; the library logs and returns true, taking the lock
            // as timed out.
            if (lock == null) {
                return false;
            }
            lock.release();
            HELD.remove(id);
            return true;
        }
    }
}
