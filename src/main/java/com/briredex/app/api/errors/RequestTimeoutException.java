/*
 * Checked exception whose getMessage returns its message field, set to "Request Timeout", rather
 * than a constructor argument.
 */
package com.briredex.app.api.errors;

public final class RequestTimeoutException extends Exception  {

    protected String message = "Request Timeout";

    @Override
    public String getMessage() {
        return message;
    }

}
