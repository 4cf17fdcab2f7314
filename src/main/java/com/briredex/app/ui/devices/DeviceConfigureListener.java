/*
 * Receives the device whose row button was pressed, so it can be configured.
 */
package com.briredex.app.ui.devices;

import com.briredex.app.api.models.Device;

public interface DeviceConfigureListener {
    void configureDevice(Device device);
}
