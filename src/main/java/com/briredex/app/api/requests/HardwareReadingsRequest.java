/*
 * Loads readings for a HardwareReadingsQuery. It sends one GET without saved credentials for each
 * URL from readings.buildQueries and merges each JSON reply into that query. completedCount and
 * expectedCount are shared by both callbacks and track how many replies have returned. When the
 * two counts match, the filled query goes to the listener and to notifyComplete. A failed reply
 * still counts toward completion, and a reply that fails to parse is only logged.
 */
package com.briredex.app.api.requests;

import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.callbacks.HardwareReadingsCallback;
import com.briredex.app.api.http.ApiRequest;
import com.briredex.app.api.http.JsonCallback;
import com.briredex.app.api.http.request.BaseRequest;
import com.briredex.app.api.models.Reading;
import com.briredex.app.api.query.HardwareReadingsQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class HardwareReadingsRequest extends BaseRequest implements JsonCallback {

    /*
     * Properties
     */

    // Readings properties
    public HardwareReadingsQuery readings;

    // Load management properties
    private Integer completedCount = 0;
    private Integer expectedCount = 0;

    /*
     * Methods
     */

    public final void queryDeviceReadings () {

        if (readings != null) {

            try {

                List<String> queriesToLoad = readings.buildQueries();

                if (queriesToLoad.size() > 0) {
                    // This is set before any request goes out, so an early reply already compares
                    // against the full count. For example, with 3 URLs the third reply of any kind
                    // completes the load.
                    expectedCount = queriesToLoad.size();
                    for (String queryToLoad : queriesToLoad) {
                        ApiRequest apiRequest = new ApiRequest();
                        apiRequest.setUseSavedCredentials(false);
                        apiRequest.setUrl(queryToLoad);
                        apiRequest.getAsync("", this);
                    }
                } else {
                    // An empty query list is reported only through the base onError. This class's
                    // onError is skipped, so the counters and the listener are left alone.
                    throw new Exception("No Device Queues");
                }

            } catch (Exception error) {
                BriredexApi.Log("Hardware Reading Added Query Error: " + error.getMessage());
                super.onError(error);
            }

        } else {
            super.onError(new Exception("No Readings Object"));
        }

    }

    @Override
    public final void onError(Exception error) {

        BriredexApi.Log("Hardware Readings Request Load Error: " + error.getMessage());

        // A failed request counts as a reply, so one bad URL does not block completion.
        completedCount += 1;

        if (this.hasListener()) {
            ((HardwareReadingsCallback) this.listener).onHardwareReadingsRequestError(error);
        }

        super.onError(error);

        // Unlike onSuccess, completion here also needs readings.getReadings() to be non-null,
        // otherwise the complete callbacks are not fired.
        if (completedCount.equals(expectedCount) && readings.getReadings() != null) {
            if (this.hasListener()) {
                ((HardwareReadingsCallback) this.listener).onHardwareReadingsRequestComplete(readings);
            }
            this.notifyComplete(readings);
        }

    }

    @Override
    public final void onSuccess(JSONObject json) {

        // The counter moves before parsing, so a reply that cannot be parsed still reaches the
        // completion check in the finally block.
        completedCount += 1;

        try {

            Reading reading = new Reading(json);

            List<Reading> readingsToProcess = new ArrayList<>();
            readingsToProcess.add(reading);

            readings.mergeReadings(readingsToProcess);

        } catch (Exception error) {
            BriredexApi.Log("Hardware Readings Request Load Error: " + error.getMessage());
        } finally {
            if (completedCount.equals(expectedCount)) {
                if (this.hasListener()) {
                    ((HardwareReadingsCallback) this.listener).onHardwareReadingsRequestComplete(readings);
                }
                this.notifyComplete(readings);
            }
        }

    }

}
