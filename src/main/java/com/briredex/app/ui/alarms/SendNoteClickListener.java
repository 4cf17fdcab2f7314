/*
 * Sends the note typed in the add-note dialog when its send button is pressed, then closes the
 * dialog and shows a sending toast.
 */
package com.briredex.app.ui.alarms;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.briredex.app.R;

final class SendNoteClickListener implements DialogInterface.OnClickListener {
    final AlarmFragment fragment;
    final View noteView;
    SendNoteClickListener(AlarmFragment alarmFragment, View dialogView) {
        fragment = alarmFragment;
        noteView = dialogView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        EditText noteText = (EditText) noteView.findViewById(R.id.note_text);
        // The send starts before the dialog closes; its outcome comes back to SendNoteCallback.
        fragment.api.addEventNote(fragment.alarm, noteText.getText().toString(), new SendNoteCallback(fragment));
        dialog.dismiss();
        String sending = fragment.getString(R.string.sending);
        // Stored on the fragment so SendNoteCallback can cancel it when the reply comes.
        fragment.toast = Toast.makeText(fragment.mActivity, sending, Toast.LENGTH_LONG);
        fragment.toast.show();
    }
}
