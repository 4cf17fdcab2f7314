/*
 * Handles the reply to a login request made from LoginActivity. A failure logs the message and
 * swaps the loading view for the error view. Success opens MainActivity with a "login" flag set to
 * true and closes the login screen.
 */
package com.briredex.app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.http.ObjectCallback;

final class LoginCallback implements ObjectCallback {
    final LoginActivity activity;
    final Context context;

    LoginCallback(LoginActivity loginActivity, Context context) {
        this.activity = loginActivity;
        this.context = context;
    }

    @Override
    public final void onError(Exception error) {
        BriredexApi.Log("$$- Login Activity Login Error: " + error.getMessage());
        activity.loadingView.setVisibility(View.GONE);
        activity.errorView.setVisibility(View.VISIBLE);
        // Setting the flag back to false marks that no login is in progress once the error shows.
        activity.loggingIn = false;
    }

    @Override
    public final void onSuccess(Object o) {
        BriredexApi.Log("$$- Login Activity Login Complete");
        Intent main = new Intent(context, MainActivity.class);
        main.putExtra("login", true);
        activity.startActivity(main);
        activity.finish();
        activity.loadingView.setVisibility(View.GONE);
    }
}
