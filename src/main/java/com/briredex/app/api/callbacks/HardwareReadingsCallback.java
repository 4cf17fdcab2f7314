/*
 * Receives the HardwareReadingsQuery once its readings have loaded, or an error raised while
 * loading them.
 */
package com.briredex.app.api.callbacks;

import com.briredex.app.api.query.HardwareReadingsQuery;

public interface HardwareReadingsCallback {
    void onHardwareReadingsRequestComplete(HardwareReadingsQuery readings);
    void onHardwareReadingsRequestError(Exception error);
}
