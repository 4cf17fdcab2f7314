/*
 * Opens the password-reset page from the login screen in whatever app handles a web link.
 */
package com.briredex.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.briredex.app.R;

final class ResetClickListener implements View.OnClickListener {
    final LoginActivity activity;

    /**
     * Creates the listener.
     * @param loginActivity  The login activity that is hosting this view.
     */
    ResetClickListener(LoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final void onClick(View view){
        // The address comes from the reset_url string resource.
        Uri uri = Uri.parse(activity.getResources().getString(R.string.reset_url));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // resolveActivity returns null when no installed app can view the link, and the click then
        // does nothing instead of failing.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

}
