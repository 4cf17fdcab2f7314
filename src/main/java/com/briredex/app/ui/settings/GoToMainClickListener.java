/*
 * Dialog button handler that relaunches MainActivity and finishes the fragment's host activity, so
 * newly created screens pick up a changed preference such as the theme.
 */
package com.briredex.app.ui.settings;

import android.content.DialogInterface;
import android.content.Intent;

import com.briredex.app.ui.MainActivity;

final class GoToMainClickListener implements DialogInterface.OnClickListener {

    final SettingsFragment fragment;

    GoToMainClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Restart the main activity in a fresh task
        Intent mainIntent = new Intent(fragment.getActivity(), MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity already in the task, so Back
        // cannot return to the old screens.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        fragment.getActivity().startActivity(mainIntent);
        // The settings activity is also finished explicitly after the launch.
        fragment.getActivity().finish();
    }
}
