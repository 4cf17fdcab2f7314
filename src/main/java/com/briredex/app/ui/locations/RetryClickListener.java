/*
 * Click handler for the error dialog's retry button. It only clears the fragment's overlay.
 */
package com.briredex.app.ui.locations;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
    final LocationsFragment fragment;

    RetryClickListener(LocationsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.dialogManager.clear();
    }
}
