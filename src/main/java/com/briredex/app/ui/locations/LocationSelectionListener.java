/*
 * Callback through which the locations list tells its host activity that a location was picked.
 */
package com.briredex.app.ui.locations;

public interface LocationSelectionListener {
	void onLocationSelected();
}
