package com.briredex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.briredex.app.AppTest;
import com.briredex.app.Await;
import com.briredex.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start and log-in job: the launcher sends a new user to the login screen, which checks the
 * form, reports a refused password and opens the main screen on success; the session then
 * survives a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    static MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private LoginActivity loginScreenFromLauncher() {
        launch(new Intent(Intent.ACTION_MAIN));
        Intent login = Await.nextStartedActivity(app);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
    }

    private static void submit(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
    }

    /** Logs in as a user would, from the launcher, and returns the main screen it opens. */
    public static MainActivity logIn(LoginTest test) {
        LoginActivity login = test.loginScreenFromLauncher();
        submit(login, "alice@example.com", "energy123");
        Intent main = Await.nextStartedActivity(test.app);
        assertTrue(login.isFinishing());
        MainActivity activity = launch(main);
        Await.until(() -> activity.findViewById(R.id.splash).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void theLoginScreenChecksTheFormAndOpensTheMainScreen() {
        LoginActivity login = loginScreenFromLauncher();

        submit(login, "", "energy123");
        assertEquals(login.getString(R.string.error_field_required), login.usernameField.getError().toString());
        assertFalse(login.loggingIn);

        submit(login, "alice.example.com", "energy123");
        assertEquals(login.getString(R.string.error_invalid_email), login.usernameField.getError().toString());
        assertFalse(login.loggingIn);

        submit(login, "alice@example.com", "wrong-password");
        assertTrue(login.loggingIn);
        Await.until(() -> !login.loggingIn);
        assertEquals(View.VISIBLE, login.errorView.getVisibility());
        Intent unexpected = shadowOf(app).getNextStartedActivity();
        assertNull(String.valueOf(unexpected), unexpected);

        submit(login, "alice@example.com", "energy123");
        MainActivity main = launch(Await.nextStartedActivity(app));
        Await.until(() -> main.findViewById(R.id.splash).getVisibility() == View.GONE);
        assertEquals("Harbour Office", main.getTitle().toString());
        ViewGroup column = (ViewGroup) main.findViewById(R.id.toolbar).getParent();
        TabLayout tabs = (TabLayout) column.getChildAt(column.getChildCount() - 1);
        assertNotNull(tabs.a(3));
        assertNull(tabs.a(4));
    }

    @Test
    public void theSessionSurvivesARestart() throws Exception {
        logIn(this);

        Await.forgetSession();
        MainActivity again = launch(new Intent(Intent.ACTION_MAIN));
        Await.until(() -> again.findViewById(R.id.splash).getVisibility() == View.GONE);

        assertEquals("Harbour Office", again.getTitle().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
