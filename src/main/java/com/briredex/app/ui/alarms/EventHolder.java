/*
 * Holds one event row of the alarm list, with its date, time, meter name, title and responses
 * icon, and reports a tap anywhere on the row to the alarm listener.
 */
package com.briredex.app.ui.alarms;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briredex.app.R;
import com.briredex.app.ui.callback.AlarmListener;

final class EventHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    final AlarmListener listener;
    final TextView dateView;
    final TextView timeView;
    final TextView meterNameView;
    final TextView titleView;
    final ImageView responsesIcon;

    public EventHolder(View view, AlarmListener alarmListener) {
        super(view);
        listener = alarmListener;
        view.setOnClickListener(this);
        dateView = (TextView) view.findViewById(R.id.date);
        timeView = (TextView) view.findViewById(R.id.time);
        meterNameView = (TextView) view.findViewById(R.id.meter_name);
        titleView = (TextView) view.findViewById(R.id.alarm_title);
        responsesIcon = (ImageView) view.findViewById(R.id.responses);
    }

    @Override
    public final void onClick(View v) {
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the adapter has pending
        // changes, so the listener may receive -1.
        listener.onItemClick(v, getAdapterPosition());
    }
}
