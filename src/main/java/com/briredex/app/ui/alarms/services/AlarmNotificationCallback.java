/*
 * Takes the result of a background event lookup and keeps the events dated at or after the stored
 * poll time. If any event is also at or after the stored notify time, it posts one inbox-style
 * notification listing the kept events. Tapping the notification opens MainActivity with an
 * "alarms" extra in a fresh task, and dismissing it broadcasts "notification_dismissed" to
 * NotificationDismissedReceiver. Both timestamps are read from the given preferences and written
 * through the given editor. onError and a normally returning onSuccess both end by passing the
 * stored intent to BackgroundAlarmReceiver.completeWakefulIntent.
 */
package com.briredex.app.ui.alarms.services;

import android.app.NotificationManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.briredex.app.R;
import com.briredex.app.api.http.ObjectCallback;
import com.briredex.app.api.models.Event;
import com.briredex.app.ui.MainActivity;
import com.briredex.app.ui.alarms.receiver.BackgroundAlarmReceiver;
import com.briredex.app.ui.receiver.NotificationDismissedReceiver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class AlarmNotificationCallback implements ObjectCallback
{
    final BackgroundAlarmsService service;
    final SharedPreferences       preferences;
    final Context                 context;
    final SharedPreferences.Editor editor;
    final Intent                   intent;

    AlarmNotificationCallback(final BackgroundAlarmsService service, final SharedPreferences preferences, final Context context, final SharedPreferences.Editor editor, final Intent intent)
    {
        this.service = service;
        this.preferences = preferences;
        this.context = context;
        this.editor = editor;
        this.intent = intent;
    }

    /**
     * A failed lookup writes no preferences and only releases the wake lock taken when the service
     * was started.
     */
    @Override
    public final void onError(final Exception ex)
    {
        BackgroundAlarmReceiver.completeWakefulIntent(intent);
    }

    @Override
    public final void onSuccess(final Object obj)
    {
        // The result must be a List of Event; any other type throws ClassCastException at this
        // cast.
        final List<Event> events = (List<Event>) obj;
        // A null or empty list skips all preference writes but still reaches the final
        // BackgroundAlarmReceiver.completeWakefulIntent call.
        if (events != null && events.size() > 0)
        {
            // A missing key defaults to the current time, so on a first run only events from now
            // on count. With no stored value and now at 1000, an event at 900 is dropped and one
            // at 1200 is kept.
            final long lastDate = preferences.getLong("background_polling_last_date", new Date().getTime());
            final long lastNotifyDate = preferences.getLong("background_notify_last_date", new Date().getTime());

            final ArrayList<Event> alarms = new ArrayList<Event>();
            boolean shouldNotify = false;
            for (Event event : events)
            {
                try
                {
                    // The two checks are independent, so an event can be listed without causing a
                    // notice, and the reverse. An event whose date cannot be read is passed over
                    // by the empty catch.
                    if (event.getEventDate().getTime() >= lastDate)
                        alarms.add(event);
                    if (event.getEventDate().getTime() >= lastNotifyDate)
                        shouldNotify = true;
                }
                catch (Exception e)
                {
                }
            }

            // A notice needs both a new-enough event and at least one listed event. With a poll
            // time of 500 and a notify time of 800, events at 600 and 700 are both listed but
            // nothing is posted.
            if (shouldNotify && alarms.size() > 0)
            {
                // A single alarm uses the singular text; otherwise the count fills the plural
                // format, so three alarms put 3 into that string.
                final String alarmsString = alarms.size() == 1 ? service.getString(R.string.notification_alarm_singular) : String.format(service.getString(R.string.notification_alarm_plural), alarms.size());
                final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                // The builder's fields are set directly; DEFAULT_ALL asks for the default sound,
                // vibration and lights.
                builder.mNotification.icon = R.drawable.ic_briredex_logo;
                builder.setContentTitle(service.getString(R.string.briredex_alarms));
                builder.mColor = context.getResources().getColor(R.color.green);
                builder.setContentText(alarmsString);
                builder.mNotification.defaults = Notification.DEFAULT_ALL;
                builder.mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
                builder.mCategory = "alarm";
                builder.mPriority = Notification.PRIORITY_HIGH;

                // FLAG_AUTO_CANCEL removes the notice once it is tapped.
                builder.mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

                final NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                inboxStyle.setBigContentTitle(alarmsString);
             
                for (final Event event : alarms)
                {
                    try
                    {
                        // Each line is formatted with the time_fmt pattern in Locale.UK, in the
                        // selected location's zone when that can be read and in the device zone
                        // otherwise.
                        final SimpleDateFormat dateFormat = new SimpleDateFormat(service.getString(R.string.time_fmt), Locale.UK);
                        try
                        {
                            dateFormat.setTimeZone(service.eventApi.getSelectedLocation().getTimeZone());
                        }
                        catch (Exception e)
                        {
                        }
                        inboxStyle.addLine(dateFormat.format(event.getEventDate()) + " - " + event.getName());
                    }
                    catch (Exception e)
                    {
                        // If reading or formatting an event fails, the singular alarm text takes
                        // its place, so the inbox still has one line per listed alarm.
                        inboxStyle.addLine(service.getString(R.string.notification_alarm_singular));
                    }
                }
                builder.setStyle(inboxStyle);

                final Intent notificationIntent = new Intent(context, MainActivity.class);
                notificationIntent.putExtra("alarms", true);

                final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                // MainActivity's declared parents come first, then the notification intent.
                stackBuilder.addParentStack(new ComponentName(stackBuilder.mSourceContext, MainActivity.class));
                stackBuilder.addNextIntent(notificationIntent);
                if (stackBuilder.mIntents.isEmpty())
                {
                    throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
                }
                final Intent[] stackIntents = stackBuilder.mIntents.toArray(new Intent[stackBuilder.mIntents.size()]);
                // The first intent gets NEW_TASK, CLEAR_TASK and TASK_ON_HOME, so a tap replaces
                // any existing task and Back from it returns to the home screen.
                stackIntents[0] = new Intent(stackIntents[0]).addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                final PendingIntent notificationPendingIntent = TaskStackBuilder.IMPL.getPendingIntent(stackBuilder.mSourceContext, stackIntents);

                builder.mContentIntent = notificationPendingIntent;

                final Intent deleteIntent = new Intent(context, NotificationDismissedReceiver.class);
                deleteIntent.setAction("notification_dismissed");

                // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier dismiss
                // PendingIntent for the same intent and creates a new one.
                final PendingIntent deletePendingIntent = PendingIntent.getBroadcast(
                        context, 0,
                        deleteIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT
                );
                builder.mNotification.deleteIntent = deletePendingIntent;

                final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed id 666 makes each new notice replace the previous one rather than
                // stack.
                notificationManager.notify(666, builder.build());

                // The notify time moves to now only when a notice is actually posted.
                editor.putLong("background_notify_last_date", new Date().getTime());
            }

            // The poll time moves on to now, so the next poll lists only events from here on.
            editor.putLong("background_polling_last_date", new Date().getTime());
            // The notify time is seeded with now only when the key has never been stored.
            if (!preferences.contains("background_notify_last_date"))
                editor.putLong("background_notify_last_date", new Date().getTime());
            // Every put above is written by this single apply.
            editor.apply();
        }
        // Runs whether or not the list held events, ending the wake lock for this poll.
        BackgroundAlarmReceiver.completeWakefulIntent(intent);
    }
}
