/*
 * Switch handler for one row: turning the switch on includes the bound device in the API's
 * selection, and turning it off excludes it. DeviceAdapter detaches it before setting the switch
 * state while binding.
 */
package com.briredex.app.ui.devices;

import android.widget.CompoundButton;

import com.briredex.app.api.models.Device;

final class DeviceToggleListener implements CompoundButton.OnCheckedChangeListener {
    final DeviceAdapter adapter;
    final Device device;

    DeviceToggleListener(DeviceAdapter adapter, Device device) {
        this.adapter = adapter;
        this.device = device;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            adapter.api.includeDevice(device);
        } else {
            adapter.api.excludeDevice(device);
        }
    }
}
