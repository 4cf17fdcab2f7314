/*
 * Describes a runnable hardware search that reports whether it is running, accepts listeners and
 * looks up the hardware hosting a Device.
 */
package com.briredex.app.api.scanner;

import com.briredex.app.api.models.Device;

public interface Scanner extends Runnable {

    boolean isScanning();

    void addListener(ScannerListener listener);
    void findHardwareForDevice(Device device);

}
