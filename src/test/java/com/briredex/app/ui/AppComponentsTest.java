/*
 * Exercises two application components under Robolectric. The first test binds the account service
 * and drives its authenticator: adding an account must lead to LoginActivity, and a token request
 * must return the token AccountManager already holds. The second test lets a thread die with an
 * uncaught exception and expects MainActivity to be started again in a new task.
 */
package com.briredex.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import com.briredex.app.AppTest;
import com.briredex.app.Await;
import com.briredex.app.R;
import com.briredex.app.api.AccountAuthenticator;
import com.briredex.app.api.BriredexPlatformService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The account service the system binds and the crash screen the application installs.
 */
@RunWith(RobolectricTestRunner.class)
public class AppComponentsTest extends AppTest {

    @Test
    public void theBoundServiceHandsOutTheAuthenticator() throws Exception {
        // Logging in first leaves an account of the app's type in AccountManager, which the lookup
        // further down indexes at position zero.
        UiSteps.logIn(app);
        ServiceController<BriredexPlatformService> service = Robolectric.buildService(BriredexPlatformService.class).create();
        // Reads the service's field named authenticator, so the binder returned on bind can be
        // compared by identity.
        AccountAuthenticator authenticator = Await.field(service.get(), "authenticator");
        assertSame(authenticator.getIBinder(), service.get().onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));

        // Only the account type is given; every other argument is null.
        Bundle added = authenticator.addAccount(null, app.getString(R.string.user_account_type), null, null, null);
        Intent login = added.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // Index zero throws if the login above created no account of this type.
        android.accounts.Account account = AccountManager.get(app).getAccountsByType(app.getString(R.string.user_account_type))[0];
        // The token handed out must equal the one AccountManager already stores for this account
        // and type.
        Bundle token = authenticator.getAuthToken(null, account, account.type, null);
        assertEquals(AccountManager.get(app).peekAuthToken(account, account.type), token.getString(AccountManager.KEY_AUTHTOKEN));
    }

    @Test
    public void anUncaughtExceptionRestartsTheMainScreen() throws Exception {
        // The exception escapes the thread, so the default uncaught-exception handler runs.
        // Joining before the assertions ensures it has finished.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("crash");
        });
        crashing.start();
        crashing.join();

        Intent restart = Await.nextStartedActivity(app);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Masking the flags yields non-zero only when FLAG_ACTIVITY_NEW_TASK is set. A start from
        // a non-activity context needs it.
        assertNotEquals(0, restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
