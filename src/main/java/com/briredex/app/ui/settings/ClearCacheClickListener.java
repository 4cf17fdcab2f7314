/*
 * Dialog button handler that tells the settings activity's API object to clear its cache and then
 * shows a short confirmation toast. It ignores the which argument, so any button wired to it does
 * the same thing.
 */
package com.briredex.app.ui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.briredex.app.R;

/**
 * ClearCacheClickListener clears the app cache
 */
final class ClearCacheClickListener implements DialogInterface.OnClickListener {

    final SettingsActivity activity;
    final Context context;

    ClearCacheClickListener(SettingsActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Reads the package-private api field, which SettingsActivity sets in onCreate.
        activity.api.clearCache();
        Toast.makeText(context, R.string.cache_cleared, Toast.LENGTH_SHORT).show();
    }
}
