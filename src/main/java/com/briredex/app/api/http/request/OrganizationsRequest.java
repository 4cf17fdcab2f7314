/*
 * Fetches all organizations from the "/organizations" endpoint and turns the "organizations" array
 * of the answer into Organization objects. The list, or any failure, goes first to an
 * OrganizationsCallback listener and then to the callbacks from BaseRequest.
 */
package com.briredex.app.api.http.request;

import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.callbacks.OrganizationsCallback;
import com.briredex.app.api.http.JsonCallback;
import com.briredex.app.api.models.Organization;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * OrganizationsRequest fetches a list of organizations from the API.
 */
public final class OrganizationsRequest extends BaseRequest implements JsonCallback {

    public final void load() {

        HttpRequest request = new HttpRequest();
        request.setUrl(baseUrl() + Endpoint.ORGANIZATIONS.toString());
        request.getAsync("", this);
    }

    @Override
    public final void onError(Exception e) {
        if (hasListener()) {
            ((OrganizationsCallback) listener).onOrganizationsRequestError(e);
        }

        super.onError(e);
    }

    @Override
    public final void onSuccess(JSONObject json) {
        try {

            List<Organization> targets = new ArrayList<>();

            Object obj = json.get("organizations");
            // Defaults to an empty array, so a value that is not an array completes with an empty
            // list instead of failing.
            JSONArray jsonArray = new JSONArray();
            if (obj instanceof JSONArray) {
                jsonArray = (JSONArray) obj;
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                Organization target = new Organization(object);
                targets.add(target);
            }

            if (hasListener()) {
                ((OrganizationsCallback) listener).onOrganizationsRequestComplete(targets);
            }

            notifyComplete(targets);
        } catch (Exception e) {
            // A missing "organizations" key or a malformed element lands here, and the error is
            // reported to the listener and callbacks before it is logged.
            onError(e);
            BriredexApi.Log("Organizations Request Load Error: " + e.getMessage());
        }
    }

}
