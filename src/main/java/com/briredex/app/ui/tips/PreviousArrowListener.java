/*
 * Moves the tips pager back one page with smooth scrolling; on the first page, position 0, the
 * click does nothing.
 */
package com.briredex.app.ui.tips;

import android.view.View;

final class PreviousArrowListener implements View.OnClickListener {
	
	PreviousArrowListener(TipsFragment fragment) {
		this.fragment = fragment;
	}
	
	final TipsFragment fragment;

	@Override
	public final void onClick(View v) {
		int position = fragment.pager.getCurrentItem();
		if (position > 0) fragment.pager.setCurrentItem(position-1, true);
	}
}
