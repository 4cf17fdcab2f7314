/*
 * Finds hardware on the host's local networks when run. It takes each non-loopback interface
 * address that has a broadcast address, which in practice means IPv4. It probes every host address
 * in that range and sends a HardwareConfigurationRequest to each address that answers. Replies
 * come back through the HardwareConfigurationCallback methods, which record found hardware, notify
 * listeners and count responses. When the count equals the number of probed addresses, the scan is
 * reported complete and then stopped.
 */
package com.briredex.app.api.scanner;

import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.callbacks.HardwareConfigurationCallback;
import com.briredex.app.api.models.Device;
import com.briredex.app.api.requests.HardwareConfigurationRequest;
import com.briredex.app.api.scan.LocalNetworkException;
import com.briredex.app.api.scan.ScannerBusyException;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public final class NetworkScanner implements HardwareConfigurationCallback, Scanner, Serializable, Runnable {

    /*
     * Properties
     */

    // Found hardware properties
    protected final List<NetworkHardware> hardwareList = new ArrayList<>();

    // Listener properties
    protected final transient List<ScannerListener> listeners = new ArrayList<>();

    // Address management properties
    protected final List<InetAddress> addresses = new ArrayList<>();
    /**
     * This is true from the start of run until the last reply arrives or until no address answers.
     * run refuses to start while it is set.
     */
    protected boolean scanning = false;
    /**
     * Counts replies for the current scan, successes and errors alike, and is compared against
     * addresses.size().
     */
    protected int respondedCount = 0;

    /*
     * Methods
     */

    private void finishScan () {
        // The flag is cleared before onScanStop fires, so listeners already see isScanning()
        // return false.
        this.scanning = false;
        for (ScannerListener listener : this.listeners) {
            listener.onScanStop();
        }
    }

    private void addHardware (NetworkHardware hardware) {
        // hardwareList is not cleared when a new scan starts, so hardware found in two scans is
        // listed twice.
        this.hardwareList.add(hardware);
        for (ScannerListener listener : this.listeners) {
            listener.onHardwareFound(hardware);
        }
    }

    /*
     * Inherited methods
     */

    @Override
    public final void onHardwareConfigurationComplete(NetworkHardware hardware) {

        // An exception from addHardware, such as one thrown by a listener, is only logged, so the
        // reply is still counted below.
        try {

            BriredexApi.Log("Network Hardware Found: " + hardware.getMacAddress());
            this.addHardware(hardware);

        } catch (Exception error) {
            BriredexApi.Log("Network Hardware Found with Error: " + error.getMessage());
        }

        // The scan completes once every queried address has responded
        this.respondedCount += 1;

        // onScanComplete fires before finishScan, so listeners see complete and then stop. For
        // example, with 4 probed addresses the fourth reply, success or error, ends the scan.
        if (this.respondedCount == this.addresses.size()) {
            for (ScannerListener listener : this.listeners) {
                listener.onScanComplete();
            }
            finishScan();
        }

    }

    @Override
    public final void addListener(ScannerListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public final void findHardwareForDevice(Device device) {

        // The search stops at the first hardware that reports hosting the device, and it only logs
        // that match; nothing is returned or stored. If one hardware's check throws, the stack
        // trace is printed and the search moves on.
        for (NetworkHardware hardware : this.hardwareList) {
            try {
                if (hardware.isHostingDevice(device)) {
                    BriredexApi.Log("Found Device Hardware: " + hardware.getMacAddress());
                    break;
                }
            } catch (Exception error) {
                error.printStackTrace();
            }

        }

    }

    @Override
    public final void onHardwareConfigurationError(Exception error) {
        BriredexApi.Log("Network Hardware Find Error: " + error.getMessage());
        // Errors count as replies, so an address that never yields a configuration still lets the
        // scan end.
        this.respondedCount += 1;

        if (this.respondedCount == this.addresses.size()) {
            for (ScannerListener listener : this.listeners) {
                listener.onScanComplete();
            }
            this.finishScan();
        }

    }

    @Override
    public final boolean isScanning() {
        return this.scanning;
    }

    @Override
    public final void run() {

        try {

            try {

                // Only one scan at a time; the busy exception is caught at the outer level and
                // printed, and leaves the running scan's counts alone.
                if (this.scanning) {
                    throw new ScannerBusyException();
                }

                this.scanning = true;

                // Reset values
                this.respondedCount = 0;
                this.addresses.clear();

                try {

                    Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
                    while (nets.hasMoreElements()) {
                        NetworkInterface netInt = nets.nextElement();
                        if (!netInt.isLoopback()) {
                            for (InterfaceAddress interfaceAddress : netInt.getInterfaceAddresses()) {
                                InetAddress broadcastAddress = interfaceAddress.getBroadcast();
                                if (broadcastAddress != null) {

                                    /*
                                     * Calculate network address range
                                     */

                                    // Generate a subnet mask for this interface
                                    int networkPrefixLength = interfaceAddress.getNetworkPrefixLength();
                                    // The all-ones 32-bit value is shifted right by the prefix
                                    // length and XORed with all ones, which leaves the top prefix
                                    // bits set. For example, prefix 24 gives 0xFFFFFF00, which is
                                    // 255.255.255.0.
                                    long subnetMaskLong = (0xffffffffL >> networkPrefixLength) ^ 0xffffffffL;

                                    // Calculate this interfaces network start and end addresses
                                    int broadcastAddressInteger = ByteBuffer.wrap(broadcastAddress.getAddress()).getInt();
                                    int networkStartIP = (int) subnetMaskLong & broadcastAddressInteger;
                                    int networkEndIP = broadcastAddressInteger;

                                    // Collect every reachable address between the network and broadcast addresses (both excluded)
                                    for (int addressInteger = networkStartIP + 1; addressInteger < networkEndIP; addressInteger++) {
                                        final byte[] buffer = ByteBuffer.allocate(4).putInt(addressInteger).array();
                                        InetAddress networkAddress = InetAddress.getByAddress(buffer);
                                        // Each probe waits up to 10 ms on this thread, so a /24
                                        // network means up to 254 probes in sequence.
                                        if (networkAddress.isReachable(10)) {
                                            this.addresses.add(networkAddress);
                                        }
                                    }

                                }
                            }
                        }
                    }
                } catch (Exception error) {
                    // A failure while listing interfaces or probing ends address collection, but
                    // the addresses gathered so far are kept and still queried.
                    BriredexApi.Log("Network Error: " + error.getMessage());
                }

                // port is left unset, so each request uses the default HTTP port. Requests go out
                // before onScanStart fires, so a fast reply can reach the callbacks first.
                for (InetAddress address : this.addresses) {
                    HardwareConfigurationRequest hardwareConfigurationRequest = new HardwareConfigurationRequest();
                    hardwareConfigurationRequest.listener = this;
                    hardwareConfigurationRequest.address = address;
                    hardwareConfigurationRequest.queryConfiguration();
                }

                if (!this.addresses.isEmpty()) {

                    for (ScannerListener listener : this.listeners) {
                        listener.onScanStart();
                    }

                } else {
                    // An empty address list, whether from no usable interface or no host
                    // answering, becomes LocalNetworkException and is handled just below.
                    throw new LocalNetworkException();
                }

            } catch (LocalNetworkException error) {
                BriredexApi.Log("Scanner Network Error: " + error.getMessage());
                // No response will come to end this scan, so it ends here and a later one can run.
                this.scanning = false;
                for (ScannerListener listener : this.listeners) {
                    listener.onScanError(error);
                }
            }

        } catch (ScannerBusyException error) {
            error.printStackTrace();
        }

    }

}
