/*
 * Hosts the three graph pages in a tabbed ViewPager under a title listing the selected devices. It
 * is the GraphListener of each page, so a page's retry refreshes the title. The title is also
 * refreshed on resume and whenever the fragment is shown again. refresh() returns the pager to the
 * first page.
 */
package com.briredex.app.ui.historic;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briredex.app.R;
import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.models.Device;
import com.briredex.app.ui.Refreshable;

import java.util.ArrayList;
import java.util.List;

public class HistoricPagerFragment extends Fragment implements ViewPager.OnPageChangeListener, Refreshable,
        GraphListener {
    public static final String TAG = HistoricPagerFragment.class
            .getSimpleName();

    private TextView titleLabel;
    private ViewPager pager;

    private BriredexApi api;

    public static HistoricPagerFragment newInstance() {
        final HistoricPagerFragment fragment = new HistoricPagerFragment();
        final Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Joins device names with a comma and space, leaving out any name that can't be read; a null
     * or empty selection shows the no-devices text.
     */
    private void updateTitle() {
        final List<Device> selectedDevices = api.getSelectedDevices();

        if (selectedDevices == null || selectedDevices.size() == 0) {
            titleLabel.setText(getResources()
                    .getString(R.string.no_devices));

        } else {
            final ArrayList<String> deviceNames = new ArrayList<>();
            for (final Device device : selectedDevices) {
                try {
                    deviceNames.add(device.getName());
                } catch (Exception ignored) {
                }
            }
            titleLabel.setText(TextUtils.join(", ", deviceNames));
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                        final ViewGroup container) {
        final View v = inflater.inflate(R.layout.fragment_historic, container, false);

        titleLabel = (TextView) v.findViewById(R.id.titleLabel);
        titleLabel.setSelected(true);

        pager = (ViewPager) v.findViewById(R.id.pager);
        HistoricPagerAdapter adapter = new HistoricPagerAdapter(getSupportChildFragmentManager(), mActivity);
        pager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every page alive from any position, so switching
        // tabs keeps each graph's view.
        pager.setOffscreenPageLimit(2);
        pager.addOnPageChangeListener(this);

        TabLayout tabs = (TabLayout) v.findViewById(R.id.tabs);
        // Tab labels come from the adapter's getPageTitle(int).
        tabs.setTabsFromPagerAdapter(adapter);
        tabs.setupWithViewPager(pager);

        return v;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The API instance is fetched here and read by updateTitle.
        api = BriredexApi.getInstance(mActivity.getApplicationContext());
    }

    @Override
    public final void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateTitle();
        }
    }

    @Override
    public final void onPageScrolled(final int position, final float positionOffset) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
    }

    @Override
    public final void reload() {
        updateTitle();
    }

    @Override
    public final void refresh() {
        if (pager.getChildCount() > 0) {
            pager.setCurrentItem(0);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        updateTitle();
    }
}
