package com.briredex.app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.briredex.app.R;

import android.text.TextUtils;

/**
 * Runs the login form when the keyboard action is used; it duplicates the logic in
 * LoginClickListener, so changes must go in both.
 */
final class LoginEditorListener implements TextView.OnEditorActionListener {
    final LoginActivity activity;

    /**
     * Creates the listener.
     * @param loginActivity  The login activity that is hosting this view.
     */
    LoginEditorListener(LoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // IME_NULL covers the hardware Enter key as well as the custom login action.
        if (id == R.id.login || id == EditorInfo.IME_NULL) {

            // A second action while a login is pending is consumed and ignored.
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

                if (cancel) {
                    // There was an error; don't attempt login and focus the first
                    // form field with an error.
                    focusView.requestFocus();
                    activity.errorView.setVisibility(View.VISIBLE);
                    activity.loadingView.setVisibility(View.GONE);
                } else {
                    // Perform the user login attempt.
                    try {
                        // Set before the call so a fast callback sees the flag; cleared again if
                        // logIn throws synchronously.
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

            // Returns true for the login actions even when ignored, so the keyboard does not
            // handle them itself.
            return true;
        }
        return false;
    }
}
