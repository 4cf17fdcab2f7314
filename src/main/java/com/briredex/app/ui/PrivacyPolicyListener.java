/*
 * Opens the privacy policy link, read from a string resource, in whatever app can view it when the
 * tied view is clicked.
 */
package com.briredex.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.briredex.app.R;

final class PrivacyPolicyListener implements View.OnClickListener {
    final LoginActivity activity;
    PrivacyPolicyListener(LoginActivity loginActivity) { activity = loginActivity; }
    @Override
    public final void onClick(View v) {
        String privacyPolicyUrl = activity.getResources().getString(R.string.privacy_policy_url);
        Uri link = Uri.parse(privacyPolicyUrl);
        Intent browser = new Intent(Intent.ACTION_VIEW, link);
        // With no app to handle the link the click does nothing, instead of startActivity
        // throwing.
        if (browser.resolveActivity(activity.getPackageManager()) != null) activity.startActivity(browser);
    }
}
