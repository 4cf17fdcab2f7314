/*
 * Dialog button handler that inverts the stored light_theme flag and sets the fragment's
 * light-theme switch to the new value. SettingsFragment attaches it to the theme-change dialog,
 * where it reverses the value that onPreferenceChange has just saved.
 */
package com.briredex.app.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.SwitchPreference;

final class LightThemeToggleListener implements DialogInterface.OnClickListener {

    final SettingsFragment fragment;

    LightThemeToggleListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Toggle theme
        SharedPreferences pref = fragment.getActivity().getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Reads the value before the edit, so a stored true is written back as false and the
        // switch is unchecked.
        boolean lightTheme = pref.getBoolean("light_theme", false);
        editor.putBoolean("light_theme", !lightTheme);
        editor.apply();

        // Toggle view
        SwitchPreference lightThemeSwitch = (SwitchPreference) fragment.findPreference("pref_key_light_theme");
        // The switch exists only after the hidden appearance section has been added, so
        // findPreference can return null here.
        if (lightThemeSwitch != null) {
            lightThemeSwitch.setChecked(!lightTheme);
        }
    }
}
