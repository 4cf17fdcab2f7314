/*
 * Fills a list of device rows from the API's available devices and keeps each row's switch in step
 * with the API's selected devices. loadDevices asks the API for the list with this adapter as the
 * callback. onSuccess stores the list, redraws every row and tells the screen to update its empty
 * state, while onError passes the failure to the screen. Each bound row gets a click listener that
 * hands its device to the configure listener, and a switch listener that includes or excludes the
 * device in the API.
 */
package com.briredex.app.ui.devices;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briredex.app.R;
import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.models.Device;
import com.briredex.app.api.http.ObjectCallback;
import com.briredex.app.ui.callback.AlarmListener;

import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter implements ObjectCallback {

    private static final String TAG = DeviceAdapter.class.getSimpleName();

    private final Context context;
    private final AlarmListener callback;
    /**
     * Package-visible so the owning fragment can set it after construction and DeviceClickListener
     * can read it at click time; while it is null, row clicks do nothing.
     */
    DeviceConfigureListener listener;

    /**
     * Raw list assigned only in onSuccess; it stays null until the first load succeeds, and
     * getItemCount reports that as zero rows.
     */
    private List devices;
    final BriredexApi api;

    public DeviceAdapter(Context context, AlarmListener callback) {
        this.context = context;
        this.callback = callback;
        this.api = BriredexApi.getInstance(context.getApplicationContext());
    }

    public final void loadDevices() {
        api.loadAvailableDevices(this);
    }

    @Override
    public final void onError(Exception ex) {
        callback.showError(ex);
    }

    @Override
    public final void onSuccess(Object result) {
        // Unchecked cast: the result is taken to be a list whose elements onBindViewHolder can
        // cast to Device.
        devices = (List) result;
        notifyDataSetChanged();
        callback.updateEmptyState();
    }

    @Override
    public int getItemCount() {
        return devices != null ? devices.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DeviceViewHolder deviceHolder = (DeviceViewHolder) holder;
        Device device = (Device) devices.get(position);

        deviceHolder.configureButton.setTag(device);

        try {
            String name = device.getName();
            deviceHolder.nameView.setText(name);
        } catch (Exception e) {
            deviceHolder.nameView.setText("Unknown Meter Name");
        }

        deviceHolder.configureButton.setOnClickListener(new DeviceClickListener(this, device));

        // Rows are recycled, so the error view and the enabled states are reset here before the
        // check below may switch them off again.
        deviceHolder.errorView.setVisibility(View.GONE);
        deviceHolder.configureButton.setEnabled(true);
        deviceHolder.toggle.setEnabled(true);

        // A device that cannot display energy throws into the catch, as does any exception from
        // canDisplayEnergy itself; either way the row shows its error view and its button and
        // switch are disabled.
        try {
            if (!device.canDisplayEnergy()) {
                throw new Exception("Disable Pulse");
            }
        } catch (Exception e) {
            deviceHolder.errorView.setVisibility(View.VISIBLE);
            deviceHolder.configureButton.setEnabled(false);
            deviceHolder.toggle.setEnabled(false);
        }

        if (device.isAccessible()) {
            deviceHolder.configureButton.setText(context.getResources().getString(R.string.connection_ok));
            deviceHolder.configureButton.setBackgroundResource(R.drawable.green_rounded_btn);
        } else {
            deviceHolder.configureButton.setText(context.getResources().getString(R.string.check_connection));
            deviceHolder.configureButton.setBackgroundResource(R.drawable.red_rounded_btn);
        }

        boolean toggled = false;

        // The switch is on when any selected device has the same id as this row's device; a
        // selected entry whose id lookup throws is skipped, and a null selection leaves the switch
        // off.
        List<Device> selected = api.getSelectedDevices();

        if (selected != null) {
            for (Device selectedDevice : selected) {
                try {
                    if (selectedDevice.getId() == device.getId()) {
                        toggled = true;
                        break;
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        // The old listener is removed before setChecked, so restoring the state of a recycled row
        // does not fire include or exclude calls for the device.
        deviceHolder.toggle.setOnCheckedChangeListener(null);
        deviceHolder.toggle.setChecked(toggled);
        deviceHolder.toggle.setOnCheckedChangeListener(new DeviceToggleListener(this, device));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_device_item, parent, false);

        return new DeviceViewHolder(v);
    }

}
