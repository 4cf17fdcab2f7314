/*
 * Supplies the three realtime pages: power at position 0, carbon at 1 and cost at 2. Each instance
 * is recorded in pages so RealtimeFragment and PollTask can reach the live fragment for a
 * position. getItem and instantiateItem both fill the array.
 */
package com.briredex.app.ui.realtime;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

class RealtimePagerAdapter extends FragmentPagerAdapter {
	
	private static final String TAG = RealtimePagerAdapter.class.getSimpleName();
	
	private final Fragment[] pages = new Fragment[3];
	
	public RealtimePagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}
	
	@Override
	public final Fragment getItem(int position) {
		final Fragment result;
		
		switch( position ) {
		case 1:
			result = new CarbonFragment();
			pages[position] = result;
			break;
		case 2:
			result = new CostFragment();
			pages[position] = result;
			break;
		case 0:
		default:
			result = new PowerFragment();
			pages[position] = result;
			break;
		}
		
		return result;
	}
	
	/**
	 * Null for a position with no page yet, or for three and above.
	 */
	public final Fragment getPage(Integer page) {
		if( page < pages.length ) {
			return pages[page];
		} else {
			return null;
		}
	}
	
	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		// Records the page again here, since it may be a restored instance rather than one made by
		// getItem(int).
		pages[position] = fragment;
		return fragment;
	}
	
	@Override
	public final int getCount() {
		// Must equal the length of pages.
		return 3;
	}
}
