/*
 * List screen that owns the device adapter and turns its load results into overlay messages: a
 * loading notice, a load error with retry, or a no-devices notice whose check button reloads. The
 * hosting activity must implement DeviceConfigureListener. onAttach stores it, and onCreate hands
 * it to the adapter before starting the first load, which relies on the attach coming first.
 */
package com.briredex.app.ui.devices;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briredex.app.R;
import com.briredex.app.ui.callback.AlarmListener;
import com.briredex.app.ui.overlay.LoadingOverlay;
import com.briredex.app.ui.overlay.MessageDialog;
import com.briredex.app.ui.views.decoration.DividerItemDecoration;

public class DeviceListFragment extends Fragment implements AlarmListener {

    public static final String TAG = DeviceListFragment.class.getSimpleName();

    DeviceAdapter adapter;
    private DeviceConfigureListener listener;
    private LoadingOverlay overlayManager;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_devices_list, container, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(mActivity));

        return view;
    }

    @Override
    public final void showLoading() {
        MessageDialog dialog = MessageDialog.newInstance(getResources().getString(R.string.loading_data));
        overlayManager.show(dialog);
    }

    @Override
    public final void onItemClick(View v, int position) {

    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (DeviceConfigureListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DeviceConfigureListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Overlays go into the activity's fragment container, not into this fragment's own view.
        overlayManager = new LoadingOverlay(mFragmentManager, R.id.fragment_container);

        adapter = new DeviceAdapter(mActivity, this);
        // The adapter keeps its own reference, so a later change to this field does not reach it.
        adapter.listener = listener;
        adapter.loadDevices();
    }

    @Override
    public final void showError(Exception ex) {
        MessageDialog dialog = MessageDialog.newInstance(R.drawable.ic_action_warning, getString(R.string.devices_load_error));
        // Retry starts the same load again; the error overlay stays until that load's result
        // clears or replaces it.
        dialog.setButton(getResources().getString(R.string.retry), new RetryLoadListener(this));
        overlayManager.show(dialog);
    }

    @Override
    public final void updateEmptyState() {
        // Any loading or error overlay is removed first; an empty list then gets its own notice,
        // and a non-empty list leaves the rows visible.
        overlayManager.clear();

        if (adapter.getItemCount() == 0) {
            MessageDialog dialog = MessageDialog.newInstance(R.drawable.ic_action_warning, getString(R.string.no_devices));
            dialog.setButton(getResources().getString(R.string.check), new EmptyCheckListener(this));
            overlayManager.show(dialog);
        }
    }
}
