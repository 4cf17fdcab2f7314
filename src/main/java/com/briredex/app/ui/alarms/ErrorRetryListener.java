/*
 * Handles a tap on the load-error retry button by calling loadTodayEvents(false) on the fragment's
 * adapter.
 */
package com.briredex.app.ui.alarms;

import android.view.View;

final class ErrorRetryListener implements View.OnClickListener
{
    final AlarmsFragment fragment;

    ErrorRetryListener(final AlarmsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v)
    {
        fragment.adapter.loadTodayEvents(false);
    }
}
