/*
 * Handles the account request that HistoricGraphFragment.loadAccount sends before any readings. On
 * success it clears the retry counter and starts the readings load. A network error shows the
 * retry dialog, and any other error retries the account load.
 */
package com.briredex.app.ui.historic;

import com.briredex.app.R;
import com.briredex.app.api.errors.NoInternetException;
import com.briredex.app.api.http.ObjectCallback;

final class AccountLoadCallback implements ObjectCallback {
    final HistoricGraphFragment owner;
    final boolean reload;

    AccountLoadCallback(final HistoricGraphFragment owner, final boolean reload) {
        this.owner = owner;
        this.reload = reload;
    }

    @Override
    public final void onError(final Exception error) {
        error.printStackTrace();
        if (!(error instanceof NoInternetException)) {
            // The counter is reset only on success, so failures 1 to 3 retry and the fourth logs
            // out.
            owner.retryCount++;
            if (owner.retryCount <= 3) {
                owner.loadAccount(reload);

            } else {
                owner.api.logout();
            }

        } else {
            owner.showError(owner.getString(R.string.unable_to_load_historic_data));
        }
    }

    @Override
    public final void onSuccess(final Object result) {
        owner.retryCount = 0;
        owner.loadData(reload);
    }
}
