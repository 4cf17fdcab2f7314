/*
 * Receives a devices request's result as a raw List, or its failure.
 */
package com.briredex.app.api.callbacks;

import java.util.List;

public interface DevicesCallback {
    void onDevicesRequestComplete(List devices);
    void onDevicesRequestError(Exception error);
}
