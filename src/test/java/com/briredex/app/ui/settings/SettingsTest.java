/*
 * Opens SettingsActivity from MainActivity's settings menu item and drives SettingsFragment's
 * preferences directly. A click goes through onPreferenceTreeClick, a change goes straight to the
 * preference's change listener, and a dialog is answered through the latest AlertDialog's buttons.
 * Results are checked in the "app_preferences" shared preferences, the shadowed AlarmManager,
 * AccountManager, PackageManager and the intents the app starts.
 */
package com.briredex.app.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.util.TypedValue;

import com.briredex.app.AppTest;
import com.briredex.app.Await;
import com.briredex.app.Await.Answer;
import com.briredex.app.R;
import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.models.Organization;
import com.briredex.app.ui.LoginActivity;
import com.briredex.app.ui.MainActivity;
import com.briredex.app.ui.UiSteps;
import com.briredex.app.ui.receiver.BootBroadcastReceiver;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Settings screen from MainActivity's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

    /**
     * The menu click only starts an intent; Await.nextStartedActivity takes that intent and
     * UiSteps.launch builds the activity from it.
     */
    private SettingsActivity openSettings(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return UiSteps.launch(SettingsActivity.class, Await.nextStartedActivity(app)).get();
    }

    private static SettingsFragment fragment(SettingsActivity settings) {
        // SettingsFragment lives in the framework fragment manager, not the support one used by
        // the tabs.
        return (SettingsFragment) settings.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void tap(SettingsActivity settings, String key) {
        SettingsFragment fragment = fragment(settings);
        // Calls the same method a click on the preference would reach, with the fragment's own
        // screen and the preference found by key.
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference(key));
        Await.until(() -> true);
    }

    private static void change(Preference preference, Object value) {
        // Calling the listener directly skips Preference's own handling, so the preference does
        // not store the value itself even when the listener returns true. Any summary, checked
        // state or stored value asserted afterwards comes from the listener's own work.
        preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
        Await.until(() -> true);
    }

    private static void answer(int button) {
        // Presses a button on the most recently shown AlertDialog, so it must follow the tap that
        // opens that dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Await.until(() -> true);
    }

    /**
     * The same file the realtime tests write "mobile_realtime_polling" into.
     */
    private SharedPreferences preferences() {
        return app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    private long alarmInterval() {
        // Interval of the first scheduled alarm. The List contract makes get(0) throw
        // IndexOutOfBoundsException when no alarm is scheduled.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().get(0).getIntervalMs();
    }

    @Test
    public void intervalsShowTheirValuesAndChangesAreStoredAndRescheduled() {
        SettingsActivity settings = openSettings(UiSteps.logIn(app).get());
        ListPreference background = (ListPreference) fragment(settings).findPreference("pref_key_background_poll_interval");
        ListPreference realtime = (ListPreference) fragment(settings).findPreference("pref_key_realtime_poll_interval");
        SwitchPreference mobile = (SwitchPreference) fragment(settings).findPreference("pref_key_mobile_realtime_poll");
        // Defaults: background hourly, realtime every 2 seconds and realtime polling on mobile
        // data allowed.
        assertEquals("Every hour", background.getSummary().toString());
        assertEquals("Every 2 seconds", realtime.getSummary().toString());
        assertTrue(mobile.isChecked());

        // List values are passed as strings, as a ListPreference holds them, but are stored as
        // ints in milliseconds: 900000 ms / 60000 = 15 minutes, matching the new summary and the
        // rescheduled alarm; 5000 ms is 5 seconds.
        change(background, "900000");
        change(realtime, "5000");
        change(mobile, false);
        assertEquals("Every 15 minutes", background.getSummary().toString());
        assertEquals(900000, preferences().getInt("background_polling_interval", 0));
        assertEquals(900000, alarmInterval());
        assertEquals(5000, preferences().getInt("realtime_polling_interval", 0));
        assertFalse(preferences().getBoolean("mobile_realtime_polling", true));
    }

    @Test
    public void logOutAsksThenEndsTheSessionAndOpensTheLoginScreen() {
        SettingsActivity settings = openSettings(UiSteps.logIn(app).get());
        // Stored before logout so the test can check that logout removes it.
        preferences().edit().putInt("realtime_polling_interval", 5000).commit();

        tap(settings, "pref_key_logout");
        // Cancelling leaves the settings screen open; only the positive answer logs out.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(settings.isFinishing());

        tap(settings, "pref_key_logout");
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent login = Await.nextStartedActivity(app);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Masks the flags so that both NEW_TASK and CLEAR_TASK must be set, whatever other flags
        // the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(settings.isFinishing());
        assertFalse(preferences().contains("realtime_polling_interval"));
        assertEquals(0, AccountManager.get(app).getAccountsByType(app.getString(R.string.user_account_type)).length);
        // Logout also removes the account, disables the boot receiver and cancels every alarm.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BootBroadcastReceiver.class)));
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());

        // Logging in again schedules the background alarm again.
        UiSteps.logIn(app);
        // 3600000 ms = 60 × 60 × 1000, the hourly default, not the 5000 ms realtime value stored
        // before logout.
        assertEquals(3600000, alarmInterval());
    }

    @Test
    public void clearCacheAndRescanAskFirst() {
        MainActivity main = UiSteps.logIn(app).get();
        BriredexApi api = BriredexApi.getInstance(app);
        Answer depot = new Answer();
        // Selects the first organisation matching "*Depot*", so the selection has been changed
        // before the cache is cleared. The cast to List<Organization> is unchecked.
        api.loadAvailableOrganizations("*Depot*", depot);
        api.setSelectedLocation(((List<Organization>) depot.await().value).get(0));
        SettingsActivity settings = openSettings(main);

        tap(settings, "pref_key_clear_cache");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(settings.getString(R.string.cache_cleared), ShadowToast.getTextOfLatestToast());
        // After clearing, the selected location is "Harbour Office" and one location remains
        // viewed.
        assertEquals("Harbour Office", api.getSelectedLocation().getName());
        assertEquals(1, api.getViewedLocations().size());

        tap(settings, "pref_key_rescan_devices");
        // The rescan waits for confirmation: no scanner exists until the positive button is
        // pressed.
        assertNull(Await.field(api, "scanner"));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(Await.field(api, "scanner"));
        // Waits for the scan to finish so it does not run past the end of the test.
        Await.until(() -> !api.isScanning());
    }

    @Test
    public void thePrivacyPolicyOpensOnlyWhenABrowserIsInstalled() {
        SettingsActivity settings = openSettings(UiSteps.logIn(app).get());
        tap(settings, "pref_key_privacy");
        // With nothing able to handle the policy link, the tap starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Registers a browser for ACTION_VIEW on the policy URL, so the same tap now resolves and
        // starts a view intent with that URL.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(settings.getString(R.string.privacy_policy_url)));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);
        tap(settings, "pref_key_privacy");
        assertEquals(view.getData(), Await.nextStartedActivity(app).getData());
    }

    @Test
    public void tenTapsOnTheVersionRevealTheLightTheme() {
        SettingsActivity settings = openSettings(UiSteps.logIn(app).get());
        // Nine taps leave the light theme switch hidden; the tenth adds it, unchecked.
        for (int tap = 0; tap < 9; tap++) {
            tap(settings, "pref_key_version");
        }
        assertNull(fragment(settings).findPreference("pref_key_light_theme"));
        tap(settings, "pref_key_version");
        SwitchPreference light = (SwitchPreference) fragment(settings).findPreference("pref_key_light_theme");
        assertFalse(light.isChecked());

        change(light, true);
        // Declining the theme change stores false and leaves the switch off.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(preferences().getBoolean("light_theme", true));
        assertFalse(light.isChecked());

        change(light, true);
        // Accepting restarts MainActivity; the new activity's theme resolves defaultTextColor to
        // almost_black.
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent restart = Await.nextStartedActivity(app);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity lightMain = UiSteps.launch(MainActivity.class, restart).get();
        TypedValue text = new TypedValue();
        lightMain.getTheme().resolveAttribute(R.attr.defaultTextColor, text, true);
        assertEquals(lightMain.getColor(R.color.almost_black), text.data);
    }
}
