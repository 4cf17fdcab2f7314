/*
 * Hosts the three realtime pages in a ViewPager and owns the polling state. PollTask, PollCallback
 * and the retry listeners read and change that state through package-visible fields. Polling runs
 * only while the fragment is resumed and shown: onResume and unhiding start it, and onPause and
 * hiding stop it. onCreate must run before any tick, since ticks use deviceService and
 * overlayManager. Page changes replay the cached readings, so a newly shown page need not wait for
 * the next poll.
 */
package com.briredex.app.ui.realtime;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briredex.app.R;
import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.models.Reading;
import com.briredex.app.api.query.HardwareReadingsQuery;
import com.briredex.app.api.query.ReadingProperty;
import com.briredex.app.ui.Refreshable;
import com.briredex.app.ui.overlay.LoadingOverlay;
import com.briredex.app.ui.views.PageIndicatorView;

import java.util.List;

public class RealtimeFragment extends Fragment implements ViewPager.OnPageChangeListener, Refreshable {
	public static final String TAG = RealtimeFragment.class.getSimpleName();
	
	ViewPager pager;
	RealtimePagerAdapter pagerAdapter;
	TextView titleLabel;
	
	BriredexApi deviceService;
	
	/**
	 * Counts failures in a row. PollTask gives up at five and PollCallback shows the loading
	 * message at one. A success or retry clears it.
	 */
	int errorCount = 0;
	final Handler handler = new Handler();
	LoadingOverlay overlayManager;
	
	/**
	 * Last successful readings, replayed on page change and zeroed by refresh.
	 */
	HardwareReadingsQuery currentReadings;
	
	/**
	 * PollTask checks this at the start of each tick; false ends the loop.
	 */
	boolean pollingEnabled = true;
	/**
	 * Limits the rescan message to once until a success or retry.
	 */
	boolean rescanShown = false;
	
	public static RealtimeFragment newInstance() {
		RealtimeFragment fragment = new RealtimeFragment();
		fragment.setArguments(new Bundle());
		return fragment;
	}
	
	final Runnable pollTask = new PollTask(this);
	
	/**
	 * Removing first keeps at most one tick queued even when this is called repeatedly.
	 */
	final void schedulePoll() {
		handler.removeCallbacks(pollTask);
		handler.post(pollTask);
	}
	
	private void cancelPoll() {
		handler.removeCallbacks(pollTask);
	}
	
	private PageIndicatorView pageIndicator;
		
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
		TypedValue typedValue = new TypedValue();
        Resources.Theme theme = mActivity.getTheme();
        theme.resolveAttribute(R.attr.defaultTextColor, typedValue, true);
        int defaultTextColor = typedValue.data;
        
		View view = inflater.inflate(R.layout.fragment_realtime, container, false);
		
		pager = (ViewPager) view.findViewById(R.id.pager);
		pagerAdapter = new RealtimePagerAdapter(getSupportChildFragmentManager());
		pager.setAdapter(pagerAdapter);
		// A limit of two around any of the three positions keeps every page created, so getPage
		// can return each one.
		pager.setOffscreenPageLimit(2);
		pager.addOnPageChangeListener(this);

		pageIndicator = (PageIndicatorView) view.findViewById(R.id.pageIndicator);
		// Must match the adapter's count of three.
		pageIndicator.setTotalPages(3);
		pageIndicator.setIndicatorColor(defaultTextColor);
		pageIndicator.setPosition(0);
		
		titleLabel = (TextView) view.findViewById(R.id.titleLabel);
        titleLabel.setSelected(true);
		
		return view;
	}
	
	@Override
	public final void onPageScrollStateChanged(int state) {
	}
	
	@Override
	public final void onPageScrolled(int position, float offset) {
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		deviceService = BriredexApi.getInstance(mActivity.getApplicationContext());
		overlayManager = new LoadingOverlay(getSupportChildFragmentManager(), R.id.overlay);
	}
	
	@Override
	public final void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if( hidden ) {
			pollingEnabled = false;
			cancelPoll();
		} else {
			pollingEnabled = true;
			schedulePoll();
		}
	}

	@Override
	public final void onPageSelected(int position) {
		pageIndicator.setPosition(position);
		
		Fragment page = pagerAdapter.getPage(position);
		if( page instanceof CostFragment ) {
			try {
				CostFragment costFrag = (CostFragment) page;
				// Set before the replay below so the cost text uses it. A missing location keeps
				// the old symbol.
				costFrag.currencySymbol = deviceService.getSelectedLocation().getCurrencySymbol();
			} catch( Exception e )
			{
				//do nothing
			}
		}

		if( currentReadings != null && page instanceof ReadingsListener ) {
			ReadingsListener listener = (ReadingsListener) page;
			listener.onReadingsLoaded(currentReadings);
		}
	}

	@Override
	public final void refresh() {
		errorCount = 0;
		
		//reset to the first page
		if( pager.getChildCount() > 0 ) {
			pager.setCurrentItem(0, false);
		}
		
		// Zeroes each requested field of the cached reading, so a page selected later shows zeros
		// rather than stale numbers until the next poll.
		if( null != currentReadings ) {
			if( null != currentReadings.getReadings() && !currentReadings.getReadings().isEmpty() ) {
				Reading reading = currentReadings.getReadings().get(0);
				List<ReadingProperty> properties = currentReadings.getProperties();

				for( ReadingProperty property : properties ) {
					try {
						reading.setProperty(property.toString(), 0);
					} catch ( Exception e ) {
						// A field that cannot be reset keeps its value.
					}
				}
				
			}
		}
		
		// Only the current page is reset directly; the other pages pick up the zeroed cache when
		// selected.
		Fragment fragment = pagerAdapter.getPage(pager.getCurrentItem());
		if( fragment instanceof Refreshable ) {
			Refreshable refreshable = (Refreshable) fragment;
			refreshable.refresh();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Polling restarts on every resume and stops on pause in onPause().
		pollingEnabled = true;
		schedulePoll();
	}
	
	@Override
	public final void onPause() {
		super.onPause();
		pollingEnabled = false;
		cancelPoll();
	}
	
}
