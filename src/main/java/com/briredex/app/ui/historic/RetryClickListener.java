/*
 * Retry button action: forces a fresh readings load, then tells the parent GraphListener to
 * reload.
 */
package com.briredex.app.ui.historic;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
    final HistoricGraphFragment owner;

    RetryClickListener(final HistoricGraphFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(final View view) {
        owner.loadData(true);
        owner.graphListener.reload();
    }
}
