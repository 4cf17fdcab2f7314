package com.briredex.app.api.http.request;

/**
 * Endpoint path representations.
 */
public enum Endpoint {
    /**
     * Current User
     */
    ACCOUNT("/"),
    /**
     * Users
     */
    ACCOUNTS("/accounts"),
    /**
     * Organizations
     */
    ORGANIZATIONS("/organizations"),
    /**
     * Devices
     */
    DEVICES("/channels"),
    /**
     * Readings
     */
    READINGS("/readings"),
    /**
     * Events
     */
    EVENTS("/events"),
    /**
     * Articles
     */
    ARTICLES("/articles"),
    /**
     * Notes
     */
    NOTES("/notes");

    private final String path;

    /**
     * Paths start with a slash and are appended straight to the base URL, so the base URL must not
     * end in one.
     */
    Endpoint(final String path) {
        this.path = path;
    }

    /**
     * Returns a string representation of the Endpoint path.
     * @return String
     */
    @Override
    public final String toString() {
        return path;
    }
}
