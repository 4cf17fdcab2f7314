/*
 * Handles a tap on the empty-list button by calling loadTodayEvents(false) on the owning
 * fragment's adapter.
 */
package com.briredex.app.ui.alarms;

import android.view.View;

final class EmptyStateCheckListener implements View.OnClickListener
{
    final AlarmsFragment fragment;

    EmptyStateCheckListener(final AlarmsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v)
    {
        fragment.adapter.loadTodayEvents(false);
    }
}
