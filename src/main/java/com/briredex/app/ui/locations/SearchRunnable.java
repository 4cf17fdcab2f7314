/*
 * Delayed search task that shows the loading dialog, then asks BriredexApi for organizations
 * matching the adapter's query.
 */
package com.briredex.app.ui.locations;

final class SearchRunnable implements Runnable {
    final LocationsAdapter adapter;

    SearchRunnable(LocationsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        adapter.listener.showLoading();
        // Example: a query of "ber" is sent as "*ber*". The adapter itself receives the result or
        // error.
        adapter.organizationManager.loadAvailableOrganizations("*"+ adapter.query +"*", adapter);
    }
}
