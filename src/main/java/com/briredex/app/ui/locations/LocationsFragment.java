/*
 * Fragment that shows the locations list. It creates the adapter in onCreate and loads the viewed
 * locations, then sets up the RecyclerView with dividers and a swipe helper in onCreateView. As
 * the AlarmListener, it receives item clicks and loading and error requests from the holder,
 * adapter and search task, and shows dialogs through a LoadingOverlay. The host activity must
 * implement LocationSelectionListener; a tap saves the chosen organization through BriredexApi and
 * then tells the host.
 */
package com.briredex.app.ui.locations;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.support.v7.widget.helper.ItemTouchHelper.Callback;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briredex.app.R;
import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.models.Organization;
import com.briredex.app.ui.callback.AlarmListener;
import com.briredex.app.ui.overlay.LoadingOverlay;
import com.briredex.app.ui.overlay.MessageDialog;
import com.briredex.app.ui.views.decoration.DividerItemDecoration;

public class LocationsFragment extends Fragment implements AlarmListener {
	public static final String TAG = LocationsFragment.class.getSimpleName();

	LoadingOverlay dialogManager;
	private BriredexApi organizationManager;
	LocationsAdapter adapter;

	private LocationSelectionListener listener;
	/**
	 * SwipeCallback keeps this fragment and reads its adapter field only when a swipe happens, so
	 * creating it before the adapter exists is fine.
	 */
	private final Callback swipeCallback = new SwipeCallback(this);

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View rootView = inflater.inflate(R.layout.fragment_locations_list, container, false);

		RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.list);

		LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		// onCreate runs before onCreateView, so the adapter is already built and filled when it is
		// attached here.
		recyclerView.setAdapter(adapter);

		DividerItemDecoration decoration = new DividerItemDecoration(mActivity);

		recyclerView.addItemDecoration(decoration);

		ItemTouchHelper touchHelper = new ItemTouchHelper(swipeCallback);

		touchHelper.attachToRecyclerView(recyclerView);

		return rootView;
	}

	@Override
	public final void showLoading() {
		MessageDialog message = MessageDialog.newInstance(getResources().getString(R.string.loading_data));
		dialogManager.show(message);
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails at attach time with a message
			// naming the activity, not later at the first click.
			listener = (LocationSelectionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement LocationSelectionListener");
		}
	}

	@Override
	public final void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		dialogManager = new LoadingOverlay(mFragmentManager, R.id.fragment_container);

		adapter = new LocationsAdapter(mActivity, this);
		organizationManager = BriredexApi.getInstance(mActivity.getApplicationContext());
		// The first rows shown are the viewed history. A search replaces them only after text has
		// been typed into the activity's SearchView.
		adapter.loadViewedLocations();
	}

	@Override
	public final void onItemClick(View view, int position) {
		// listener is null after onDetach, so clicks that arrive after the fragment has left its
		// activity do nothing.
		if (listener != null) {
			Organization organization = adapter.getOrganization(position);
			// The selection is saved before the host is told, because the host finishes the screen
			// as soon as it is called.
			organizationManager.setSelectedLocation(organization);
			listener.onLocationSelected();
		}
	}

	@Override
	public final void showError(Exception error) {
		// The dialog is shown only while the fragment is added, since getResources() needs an attached host.
		if (isAdded()) {
			MessageDialog message = MessageDialog.newInstance(R.drawable.ic_action_warning,
					getResources().getString(R.string.try_again));

			message.setButton(getResources().getString(R.string.retry),
					new RetryClickListener(this));

			dialogManager.show(message);
		}
	}

	@Override
	public final void updateEmptyState() {
		// This is called after every list replacement. It hides whichever loading or error dialog
		// is showing.
		dialogManager.clear();
	}

	@Override
	public final void onDetach() {
		super.onDetach();
		// Dropping the reference means the fragment no longer points at an activity it has been
		// detached from.
		listener = null;
	}
}
