/*
 * Checked exception whose getMessage returns its message field, set to "Service Unavailable",
 * rather than a constructor argument.
 */
package com.briredex.app.api.errors;

public final class ServiceUnavailableException extends Exception {

    protected String message = "Service Unavailable";

    @Override
    public String getMessage() {
        return message;
    }

}
