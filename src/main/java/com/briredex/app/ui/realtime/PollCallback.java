/*
 * Finishes one poll started by PollTask, and both outcomes queue the next tick after intervalMs.
 * Errors raise RealtimeFragment's error count, which PollTask checks before it gives up. A success
 * clears the count and the overlay, caches the readings and passes them to the page that was
 * current when the poll began.
 */
package com.briredex.app.ui.realtime;

import com.briredex.app.R;
import com.briredex.app.api.query.HardwareReadingsQuery;
import com.briredex.app.api.http.ObjectCallback;
import com.briredex.app.ui.overlay.MessageDialog;

final class PollCallback implements ObjectCallback {
	final PollTask poller;
	final ReadingsListener listener;
	final int intervalMs;
	
	PollCallback(PollTask poller, ReadingsListener listener, int intervalMs) {
		this.poller = poller;
		this.listener = listener;
		this.intervalMs = intervalMs;
	}
	
	@Override
	public final void onError(Exception ex) {
		
		// During a scan only the rescan message appears, and only once until a success or retry
		// clears rescanShown. The count is reset, so the increment below leaves it at 1 and the
		// five-error cutoff cannot trip.
		if( poller.realtimeFragment.deviceService.isScanning() ) {
			if( !poller.realtimeFragment.rescanShown ) {
				MessageDialog dialog = MessageDialog.newInstance(poller.realtimeFragment.getResources().getString(R.string.rescan_dialog_message));
				poller.realtimeFragment.overlayManager.show(dialog);
				poller.realtimeFragment.rescanShown = true;
			}
			
			poller.realtimeFragment.errorCount = 0;
		} else if( poller.realtimeFragment.errorCount == 1 ) {
			MessageDialog dialog = MessageDialog.newInstance(poller.realtimeFragment.getResources().getString(R.string.loading_data));
			poller.realtimeFragment.overlayManager.show(dialog);
		}
		
		poller.realtimeFragment.errorCount++;
		poller.realtimeFragment.handler.removeCallbacks(poller.realtimeFragment.pollTask);
		poller.realtimeFragment.handler.postDelayed(poller.realtimeFragment.pollTask, intervalMs);
	}
	
	@Override
	public final void onSuccess(Object obj) {
		HardwareReadingsQuery readings = (HardwareReadingsQuery) obj;
		poller.realtimeFragment.errorCount = 0;
		poller.realtimeFragment.overlayManager.clear();
		poller.realtimeFragment.rescanShown = false;
		poller.realtimeFragment.currentReadings = readings;
		
		listener.onReadingsLoaded(readings);

		// Removing first keeps at most one tick queued on the handler.
		poller.realtimeFragment.handler.removeCallbacks(poller.realtimeFragment.pollTask);
		poller.realtimeFragment.handler.postDelayed(poller.realtimeFragment.pollTask, intervalMs);
	}
}
