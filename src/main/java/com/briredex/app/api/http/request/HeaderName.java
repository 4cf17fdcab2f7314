package com.briredex.app.api.http.request;

/**
 * HeaderName represents HTTP request header names.
 */
public enum HeaderName {

    /**
     * API Key
     */
    API_KEY("X-Briredex-API"),
    /**
     * User API Token
     */
    TOKEN("X-Briredex-Token");

    private final String value;

    /**
     * The header text sent on the wire is the value given here, not the constant name.
     */
    HeaderName(final String value) {
        this.value = value;
    }

    /**
     * Returns a string representation of the header name.
     * @return String
     */
    @Override
    public final String toString() {
        return value;
    }

}
