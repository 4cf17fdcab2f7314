/*
 * Checks that a second run() arriving while the scanner already counts as running and waits for
 * answers does not start another scan. After the pending address's error arrives, the listener
 * must have seen exactly one stop and the scanner must no longer report scanning.
 */
package com.briredex.app.api.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.net.InetAddress;

import org.junit.Test;

/**
 * The scanner's own count of answers. A scan already marked running is never probed again, so
 * nothing here reaches the network.
 */
public class NetworkScannerTest {

    @Test
    public void aSecondRunWhileWaitingForAnswersLeavesTheRunningScanToFinish() throws Exception {
        NetworkScanner scanner = new NetworkScanner();
        // A one-element array, because the anonymous listener below can only capture an
        // effectively final local and must still increment a counter.
        int[] stops = {0};
        scanner.addListener(new ScannerListener() {
            @Override public void onHardwareFound(NetworkHardware hardware) { }
            @Override public void onScanComplete() { }
            @Override public void onScanError(Exception exception) { }
            @Override public void onScanStart() { }
            @Override public void onScanStop() { stops[0]++; }
        });
        // Setting the field directly puts the scanner in the running state without run() probing
        // the loopback address.
        scanner.scanning = true;
        scanner.addresses.add(InetAddress.getLoopbackAddress());

        scanner.run();
        // This error is the only answer the one listed address gets, so it is what must end the
        // scan.
        scanner.onHardwareConfigurationError(new Exception("no answer"));

        assertEquals(1, stops[0]);
        assertFalse(scanner.isScanning());
    }
}
