/*
 * Receives the answer to one readings query for HistoricGraphFragment. Each of the fragment's two
 * loaders stores its result. Whichever finishes second, while the fragment is added, stamps
 * lastLoading, hides the loading message, builds the chart and updates the legend.
 */
package com.briredex.app.ui.historic;

import com.briredex.app.R;
import com.briredex.app.api.http.ObjectCallback;
import com.briredex.app.api.query.ReadingsQuery;

import java.util.Date;

final class ReadingsLoader implements ObjectCallback {
    final HistoricGraphFragment owner;
    /**
     * null means still waiting; reset() clears it before each load.
     */
    ReadingsQuery result = null;
    private int errorCount = 0;

    ReadingsLoader(final HistoricGraphFragment owner) {
        this.owner = owner;
    }

    public final void reset() {
        result = null;
        errorCount = 0;
    }

    @Override
    public final void onError(Exception error) {
        // This message shows the no-devices dialog without counting as an error.
        if (error.getMessage() != null && error.getMessage().equals("No Devices Selected")) {
            owner.showError(owner.getString(R.string.no_devices));

        } else {
            errorCount++;
            // Once errors reach the number of loaded devices, an empty query becomes the result so
            // the draw can still go ahead; with two devices, the second error does this.
            if (errorCount == owner.devices.size()) {
                result = new ReadingsQuery();

                // isAdded() must hold, so nothing is drawn into a fragment that is no longer in a state
                // to show it.
                if (owner.isAdded() && owner.thisPeriodLoader.result != null && owner.comparisonLoader.result != null) {
                    owner.lastLoading = new Date();
                    owner.hideLoading();
                    owner.buildChart();
                    owner.updateLegend();
                }
            }
        }
    }

    @Override
    public final void onSuccess(Object result) {
        this.result = (ReadingsQuery) result;
        if (owner.isAdded() && owner.thisPeriodLoader.result != null && owner.comparisonLoader.result != null) {
            owner.lastLoading = new Date();
            owner.hideLoading();
            owner.buildChart();
            owner.updateLegend();
        }
    }
}
