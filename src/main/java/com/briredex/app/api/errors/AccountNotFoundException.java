/*
 * Checked exception whose getMessage returns its message field, set to "Account Not Found", rather
 * than a constructor argument.
 */
package com.briredex.app.api.errors;

public final class AccountNotFoundException extends Exception  {

    protected String message = "Account Not Found";

    @Override
    public String getMessage() {
        return message;
    }

}
