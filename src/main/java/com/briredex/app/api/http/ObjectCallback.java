package com.briredex.app.api.http;

/**
 * Receives the outcome of a request: the parsed result, or the error that stopped it.
 */
public interface ObjectCallback {
    /**
     * The object's type depends on the request, and callers cast it themselves.
     */
    void onSuccess(Object object);
    void onError(Exception error);
}
