/*
 * Fetches events and turns the "events" array of the answer into Event objects for an
 * EventsCallback listener and the callbacks from BaseRequest. Both load and loadWithParams build
 * the URL as baseUrl() + "/events" + "/notes", since concatenating the Endpoint calls its
 * toString. useDefaultMethod, inherited and true by default, picks the asynchronous GET. When it
 * is false, load uses getSync and loadWithParams uses postSync. Each answer comes back through
 * onSuccess or onError on this object.
 */
package com.briredex.app.api.http.request;

import android.text.TextUtils;

import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.callbacks.EventsCallback;
import com.briredex.app.api.http.JsonCallback;
import com.briredex.app.api.models.Event;
import com.briredex.app.api.models.Organization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * EventsRequest fetches a list of events from the API.
 */
public class EventsRequest extends BaseRequest implements JsonCallback {

    /**
     * When set, its id is sent as the organization query value by both load and loadWithParams.
     */
    public Organization organization;

    //====================================================================================================
    private static final String TAG = EventsRequest.class.getSimpleName();
    //====================================================================================================

    public final void load() {
        HttpRequest request = new HttpRequest();
        request.setUrl(baseUrl() + Endpoint.EVENTS.toString() + Endpoint.NOTES);

        if (organization != null) {
            try {
                if (useDefaultMethod)
                    request.getAsync("organization=" + organization.getId(), this);
                else
                    request.getSync("organization=" + organization.getId(), this);
            } catch (Exception e) {
                // A failure to read the organization id goes to the callbacks only, skipping the
                // typed listener, and no request is sent.
                super.onError(e);
            }
        } else {
            if (useDefaultMethod)
                request.getAsync("", this);
            else
                request.getSync("", this);
        }
    }

    @Override
    public final void onError(Exception e) {
        if (hasListener()) {
            ((EventsCallback)listener).onEventsRequestError(e);
        }

        super.onError(e);
    }

    public final void loadWithParams(HashMap params) {
        HttpRequest request = new HttpRequest();
        request.setUrl(baseUrl() + Endpoint.EVENTS.toString() + Endpoint.NOTES);

        // Both from and to must be present for a date range; with only one of them, no range is
        // sent.
        String from = (String) params.get("from");
        String to = (String) params.get("to");

        List<String> eventParams = new ArrayList<>();
        // The sort term is always added first, so the joined query is never empty.
        eventParams.add("sort=e.eventStartTs+asc");

        if (organization != null) {
            try {
                // If the id cannot be read, the callbacks hear the error, but the request is still
                // sent without the organization term.
                eventParams.add("organization=" + organization.getId());
            } catch (Exception e) {
                super.onError(e);
            }
        }

        if (from != null && to != null) {
            eventParams.add("daterange[]=" + from);
            eventParams.add("daterange[]=" + to);
        }

        // The current time in whole seconds is added as ts; for example, 1,234,567 ms gives
        // ts=1234.
        long unixTime = System.currentTimeMillis() / 1000L;
        eventParams.add("ts=" + Long.toString(unixTime));

        if (eventParams.size() > 0) {
            if (useDefaultMethod)
                request.getWithParams(TextUtils.join("&", eventParams), params, this);
            else
                request.postSync(TextUtils.join("&", eventParams), params, this);
        } else {
            if (useDefaultMethod)
                request.getWithParams("", params, this);
            else
                request.postSync("", params, this);
        }
    }

    @Override
    public final void onSuccess(JSONObject json) {
        try {

            List<Event> targets = new ArrayList<>();

            // A missing "events" key throws into the catch, while a non-array value completes with
            // an empty list.
            Object obj = json.get("events");
            if (obj instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray)obj;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    Event target = new Event(object);
                    targets.add(target);
                }
            }

            if (hasListener()) {
                ((EventsCallback) listener).onEventsRequestComplete(targets);
            }

            notifyComplete(targets);
        } catch (Exception e) {
            // Parse failures reach the typed listener and the registered callbacks.
            onError(e);
            BriredexApi.Log("Events Request Load Error: " + e.getMessage());
        }
    }

}
