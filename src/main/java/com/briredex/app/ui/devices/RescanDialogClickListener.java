/*
 * OK handler of the rescan dialog: it starts a network scan with the activity as the scanner
 * listener, then shows the activity's progress dialog, creating it on first use. Both constructor
 * arguments are the same activity in the shown caller.
 */
package com.briredex.app.ui.devices;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.briredex.app.R;

final class RescanDialogClickListener implements DialogInterface.OnClickListener {
    final DevicesActivity activity;
    final DevicesActivity parentActivity;

    RescanDialogClickListener(DevicesActivity activity, DevicesActivity parentActivity) {
        this.activity = activity;
        this.parentActivity = parentActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.api.scanNetwork(parentActivity);

        // An existing dialog is shown again instead of a second one being built;
        // DismissProgressRunnable resets the field once a scan ends.
        if (activity.progressDialog == null) {
            activity.progressDialog = new ProgressDialog(parentActivity, R.style.LightDialog);
            activity.progressDialog.setTitle(activity.getString(R.string.rescan_dialog_title));
            activity.progressDialog.setMessage(activity.getString(R.string.rescan_dialog_message));
            activity.progressDialog.setIndeterminate(true);
        }

        activity.progressDialog.show();
    }
}
