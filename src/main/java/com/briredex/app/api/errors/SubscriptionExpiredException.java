/*
 * Checked exception whose getMessage returns its message field, set to "Subscription Expired",
 * rather than a constructor argument.
 */
package com.briredex.app.api.errors;

public final class SubscriptionExpiredException extends Exception  {

    protected String message = "Subscription Expired";

    @Override
    public String getMessage() {
        return message;
    }

}
