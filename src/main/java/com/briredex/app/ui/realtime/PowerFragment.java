/*
 * First realtime page. It drives a DialView with the latest power reading and turns the dial red
 * while the alarm field is set, green otherwise. onCreateView styles the dial from the theme and a
 * bundled font. RealtimeFragment delivers readings through onReadingsLoaded, and refresh returns
 * the dial to zero and green.
 */
package com.briredex.app.ui.realtime;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briredex.app.R;
import com.briredex.app.api.models.Reading;
import com.briredex.app.api.query.HardwareReadingsQuery;
import com.briredex.app.api.query.ReadingProperty;
import com.briredex.app.ui.Refreshable;
import com.briredex.app.ui.format.PrefixValueFormatter;
import com.briredex.app.ui.views.DialView;

import java.util.List;

public class PowerFragment extends Fragment implements Refreshable, ReadingsListener {
	public static final String TAG = PowerFragment.class.getSimpleName();

	private DialView dialView;
	/**
	 * Mirrors the dial's current colour, so setDialColor runs only when the alarm state changes.
	 */
	private boolean alarmActive = false;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
		TypedValue typedValue = new TypedValue();
        Resources.Theme theme = mActivity.getTheme();
        // The theme's defaultTextColor attribute colours the dial's value text.
        theme.resolveAttribute(R.attr.defaultTextColor, typedValue, true);
        int defaultTextColor = typedValue.data;
		View v = inflater.inflate(R.layout.fragment_power, container, false);
		
		dialView = (DialView) v.findViewById(R.id.dial);
		dialView.setDialColor(getResources().getColor(R.color.green));
		dialView.setAnimationDuration(1000);
		
		
		Typeface typeface = Typeface.createFromAsset(mActivity.getAssets(), "fonts/Oswald-Regular.ttf");

		dialView.valuePaint.setColor(defaultTextColor);
		// Without the font, the paints keep their default typeface.
		if( null != typeface ) {
			dialView.valuePaint.setTypeface(typeface);
		}
		dialView.unitPaint.setColor(Color.LTGRAY);
		if( null != typeface ) {
			dialView.unitPaint.setTypeface(typeface);
		}
		
		dialView.setUnits(getResources().getString(R.string.power_unit));
		dialView.setFormatter(new PrefixValueFormatter());
		
		return v;
	}
	
	@Override
	public final void onReadingsLoaded(HardwareReadingsQuery readings) {
		List<Reading> readingList = readings.getReadings();

		try {
			// A null or empty list leaves the dial untouched.
			if( null != dialView && null != readingList && readingList.size() > 0 ) {
				Reading reading = readingList.get(0);
	
				dialView.setValue(reading.getField(ReadingProperty.Sys_Power));
				
				//check for alarm
				boolean alarmTriggered = Math.round(reading.getField(ReadingProperty.Alarm)) > 0;
				
				//change color?
				if( !alarmActive && alarmTriggered ) {
					// The alarm counts as set when the field rounds above zero, so 0.4 keeps the
					// dial green and 0.5 turns it red.
					dialView.setDialColor(getResources().getColor(R.color.red));
					alarmActive = true;
				}
				if( alarmActive && !alarmTriggered ) {
					dialView.setDialColor(getResources().getColor(R.color.green));
					alarmActive = false;
				}
				
			}
			
		} catch( Exception e ) {
			e.printStackTrace();
		}
	}

	@Override
	public final void refresh() {
		dialView.setDialColor(getResources().getColor(R.color.green));
		dialView.animateToValue(0f, false);
		// Cleared so the next alarm reading turns the dial red again.
		alarmActive = false;
	}
}
