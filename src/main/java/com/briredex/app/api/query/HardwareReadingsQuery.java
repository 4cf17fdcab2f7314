/*
 * HardwareReadingsQuery builds readings URLs for hardware on the local network instead of
 * per-device paths. It groups the hardware ids of accessible devices by their Hardware and emits
 * one URL per Hardware that lists those ids. Errors for a single device or host are logged and
 * skipped, so the returned list can be shorter than the number of hosts.
 */
package com.briredex.app.api.query;

import android.text.TextUtils;

import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.models.Device;
import com.briredex.app.api.models.Hardware;
import com.briredex.app.api.requests.Endpoint;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class HardwareReadingsQuery extends ReadingsQuery {

    @Override public List buildQueries() {

        // Init
        List queries = new ArrayList();
        // Maps each Hardware to a list of its devices' hardware id strings. Neither Hardware nor
        // Model overrides equals or hashCode, so keys match by object identity.
        Hashtable hardwareQueries = new Hashtable();
        // Properties are joined by their labels: Sys_Energy and Sys_Power give "E+P".
        String properties = TextUtils.join("+", this.getProperties());

        // Loop Devices
        for (Device device : (List<Device>)this.getDevices()) {
            try {

                // Devices with no linked Hardware are skipped, which keeps getHardware from
                // throwing.
                if(device.isAccessible()) {
                    // Add Hardware Query String or new entry
                    if (hardwareQueries.containsKey(device.getHardware())) {
                        ((ArrayList)hardwareQueries.get(device.getHardware())).add(device.getHardwareId());
                    }
                    else {
                        hardwareQueries.put(device.getHardware(), new ArrayList());
                        ((ArrayList)hardwareQueries.get(device.getHardware())).add(device.getHardwareId());
                    }
                }
            } catch (Exception e) {

                // Log Error
                BriredexApi.Log("|= Error adding device query: " + e.getMessage());

            }
        }


        // Loop HashTable
        long currentTime = new Date().getTime();
        // Hashtable iteration order is not defined, so the order of the URLs need not follow the
        // device order.
        for (Map.Entry<Hardware,List> hardwareMeters : (Set<Map.Entry>) hardwareQueries.entrySet()) {
            Hardware hardware = hardwareMeters.getKey();
            // Two devices with ids "3" and "5" on the same host give "3+5".
            String meters = TextUtils.join("+", (ArrayList)hardwareQueries.get(hardware));

            try {

                queries.add(String.format("http://%s%s?meterId=%s&fields=%s&%d",
                        hardware.getIPAddress().getHostAddress() + ((hardware.getPort() != null)? ":" + hardware.getPort() : ""), Endpoint.READINGS.toString(),  meters, properties, currentTime));

            } catch (Exception e) {

                // Log Error
                BriredexApi.Log("|= Error creating hardware Readings query string: " + e.getMessage());

            }

        }

        // Return Results
        return queries;

    }

}
