/*
 * Drives the sign-in path through real activities under Robolectric. The helper steps in UiSteps
 * open the launcher and reach the login screen. Each submission is then judged by the field error,
 * the loggingIn flag, the error view and which activity, if any, was started next. Because
 * Robolectric only records started intents, each expected screen is built from the recorded intent
 * before its title and tabs are checked.
 */
package com.briredex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;

import com.briredex.app.AppTest;
import com.briredex.app.Await;
import com.briredex.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start and log-in job: the launcher sends a new user to the login screen, which checks the
 * form, reports a refused password and opens the main screen on success; the session then
 * survives a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {

    @Test
    public void theLoginScreenChecksTheFormAndOpensTheMainScreen() {
        // No session exists at this point, so the launcher hands over to LoginActivity.
        LoginActivity login = UiSteps.loginScreenFromLauncher(app);

        // An empty username fails validation before any request, so loggingIn stays false.
        UiSteps.submit(login, "", "energy123");
        assertEquals(login.getString(R.string.error_field_required), login.usernameField.getError().toString());
        assertFalse(login.loggingIn);

        // An address without an @ gets the invalid-email error and likewise sends nothing.
        UiSteps.submit(login, "alice.example.com", "energy123");
        assertEquals(login.getString(R.string.error_invalid_email), login.usernameField.getError().toString());
        assertFalse(login.loggingIn);

        // A well-formed form sets loggingIn at once. The refusal arrives asynchronously, hence the
        // wait for the flag to clear.
        UiSteps.submit(login, "alice@example.com", "wrong-password");
        assertTrue(login.loggingIn);
        Await.until(() -> !login.loggingIn);
        assertEquals(View.VISIBLE, login.errorView.getVisibility());
        Intent unexpected = shadowOf(app).getNextStartedActivity();
        // The intent is passed as the failure message, so an unexpected start shows what was
        // launched.
        assertNull(String.valueOf(unexpected), unexpected);

        UiSteps.submit(login, "alice@example.com", "energy123");
        // The recorded intent for the main screen is launched by hand, since Robolectric does not
        // start it on its own.
        MainActivity main = UiSteps.launch(MainActivity.class, Await.nextStartedActivity(app)).get();
        Await.until(() -> main.findViewById(R.id.splash).getVisibility() == View.GONE);
        assertEquals("Harbour Office", main.getTitle().toString());
        TabLayout tabs = UiSteps.mainTabs(main);
        // Tab index 3 exists and index 4 does not, so the main screen shows exactly four tabs.
        assertNotNull(tabs.getTabAt(3));
        assertNull(tabs.getTabAt(4));
    }

    @Test
    public void theSessionSurvivesARestart() throws Exception {
        UiSteps.logIn(app);

        // After forgetSession, the new launch must reach the signed-in main screen from what logIn
        // left behind.
        Await.forgetSession();
        ActivityController<MainActivity> controller = UiSteps.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        MainActivity again = controller.get();
        Await.until(() -> again.findViewById(R.id.splash).getVisibility() == View.GONE);

        assertEquals("Harbour Office", again.getTitle().toString());
        // Nothing was started next, so the restart did not fall back to the login screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Turned, the screen is made again from its saved state and its splash goes once more.
        MainActivity turned = controller.recreate().get();
        Await.until(() -> turned.findViewById(R.id.splash).getVisibility() == View.GONE);
        assertEquals("Harbour Office", turned.getTitle().toString());
    }

    @Test
    public void resetPasswordAndPrivacyPolicyOpenOnlyWhenABrowserIsInstalled() {
        // Before any browser is registered, both links start nothing.
        LoginActivity login = UiSteps.loginScreenFromLauncher(app);
        login.findViewById(R.id.reset).performClick();
        login.findViewById(R.id.privacy).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Loops over string resource ids. For each URL, it registers a fake activity that resolves
        // an ACTION_VIEW intent for exactly that URL.
        for (int url : new int[] {R.string.reset_url, R.string.privacy_policy_url}) {
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "org.example.browser";
            browser.activityInfo.name = "Browser";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(login.getString(url))), browser);
        }
        login.findViewById(R.id.reset).performClick();
        // Each click now starts an intent whose data is its own URL: reset first, then privacy.
        assertEquals(login.getString(R.string.reset_url), Await.nextStartedActivity(app).getDataString());
        login.findViewById(R.id.privacy).performClick();
        assertEquals(login.getString(R.string.privacy_policy_url), Await.nextStartedActivity(app).getDataString());
    }
}
