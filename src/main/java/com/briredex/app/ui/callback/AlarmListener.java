/*
 * Callbacks through which a list adapter reports loading, item clicks, load errors and a finished
 * load.
 */
package com.briredex.app.ui.callback;

import android.view.View;

public interface AlarmListener {

    void showLoading();

    void onItemClick(View view, int position);

    void showError(Exception e);

    void updateEmptyState();
}
