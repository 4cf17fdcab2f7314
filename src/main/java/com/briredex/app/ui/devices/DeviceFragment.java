/*
 * Detail screen for one device: it shows the device's name, MAC address and last known network
 * address, and lets the user check the device at an address they enter. The device arrives as a
 * parcelable argument read in onCreate, and the hosting activity must implement
 * DeviceConfigureCallback. Pressing check sends a HardwareConfigurationRequest with this fragment
 * as its listener and shows a loading overlay. The result callbacks save the API state, then
 * either report success to the activity or replace the overlay with an error whose retry button
 * only clears it.
 */
package com.briredex.app.ui.devices;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.briredex.app.R;
import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.models.Device;
import com.briredex.app.api.callbacks.HardwareConfigurationCallback;
import com.briredex.app.api.requests.HardwareConfigurationRequest;
import com.briredex.app.api.scanner.NetworkHardware;
import com.briredex.app.ui.overlay.LoadingOverlay;
import com.briredex.app.ui.overlay.MessageDialog;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class DeviceFragment extends Fragment implements View.OnClickListener, HardwareConfigurationCallback {

    public static final String TAG = DeviceFragment.class.getSimpleName();

    private BriredexApi api;
    private DeviceConfigureCallback listener;
    private Device device;
    private EditText addressInput;
    LoadingOverlay overlayManager;

    /**
     * The device is handed over in the argument bundle under the key "device", which onCreate
     * reads back.
     */
    public static DeviceFragment newInstance(Device device) {
        DeviceFragment fragment = new DeviceFragment();

        Bundle args = new Bundle();
        args.putParcelable("device", device);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_device, container, false);

        TextView nameView = (TextView) view.findViewById(R.id.meter_name);

        // A null device, or a name lookup that throws, falls back to a placeholder label.
        try {
            String name = device.getName();
            nameView.setText(name);
        } catch (Exception e) {
            nameView.setText("Unknown Meter Name");
        }

        TextView macAddressView = (TextView) view.findViewById(R.id.mac_address);

        // The stored MAC is cut into two-character groups joined by colons, e.g. "a1b2c3" becomes
        // "a1:b2:c3". An odd length makes the last substring run past the end and throw, and that
        // case, a null MAC or a null device all show the placeholder.
        try {
            String mac = device.getMacAddress();
            ArrayList<String> macParts = new ArrayList<String>();

            for (int i = 0; i < mac.length(); i += 2) {
                macParts.add(mac.substring(i, i + 2));
            }

            macAddressView.setText(TextUtils.join(":", macParts));
        } catch (Exception e) {
            macAddressView.setText("Unknown Meter Mac");
        }

        addressInput = (EditText) view.findViewById(R.id.ip_address);

        // If anything in this lookup fails, the input stays empty for the user to fill.
        try {
            String address = device.getHardware().getIPAddress().toString();

            // InetAddress.toString gives "host/ip" or "/ip"; everything up to the slash is dropped,
            // leaving the address that check can reach.
            if (address.contains("/")) {
                address = address.substring(address.indexOf("/") + 1);
            }

            // The port is appended in the host:port form that onClick splits apart again.
            if (device.getHardware().getPort() != null) {
                address = address + ":" + device.getHardware().getPort();
            }

            addressInput.setText(address);
        } catch (Exception e) {
            // do nothing
        }

        Button checkButton = (Button) view.findViewById(R.id.check_connection);
        checkButton.setOnClickListener(this);

        return view;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        // onConfigured has exactly one receiver, the activity, so a host that does not implement
        // the interface fails here with a clearer message.
        try {
            listener = (DeviceConfigureCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DeviceConfigureCallback");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the device stays null, and the fallbacks in onCreateView then show
        // placeholders.
        if (mArguments != null) {
            device = mArguments.getParcelable("device");
        }

        api = BriredexApi.getInstance(mActivity.getApplicationContext());
        // The overlay works in the child fragment manager, so its dialogs go into this fragment's
        // own overlay container.
        overlayManager = new LoadingOverlay(getSupportChildFragmentManager(), R.id.overlay);
    }

    /**
     * Replaces any shown overlay with a warning and a retry button; retry only clears the overlay,
     * so the user can edit the address and check again.
     */
    private void showError(String msg) {
        MessageDialog dialog = MessageDialog.newInstance(R.drawable.ic_action_warning, msg);
        dialog.setButton(getResources().getString(R.string.retry), new RetryClickListener(this));
        overlayManager.show(dialog);
    }

    @Override
    public final void onHardwareConfigurationComplete(NetworkHardware hardware) {
        // Each known device, available or selected, is checked against this hardware before
        // saving, and the return values are discarded here. The selected devices can be other
        // copies than the available ones when the device list was loaded twice.
        if (api.getAvailableDevices() != null) {
            for (final Device knownDevice : (List<Device>) api.getAvailableDevices()) {
                hardware.isHostingDevice(knownDevice);
            }
        }
        if (api.getSelectedDevices() != null) {
            for (final Device knownDevice : (List<Device>) api.getSelectedDevices()) {
                hardware.isHostingDevice(knownDevice);
            }
        }

        // Saved before the listener check, so the links made above are stored even when the screen
        // is already gone.
        api.save();

        // After the user has left this screen the link above stays, and there is nothing to show.
        if (listener == null) {
            return;
        }

        // Success depends on this screen's own device being hosted by the hardware that answered;
        // otherwise the overlay reports that the device is not there.
        if (hardware.isHostingDevice(device)) {
            overlayManager.clear();
            listener.onConfigured();
        } else {
            showError(getString(R.string.device_not_on_hardware));
        }
    }

    @Override
    public final void onHardwareConfigurationError(Exception e) {
        e.printStackTrace();
        // After the user has left this screen there is nothing to show.
        if (listener == null) {
            return;
        }
        showError(getString(R.string.address_unavailable));
    }

    /**
     * Drops the activity reference on detach; callbacks that arrive later find it null and show
     * nothing.
     */
    @Override
    public final void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View v) {
        try {
            // Address is entered as host[:port], port defaults to 80
            String[] split = addressInput.getText().toString().split(":");
            int port = 80;

            if (split.length > 1) {
                port = Integer.valueOf(split[1]);
            }

            // For a host name, getByName does a DNS lookup; for a literal IP address it only
            // parses the text.
            InetAddress address = InetAddress.getByName(split[0]);
            HardwareConfigurationRequest request = new HardwareConfigurationRequest();
            request.listener = this;
            request.address = address;
            request.port = port;
            request.queryConfiguration();

            // This loading overlay stays until a result callback clears it or replaces it with an
            // error.
            MessageDialog dialog = MessageDialog.newInstance(getResources().getString(R.string.loading_data));
            overlayManager.show(dialog);
        } catch (Exception e) {
            e.printStackTrace();
            showError(getString(R.string.address_unavailable));
        }
    }
}
