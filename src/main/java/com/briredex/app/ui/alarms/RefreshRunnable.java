/*
 * Runs one refresh: signals loading, then fetches the alarm event's notes with NotesAdapter as the
 * reply's callback.
 */
package com.briredex.app.ui.alarms;

final class RefreshRunnable implements Runnable {
    final AlarmFragment fragment;
    RefreshRunnable(AlarmFragment alarmFragment) {
          fragment = alarmFragment;
    }

    @Override
    public final void run() {
        NotesAdapter adapter = fragment.adapter;
        adapter.listener.showLoading();
        adapter.api.loadEventNotes(adapter.event, adapter);
    }
}
