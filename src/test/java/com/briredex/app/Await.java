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

    /** Lets the app's clock run, half a second a step, until a condition holds. */
    public static void advanceUntil(BooleanSupplier condition) {
        long deadline = System.nanoTime() + 30_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < deadline);
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app's clock run for a while, half a second a step. */
    public static void advance(long millis) {
        for (long step = 0; step < millis; step += 500) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity the app starts. */
    public static Intent nextStartedActivity(Application app) {
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Waits for the next service the app starts. */
    public static Intent nextStartedService(Application app) {
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        return started[0];
    }

    public static void forgetSession() throws Exception {
        Field instance = BriredexApi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Reads a field that the code keeps to itself. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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
