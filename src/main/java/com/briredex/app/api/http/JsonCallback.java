package com.briredex.app.api.http;

import org.json.JSONObject;

/**
 * Receives the JSON body of a successful HTTP reply, or the error that stopped the request.
 */
public interface JsonCallback {
    /**
     * ApiRequest calls exactly one of these two methods for each request.
     */
    void onSuccess(JSONObject json);
    void onError(Exception error);
}
