/*
 * Exercises the Devices screen opened from MainActivity. Each device row shows a toggle, a
 * configure button whose label reflects the connection check, and, for some devices, a pulse
 * error. The tests link meter addresses through the device fragment and watch the row update, see
 * error dialogs and retry, and answer a slow meter request by hand on a loopback ServerSocket.
 * They also run the network rescan under mobile and then Wi-Fi connectivity. Selection changes are
 * confirmed by reading the selected devices back from BriredexApi.
 */
package com.briredex.app.ui.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.briredex.app.AppTest;
import com.briredex.app.Await;
import com.briredex.app.R;
import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.models.Device;
import com.briredex.app.ui.MainActivity;
import com.briredex.app.ui.UiSteps;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The Devices screen and the device screen from MainActivity's menu, and the network scan,
 * against the API stand-in and the meter stand-ins (on loopback, and on the meter side of the
 * test namespaces).
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest extends AppTest {

    private static String button(DevicesActivity devices, String name) {
        // The configure button's label serves as the connection state: check_connection before a
        // working link, connection_ok after one.
        return ((Button) UiSteps.row(devices, name).findViewById(R.id.configure)).getText().toString();
    }

    private static CompoundButton toggle(DevicesActivity devices, String name) {
        return UiSteps.row(devices, name).findViewById(R.id.toggle);
    }

    private static List<String> selected(BriredexApi api) {
        List<String> names = new ArrayList<>();
        // getSelectedDevices yields untyped elements, so each one is cast; the names keep the
        // API's order, which the assertions compare as a whole list.
        for (Object device : api.getSelectedDevices()) {
            names.add(((Device) device).getName());
        }
        return names;
    }

    @Test
    public void theListTogglesDevicesAndTheDeviceScreenLinksAMeter() throws Exception {
        MainActivity main = UiSteps.logIn(app).get();
        ActivityController<DevicesActivity> controller = UiSteps.openDevices(main, app);
        DevicesActivity devices = controller.get();

        assertTrue(toggle(devices, "Main Incomer").isChecked());
        assertTrue(toggle(devices, "Kitchen").isChecked());
        assertFalse(toggle(devices, "Kitchen Lights").isChecked());
        // Gas Pulse shows a pulse error and has its configure button disabled, while Kitchen shows
        // no error.
        assertEquals(View.VISIBLE, UiSteps.row(devices, "Gas Pulse").findViewById(R.id.pulse_error).getVisibility());
        assertFalse(UiSteps.row(devices, "Gas Pulse").findViewById(R.id.configure).isEnabled());
        assertEquals(View.GONE, UiSteps.row(devices, "Kitchen").findViewById(R.id.pulse_error).getVisibility());

        assertEquals(devices.getString(R.string.check_connection), button(devices, "Main Incomer"));
        // A successful check closes the device fragment, and only after that does the Main Incomer
        // row's button read connection_ok.
        UiSteps.checkAddress(devices, "Main Incomer", "127.0.0.1:" + METER_PORT);
        Await.until(() -> devices.mFragmentManager.findFragmentByTag(DeviceFragment.TAG) == null);
        Await.until(() -> devices.getString(R.string.connection_ok).equals(button(devices, "Main Incomer")));

        UiSteps.row(devices, "Lighting").findViewById(R.id.configure).performClick();
        Await.until(() -> devices.mFragmentManager.findFragmentByTag(DeviceFragment.TAG) != null);
        // The first Up press only pops the device fragment and leaves the activity open; the
        // second press finishes it.
        shadowOf(devices).clickMenuItem(android.R.id.home);
        Await.until(() -> devices.mFragmentManager.findFragmentByTag(DeviceFragment.TAG) == null);
        assertFalse(devices.isFinishing());
        shadowOf(devices).clickMenuItem(android.R.id.home);
        assertTrue(devices.isFinishing());

        // Turning Kitchen Lights on and Kitchen off changes the selection from Main Incomer and
        // Kitchen to Main Incomer and Kitchen Lights, in that order.
        toggle(devices, "Kitchen Lights").performClick();
        toggle(devices, "Kitchen").performClick();
        Await.forgetSession();
        assertEquals(List.of("Main Incomer", "Kitchen Lights"), selected(BriredexApi.getInstance(app)));
    }

    @Test
    public void anAddressWithNoMeterOrAMeterOfOtherDevicesOffersRetry() throws Exception {
        MainActivity main = UiSteps.logIn(app).get();
        DevicesActivity devices = UiSteps.openDevices(main, app).get();

        // Port 1 on loopback has no listener, so the check fails and the fragment's child dialog
        // shows address_unavailable; tapping its button dismisses it.
        DeviceFragment nothing = UiSteps.checkAddress(devices, "Kitchen", "127.0.0.1:1");
        Await.until(() -> devices.getString(R.string.address_unavailable).equals(UiSteps.message(nothing.getSupportChildFragmentManager())));
        UiSteps.tapDialogButton(nothing.getSupportChildFragmentManager());
        assertNull(UiSteps.message(nothing.getSupportChildFragmentManager()));
        shadowOf(devices).clickMenuItem(android.R.id.home);
        Await.until(() -> devices.mFragmentManager.findFragmentByTag(DeviceFragment.TAG) == null);

        // The loopback meter answers but does not carry Lighting, so the check reports
        // device_not_on_hardware and the row keeps check_connection.
        DeviceFragment other = UiSteps.checkAddress(devices, "Lighting", "127.0.0.1:" + METER_PORT);
        Await.until(() -> devices.getString(R.string.device_not_on_hardware).equals(UiSteps.message(other.getSupportChildFragmentManager())));
        shadowOf(devices).clickMenuItem(android.R.id.home);
        Await.until(() -> UiSteps.row(devices, "Lighting") != null);
        assertEquals(devices.getString(R.string.check_connection), button(devices, "Lighting"));

        // Left before the meter answers, the check still links it; the device's screen then
        // offers the address that reaches it.
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            slow.setSoTimeout(10000);
            UiSteps.checkAddress(devices, "Kitchen", "localhost:" + slow.getLocalPort());
            try (Socket meter = slow.accept()) {
                // The screen is left while the request is still pending, before any reply has been
                // written.
                shadowOf(devices).clickMenuItem(android.R.id.home);
                Await.until(() -> devices.mFragmentManager.findFragmentByTag(DeviceFragment.TAG) == null);
                BufferedReader request = new BufferedReader(new InputStreamReader(meter.getInputStream(), StandardCharsets.UTF_8));
                // Reads the request's header lines up to the blank line that ends them, so the
                // reply is only sent after the full request head has arrived.
                while (!request.readLine().isEmpty()) {
                    // the request's head, answered below with the loopback meter's configuration
                }
                // The body comes from the loopback meter's configuration endpoint and is relayed
                // with an exact Content-Length and Connection: close, so the app gets a complete
                // HTTP response from the slow port.
                byte[] body = new URL("http://127.0.0.1:" + METER_PORT + "/API_V1/Configuration").openStream().readAllBytes();
                meter.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                meter.getOutputStream().write(body);
            }
            // The Lighting check above already linked Kitchen to the loopback meter; this link
            // replaces it.
            Device kitchen = (Device) BriredexApi.getInstance(app).getSelectedDevices().get(1);
            // Kitchen sits at index 1 of the selection, as in the first test's order. Its hardware
            // port becoming the slow socket's port shows that the late answer still produced a
            // link.
            Await.until(() -> Integer.valueOf(slow.getLocalPort()).equals(kitchen.getHardware().getPort()));
            UiSteps.row(devices, "Kitchen").findViewById(R.id.configure).performClick();
            Await.until(() -> devices.mFragmentManager.findFragmentByTag(DeviceFragment.TAG) != null);
            View again = devices.mFragmentManager.findFragmentByTag(DeviceFragment.TAG).mView;
            assertEquals("127.0.0.1:" + slow.getLocalPort(), ((TextView) again.findViewById(R.id.ip_address)).getText().toString());
        }
    }

    @Test
    public void rescanFindsTheMeterOnTheLocalNetworkButNotOnMobileData() {
        MainActivity main = UiSteps.logIn(app).get();
        DevicesActivity devices = UiSteps.openDevices(main, app).get();

        // With the default connectivity the scan is refused with mobile_network_scan, and
        // confirming that dialog leaves the API not scanning.
        shadowOf(devices).clickMenuItem(R.id.action_rescan_devices);
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(devices.getString(R.string.mobile_network_scan), shadowOf(refusal).getMessage().toString());
        refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> true);
        assertFalse(BriredexApi.getInstance(app).isScanning());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile is marked disconnected and Wi-Fi is made the active network, which lets the scan
        // proceed once confirmed.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
        shadowOf(connectivity).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        shadowOf(devices).clickMenuItem(R.id.action_rescan_devices);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the progress dialog has been shown and dismissed; the activity has then
        // cleared its reference to it.
        Await.until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        assertNull(devices.progressDialog);

        // After the scan, Main Incomer, Kitchen and Kitchen Lights are linked while Lighting is
        // not, and Kitchen's hardware holds the address the scan found.
        Await.until(() -> devices.getString(R.string.connection_ok).equals(button(devices, "Main Incomer")));
        assertEquals(devices.getString(R.string.connection_ok), button(devices, "Kitchen"));
        assertEquals(devices.getString(R.string.connection_ok), button(devices, "Kitchen Lights"));
        assertEquals(devices.getString(R.string.check_connection), button(devices, "Lighting"));
        Device kitchen = (Device) BriredexApi.getInstance(app).getSelectedDevices().get(1);
        assertEquals("10.213.7.2", kitchen.getHardware().getIPAddress().getHostAddress());
    }
}
