/*
 * Shows the login form and wires its controls to separate listener classes that read and write
 * this activity's package-private fields. The editor and click listeners validate input, set
 * loggingIn and call the shared static apiClient, so the client must be assigned in onCreate
 * before any of them fire. Pause and resume keep BriredexApplication's foreground flag current.
 */
package com.briredex.app.ui;

import android.accounts.AccountAuthenticatorActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.briredex.app.R;
import com.briredex.app.api.BriredexApi;

public class LoginActivity extends AccountAuthenticatorActivity {
    /**
     * Static so the listeners can reach it as LoginActivity.apiClient; it is set anew on each
     * onCreate.
     */
    static BriredexApi apiClient;

    /**
     * Set by the listeners while a login call is in flight, so repeated taps or editor actions
     * start no second login.
     */
    boolean loggingIn = false;
    View loadingView;
    View errorView;
    EditText usernameField;
    EditText passwordField;


    /**
     * Sends the user to the home screen instead of returning to the previous screen, so back never
     * leaves the login form for the app.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        apiClient = BriredexApi.getInstance(getApplicationContext());

        loadingView = findViewById(R.id.loading);
        errorView = findViewById(R.id.login_error);

        usernameField = (EditText) findViewById(R.id.username);
        passwordField = (EditText) findViewById(R.id.password);
        // Lets the keyboard's done action start the same validated login as the button.
        passwordField.setOnEditorActionListener(new LoginEditorListener(this));

        Button loginButton = (Button) findViewById(R.id.login);
        loginButton.setOnClickListener(new LoginClickListener(this));

        Button resetButton = (Button) findViewById(R.id.reset);
        resetButton.setOnClickListener(new ResetClickListener(this));

        Button privacyButton = (Button) findViewById(R.id.privacy);
        // Listener classes are built with this activity so they can reach its views, string
        // resources and flags.
        privacyButton.setOnClickListener(new PrivacyPolicyListener(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        BriredexApplication.markBackground();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with markBackground in onPause, so the flag reads true only while this screen is
        // resumed.
        BriredexApplication.markForeground();
    }


}
