/*
 * Stand-in for the support library's NotificationCompat: the notification builder, which builds
 * through the framework's Notification.Builder keeping what the app set on mNotification, and the
 * inbox style, which hands on to the framework's Notification.InboxStyle.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {

    public static class Builder {

        /** The notification whose icon, defaults, flags and delete intent the app sets. */
        public Notification mNotification = new Notification();
        /** Colour. */
        public int mColor;
        /** Category. */
        public String mCategory;
        /** Priority. */
        public int mPriority;
        /** Content intent. */
        public PendingIntent mContentIntent;

        private final Context context;
        private CharSequence title;
        private CharSequence text;
        private InboxStyle style;

        public Builder(Context context) {
            this.context = context;
        }

        /** Title. */
        public Builder setContentTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Text. */
        public Builder setContentText(CharSequence text) {
            this.text = text;
            return this;
        }

        /** Style. */
        public Builder setStyle(InboxStyle style) {
            this.style = style;
            return this;
        }

        /** Builds. */
        @SuppressWarnings("deprecation")
        public Notification build() {
            // Only the icon, delete intent and defaults of mNotification are read, and its flags
            // below; its other fields are dropped, unlike the library builder.
            Notification.Builder builder = new Notification.Builder(context)
                    .setSmallIcon(mNotification.icon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setColor(mColor)
                    .setCategory(mCategory)
                    .setPriority(mPriority)
                    .setContentIntent(mContentIntent)
                    .setDeleteIntent(mNotification.deleteIntent)
                    .setDefaults(mNotification.defaults);
            if (style != null) {
                builder.setStyle(style.build());
            }
            Notification notification = builder.build();
            notification.flags |= mNotification.flags;
            return notification;
        }
    }

    public static class InboxStyle {

        private final Notification.InboxStyle style = new Notification.InboxStyle();

        /** Big title. */
        public InboxStyle setBigContentTitle(CharSequence title) {
            style.setBigContentTitle(title);
            return this;
        }

        /** Adds a line. */
        public InboxStyle addLine(CharSequence line) {
            style.addLine(line);
            return this;
        }

        Notification.InboxStyle build() {
            return style;
        }
    }
}
