/*
 * Receives an events request's result as a raw List, or its failure.
 */
package com.briredex.app.api.callbacks;

import java.util.List;

public interface EventsCallback {
    void onEventsRequestComplete(List events);
    void onEventsRequestError(Exception error);
}
