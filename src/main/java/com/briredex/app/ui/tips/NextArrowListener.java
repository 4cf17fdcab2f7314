/*
 * Advances the tips pager one page with smooth scrolling; on the last page, e.g. position 2 of 3,
 * the click does nothing.
 */
package com.briredex.app.ui.tips;

import android.view.View;

final class NextArrowListener implements View.OnClickListener {
	
	NextArrowListener(TipsFragment fragment) {
		this.fragment = fragment;
	}
	
	final TipsFragment fragment;

	@Override
	public final void onClick(View v) {
		int position = fragment.pager.getCurrentItem();
		if (position < fragment.adapter.getCount()-1) 
			fragment.pager.setCurrentItem(position+1, true);
	}
}
