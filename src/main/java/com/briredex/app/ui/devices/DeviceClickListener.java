/*
 * Row button click handler that passes its bound device to the adapter's configure listener, read
 * at click time, and does nothing while that listener is null.
 */
package com.briredex.app.ui.devices;

import android.view.View;

import com.briredex.app.api.models.Device;

final class DeviceClickListener implements View.OnClickListener {
    final DeviceAdapter adapter;
    final Device device;

    DeviceClickListener(DeviceAdapter adapter, Device device) {
        this.adapter = adapter;
        this.device = device;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.configureDevice(device);
        }
    }
}
