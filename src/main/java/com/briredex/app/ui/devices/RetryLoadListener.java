/*
 * Retry button on the list's load error; it starts the device load again, and the result clears or
 * replaces the error.
 */
package com.briredex.app.ui.devices;

import android.view.View;

final class RetryLoadListener implements View.OnClickListener {
    final DeviceListFragment fragment;

    RetryLoadListener(DeviceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.adapter.loadDevices();
    }
}
