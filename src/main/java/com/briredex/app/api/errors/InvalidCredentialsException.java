/*
 * Checked exception whose getMessage returns its message field, set to "Invalid Credentials",
 * rather than a constructor argument.
 */
package com.briredex.app.api.errors;

public final class InvalidCredentialsException extends Exception {

    protected String message = "Invalid Credentials";

    @Override
    public String getMessage() {
        return message;
    }

}
