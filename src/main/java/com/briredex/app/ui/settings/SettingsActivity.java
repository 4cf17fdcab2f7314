/*
 * Hosts the settings screen. It applies the stored theme, sets up the toolbar, gets the shared API
 * object and installs SettingsFragment. The fragment forwards preference clicks to
 * onPreferenceClick here. That method opens confirmation dialogs whose OK buttons run the listener
 * classes in this package, and those listeners call back into the api field. onResume and onPause
 * report the activity's foreground and background state to the application.
 */
package com.briredex.app.ui.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.briredex.app.R;
import com.briredex.app.api.BriredexApi;
import com.briredex.app.ui.BriredexApplication;

/**
 * SettingsActivity hosts the app settings
 */
public class SettingsActivity extends AppCompatActivity implements Preference.OnPreferenceClickListener {
    public final static String TAG = SettingsActivity.class.getSimpleName();

    /**
     * Package-private so the dialog listeners in this package can call it. It stays null until
     * onCreate runs.
     */
    BriredexApi api;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation is applied right after super.onBackPressed finishes the activity,
        // and it matches the up-button path.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences pref = getSharedPreferences("app_preferences", MODE_PRIVATE);

        // Apply the light theme if enabled
        if (pref.getBoolean("light_theme", false)) {
            // setTheme has to run before setContentView, because views inflated earlier keep the
            // previous theme.
            setTheme(R.style.Preferences_Blue);
        }
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the up arrow is enabled only when a bar exists.
        if (getDelegate().getSupportActionBar() != null) {
            getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getDelegate().getSupportActionBar().show();
        }
        api = BriredexApi.getInstance(getApplicationContext());
        // Display the fragment as the main content.
        getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new SettingsFragment())
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the toolbar shows only the up arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate. It finishes this activity with
        // the same animation as Back instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with markForeground in onResume, so the application sees this screen as hidden
        // whenever it is paused.
        BriredexApplication.markBackground();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        // Receives every preference tap except the version entry. Returning true marks the tap as
        // handled.
        switch (preference.getKey()) {
            case "pref_key_logout":
                // LogoutClickListener receives this activity twice: once as the owner of api and
                // the preferences, and once as the Context for the login intent.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.LightDialog);
                builder.setMessage(R.string.logout_sure);
                builder.setTitle(R.string.logout)
                        .setPositiveButton(R.string.ok, new LogoutClickListener(this, this))
                        .setNegativeButton(null);
                builder.create().show();
                return true;
            case "pref_key_rescan_devices":
                AlertDialog.Builder rescanBuilder = new AlertDialog.Builder(this, R.style.LightDialog);
                rescanBuilder.setMessage(R.string.rescan_dialog_message);
                rescanBuilder.setTitle(R.string.rescan_dialog_title)
                        .setPositiveButton(R.string.ok, new RescanClickListener(this));
                rescanBuilder.create().show();
                return true;
            case "pref_key_clear_cache":
                AlertDialog.Builder clearCacheBuilder = new AlertDialog.Builder(this, R.style.LightDialog);
                clearCacheBuilder.setMessage(R.string.clear_cache_dialog_message);
                clearCacheBuilder.setTitle(R.string.clear_cache_dialog_title)
                        .setPositiveButton(R.string.ok, new ClearCacheClickListener(this, this))
                        .setNegativeButton(null);
                clearCacheBuilder.create().show();
                return true;
            case "pref_key_privacy":
                // Open the privacy policy in a browser
                Uri uri = Uri.parse(getResources().getString(R.string.privacy_policy_url));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // resolveActivity returns null when no installed app can view the URL. In that
                // case nothing opens, but the click still counts as handled.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                return true;
        }
        // Keys not listed above are reported as unhandled.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        BriredexApplication.markForeground();
    }
}
