package com.briredex.app.ui;

import android.text.TextUtils;
import android.view.View;

import com.briredex.app.R;

/**
 * Login button handler; it keeps the same checks as LoginEditorListener, so both must change
 * together.
 */
final class LoginClickListener implements View.OnClickListener {
    final LoginActivity activity;

    /**
     * Creates the listener.
     * @param loginActivity  The login activity that is hosting this view.
     */
    LoginClickListener(LoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final void onClick(View view) {
        // Taps while a login is pending are ignored.
        if (!activity.loggingIn) {
            // Reset errors
            activity.errorView.setVisibility(View.GONE);
            activity.loadingView.setVisibility(View.VISIBLE);
            activity.usernameField.setError(null);
            activity.passwordField.setError(null);

            String email = activity.usernameField.getText().toString();
            String password = activity.passwordField.getText().toString();

            boolean cancel = false;
            View focusView = null;

            // Check for a valid password, if the user entered one.
            if (!TextUtils.isEmpty(password) && ! (password.length() > 4)) {
                activity.passwordField.setError(activity.getString(R.string.error_invalid_password));
                focusView = activity.passwordField;
                cancel = true;
            }

            // Check for a valid email address.
            if (TextUtils.isEmpty(email)) {
                activity.usernameField.setError(activity.getString(R.string.error_field_required));
                focusView = activity.usernameField;
                cancel = true;
            } else if (!email.contains("@")) {
                activity.usernameField.setError(activity.getString(R.string.error_invalid_email));
                focusView = activity.usernameField;
                cancel = true;
            }

            // focusView is always set when cancel is true, so requestFocus cannot see null.
            if (cancel) {
                // There was an error; don't attempt login and focus the first
                // form field with an error.
                focusView.requestFocus();
                activity.errorView.setVisibility(View.VISIBLE);
                activity.loadingView.setVisibility(View.GONE);
            } else {
                // Perform the user login attempt.
                try {
                    // Set before the call; LoginCallback receives the activity and can clear it
                    // when the result arrives.
                    activity.loggingIn = true;
                    LoginActivity.apiClient.logIn(email, password, new LoginCallback(activity, activity));
                } catch (Exception ex) {
                    // Shown as a failed login, so the user can try again.
                    activity.loggingIn = false;
                    activity.loadingView.setVisibility(View.GONE);
                    activity.errorView.setVisibility(View.VISIBLE);
                }
            }

        }
    }
}
