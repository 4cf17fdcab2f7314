/*
 * Fetches devices from the "/channels" endpoint, optionally filtered by organization, and turns
 * the "channels" array of the answer into Device objects. load sends a GET with this object as the
 * callback. onSuccess hands the list first to a DevicesCallback listener and then to the callbacks
 * from BaseRequest, and onError does the same for failures.
 */
package com.briredex.app.api.http.request;

import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.callbacks.DevicesCallback;
import com.briredex.app.api.http.JsonCallback;
import com.briredex.app.api.models.Device;
import com.briredex.app.api.models.Organization;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * DevicesRequest fetches a list of devices from the API.
 */
public final class DevicesRequest extends BaseRequest implements JsonCallback {

    /**
     * When set, its id is sent as the organization query value; when null, all devices are
     * requested with an empty query.
     */
    public Organization organization;

    public final void load() {

        HttpRequest request = new HttpRequest();
        request.setUrl(baseUrl() + Endpoint.DEVICES.toString());

        if (this.organization != null) {
            try {
                // A failure to read the organization id sends no request and is answered as an
                // error.
                request.getAsync("organization=" + this.organization.getId(), this);
            } catch (Exception e) {
                e.printStackTrace();
                onError(e);
            }
        } else {
            request.getAsync("", this);
        }
    }

    @Override
    public final void onError(Exception e) {
        if (hasListener()) {
            ((DevicesCallback)listener).onDevicesRequestError(e);
        }

        super.onError(e);
    }

    @Override
    public final void onSuccess(JSONObject json) {
        try {

            List<Device> targets = new ArrayList<>();

            // A missing "channels" key throws and is reported as an error, while a value that is
            // not an array yields an empty list that still completes.
            Object obj = json.get("channels");
            if (obj instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray)obj;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    Device target = new Device(object);
                    targets.add(target);
                }
            }

            if (hasListener()) {
                ((DevicesCallback)listener).onDevicesRequestComplete(targets);
            }

            notifyComplete(targets);
        } catch (Exception e) {
            BriredexApi.Log("Devices Request Load Error: " + e.getMessage());

            // The listener is told here and the callbacks below, so each hears this failure once.
            if (hasListener()) {
                ((DevicesCallback)listener).onDevicesRequestError(e);
            }

            super.onError(e);
        }
    }

}
