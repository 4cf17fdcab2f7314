/*
 * Receives the outcome of an account request: the loaded Account or the failure.
 */
package com.briredex.app.api.callbacks;

import com.briredex.app.api.models.Account;

public interface AccountCallback {
    void onAccountRequestComplete(Account account);
    void onAccountRequestError(Exception error);
}
