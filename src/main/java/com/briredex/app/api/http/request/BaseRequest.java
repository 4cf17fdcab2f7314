package com.briredex.app.api.http.request;

import com.briredex.app.R;
import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.http.ObjectCallback;
import com.briredex.app.api.http.JsonCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseRequest provides base functionality for request objects.
 */
public abstract class BaseRequest implements JsonCallback {

    /**
     * Subclasses that honour this flag switch to blocking calls when it is false.
     */
    protected boolean useDefaultMethod = true;

    /**
     * Returns the base URL string from resources.
     * @return  String
     */
    public static String baseUrl() {
        // Needs the API context set up first; the URL comes from the app's string resources.
        return BriredexApi.getContext().getString(R.string.coreLocation);
    }

    /**
     * Add one callback to the array list for later.
     * @param callback ObjectCallback
     */
    public final void addCallback(ObjectCallback callback) {
        // Callbacks are kept in order of adding and each is called for every result or error.
        callbacks.add(callback);
    }

    /**
     * Pass an error on to every registered callback.
     * @param e Exception
     */
    @Override
    public void onError(Exception e) {
        // Subclasses call this after notifying their own listener; it never touches the listener
        // itself.
        for (ObjectCallback cb: callbacks) {
            cb.onError(e);
        }
    }

    /**
     * Pass a completed result on to every registered callback.
     * @param obj Object
     */
    public final void notifyComplete(Object obj) {
        for (ObjectCallback cb: callbacks) {
            cb.onSuccess(obj);
        }
    }

    /**
     * Check whether a listener has been provided to the request.
     * @return Boolean
     */
    public final Boolean hasListener() {
        // The listener is an untyped Object; each request casts it to its own callback type, so a
        // wrong type fails at that cast.
        return listener != null;
    }

    //====================================================================================================
    public Object listener;
    private final List<ObjectCallback> callbacks = new ArrayList<>();
    //====================================================================================================

}
