/*
 * Asks one network host for its configuration and turns the JSON reply into a Hardware object
 * tagged with that host's address and port. queryConfiguration sends a GET without saved
 * credentials and registers this object as the JSON callback, so the reply arrives later in
 * onSuccess or onError. Each outcome goes first to the listener, if one is set, and then to the
 * base request through notifyComplete or super.onError.
 */
package com.briredex.app.api.requests;

import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.callbacks.HardwareConfigurationCallback;
import com.briredex.app.api.http.ApiRequest;
import com.briredex.app.api.http.JsonCallback;
import com.briredex.app.api.http.request.BaseRequest;
import com.briredex.app.api.models.Hardware;

import java.net.InetAddress;

import org.json.JSONObject;

public final class HardwareConfigurationRequest extends BaseRequest implements JsonCallback {

    /*
     * Properties
     */

    // Hardware properties
    public InetAddress address;
    public Integer port;

    /*
     * Methods
     */

    public final void queryConfiguration () {
        try {

            ApiRequest apiRequest = new ApiRequest();
            apiRequest.setUseSavedCredentials(false);
            apiRequest.setUrl("http://" + address.getHostAddress() + (port != null ? ":" + port : "") + Endpoint.CONFIGURATION.toString());
            apiRequest.getAsync("", this);

        } catch (Exception error) {

            BriredexApi.Log("Hardware Configuration Added Query Error: " + error.getMessage());

        }
    }

    @Override
    public final void onError(Exception error) {

        if (this.hasListener()) {
            ((HardwareConfigurationCallback) this.listener).onHardwareConfigurationError(error);
        }

        super.onError(error);

    }

    @Override
    public final void onSuccess(JSONObject json) {

        // A response that cannot be turned into Hardware is answered as an error.
        try {

            final Hardware deviceHardware = new Hardware(json);
            deviceHardware.setIPAddress(address);
            deviceHardware.setPort(port);

            Object macAddress = deviceHardware.getProperty("macAddress");
            BriredexApi.Log("Hardware Configuration Loaded: " + macAddress);

            if (this.hasListener()) {
                ((HardwareConfigurationCallback) this.listener).onHardwareConfigurationComplete(deviceHardware);
            }

            this.notifyComplete(deviceHardware);

        } catch (Exception error) {
            BriredexApi.Log("Hardware Configuration Loaded Error: " + error.getMessage());
            // Exceptions thrown by the listener's complete handler land here too, so a listener
            // can get onHardwareConfigurationError after onHardwareConfigurationComplete.
            onError(error);
        }

    }

}
