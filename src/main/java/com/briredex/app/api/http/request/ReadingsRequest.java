/*
 * Gathers readings from one or more answers into a shared ReadingsQuery and reports it once all
 * expected answers have arrived. Each success or error raises completedCount. The call that makes
 * it equal expectedCount sends the finished query to the ReadingsCallback listener and the
 * BaseRequest callbacks.
 */
package com.briredex.app.api.http.request;

import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.callbacks.ReadingsCallback;
import com.briredex.app.api.http.JsonCallback;
import com.briredex.app.api.models.Reading;
import com.briredex.app.api.query.ReadingsQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ReadingsRequest fetches a list of readings from the API.
 */
public final class ReadingsRequest extends BaseRequest implements JsonCallback {

    public ReadingsQuery target;

    private Integer completedCount = 0;
    /**
     * Must be set to the number of answers before they arrive, because completion fires only on an
     * exact match: with 3 expected, two successes and one error complete on the third.
     */
    public Integer expectedCount = 0;

    @Override
    public final void onError(Exception e) {
        BriredexApi.Log("Readings Request Load Error: " + e.getMessage());

        completedCount++;

        if (hasListener()) {
            ((ReadingsCallback)this.listener).onReadingsRequestError(e);
        }

        super.onError(e);

        if (completedCount.equals(expectedCount)) {
            if (hasListener()) {
                ((ReadingsCallback) this.listener).onReadingsRequestComplete(target);
            }

            notifyComplete(target);
        }
    }

    @Override
    public final void onSuccess(JSONObject json) {

        completedCount++;

        try {

            List<Reading> targets = new ArrayList<>();
            JSONObject units = json.getJSONObject("units");
            JSONArray jsonArray = json.getJSONArray("records");

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject object = jsonArray.getJSONObject(i);
                Reading reading = new Reading(object);
                // Each reading gets the units object of its own answer.
                reading.addUnits(units);
                targets.add(reading);
            }

            target.setJson(units);
            target.mergeReadings(targets);

        } catch (Exception e) {
            // A malformed answer is only logged, yet it still counts toward completion in the
            // finally block.
            BriredexApi.Log("Readings Request Load Error: " + e.getMessage());
        } finally {

            if (completedCount.equals(expectedCount)) {
                if (hasListener()) {
                    ((ReadingsCallback)listener).onReadingsRequestComplete(target);
                }

                notifyComplete(target);
            }

        }
    }

}
