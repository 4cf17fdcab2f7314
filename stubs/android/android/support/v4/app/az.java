/*
 * Stand-in for the support library's notification builder (shortened names); builds through the
 * framework's Notification.Builder, keeping what the app set on B.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class az {

    /** The notification whose icon, defaults, flags and delete intent the app sets. */
    public Notification B = new Notification();
    /** Colour. */
    public int y;
    /** Category. */
    public String w;
    /** Priority. */
    public int j;
    /** Content intent. */
    public PendingIntent d;

    private final Context context;
    private CharSequence title;
    private CharSequence text;
    private bb style;

    public az(Context context) {
        this.context = context;
    }

    /** Title. */
    public az a(CharSequence title) {
        this.title = title;
        return this;
    }

    /** Text. */
    public az b(CharSequence text) {
        this.text = text;
        return this;
    }

    /** Style. */
    public az a(bb style) {
        this.style = style;
        return this;
    }

    /** Builds. */
    @SuppressWarnings("deprecation")
    public Notification a() {
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(B.icon)
                .setContentTitle(title)
                .setContentText(text)
                .setColor(y)
                .setCategory(w)
                .setPriority(j)
                .setContentIntent(d)
                .setDeleteIntent(B.deleteIntent)
                .setDefaults(B.defaults);
        if (style != null) {
            builder.setStyle(style.build());
        }
        Notification notification = builder.build();
        notification.flags |= B.flags;
        return notification;
    }
}
