/*
 * Holds fixed API paths. toString returns the path, which HardwareConfigurationRequest appends
 * after the scheme, host and optional port to build a URL.
 */
package com.briredex.app.api.requests;

public enum Endpoint {

    /*
     * Readings
     */

    READINGS("/API_V1/"),

    /*
     * Configuration
     */

    CONFIGURATION("/API_V1/Configuration"),

    /*
     * Alarms
     */

    ALARMS("/API_V1/Alarms");

    private final String path;

    Endpoint(String path) {
        this.path = path;
    }

    @Override
    public final String toString() {
        return path;
    }

}
