/*
 * RecyclerView adapter for organizations, filled either from locally viewed locations or from
 * search results that arrive through ObjectCallback. Its fields are package-visible because the
 * activity, SearchRunnable and SwipeCallback read and write them directly: query and handler drive
 * the debounced search, and showingViewedLocations controls whether rows can be swiped away. Every
 * list replacement goes through setOrganizations, which redraws the list and calls the listener.
 */
package com.briredex.app.ui.locations;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briredex.app.R;
import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.http.ObjectCallback;
import com.briredex.app.api.models.Organization;
import com.briredex.app.ui.callback.AlarmListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class LocationsAdapter extends RecyclerView.Adapter implements ObjectCallback {
	private static final String TAG = LocationsAdapter.class.getSimpleName();

	final AlarmListener listener;
	final BriredexApi organizationManager;
	List organizations;
	boolean showingViewedLocations = false;
	final Runnable searchRunnable = new SearchRunnable(this);
	final Handler handler;
	String query;

	public LocationsAdapter(Context context, AlarmListener listener) {
		this.listener = listener;
		this.organizationManager = BriredexApi.getInstance(context.getApplicationContext());
		// A Handler created with no arguments posts to the looper of the constructing thread, so
		// searchRunnable runs on that thread.
		this.handler = new Handler();
	}

	private void setOrganizations(List list) {
		organizations = list;
		notifyDataSetChanged();
		// The fragment's updateEmptyState clears its overlay, so any replacement of the list also
		// closes a loading dialog.
		listener.updateEmptyState();
	}

	public final Organization getOrganization(int position) {
		return (Organization) organizations.get(position);
	}

	@Override
	public int getItemCount() {
		// Before the first load, organizations is null, and the list shows zero rows instead of
		// failing.
		return organizations != null ? organizations.size() : 0;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	public final void loadViewedLocations() {
		showingViewedLocations = true;

		List organizationList = new ArrayList<>();

		List viewedLocations = organizationManager.getViewedLocations();
		// With no history, the list holds just the currently selected location.
		if (viewedLocations == null) {
			organizationList.add(organizationManager.getSelectedLocation());
		} else {
			organizationList = new ArrayList<>(viewedLocations);
			// The stored list is copied and then reversed, so the last stored entry appears at the
			// top without changing the stored list.
			Collections.reverse(organizationList);
		}

		setOrganizations(organizationList);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
		OrganizationViewHolder holder = (OrganizationViewHolder) viewHolder;
		Organization organization = getOrganization(index);

		// Any exception, including one from a null organization, makes the row show the
		// unknown_location text instead.
		try {
			holder.titleView.setText(organization.getName());
		} catch (Exception error) {
			holder.titleView.setText(R.string.unknown_location);
		}
	}

	@Override
	public final void onError(Exception error) {
		error.printStackTrace();
		listener.showError(error);
	}

	@Override
	public final void onSuccess(Object response) {
		// The response is cast to a List without checks. These search results replace the rows
		// while showingViewedLocations stays false.
		setOrganizations((List) response);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.row_location_item, parent, false);

		return new OrganizationViewHolder(view, listener);
	}
}
