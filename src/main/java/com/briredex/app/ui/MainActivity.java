/*
 * Hosts the four main tabs, holding one fragment per tab in a single container and switching by
 * showing and hiding them, so each keeps its state. On every create it asks the API client to load
 * the account and acts as its callback. Success sets the title, scans the network when not on
 * mobile data, enables the boot receiver and schedules background checks, while any failure other
 * than no internet logs out and opens the login screen. onResume compares the held organization
 * with the client's selected location and, on a change, refreshes every fragment and jumps to a
 * tab. The selected tab and organization survive re-creation through the saved-state bundle.
 */
package com.briredex.app.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briredex.app.R;
import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.http.ObjectCallback;
import com.briredex.app.api.errors.NoInternetException;
import com.briredex.app.api.errors.ApiException;
import com.briredex.app.api.models.Organization;
import com.briredex.app.ui.alarms.AlarmFragment;
import com.briredex.app.ui.alarms.AlarmsFragment;
import com.briredex.app.ui.historic.HistoricPagerFragment;
import com.briredex.app.ui.devices.DevicesActivity;
import com.briredex.app.ui.realtime.RealtimeFragment;
import com.briredex.app.ui.tips.TipsFragment;
import com.briredex.app.ui.locations.LocationsActivity;
import com.briredex.app.ui.receiver.BootBroadcastReceiver;
import com.briredex.app.ui.settings.SettingsActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MainActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, ObjectCallback {
    private final static String LOG_TAG = MainActivity.class.getSimpleName();

    /**
     * Position of the tab last handled by onTabSelected; 0 is Realtime, 1 History, 2 Alarms and 3
     * Tips, matching the order the tabs are added.
     */
    private int selectedTab = 0;
    /**
     * The location the fragments were last refreshed for; onResume compares it with the client's
     * selected location to detect a switch.
     */
    private Organization organization;
    private BriredexApi apiClient;
    /**
     * Covers the screen until the account load answers; both onSuccess and the no-internet branch
     * of onError hide it.
     */
    private View splashView;
    private TabLayout tabLayout;

    /**
     * Create a custom view to be displayed inside each Tab
     */
    private View createTabView(String tabTitle, int tabImageId) {
        // Inflated with a null parent, so the tab layout attaches the view when it is set as the
        // tab's custom view.
        View tabView = View.inflate(this, R.layout.tab_view, null);
        TextView titleView = (TextView) tabView.findViewById(R.id.tabText);
        ImageView imageView = (ImageView) tabView.findViewById(R.id.tabImage);

        titleView.setText(tabTitle);
        imageView.setImageResource(tabImageId);
        return tabView;
    }

    private void updateTitle() {
        try {
            // organization is null until restored or set in onResume, so the resulting exception
            // falls back to the unknown-location title.
            setTitle(organization.getName());
        } catch (Exception e) {
            setTitle(R.string.unknown_location);
        }

    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // Stored here so onSaveInstanceState can persist the tab and restore it after re-creation.
        selectedTab = tab.mPosition;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment selectedFragment = null;
        // Each case finds its fragment by the tag it was added with in onCreate; an unknown
        // position leaves selectedFragment null and the loop below then hides nothing.
        switch (tab.mPosition) {
            case 0: {
                selectedFragment = getSupportFragmentManager().findFragmentByTag(RealtimeFragment.TAG);
                break;
            }
            case 1: {
                selectedFragment = getSupportFragmentManager().findFragmentByTag(HistoricPagerFragment.TAG);
                break;
            }
            case 2: {
                selectedFragment = getSupportFragmentManager().findFragmentByTag(AlarmsFragment.TAG);
                // Flags the Alarms list to reload, so it reflects changes made while another tab
                // was shown.
                if (selectedFragment instanceof AlarmsFragment) {
                    ((AlarmsFragment) selectedFragment).refreshPending = true;
                }
                break;
            }
            case 3: {
                selectedFragment = getSupportFragmentManager().findFragmentByTag(TipsFragment.TAG);
                break;
            }
            default: break;
        }
        if (selectedFragment != null) {
            ft.show(selectedFragment);
        }

        List<Fragment> frags = getSupportFragmentManager().getFragments();
        if (frags != null) {
            for (Fragment f : frags) {
                if (f != null && selectedFragment != null) {
                    // When leaving the Alarms tab, any detail fragment tagged AlarmFragment.TAG is
                    // removed and the Alarms list attached again, so returning to the tab shows
                    // the list rather than a stale detail.
                    if (!selectedFragment.mTag.equals(AlarmsFragment.TAG) && f.mTag.equals(AlarmFragment.TAG)) {
                        ft.remove(f);
                        ft.attach(getSupportFragmentManager().findFragmentByTag(AlarmsFragment.TAG));
                    }
                    // Every other fragment is hidden, except the alarm detail, whose removal is
                    // handled just above.
                    if ((f != selectedFragment) && (!f.mTag.equals(AlarmFragment.TAG))) {
                        ft.hide(f);
                    }
                }
            }
        }

        // All show, hide, remove and attach steps land together in this single transaction.
        ft.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load Theme Preference
        SharedPreferences preferences = getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        // setTheme must run before setContentView, or the inflated views would keep the default
        // theme.
        if (preferences.getBoolean("light_theme", false)) {
            setTheme(R.style.AppTheme_Light_Blue);
        }

        setContentView(R.layout.activity_main);
        setTitle(getResources().getString(R.string.app_name));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        splashView = findViewById(R.id.splash);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tabs are added in the order that the switch in onTabSelected relies on, so inserting or
        // reordering a tab means changing those cases too.
        tabLayout.addTab(tabLayout.newTab()
                .setCustomView(createTabView(getResources().getString(R.string.now), R.drawable.ic_action_realtime)));
        tabLayout.addTab(tabLayout.newTab()
                .setCustomView(createTabView(getResources().getString(R.string.history), R.drawable.ic_action_history)));
        tabLayout.addTab(tabLayout.newTab()
                .setCustomView(createTabView(getResources().getString(R.string.alarms), R.drawable.ic_action_alarms)));
        tabLayout.addTab(tabLayout.newTab()
                .setCustomView(createTabView(getResources().getString(R.string.tips), R.drawable.ic_action_tips)));

        // TabLayout selects the first tab when it is added, and with the listener set only
        // afterwards, that automatic selection does not run onTabSelected.
        tabLayout.setOnTabSelectedListener(this);

        apiClient = BriredexApi.getInstance(getApplicationContext());

        if (savedInstanceState != null) {
            // If the activity is being created with a saved state (e.g. after orientation change)
            // get our details from the bundle.
            Organization org = savedInstanceState.getParcelable("organisation");
            if (org != null) {
                organization = org;
                updateTitle();
            }

            selectedTab = savedInstanceState.getInt("selectedTab");
            TabLayout.Tab tab = tabLayout.getTabAt(selectedTab);
            if (tab != null) {
                tab.select();
                // Selecting the tab that is already selected gives a reselect rather than a select
                // callback, so for tab 0 onTabSelected is called directly to show its fragment and
                // hide the rest.
                if (selectedTab == 0) {
                    onTabSelected(tab);
                }
            }
        } else {
            RealtimeFragment realtime = RealtimeFragment.newInstance();
            HistoricPagerFragment historic = HistoricPagerFragment.newInstance();
            AlarmsFragment alarms = new AlarmsFragment();
            TipsFragment tips = TipsFragment.newInstance();

            // On a fresh start all four fragments go into one container with only Realtime
            // visible; tab switches then show and hide them instead of replacing them.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, realtime, RealtimeFragment.TAG)
                    .add(R.id.fragment_container, historic, HistoricPagerFragment.TAG)
                    .hide(historic)
                    .add(R.id.fragment_container, alarms, AlarmsFragment.TAG)
                    .hide(alarms)
                    .add(R.id.fragment_container, tips, TipsFragment.TAG)
                    .hide(tips)
                    .commit();

            try {
                File httpCacheDir = new File(getApplicationContext().getCacheDir(), "http");
                // 10 * 1024 * 1024 = 10485760 bytes. The cache is installed only on a fresh start,
                // not on re-creation with saved state.
                long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
                HttpResponseCache.install(httpCacheDir, httpCacheSize);
            } catch (IOException e) {
                // Without the cache the app carries on uncached.
            }
        }

        // Loaded on every create, a re-created one too: the answer removes the splash view.
        try {
            // Passes this activity as the callback, so the result arrives in onSuccess or onError.
            apiClient.loadAccount(this);
        } catch (ApiException e) {
            // Answered as a failed load, so the splash does not stay up.
            onError(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Lets a caller ask a running instance to rebuild itself by sending an intent with the
     * "restart" extra.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // If the RESTART extra is set, recreate the activity
        if (intent.getBooleanExtra("restart", false)) {
            recreate();
        }
    }

    /**
     * Each item opens its screen with a slide-in from the right; unknown items fall to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();

        if (id == R.id.action_locations) {
            Intent intent = new Intent(this, LocationsActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            result = true;
        } else if (id == R.id.action_devices) {
            Intent intent = new Intent(this, DevicesActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            result = true;
        } else if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        BriredexApplication.markBackground();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with markBackground in onPause, so the shared flag is true only while this
        // activity is resumed.
        BriredexApplication.markForeground();

        // Detect if our currently loaded organization has changed
        try {
            // If either the held organization or the selected location is null when the ids are
            // compared, the resulting NullPointerException is caught below and the refresh is
            // skipped.
            if ((organization == null && apiClient.getSelectedLocation() != null)
                    || organization.getId() != apiClient.getSelectedLocation().getId()) {
                // Scan the Network if we aren't already connected via Mobile Data
                if (!BriredexApi.isMobileDataConnection()) {
                    apiClient.scanNetwork();
                }
                // Taken only after the change is detected, so later resumes compare against the
                // new location.
                organization = apiClient.getSelectedLocation();

                RealtimeFragment realtime = (RealtimeFragment) getSupportFragmentManager().findFragmentByTag(RealtimeFragment.TAG);
                if (realtime != null) {
                    // Each fragment is looked up by tag and refreshed only if present, so the ones
                    // not yet restored are skipped.
                    realtime.refresh();
                }
                HistoricPagerFragment historic = (HistoricPagerFragment) getSupportFragmentManager().findFragmentByTag(HistoricPagerFragment.TAG);
                if (historic != null) {
                    historic.refresh();
                }
                AlarmsFragment alarms = (AlarmsFragment) getSupportFragmentManager().findFragmentByTag(AlarmsFragment.TAG);
                if (alarms != null) {
                    alarms.refresh();
                }
                TipsFragment tips = (TipsFragment) getSupportFragmentManager().findFragmentByTag(TipsFragment.TAG);
                if (tips != null) {
                    tips.refresh();
                }

                // Ensure the Realtime tab is shown, or the Alarms tab when the intent asks for it
                TabLayout.Tab tab = tabLayout.getTabAt(getIntent().getBooleanExtra("alarms", false) ? 2 : 0);
                if (tab != null) {
                    tab.select();
                }
            }
        } catch (Exception ex) {
            // Ignore
        }
        // The Alarms tab that a notification asked for is shown once, not on every later start.
        getIntent().removeExtra("alarms");
        // Runs on every resume, so the title follows the current organization or falls back to the
        // unknown-location text.
        updateTitle();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Persist the selected tab and organization
        outState.putInt("selectedTab", selectedTab);
        // Stored under "organisation", the key onCreate reads back; a null organization is stored
        // as null and skipped on restore.
        outState.putParcelable("organisation", organization);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Switch to the Alarms tab if the intent wants to
        if (getIntent().getBooleanExtra("alarms", false)) {
            // onStart runs before onResume, so the Alarms tab is chosen here before onResume
            // clears the extra.
            TabLayout.Tab tab = tabLayout.getTabAt(2);
            if (tab != null) {
                tab.select();
                // Whenever selectedTab is 2 after select(), onTabSelected is called directly,
                // which covers the case where tab 2 was already selected and select() fires no
                // select callback.
                if (selectedTab == 2) {
                    onTabSelected(tab);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Flushes the HTTP cache installed in onCreate so its entries are written out when the
        // activity stops; if no cache was installed, getInstalled returns null and nothing
        // happens.
        HttpResponseCache cache = HttpResponseCache.getInstalled();
        if (cache != null) {
            cache.flush();
        }
    }

    @Override
    public final void onError(Exception ex) {
        // If this is an No Internet Exception, ignore it and remove splash
        if (!(ex instanceof NoInternetException)) {
            // Any failure other than no internet logs out, opens the login screen and finishes
            // this activity, so back cannot return to the tabs.
            apiClient.logout();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            // With no internet only the splash is hidden, and the tabs stay with whatever data
            // they already have.
            splashView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onSuccess(Object object) {
        // Update our title bar to the current name of the organization
        try {
            // An exception from a missing location leaves the current title in place.
            setTitle(apiClient.getSelectedLocation().getName());
        } catch (Exception e) {
            // The title stays as it was.
        }

        // Scan the Network if we aren't already connected via Mobile Data
        if (!BriredexApi.isMobileDataConnection()) {
            apiClient.scanNetwork();
        }

        // Enable the Boot Broadcast Receiver
        ComponentName bootReceiver = new ComponentName(getApplicationContext(), BootBroadcastReceiver.class);
        // The boot receiver is enabled only after a successful load; DONT_KILL_APP keeps the
        // running process alive while the component state changes.
        getApplicationContext().getPackageManager().setComponentEnabledSetting(
                bootReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        // Start the periodic background health checks
        SharedPreferences preferences = getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        // Default is 3600000 ms, one hour, read from "app_preferences", where the settings store it.
        int alarmPeriod = preferences.getInt("background_polling_interval", 3600000);
        // scheduleAlarms does not force a reschedule, so an alarm that already exists is kept, and
        // a period of 0 cancels the alarm instead.
        BriredexApplication.scheduleAlarms(this, alarmPeriod);

        // Remove the splash screen
        splashView.setVisibility(View.GONE);
    }
}
