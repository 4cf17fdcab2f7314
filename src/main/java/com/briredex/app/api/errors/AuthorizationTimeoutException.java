/*
 * Checked exception whose getMessage returns its message field, set to "Authorization Timeout",
 * rather than a constructor argument.
 */
package com.briredex.app.api.errors;

public final class AuthorizationTimeoutException extends Exception  {

    protected String message = "Authorization Timeout";

    @Override
    public String getMessage() {
        return message;
    }

}
