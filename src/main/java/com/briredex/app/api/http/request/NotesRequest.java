/*
 * Loads notes, either for one event or overall, and posts note data through loadWithParams,
 * turning the "notes" array of each answer into Note objects. load sends a GET and loadWithParams
 * a POST, both with this object as the callback, so results and errors return through onSuccess
 * and onError to the callbacks registered on BaseRequest.
 */
package com.briredex.app.api.http.request;

import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.http.JsonCallback;
import com.briredex.app.api.models.Event;
import com.briredex.app.api.models.Note;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * NotesRequest fetches a list of notes from the API.
 */
public final class NotesRequest extends BaseRequest implements JsonCallback {
    public Event event;

    public final void load() {

        HttpRequest request = new HttpRequest();

        // With an event, the URL is baseUrl() + "/events/" + its id + "/notes", so id 12 gives
        // "/events/12/notes". Without an event, the URL is baseUrl() + "/notes".
        if (event != null) {
            try {

                request.setUrl(baseUrl() + Endpoint.EVENTS.toString() + "/" + event.getId() + Endpoint.NOTES.toString());
                request.getAsync("", this);

            } catch (Exception e) {
                // If the event id cannot be read, the callbacks hear the error and no request is
                // sent.
                e.printStackTrace();
                super.onError(e);
            }
        } else {
            request.setUrl(baseUrl() + Endpoint.NOTES.toString());
            request.getAsync(Endpoint.NOTES.toString(), this);
        }

    }

    @Override
    public final void onError(Exception e) {

        // Only registered callbacks hear errors, as no typed listener is called.

        super.onError(e);
    }

    public final void loadWithParams(HashMap params) {

        HttpRequest request = new HttpRequest();

        if (event != null) {
            try {
                request.setUrl(baseUrl() + Endpoint.EVENTS.toString() + "/" + event.getId() + Endpoint.NOTES.toString());
            } catch (Exception e) {
                // If the event id cannot be read the error is reported and no POST is sent.
                super.onError(e);
                e.printStackTrace();
                return;
            }
        } else {
            request.setUrl(baseUrl() + Endpoint.NOTES.toString());
        }
        // The params go out with the POST to whichever URL was chosen above.
        request.postAsync("", params, this);

    }

    @Override
    public final void onSuccess(JSONObject json) {
        try {

            List<Note> targets = new ArrayList<>();

            // A missing "notes" key throws into the catch, while a non-array value yields an empty
            // list that still completes.
            Object obj = json.get("notes");
            if (obj instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) obj;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    Note target = new Note(object);
                    targets.add(target);
                }
            }

            notifyComplete(targets);
        } catch (Exception e) {
            // Parse errors reach the callbacks as an error.
            BriredexApi.Log("Notes Request Load Error: " + e.getMessage());
            onError(e);
        }

    }

}
