/*
 * Builds the preference screen from XML, loads the stored polling values into the list and switch
 * widgets, and writes each change back to app_preferences in onPreferenceChange. The interval
 * lists hold milliseconds as decimal strings in their value arrays. The code finds a value's index
 * there and reads the label at the same index for the summary. Clicks on entries other than the
 * version entry are forwarded to the host activity, which must implement
 * OnPreferenceClickListener. Ten taps on the version entry add an appearance category with a
 * light-theme switch.
 */
package com.briredex.app.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.briredex.app.R;
import com.briredex.app.ui.BriredexApplication;

import java.util.Arrays;

/**
 * Settings fragment for user preferences
 */
public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    public static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Counts consecutive taps on the version entry. A tap on any other preference resets it to
     * zero.
     */
    private int versionTapCount = 0;
    /**
     * The host activity, captured in onAttach and set to null in onDetach so the fragment keeps no
     * reference to it after detaching.
     */
    private Preference.OnPreferenceClickListener clickListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast throws when the host lacks the interface. The exception is rethrown with a
            // message naming the activity.
            clickListener = (Preference.OnPreferenceClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement Preference.OnPreferenceClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        Preference version = findPreference("pref_key_version");
        if (version != null) {
            // The summary becomes the app name followed by " 1.2".
            version.setSummary(getActivity().getResources().getString(R.string.app_name) + " 1.2");
        }

        SharedPreferences pref = getActivity().getSharedPreferences("app_preferences", Context.MODE_PRIVATE);

        ListPreference bgPref = (ListPreference) findPreference("pref_key_background_poll_interval");
        bgPref.setOnPreferenceChangeListener(this);
        String[] bgValues = getResources().getStringArray(R.array.polling_intervals_values);
        int bgInterval = pref.getInt("background_polling_interval", 3600000);
        // indexOf compares the stored int as decimal text, so 3600000 must appear in the array as
        // "3600000". It returns -1 when no entry matches.
        int pos = Arrays.asList(bgValues).indexOf(Integer.toString(bgInterval));
        bgPref.setValueIndex(pos);
        // getEntry gives the label at the selected index, so the summary shows the label and not
        // the raw milliseconds.
        bgPref.setSummary(bgPref.getEntry());

        ListPreference realtimePref = (ListPreference) findPreference("pref_key_realtime_poll_interval");
        realtimePref.setOnPreferenceChangeListener(this);
        String[] realtimeValues = getResources().getStringArray(R.array.realtime_polling_intervals_values);
        // With no stored value, the default is 2000 ms.
        int interval = pref.getInt("realtime_polling_interval", 2000);
        pos = Arrays.asList(realtimeValues).indexOf(Integer.toString(interval));
        realtimePref.setValueIndex(pos);
        realtimePref.setSummary(realtimePref.getEntry());

        SwitchPreference mobileRealtimePollingPref = (SwitchPreference) findPreference("pref_key_mobile_realtime_poll");
        mobileRealtimePollingPref.setOnPreferenceChangeListener(this);
        // Mobile real-time polling defaults to on when nothing is stored.
        mobileRealtimePollingPref.setChecked(pref.getBoolean("mobile_realtime_polling", true));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        clickListener = null;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {

        SharedPreferences pref = getActivity().getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // ListPreference passes the new value as a String. Switches pass a Boolean, which their
        // cases cast.
        String strValue = value.toString();

        switch (preference.getKey()) {
            case "pref_key_realtime_poll_interval":
                ListPreference realtimePref = (ListPreference) preference;
                String[] realtimeValues = getResources().getStringArray(R.array.realtime_polling_intervals_values);
                // The index comes from the values array but selects from the labels array, so both
                // arrays must have the same order and length.
                int pos = Arrays.asList(realtimeValues).indexOf(strValue);
                realtimePref.setSummary(getResources().getStringArray(R.array.realtime_polling_intervals)[pos]);
                // Integer.valueOf parses the chosen value, so "2000" is stored as the int 2000.
                editor.putInt("realtime_polling_interval", Integer.valueOf(strValue));
                editor.apply();
                return true;
            case "pref_key_background_poll_interval":
                // Update background poll
                ListPreference bgPref = (ListPreference) preference;
                String[] bgValues = getResources().getStringArray(R.array.polling_intervals_values);
                int posBgPref = Arrays.asList(bgValues).indexOf(strValue);
                bgPref.setSummary(getResources().getStringArray(R.array.polling_intervals)[posBgPref]);
                int interval = Integer.valueOf(strValue);
                editor.putInt("background_polling_interval", interval);
                editor.apply();
                // Update poll time
                BriredexApplication.rescheduleAlarms(getActivity(), interval, true);
                return true;
            case "pref_key_mobile_realtime_poll":
                editor.putBoolean("mobile_realtime_polling", (Boolean) value);
                editor.apply();
                return true;
            case "pref_key_light_theme":
                // The new value is saved before the dialog appears. OK restarts through
                // GoToMainClickListener. The other button runs LightThemeToggleListener, which
                // inverts the saved value again and resets the switch.
                editor.putBoolean("light_theme", (Boolean) value);
                editor.apply();
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.LightDialog);
                builder.setMessage(R.string.change_theme_msg);
                builder.setTitle(R.string.change_theme)
                        .setPositiveButton(R.string.ok, new GoToMainClickListener(this))
                        .setNegativeButton(new LightThemeToggleListener(this));
                builder.create().show();
                return true;
            default:
                // Returning false rejects the change for any key not handled above.
                return false;
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Tapping the version ten times reveals the appearance settings
        if (preference.getKey().equals("pref_key_version")) {
            // The tap is always consumed, so the version entry never reaches the activity's click
            // handler.
            versionTapCount++;
            // The section is added only on exactly the tenth tap, and only once, so later taps add
            // nothing more.
            if (versionTapCount == 10 && findPreference("pref_key_appearance") == null) {
                Toast.makeText(getActivity(), "Huzzah", Toast.LENGTH_SHORT).show();
                // The section is built in code and not in the XML, so a newly created fragment
                // lacks it until the ten taps are repeated.
                PreferenceScreen prefScreen = getPreferenceScreen();
                // Appearance
                PreferenceCategory appearance = new PreferenceCategory(prefScreen.getContext());
                appearance.setTitle(getActivity().getResources().getString(R.string.appearance));
                appearance.setKey("pref_key_appearance");
                prefScreen.addPreference(appearance);
                // Switch
                SwitchPreference lightThemeSwitch = new SwitchPreference(prefScreen.getContext());
                lightThemeSwitch.setTitle(getActivity().getResources().getString(R.string.light_theme));
                lightThemeSwitch.setKey("pref_key_light_theme");
                lightThemeSwitch.setSummary(getActivity().getResources().getString(R.string.light_theme_desc));
                SharedPreferences pref = getActivity().getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
                // The switch starts from the stored flag, so it matches the theme the activity
                // applied in onCreate.
                lightThemeSwitch.setChecked(pref.getBoolean("light_theme", false));
                // Registering this fragment sends changes from the switch to the
                // pref_key_light_theme case of onPreferenceChange.
                lightThemeSwitch.setOnPreferenceChangeListener(this);
                // Add preferences
                appearance.addPreference(lightThemeSwitch);
            }
            return true;
        } else {
            versionTapCount = 0;
            // Fire appropriate listener
            clickListener.onPreferenceClick(preference);
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }
    }
}
