/*
 * Button action for the mobile-polling-off overlay. It resets the same state as the reconnect
 * button and queues a tick, which shows the overlay again while mobile polling stays off.
 */
package com.briredex.app.ui.realtime;

import android.view.View;

//click listeners
final class RetryClickListener implements View.OnClickListener {

	final RealtimeFragment realtimeFragment;
	RetryClickListener(RealtimeFragment realtimeFragment) {
		this.realtimeFragment = realtimeFragment;
	}
	
	@Override
	public final void onClick(View v) {
		realtimeFragment.errorCount = 0;
		realtimeFragment.overlayManager.clear();
		realtimeFragment.rescanShown = false;
		
		realtimeFragment.schedulePoll();
	}
}
