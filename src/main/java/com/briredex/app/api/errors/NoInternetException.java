package com.briredex.app.api.errors;

/**
 * Signals that no network connection is available.
 */
public final class NoInternetException extends Exception {

    /**
     * getMessage answers this fixed text; the Throwable's own detail message is never set.
     */
    protected String message = "No Internet Connection";

    @Override
    public String getMessage() {
        return message;
    }

}
