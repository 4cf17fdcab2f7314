/*
 * Notified by the device detail screen once the device's hardware check succeeds.
 */
package com.briredex.app.ui.devices;

public interface DeviceConfigureCallback {
    void onConfigured();
}
