/*
 * Handles the reply to sending a note. Each outcome cancels the toast still showing and shows its
 * own. Success feeds the returned notes through the adapter's account loading so the list updates.
 */
package com.briredex.app.ui.alarms;

import android.widget.Toast;

import com.briredex.app.R;
import com.briredex.app.api.http.ObjectCallback;
import com.briredex.app.api.models.Note;

import java.util.List;

final class SendNoteCallback implements ObjectCallback {
    final AlarmFragment fragment;
    SendNoteCallback(AlarmFragment alarmFragment) {
        fragment = alarmFragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onError(Exception error) {
        String message = fragment.getString(R.string.unable_to_send_note);
        if (fragment.toast != null) fragment.toast.cancel();
        fragment.toast = Toast.makeText(fragment.mActivity, message, Toast.LENGTH_LONG);
        fragment.toast.show();
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onSuccess(Object obj) {
        // The reply is taken as the complete note list: shown notes missing from it are removed by
        // the merge.
        List<Note> notes = (List<Note>) obj;
        String message = fragment.getString(R.string.note_sent);
        if (fragment.toast != null) fragment.toast.cancel();
        fragment.toast = Toast.makeText(fragment.mActivity, message, Toast.LENGTH_SHORT);
        fragment.toast.show();
        fragment.adapter.loadAccounts(notes);
    }
}
