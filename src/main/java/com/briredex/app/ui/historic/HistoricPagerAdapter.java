/*
 * Builds the three graph pages, pairing currentPeriods[i] with previousPeriods[i] (Today with
 * Yesterday, ThisWeek with LastWeek, ThisMonth with LastMonth). Each tab's title comes from its
 * current period.
 */
package com.briredex.app.ui.historic;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentManager;

import com.briredex.app.R;
import com.briredex.app.api.query.DateRange;

/**
 * Pager adapter that returns a {@link HistoricGraphFragment} for each current period,
 * compared with the matching previous period.
 */
class HistoricPagerAdapter extends FragmentPagerAdapter {
    private static final String TAG = HistoricPagerAdapter.class
            .getSimpleName();

    /**
     * Used only to resolve the tab title strings.
     */
    private final Context context;

    /**
     * Both arrays are indexed by page position and must keep the same length and order; getCount
     * follows currentPeriods.
     */
    private final DateRange[] currentPeriods = new DateRange[] {DateRange.Today, DateRange.ThisWeek, DateRange.ThisMonth};
    private final DateRange[] previousPeriods = new DateRange[] {DateRange.Yesterday, DateRange.LastWeek, DateRange.LastMonth};

    public HistoricPagerAdapter(final FragmentManager fm, final Context context) {
        super(fm);

        this.context = context;
    }

    @Override
    public final Fragment getItem(final int position) {
        // A new fragment per call; the pair of ranges travels in its arguments.
        return HistoricGraphFragment.newInstance(currentPeriods[position], previousPeriods[position]);
    }

    @Override
    public final int getCount() {
        return currentPeriods.length;
    }

    @Override
    public final CharSequence getPageTitle(final int position) {
        DateRange dateRange = currentPeriods[position];
        // Positions index currentPeriods, so only current ranges reach this switch; the previous
        // ranges and any other value fall through to null.
        switch (dateRange) {
            case Today:
                return context.getResources().getString(R.string.today);
            case ThisWeek:
                return context.getResources().getString(R.string.week);
            case ThisMonth:
                return context.getResources().getString(R.string.month);

            case Yesterday:
                break;
            case LastWeek:
                break;
            case LastMonth:
                break;
        }

        return null;
    }
}
