/*
 * Holds the views of the header row above an alarm's notes, found by id once when the holder is
 * made, with no click handling; NotesAdapter fills them with the event's date, time, meter, title
 * and description.
 */
package com.briredex.app.ui.alarms;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briredex.app.R;

public final class HeaderHolder extends RecyclerView.ViewHolder {
    final TextView dateView;
    final TextView timeView;
    final TextView meterNameView;
    final TextView titleView;
    final TextView descriptionView;

    public HeaderHolder(View view) {
        super(view);
        dateView = (TextView) view.findViewById(R.id.date);
        timeView = (TextView) view.findViewById(R.id.time);
        meterNameView = (TextView) view.findViewById(R.id.meter_name);
        titleView = (TextView) view.findViewById(R.id.alarm_title);
        descriptionView = (TextView) view.findViewById(R.id.alarm_description);
    }
}
