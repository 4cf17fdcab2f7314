/*
 * Runs on the main thread after a scan ends or fails. It closes and forgets the activity's
 * progress dialog, if one is open, and redraws the list screen's rows if the fragment manager
 * still finds that screen by its tag.
 */
package com.briredex.app.ui.devices;

final class DismissProgressRunnable implements Runnable {
    final DevicesActivity activity;

    DismissProgressRunnable(DevicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }

        DeviceListFragment listFragment = (DeviceListFragment) activity.mFragmentManager.findFragmentByTag(DeviceListFragment.TAG);

        if (listFragment != null) {
            listFragment.adapter.notifyDataSetChanged();
        }
    }
}
