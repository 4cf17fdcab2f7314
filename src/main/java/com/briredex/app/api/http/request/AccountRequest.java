/*
 * Loads one account, or the current user's account when accountId is not positive, and reports the
 * parsed Account to an AccountCallback listener and to the callbacks held by BaseRequest. load and
 * loadWithParams both send a GET with this object as the JSON callback, so onSuccess or onError
 * runs when the request answers. loadWithParams keeps its params so that a timeout retry in
 * onError resends them the same way.
 */
package com.briredex.app.api.http.request;

import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.errors.AuthorizationTimeoutException;
import com.briredex.app.api.callbacks.AccountCallback;
import com.briredex.app.api.http.JsonCallback;
import com.briredex.app.api.models.Account;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * AccountRequest loads data for the current user.
 */
public final class AccountRequest extends BaseRequest implements JsonCallback {
    /**
     * A positive id selects the accounts path, so 7 gives baseUrl() + "/accounts/7/", while 0 or
     * less uses the current-user path "/".
     */
    public int accountId;
    // The params of loadWithParams, sent again on a retry; null for load().
    private HashMap params;
    /**
     * Never reset, so an instance retries at most once over its whole life, even across later
     * loads.
     */
    private boolean retried = false;

    public final void load() {

        HttpRequest request = new HttpRequest();

        if (accountId > 0) {
            request.setUrl(baseUrl() + Endpoint.ACCOUNTS.toString() + "/" + accountId + "/");
            request.getAsync("", this);
        } else {
            request.setUrl(baseUrl() + Endpoint.ACCOUNT.toString());
            request.getAsync("", this);
        }
    }

    @Override
    public final void onError(Exception e) {
        if (e instanceof AuthorizationTimeoutException && !retried) {
            BriredexApi.Log("Account Authorization Timeout Error: Retrying Request");
            // A timeout is retried once, the same way it was sent; a second timeout is reported.
            retried = true;
            if (params != null) loadWithParams(params); else load();
        } else {

            if (hasListener()) {
                ((AccountCallback)listener).onAccountRequestError(e);
            }

            super.onError(e);
        }
    }

    public final void loadWithParams(HashMap params) {

        this.params = params;
        HttpRequest request = new HttpRequest();

        // Both keys must be non-null for login to be set; with either one missing the request goes
        // out without it.
        if ((params.get("userName") != null) && (params.get("password") != null)) {
            request.login((String)params.get("userName"), (String)params.get("password"));
        }

        if (accountId > 0) {
            request.setUrl(baseUrl() + Endpoint.ACCOUNTS.toString() + "/" + accountId + "/");
            request.getWithParams("", params, this);
        } else {
            request.setUrl(baseUrl() + Endpoint.ACCOUNT.toString());
            request.getWithParams("", params, this);
        }
    }

    @Override
    public final void onSuccess(JSONObject json) {
        try {

            // A parse failure here is only logged, so neither the listener nor the callbacks hear
            // of it.
            Account target = new Account(json);

            if (hasListener()) {
                ((AccountCallback)listener).onAccountRequestComplete(target);
            }

            notifyComplete(target);
        } catch (Exception e) {
            BriredexApi.Log("Account Loaded Error: " + e.getMessage());
        }
    }

}
