/*
 * Receives the NetworkHardware built from a configuration query, or the exception that ended it.
 */
package com.briredex.app.api.callbacks;

import com.briredex.app.api.scanner.NetworkHardware;

public interface HardwareConfigurationCallback {
    void onHardwareConfigurationComplete(NetworkHardware hardware);
    void onHardwareConfigurationError(Exception error);
}
