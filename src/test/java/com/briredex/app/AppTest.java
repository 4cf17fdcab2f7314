package com.briredex.app;

import android.app.Application;

import com.briredex.app.api.BriredexApi;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;
import standin.MeterServer;

/**
 * Base of the tests: the API stand-in on the port of coreLocation and a meter stand-in on
 * loopback, with fresh data for each test class, and a forgotten session before each test.
 */
public abstract class AppTest {

    /**
     * A fixed loopback port; tests that query hardware point at the same number.
     */
    protected static final int METER_PORT = 18091;
    protected static ApiServer server;
    protected static MeterServer meter;

    protected Application app;

    @Before
    public void startStandIns() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Started once per test class: stopStandIns resets server, and this check restarts both
        // servers.
        if (server == null) {
            server = ApiServer.start(app.getString(R.string.coreLocation));
            meter = MeterServer.start(METER_PORT);
        }
        // Clears the BriredexApi singleton, so no test inherits another's login.
        Await.forgetSession();
    }

    /**
     * Keeps every token expired until a load has failed for it, so no other request's sign-in
     * renews the token first, then renews the session for what comes next.
     */
    protected void failWithExpiredTokens(BooleanSupplier failureShown) throws Exception {
        Await.until(() -> {
            // Tokens are expired again on every poll, so a renewal by any other request is undone
            // until the failure shows.
            server.expireTokens();
            return failureShown.getAsBoolean();
        });
        Await.Answer renewed = new Await.Answer();
        BriredexApi.getInstance(app).loadAccount(renewed);
        renewed.await();
    }

    @AfterClass
    public static void stopStandIns() {
        server.stop();
        meter.stop();
        // Only server is reset, because the null check in startStandIns looks at it alone.
        server = null;
    }
}
