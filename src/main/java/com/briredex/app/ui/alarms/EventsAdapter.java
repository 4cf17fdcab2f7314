/*
 * Loads the events of the current day for the selected location and binds them into rows of the
 * alarm list. loadTodayEvents works out the day's bounds in seconds, tells the listener it is
 * loading, and passes itself to the API as the callback. onSuccess stores the list, records the
 * load time in shared preferences and tells the listener; onError passes the failure on. Each row
 * looks up its meter name among the available devices and formats date and time in the location's
 * zone.
 */
package com.briredex.app.ui.alarms;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briredex.app.R;
import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.http.ObjectCallback;
import com.briredex.app.api.models.Device;
import com.briredex.app.api.models.Event;
import com.briredex.app.ui.callback.AlarmListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

class EventsAdapter extends RecyclerView.Adapter implements ObjectCallback {

    private static final String TAG = EventsAdapter.class.getSimpleName();
    private final BriredexApi api;
    private final Context context;
    private List events;
    private final AlarmListener listener;

    public EventsAdapter(Context mContext, AlarmListener alarmListener) {
        listener = alarmListener;
        context = mContext;
        api = BriredexApi.getInstance(context.getApplicationContext());
    }

    /**
     * A null list shows no rows. On every call, the clear included, the load time is stored as
     * epoch milliseconds under "background_polling_last_date" in the private "app_preferences"
     * file.
     */
    private void setEvents(List events) {
        this.events = events;
        notifyDataSetChanged();

        SharedPreferences preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("background_polling_last_date", new Date().getTime());
        editor.apply();
    }

    public final Event getEvent(int position) {
        // Positions come from the shown list, so this expects a position below getItemCount.
        return (Event) events.get(position);
    }

    @Override
    public final void onError(Exception error) {
        listener.showError(error);
    }

    @Override
    public final void onSuccess(Object data) {
        List events = (List) data;
        setEvents(events);
        listener.updateEmptyState();
    }

    @SuppressWarnings("SameParameterValue")
    public final void loadTodayEvents(boolean loadOld) {
        // Clearing first empties the list at once, so the old day's events are not shown while the
        // new ones load.
        if (loadOld) setEvents(null);

        Date now = new Date();
        Calendar today = new GregorianCalendar();

        // If the zone can't be read, midnight is worked out in the device's zone. The zone is set
        // before the time, so the day's fields are worked out in it.
        try {
            TimeZone timeZone = api.getSelectedLocation().getTimeZone();
            today.setTimeZone(timeZone);
        } catch (Exception e) { e.printStackTrace(); }
        today.setTime(now);

        // Milliseconds are left as they were; the division by 1000 below drops them, so since is
        // the exact midnight in whole seconds.
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.HOUR_OF_DAY, 0);

        long midnightMillis = today.getTimeInMillis();
        long since = midnightMillis / 1000;
        // Adding a day keeps the time of day, so until is the next midnight in the same zone: on a
        // plain day until = since + 86400, and on a clock-change day it is 3600 more or less.
        today.add(Calendar.DAY_OF_YEAR, 1);
        midnightMillis = today.getTimeInMillis();
        long until = midnightMillis / 1000;

        listener.showLoading();
        api.loadEventsSince(since, until, this);
    }
    @Override
    public int getItemCount() { return events != null ? events.size() : 0; }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        EventHolder eventHolder = (EventHolder) holder;
        Event event = getEvent(position);
        List<Device> devices = api.getAvailableDevices();

        // A reused row starts as a new one does, blank and shown, so no earlier event's meter
        // name or error stays on it.
        eventHolder.meterNameView.setText("");
        eventHolder.meterNameView.setVisibility(View.VISIBLE);
        try {
            int eventDeviceId = event.getResourceId();
            // An id of 0 skips the search and leaves the name blank; if several devices match, the
            // last one's name stays.
            if (eventDeviceId != 0 && devices != null) {
                for (Device device : devices) {
                    try {
                        int deviceId = device.getDeviceId();
                        if (eventDeviceId == deviceId) eventHolder.meterNameView.setText(device.getName());
                    } catch (Exception e) { }
                }
            }
        } catch (Exception error) { eventHolder.meterNameView.setVisibility(View.INVISIBLE); }

        try {
            Date eventDate = event.getEventDate();

            // Day as d MMM yyyy and time as 24-hour HH:mm, with UK month names. New formatters are
            // made on each bind and use the device's zone unless the location zone can be read.
            SimpleDateFormat dayFormatter = new SimpleDateFormat("d MMM yyyy", Locale.UK);
            SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", Locale.UK);

            try {
                TimeZone timeZone = api.getSelectedLocation().getTimeZone();
                timeFormatter.setTimeZone(timeZone);
                dayFormatter.setTimeZone(timeZone);
            } catch (Exception e) { /* ignore time-zone errors */ }

            String dateString = dayFormatter.format(eventDate);
            String timeString = timeFormatter.format(eventDate);

            eventHolder.dateView.setText(dateString);
            eventHolder.timeView.setText(timeString);
        } catch (Exception error) {
            // An unreadable date shows the "now" string with no time.
            eventHolder.dateView.setText(context.getString(R.string.now));
            eventHolder.timeView.setText("");
        }

        try {
            eventHolder.titleView.setText(event.getName());
        } catch (Exception error) {
            eventHolder.titleView.setText("Unknown Event Title");
        }

        try {
            if (event.hasResponses()) {
                eventHolder.responsesIcon.setVisibility(View.VISIBLE);
            } else {
                eventHolder.responsesIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            eventHolder.responsesIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_alarm_item, parent, false);
        return new EventHolder(view, listener);
    }
}
