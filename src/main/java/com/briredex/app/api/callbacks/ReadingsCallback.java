/*
 * Receives a readings request's result as a ReadingsQuery, or the exception that ended it.
 */
package com.briredex.app.api.callbacks;

import com.briredex.app.api.query.ReadingsQuery;

public interface ReadingsCallback {
    void onReadingsRequestComplete(ReadingsQuery readings);
    void onReadingsRequestError(Exception error);
}
