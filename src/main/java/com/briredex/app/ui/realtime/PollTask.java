/*
 * Runs one tick of the realtime poll loop on the fragment's handler. A tick checks whether polling
 * may run and updates the title with the selected device names. It then starts a load whose
 * PollCallback queues the next tick, queues a retry itself, or stops and shows an overlay with a
 * retry button. The loop ends whenever a tick removes the pending task and queues nothing.
 */
package com.briredex.app.ui.realtime;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.briredex.app.R;
import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.models.Device;
import com.briredex.app.api.query.HardwareReadingsQuery;
import com.briredex.app.api.query.ReadingProperty;
import com.briredex.app.ui.overlay.MessageDialog;

import java.util.ArrayList;
import java.util.List;

final class PollTask implements Runnable {

	final RealtimeFragment realtimeFragment;
	PollTask(RealtimeFragment realtimeFragment) {
		this.realtimeFragment = realtimeFragment;
	}
	
	@Override
	public final void run() {
		// Stops when the fragment is hidden, detached or paused. onResume and onHiddenChanged
		// restart it.
		if( realtimeFragment.mHidden || !realtimeFragment.isAdded() || !realtimeFragment.pollingEnabled ) {
			realtimeFragment.handler.removeCallbacks(realtimeFragment.pollTask);
		} else {
			SharedPreferences preferences = realtimeFragment.mActivity.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);

			//check mobile
			boolean mobileAllowed = preferences.getBoolean("mobile_realtime_polling", true);
			boolean isTransferable = BriredexApi.isMobileDataConnection();
			
			//Mobile sync is turned off..
			if( isTransferable && !mobileAllowed ) {
				MessageDialog dialog = MessageDialog.newInstance(R.drawable.ic_action_sync_disabled, realtimeFragment.getString(R.string.mobile_realtime_off));
				dialog.setButton(realtimeFragment.getResources().getString(R.string.retry), new RetryClickListener(realtimeFragment));
				realtimeFragment.overlayManager.show(dialog);
				realtimeFragment.handler.removeCallbacks(realtimeFragment.pollTask);
				return;
			}
			
			Fragment fragment = realtimeFragment.pagerAdapter.getPage(realtimeFragment.pager.getCurrentItem());
			List<Device> devices = null;
			List<String> deviceNames = new ArrayList<String>();
			
			// A failure leaves devices null, which is handled below like an empty selection.
			try {
				devices = realtimeFragment.deviceService.getSelectedDevices();
			} catch( Exception e ) {
				//do nothing!
			}
			
			// After five counted failures the loop ends with a reconnect overlay, unless a scan is
			// running. With no devices, ticks 200 ms apart each add one, so from zero the sixth
			// tick, about one second in, shows the no-devices message.
			if( !realtimeFragment.deviceService.isScanning() && realtimeFragment.errorCount >= 5 ) {				
				if( devices == null || devices.size() == 0 ) {
					MessageDialog dialog = MessageDialog.newInstance(R.drawable.ic_action_warning, realtimeFragment.mActivity.getResources().getString(R.string.no_devices));
					dialog.setButton(realtimeFragment.getResources().getString(R.string.retry), new ReconnectClickListener(realtimeFragment));
					realtimeFragment.overlayManager.show(dialog);
				} else {
					MessageDialog dialog = MessageDialog.newInstance(R.drawable.ic_action_warning, realtimeFragment.mActivity.getResources().getString(R.string.unable_to_reach_devices));
					dialog.setButton(realtimeFragment.getResources().getString(R.string.retry), new ReconnectClickListener(realtimeFragment));
					realtimeFragment.overlayManager.show(dialog);
				}
				
				realtimeFragment.handler.removeCallbacks(realtimeFragment.pollTask);
			} else {
				String titleText = realtimeFragment.mActivity.getResources().getString(R.string.no_devices_selected);
				
				// Names that fail to load are skipped. An empty list gives an empty title, while
				// null keeps the no-devices-selected text.
				if( devices != null ) {
					for( Device device : devices ) {
						try {
							deviceNames.add(device.getName());
						} catch ( Exception e ) {
							
						}
					}
					
					titleText = TextUtils.join(", ", deviceNames);
				}
				
				if( !realtimeFragment.titleLabel.getText().equals(titleText) ) {
					realtimeFragment.titleLabel.setText(titleText);
				}
				
				if( devices != null && devices.size() != 0 ) { //a device is selected
					if( fragment instanceof ReadingsListener ) {
						ReadingsListener listener = (ReadingsListener) fragment;

						HardwareReadingsQuery query = new HardwareReadingsQuery();
						query.addProperty(ReadingProperty.Sys_Power);
						query.addProperty(ReadingProperty.Sys_Carbon_Short);
						query.addProperty(ReadingProperty.Sys_Cost);
						query.addProperty(ReadingProperty.Alarm);
						
						// Milliseconds, 2000 by default; PollCallback waits this long before the
						// next tick.
						int pollingInterval = preferences.getInt("realtime_polling_interval", 2000);
						
						realtimeFragment.deviceService.loadRealtimeReadings(query, new PollCallback(this,listener,pollingInterval));
					} else {
						// The page is not a listener, for example when getPage returns null before
						// the pager has made it, so the tick is queued again at once.
						realtimeFragment.handler.removeCallbacks(realtimeFragment.pollTask);
						realtimeFragment.handler.post(realtimeFragment.pollTask);
					}
				} else {
					realtimeFragment.errorCount++;
					realtimeFragment.handler.postDelayed(realtimeFragment.pollTask, 200);
				}

			}
		}
	}
	
}
