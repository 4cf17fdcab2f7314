/*
 * Logs in, points the app at a local meter and advances the scheduler until the realtime tab has
 * polled, then checks what the pages and the dial show. The helpers read RealtimeFragment's
 * package fields (currentReadings, pager, pagerAdapter, handler, pollTask, errorCount) and,
 * through Await.field, private fields of its views. Besides the dial alarm and page swipes, the
 * tests cover the unreachable-devices dialog, the mobile-data preference and polling stopping
 * while hidden or paused.
 */
package com.briredex.app.ui.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.widget.TextView;

import com.briredex.app.AppTest;
import com.briredex.app.Await;
import com.briredex.app.R;
import com.briredex.app.api.query.ReadingProperty;
import com.briredex.app.ui.MainActivity;
import com.briredex.app.ui.UiSteps;
import com.briredex.app.ui.format.PrefixValueFormatter;
import com.briredex.app.ui.views.DialView;
import com.briredex.app.ui.views.PageIndicatorView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The Realtime tab through MainActivity, against the API and meter stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class RealtimeTabTest extends AppTest {

    /**
     * Looks the fragment up by its tag; a missing fragment casts to null, so this is only used
     * after logIn has built the tabs.
     */
    private static RealtimeFragment realtime(MainActivity main) {
        return (RealtimeFragment) main.getSupportFragmentManager().findFragmentByTag(RealtimeFragment.TAG);
    }

    /**
     * Reads Sys_Power from the first reading only, so callers first check currentReadings for
     * null; the && in the first test's wait does this.
     */
    private static float power(RealtimeFragment realtime) {
        return realtime.currentReadings.getReadings().get(0).getField(ReadingProperty.Sys_Power);
    }

    /**
     * Drags right to left across the middle of the pager, from 90% to 10% of its width (900 to 100
     * on a 1000-pixel pager), which the tests expect to move it one page forward.
     */
    private static void swipeLeft(RealtimeFragment realtime) {
        float width = realtime.pager.getWidth();
        UiSteps.swipe(realtime.pager, width * 0.9f, width * 0.1f, realtime.pager.getHeight() / 2f);
    }

    /**
     * The dial's colour is its private progressPaint colour on page 0, read by reflection.
     */
    private static int dialColor(RealtimeFragment realtime) {
        DialView dial = Await.field(realtime.pagerAdapter.getPage(0), "dialView");
        return ((Paint) Await.field(dial, "progressPaint")).getColor();
    }

    /**
     * Needs the page's view to exist, since mView is null before the view is created and after it
     * is destroyed.
     */
    private static String text(RealtimeFragment realtime, int page, int id) {
        return ((TextView) realtime.pagerAdapter.getPage(page).mView.findViewById(id)).getText().toString();
    }

    @Test
    public void pollingFillsThePagesAndTheDialShowsTheAlarm() throws Exception {
        MainActivity main = UiSteps.logIn(app).get();
        UiSteps.configureMeter(main, app, "Main Incomer", "127.0.0.1:" + METER_PORT);
        RealtimeFragment realtime = realtime(main);

        // Both conditions are needed: currentReadings is null until the first poll, and power()
        // would fail on it.
        Await.advanceUntil(() -> realtime.currentReadings != null && power(realtime) == 2300f);
        assertEquals("Main Incomer, Kitchen", realtime.titleLabel.getText().toString());
        // Also waits for the dial's own value, so the colour check below sees the dial after it
        // has taken the 2300 W reading, not only the fragment.
        Await.advanceUntil(() -> 2300f == (Float) Await.field(Await.field(realtime.pagerAdapter.getPage(0), "dialView"), "value"));
        assertEquals(main.getColor(R.color.green), dialColor(realtime));
        // Raising the power to 3500 should turn the dial red. Restoring 1500 in finally keeps the
        // meter from staying at 3500 if the wait fails.
        try {
            meter.setPower(1, 3500);
            Await.advanceUntil(() -> dialColor(realtime) == main.getColor(R.color.red));
        } finally {
            meter.setPower(1, 1500);
        }
        Await.advanceUntil(() -> dialColor(realtime) == main.getColor(R.color.green));

        // After one swipe, the pager and the indicator's private currentPage must both be on page
        // 1.
        swipeLeft(realtime);
        assertEquals(1, realtime.pager.getCurrentItem());
        assertEquals(1, (int) Await.field((PageIndicatorView) realtime.mView.findViewById(R.id.pageIndicator), "currentPage"));
        // Page 1 shows carbon and page 2 shows cost, each reached by one more swipe; the strings
        // are checked exactly, units and symbols included.
        assertEquals("0.54 kg CO₂/h", text(realtime, 1, R.id.carbon));
        swipeLeft(realtime);
        assertEquals("£ 0.35", text(realtime, 2, R.id.cost));

    }

    @Test
    public void powerIsShownWithItsPrefix() {
        // format returns a raw HashMap keyed by "formatted_unit" and "formatted_value". 950 W
        // keeps its unit, 2300 W becomes 2.3 kW and 2,500,000 W becomes MW.
        PrefixValueFormatter formatter = new PrefixValueFormatter();
        HashMap watts = formatter.format(950f, "W");
        HashMap kilowatts = formatter.format(2300f, "W");
        HashMap megawatts = formatter.format(2500000f, "W");
        assertEquals("W", watts.get("formatted_unit"));
        assertEquals("kW", kilowatts.get("formatted_unit"));
        assertEquals(2.3f, (Float) kilowatts.get("formatted_value"), 0.001f);
        assertEquals("MW", megawatts.get("formatted_unit"));
    }

    @Test
    public void unreachableDevicesStopPollingBehindRetry() {
        // No meter is configured here, unlike the other polling tests; the test waits for the
        // unreachable-devices message.
        MainActivity main = UiSteps.logIn(app).get();
        RealtimeFragment realtime = realtime(main);
        String unreachable = main.getString(R.string.unable_to_reach_devices);

        Await.advanceUntil(() -> unreachable.equals(UiSteps.message(realtime.getSupportChildFragmentManager())));
        assertEquals(main.getString(R.string.retry), ((TextView) UiSteps.dialog(realtime.getSupportChildFragmentManager()).mView.findViewById(R.id.btn)).getText().toString());
        // While the message is shown, no poll is queued on the fragment's handler.
        assertFalse(realtime.handler.hasCallbacks(realtime.pollTask));

        // Retry replaces the unreachable message and leaves errorCount below 5.
        UiSteps.tapDialogButton(realtime.getSupportChildFragmentManager());
        assertNotEquals(unreachable, UiSteps.message(realtime.getSupportChildFragmentManager()));
        assertTrue(realtime.errorCount < 5);
    }

    @Test
    public void mobileDataWithRealtimePollingOffShowsSyncDisabledUntilRetry() {
        // Written before login so that the fragment finds realtime polling off for mobile data
        // from its start.
        app.getSharedPreferences("app_preferences", 0).edit().putBoolean("mobile_realtime_polling", false).commit();
        MainActivity main = UiSteps.logIn(app).get();
        UiSteps.configureMeter(main, app, "Main Incomer", "127.0.0.1:" + METER_PORT);
        RealtimeFragment realtime = realtime(main);
        String off = main.getString(R.string.mobile_realtime_off);

        Await.advanceUntil(() -> off.equals(UiSteps.message(realtime.getSupportChildFragmentManager())));
        // With polling off, no reading has been stored.
        assertEquals(null, realtime.currentReadings);

        // The preference is turned back on before Retry is tapped, so the retry finds polling
        // allowed, fills currentReadings and clears the message.
        app.getSharedPreferences("app_preferences", 0).edit().putBoolean("mobile_realtime_polling", true).commit();
        UiSteps.tapDialogButton(realtime.getSupportChildFragmentManager());
        Await.advanceUntil(() -> realtime.currentReadings != null);
        Await.until(() -> UiSteps.message(realtime.getSupportChildFragmentManager()) == null);
    }

    @Test
    public void pollingStopsWhileHiddenOrInTheBackground() {
        ActivityController<MainActivity> controller = UiSteps.logIn(app);
        MainActivity main = controller.get();
        UiSteps.configureMeter(main, app, "Main Incomer", "127.0.0.1:" + METER_PORT);
        RealtimeFragment realtime = realtime(main);
        Await.advanceUntil(() -> realtime.currentReadings != null);

        // Tab 1 hides the realtime tab; the same object after 5000 ms of scheduler time means no
        // poll stored new readings while it was hidden.
        UiSteps.selectTab(main, 1);
        Object last = realtime.currentReadings;
        Await.advance(5000);
        assertSame(last, realtime.currentReadings);
        UiSteps.selectTab(main, 0);
        Await.advanceUntil(() -> realtime.currentReadings != last);

        // Pausing the activity must stop polling in the same way, and resuming must start it
        // again.
        controller.pause();
        Object paused = realtime.currentReadings;
        Await.advance(5000);
        assertSame(paused, realtime.currentReadings);
        controller.resume();
        Await.advanceUntil(() -> realtime.currentReadings != paused);
        assertNotSame(paused, realtime.currentReadings);
    }
}
