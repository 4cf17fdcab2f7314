/*
 * Checked exception that puts the status code in front of the text: code 404 with text "Not Found"
 * gives the message "[404] Not Found".
 */
package com.briredex.app.api.errors;

public final class HttpStatusException extends Exception {
    protected final String message;

    public HttpStatusException(String exceptionMessage, Integer code) {
        super(String.format("[%d] %s", code, exceptionMessage));
        this.message = String.format("[%d] %s", code, exceptionMessage);
    }

}
