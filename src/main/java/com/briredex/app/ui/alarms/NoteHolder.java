/*
 * Holds the views of one note row (date, text, author name and the author's avatar image), found
 * by id once so NotesAdapter can fill them on each bind.
 */
package com.briredex.app.ui.alarms;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briredex.app.R;
import com.briredex.app.ui.views.GravatarImageView;

public final class NoteHolder extends RecyclerView.ViewHolder {
    final TextView dateView;
    final TextView noteView;
    final TextView userView;
    final GravatarImageView avatarView;

    public NoteHolder(View view) {
        super(view);
        dateView = (TextView) view.findViewById(R.id.date);
        noteView = (TextView) view.findViewById(R.id.note);
        userView = (TextView) view.findViewById(R.id.user);
        avatarView = (GravatarImageView) view.findViewById(R.id.avatar);
    }
}
