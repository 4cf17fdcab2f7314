/*
 * Retry button on the detail screen's error overlay; it only clears the overlay, leaving the
 * address input ready for another check.
 */
package com.briredex.app.ui.devices;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
    final DeviceFragment fragment;

    RetryClickListener(DeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.overlayManager.clear();
    }
}
