/*
 * Stand-in for the support library's wakeful broadcast receiver (shortened names). The app starts
 * no wakeful work, so a(Intent) finds none to end.
 */
package android.support.v4.b;

import android.content.BroadcastReceiver;
import android.content.Intent;

public abstract class i extends BroadcastReceiver {

    /** Ends the wakeful work started for the intent; false when there is none. */
    public static boolean a(Intent intent) {
        return false;
    }
}
