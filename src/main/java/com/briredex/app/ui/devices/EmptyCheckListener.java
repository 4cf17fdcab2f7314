/*
 * Check button on the no-devices notice; it reloads the device list through the adapter, and the
 * result replaces the notice.
 */
package com.briredex.app.ui.devices;

import android.view.View;

final class EmptyCheckListener implements View.OnClickListener {
    final DeviceListFragment fragment;

    EmptyCheckListener(DeviceListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.adapter.loadDevices();
    }
}
