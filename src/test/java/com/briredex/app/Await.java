package com.briredex.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.http.ObjectCallback;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Test helpers: runs the main looper until a condition holds, captures callback answers and
 * forgets the app's session singleton between tests.
 */
public final class Await {

    private Await() {
    }

    public static void until(BooleanSupplier condition) {
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < deadline);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the next activity the app starts. */
    public static Intent nextStartedActivity(Application app) {
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    public static void forgetSession() throws Exception {
        Field instance = BriredexApi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** An ObjectCallback that keeps what it was answered. */
    public static final class Answer implements ObjectCallback {
        public volatile Object value;
        public volatile Exception error;
        public volatile boolean done;

        @Override
        public void onSuccess(Object object) {
            value = object;
            done = true;
        }

        @Override
        public void onError(Exception e) {
            error = e;
            done = true;
        }

        public Answer await() {
            until(() -> done);
            return this;
        }
    }
}
