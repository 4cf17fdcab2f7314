/*
 * Defines the callbacks a scanner fires as a scan starts, finds hardware, completes, stops or
 * fails.
 */
package com.briredex.app.api.scanner;

public interface ScannerListener {

    void onScanStart();
    void onScanStop();

    void onHardwareFound(NetworkHardware hardware);
    void onScanComplete();
    void onScanError(Exception error);

}
