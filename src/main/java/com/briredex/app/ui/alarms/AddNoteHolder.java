/*
 * Holds the footer row with the add-note button and forwards taps on that button, not the whole
 * row, to the alarm listener.
 */
package com.briredex.app.ui.alarms;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.briredex.app.R;
import com.briredex.app.ui.callback.AlarmListener;

public final class AddNoteHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    final AlarmListener listener;
    final Button addNoteButton;
    public AddNoteHolder(View view, AlarmListener alarmListener) {
        super(view);
        listener = alarmListener;
        addNoteButton = (Button) view.findViewById(R.id.add_note);
        addNoteButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        // The button itself is passed, so the listener can tell this click by its add_note id.
        listener.onItemClick(v, getAdapterPosition());
    }
}
