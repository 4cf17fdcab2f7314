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

    /** Runs the main looper, letting real time pass for the network, until a condition holds. */
    public static void until(BooleanSupplier condition) {
        // Step 0 runs only the tasks that are due, without moving the app's clock. The final idle
        // runs whatever the last step posted.
        waitFor(condition, 0, 20);
        ShadowLooper.idleMainLooper();
    }

    /** Lets the app's clock run, half a second a step, until a condition holds. */
    public static void advanceUntil(BooleanSupplier condition) {
        // Each step moves the app's clock by 500 ms, with at most 30 s of real time in all.
        waitFor(condition, 500, 30);
    }

    /** Lets the app's clock run for a while, half a second a step. */
    public static void advance(long millis) {
        long[] left = {millis};
        // The clock moves in whole steps. 1200 ms checks 700, 200 and then -300, so it advances
        // 1000 ms; 400 ms advances nothing.
        waitFor(() -> (left[0] -= 500) < 0, 500, 30);
    }

    private static void waitFor(BooleanSupplier condition, long stepMillis, long seconds) {
        // The deadline is real time, independent of the looper clock.
        long deadline = System.nanoTime() + seconds * 1_000_000_000L;
        while (!condition.getAsBoolean()) {
            // Fails the test instead of looping forever.
            assertTrue("timed out", System.nanoTime() < deadline);
            ShadowLooper.idleMainLooper(stepMillis, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                // The short sleep lets worker threads finish and post their results.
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
        // Reaches BriredexApi's private static "instance" field by name; renaming that field
        // breaks every test.
        Field instance = BriredexApi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Reads a field that the code keeps to itself. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField sees only fields of the owner's own class, not inherited ones.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** An ObjectCallback that keeps what it was answered. */
    public static final class Answer implements ObjectCallback {
        /**
         * Volatile, so answers set on another thread are seen by the test thread that polls done.
         */
        public volatile Object value;
        public volatile Exception error;
        public volatile boolean done;

        @Override
        public void onSuccess(Object object) {
            value = object;
            // done is written last, so value is already visible once done reads true.
            done = true;
        }

        @Override
        public void onError(Exception e) {
            error = e;
            // done is written last, so error is already visible once done reads true.
            done = true;
        }

        public Answer await() {
            until(() -> done);
            return this;
        }
    }
}
