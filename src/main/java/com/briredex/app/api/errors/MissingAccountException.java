package com.briredex.app.api.errors;

/**
 * Signals that no account has been loaded for this session.
 */
public final class MissingAccountException extends Exception {

    /**
     * getMessage answers this fixed text; the Throwable's own detail message is never set.
     */
    protected String message = "Missing Account";

    @Override
    public String getMessage() {
        return message;
    }

}
