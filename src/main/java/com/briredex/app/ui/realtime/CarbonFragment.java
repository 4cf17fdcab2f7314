/*
 * Shows one carbon figure from the latest poll as text on one of the realtime pager's pages.
 * RealtimeFragment's poll loop and page selection call onReadingsLoaded, and refresh writes a zero
 * in the same format.
 */
package com.briredex.app.ui.realtime;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briredex.app.R;
import com.briredex.app.api.query.HardwareReadingsQuery;
import com.briredex.app.api.query.ReadingProperty;
import com.briredex.app.ui.Refreshable;

public class CarbonFragment extends Fragment implements Refreshable, ReadingsListener {
	public static final String TAG = CarbonFragment.class.getSimpleName();

	/**
	 * Null until onCreateView runs; onReadingsLoaded skips the update while it is null.
	 */
	private TextView carbonView;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.fragment_carbon, container, false);
		carbonView = (TextView) v.findViewById(R.id.carbon);
		return v;
	}
	
	@Override
	public final void onReadingsLoaded(HardwareReadingsQuery readings) {
		try {
			if( null != carbonView ) {
				// Only the first reading is used, and it is scaled by 0.001, so a raw 2500 shows
				// as 2.5 through the carbon_unit format. An empty list throws here and is caught,
				// which keeps the old text.
				float rawCarbon = readings.getReadings().get(0).getField(ReadingProperty.Sys_Carbon_Short);
				double carbon = rawCarbon * 0.001;
				carbonView.setText(String.format(getResources().getString(R.string.carbon_unit), carbon));
			}
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}

	@Override
	public final void refresh() {
		carbonView.setText(String.format(getResources().getString(R.string.carbon_unit), 0));
	}
}
