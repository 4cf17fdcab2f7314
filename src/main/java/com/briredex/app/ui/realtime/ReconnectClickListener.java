/*
 * Button action for the no-devices and unreachable-devices overlays. It clears the error count,
 * overlay and rescan flag, then queues a fresh tick, which runs only while pollingEnabled is true.
 */
package com.briredex.app.ui.realtime;

import android.view.View;

final class ReconnectClickListener implements View.OnClickListener {
		
	final RealtimeFragment realtimeFragment;

	ReconnectClickListener(RealtimeFragment realtimeFragment) {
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
