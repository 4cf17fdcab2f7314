/*
 * Shows the latest cost as a currency symbol, a space and a two-decimal amount on the third
 * realtime page. RealtimeFragment sets currencySymbol when the page is selected and passes
 * readings in through onReadingsLoaded.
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

public class CostFragment extends Fragment implements Refreshable, ReadingsListener {
	public static final String TAG = CostFragment.class.getSimpleName();

	private TextView costView;
	
	/**
	 * Package-visible so RealtimeFragment.onPageSelected can set it. Until then it is empty, and
	 * the text starts with just the space.
	 */
	String currencySymbol = "";
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.fragment_cost, container, false);
		costView = (TextView) v.findViewById(R.id.cost);
		return v;
	}
	
	@Override
	public final void onReadingsLoaded(HardwareReadingsQuery readings) {
		try {
			if( null != costView) {
				float rawCost = readings.getReadings().get(0).getField(ReadingProperty.Sys_Cost);
				// Same 0.001 scale as the carbon page: a raw 1234 shows as "1.23" after the
				// symbol.
				double cost = rawCost * 0.001;
				costView.setText(currencySymbol+ " " + String.format("%.2f", cost));
			}
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}

	@Override
	public final void refresh() {
		costView.setText(currencySymbol + " " + String.format("%.2f", 0f));
	}
}
