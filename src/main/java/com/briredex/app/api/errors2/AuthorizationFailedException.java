package com.briredex.app.api.errors2;

/**
 * Signals that authorization was refused.
 */
public final class AuthorizationFailedException extends Exception  {

    protected String message = "Authorization Failed";

    @Override
    public String getMessage() {
        return message;
    }

}
