/*
 * Hosts the device screens: it starts with the device list in its fragment container and swaps in
 * a detail screen when a row's configure button is used, returning to the list on Home, Back or a
 * successful configuration. It also offers a network rescan from the menu, refused on a mobile
 * data connection. A rescan shows a progress dialog until the scanner reports completion or an
 * error. Those scanner callbacks post a DismissProgressRunnable to the main thread, which closes
 * the dialog and redraws the list.
 */
package com.briredex.app.ui.devices;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.briredex.app.R;
import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.models.Device;
import com.briredex.app.api.scanner.NetworkHardware;
import com.briredex.app.api.scanner.ScannerListener;
import com.briredex.app.ui.BriredexApplication;

public class DevicesActivity extends AppCompatActivity implements ScannerListener, DeviceConfigureCallback, DeviceConfigureListener {

    private static final String TAG = DevicesActivity.class.getSimpleName();

    BriredexApi api;
    /**
     * Shared with DismissProgressRunnable and RescanDialogClickListener; null means no dialog is
     * open, and the runnable sets it back to null after dismissing.
     */
    ProgressDialog progressDialog;

    /**
     * Set in configureDevice and cleared on Home or in onConfigured, while the detail screen is
     * showing.
     */
    private boolean deviceSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set light theme if necessary
        SharedPreferences preferences = getSharedPreferences("app_preferences", MODE_PRIVATE);
        // setTheme comes before setContentView so the inflated views pick up the light theme.
        if (preferences.getBoolean("light_theme", false)) {
            setTheme(R.style.AppTheme_Light_Blue);
        }

        setContentView(R.layout.activity_devices);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getDelegate().getSupportActionBar() != null) {
            getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getDelegate().getSupportActionBar().show();
        }

        setTitle("Devices");
        api = BriredexApi.getInstance(getApplicationContext());
        DeviceListFragment listFragment = new DeviceListFragment();
        // The tag lets configureDevice and DismissProgressRunnable find this fragment later.
        mFragmentManager.beginTransaction().add(R.id.fragment_container, listFragment, DeviceListFragment.TAG).commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public void onHardwareFound(NetworkHardware hardware) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_devices, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true; only items not handled here fall through to the superclass, whose answer is
        // returned.
        boolean consumed = true;

        int id = item.getItemId();

        if (id == android.R.id.home) {
            // While the detail screen is shown, Home pops it back to the list instead of closing
            // the activity.
            Fragment detail = mFragmentManager.findFragmentByTag(DeviceFragment.TAG);
            if (detail != null && detail instanceof DeviceFragment) {
                deviceSelected = false;
                mFragmentManager.popBackStack();
            } else {
                finish();
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
        } else if (id == R.id.action_rescan_devices) {
            // On mobile data no scan is started; the dialog only informs the user.
            if (BriredexApi.isMobileDataConnection()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.LightDialog);
                builder
                        .setTitle(R.string.rescan_dialog_title)
                        .setMessage(R.string.mobile_network_scan)
                        .setPositiveButton(R.string.ok, null);
                builder.create().show();
            } else {
                // Pressing OK starts the scan and shows the progress dialog through
                // RescanDialogClickListener.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.LightDialog);
                builder
                        .setMessage(R.string.rescan_dialog_message)
                        .setTitle(R.string.rescan_dialog_title)
                        .setPositiveButton(R.string.ok, new RescanDialogClickListener(this, this));
                builder.create().show();
            }
        } else {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    protected void onPause() {
        super.onPause();
        BriredexApplication.markBackground();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BriredexApplication.markForeground();
    }

    @Override
    public void onScanStart() {
    }

    /**
     * A failed scan ends like a finished one: the progress dialog closes and the list is shown.
     */
    @Override
    public void onScanError(Exception e) {
        // Posted to the main looper so the dialog and the list are touched on the UI thread,
        // whatever thread reports the scan.
        Handler handler = new Handler(getMainLooper());
        handler.post(new DismissProgressRunnable(this));
    }

    @Override
    public void onScanStop() {

    }

    @Override
    public void onScanComplete() {
        Handler handler = new Handler(getMainLooper());
        handler.post(new DismissProgressRunnable(this));
    }

    @Override
    public void configureDevice(Device device) {
        // The detail fragment takes the list's place in the container with a back-stack entry, so
        // Home, Back or onConfigured can pop it and bring the list back.
        DeviceFragment fragment = DeviceFragment.newInstance(device);
        deviceSelected = true;
        mFragmentManager.beginTransaction().setOpenTransition().remove(mFragmentManager.findFragmentByTag(DeviceListFragment.TAG)).add(R.id.fragment_container, fragment, DeviceFragment.TAG).addToBackStack().commit();
    }

    @Override
    public final void onConfigured() {
        // Popping the back stack reverses the transaction from configureDevice, removing the
        // detail screen and restoring the list.
        deviceSelected = false;
        mFragmentManager.popBackStack();
    }
}
