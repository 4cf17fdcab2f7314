package com.briredex.app.ui.realtime;

import android.support.v4.app.Fragment;
import android.support.v4.app.aa;
import android.support.v4.app.r;
import android.view.ViewGroup;

/**
 * Fixed three-page adapter that keeps its own references to each page.
 */
class RealtimePagerAdapter extends aa {
	
	private static final String TAG = RealtimePagerAdapter.class.getSimpleName();
	
	/**
	 * Slots are filled in on creation and on instantiateItem; a slot stays null until then.
	 */
	private final Fragment[] pages = new Fragment[3];
	
	public RealtimePagerAdapter(r fragmentManager) {
		super(fragmentManager);
	}
	
	@Override
	public final Fragment a(int position) {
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
	
	public final Fragment getPage(Integer page) {
		// Only the upper bound is checked, so a negative position throws.
		if( page < pages.length ) {
			return pages[page];
		} else {
			return null;
		}
	}
	
	@Override
	public final Object a(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.a(container, position);
		// Records the page again here, since it may be a restored instance rather than one made by
		// a(int).
		pages[position] = fragment;
		return fragment;
	}
	
	@Override
	public final int c() {
		return 3;
	}
}
