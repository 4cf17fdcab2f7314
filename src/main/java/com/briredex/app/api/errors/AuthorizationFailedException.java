/*
 * Checked exception whose getMessage returns its message field, set to "Authorization Failed",
 * rather than a constructor argument.
 */
package com.briredex.app.api.errors;

public final class AuthorizationFailedException extends Exception  {

    protected String message = "Authorization Failed";

    @Override
    public String getMessage() {
        return message;
    }

}
