package com.briredex.app.ui.callback;

import android.view.View;

/**
 * Callbacks for a list that loads asynchronously: start, per-item selection, failure and
 * completion.
 */
public interface AlarmListener {

    void onLoadStart();

    void onItemSelected(View view, int position);

    void onLoadError(Exception e);

    void onLoadComplete();
}
