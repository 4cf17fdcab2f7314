/*
 * Receives each set of polled readings; the three realtime pages implement it.
 */
package com.briredex.app.ui.realtime;

import com.briredex.app.api.query.HardwareReadingsQuery;

interface ReadingsListener {
	void onReadingsLoaded(HardwareReadingsQuery readings);
}
