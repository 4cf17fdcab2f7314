/*
 * Dialog button handler that tells the settings activity's API object to scan the network for
 * devices again. It ignores which button fired it.
 */
package com.briredex.app.ui.settings;

import android.content.DialogInterface;

/**
 * RescanClickListener rescans the network for devices
 */
final class RescanClickListener implements DialogInterface.OnClickListener {

    final SettingsActivity activity;

    RescanClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        activity.api.scanNetwork();
    }
}
