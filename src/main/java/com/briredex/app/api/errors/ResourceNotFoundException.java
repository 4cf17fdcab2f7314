/*
 * Checked exception whose getMessage returns its message field, set to "Resource Not Found",
 * rather than a constructor argument.
 */
package com.briredex.app.api.errors;

public final class ResourceNotFoundException extends Exception {

    protected String message = "Resource Not Found";

    @Override
    public String getMessage() {
        return message;
    }

}
