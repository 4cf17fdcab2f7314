/*
 * Describes hardware reachable at an IP address, with a MAC address, that can say whether it hosts
 * a Device.
 */
package com.briredex.app.api.scanner;

import com.briredex.app.api.models.Device;

import java.net.InetAddress;

public interface NetworkHardware {

    InetAddress getIPAddress();
    String getMacAddress();

    boolean isHostingDevice(Device device);

}
