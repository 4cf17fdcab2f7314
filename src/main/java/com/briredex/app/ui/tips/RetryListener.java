/*
 * Retry button action: asks the tips adapter to reload, which shows loading and refetches
 * articles.
 */
package com.briredex.app.ui.tips;

import android.view.View;

final class RetryListener implements View.OnClickListener {
	
	RetryListener(TipsFragment fragment) {
		this.fragment = fragment;
	}
	
	final TipsFragment fragment;

	@Override
	public final void onClick(View v) {
		fragment.adapter.reload();
	}
}
