/*
 * Stand-in for the support library's inbox notification style (shortened names); hands on to the
 * framework's Notification.InboxStyle.
 */
package android.support.v4.app;

import android.app.Notification;

public class bb {

    private final Notification.InboxStyle style = new Notification.InboxStyle();

    /** Big title. */
    public bb a(CharSequence title) {
        style.setBigContentTitle(title);
        return this;
    }

    /** Adds a line. */
    public bb b(CharSequence line) {
        style.addLine(line);
        return this;
    }

    Notification.InboxStyle build() {
        return style;
    }
}
