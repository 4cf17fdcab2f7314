/*
 * Tests the Alarms tab and its detail screen by driving MainActivity after a UiSteps login. Small
 * helpers find the list fragment, its RecyclerView and row texts, and wait for loads. Reloads are
 * detected by comparing the identity of the adapter's private events or notes object before and
 * after. Between them, the tests cover today's list, the day boundary taken from the location
 * rather than the device zone, note posting and failure, continued polling, and the Check and
 * Retry dialogs.
 */
package com.briredex.app.ui.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briredex.app.AppTest;
import com.briredex.app.Await;
import com.briredex.app.Await.Answer;
import com.briredex.app.R;
import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.models.Organization;
import com.briredex.app.ui.MainActivity;
import com.briredex.app.ui.UiSteps;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Alarms tab and the alarm detail through MainActivity, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTabTest extends AppTest {

    /**
     * Null until the Alarms tab has been shown once.
     */
    static AlarmsFragment alarms(MainActivity main) {
        return (AlarmsFragment) main.getSupportFragmentManager().findFragmentByTag(AlarmsFragment.TAG);
    }

    static RecyclerView list(View screen) {
        return screen.findViewById(R.id.list);
    }

    /**
     * Reads a TextView inside a row by id. It throws if the id is not a TextView.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the Alarms tab and waits for today's list. */
    static AlarmsFragment openAlarms(MainActivity main) {
        UiSteps.selectTab(main, 2);
        AlarmsFragment alarms = alarms(main);
        // The && binds tighter than ||, so the wait ends when the list has rows, or when a message
        // other than the loading one shows. For example, an empty day or a load error ends it
        // while "loading" keeps waiting.
        Await.until(() -> alarms.adapter.getItemCount() > 0 || UiSteps.message(alarms.getSupportChildFragmentManager()) != null
                && !UiSteps.message(alarms.getSupportChildFragmentManager()).equals(main.getString(R.string.loading_data)));
        return alarms;
    }

    /** Taps an alarm and waits for its notes. */
    static AlarmFragment openDetail(MainActivity main, AlarmsFragment alarms, int row) {
        // The row index is a child position, which matches the adapter position only while every
        // row is on screen.
        list(alarms.mView).getChildAt(row).performClick();
        Await.until(() -> main.getSupportFragmentManager().findFragmentByTag(AlarmFragment.TAG) != null);
        AlarmFragment detail = (AlarmFragment) main.getSupportFragmentManager().findFragmentByTag(AlarmFragment.TAG);
        // Notes become non-null once the first notes load has completed.
        Await.until(() -> detail.adapter.notes != null);
        return detail;
    }

    static boolean refreshPending(AlarmFragment detail) {
        // True while the fragment's handler still has its refreshTask queued, that is, while
        // another refresh is scheduled.
        return Await.<Handler>field(detail, "handler").hasCallbacks(Await.field(detail, "refreshTask"));
    }

    @Test
    public void todaysAlarmsShowTheirMeterTimeAndResponses() {
        MainActivity main = UiSteps.logIn(app).get();
        AlarmsFragment alarms = openAlarms(main);

        RecyclerView rows = list(alarms.mView);
        assertEquals(2, rows.getChildCount());
        // The expected date is today, formatted in the Europe/London zone and the UK format.
        SimpleDateFormat day = new SimpleDateFormat("d MMM yyyy", Locale.UK);
        day.setTimeZone(TimeZone.getTimeZone("Europe/London"));
        assertEquals("Kitchen peak", text(rows.getChildAt(0), R.id.alarm_title));
        assertEquals("Kitchen", text(rows.getChildAt(0), R.id.meter_name));
        assertEquals("00:20", text(rows.getChildAt(0), R.id.time));
        assertEquals(day.format(new Date()), text(rows.getChildAt(0), R.id.date));
        // The first alarm has no responses, so its responses view is hidden, while the second
        // shows it.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.responses).getVisibility());
        assertEquals("High load", text(rows.getChildAt(1), R.id.alarm_title));
        assertEquals("Main Incomer", text(rows.getChildAt(1), R.id.meter_name));
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.responses).getVisibility());

        // A tap on a row while the list reloads, cleared first, opens nothing.
        View stale = rows.getChildAt(0);
        alarms.refresh();
        stale.performClick();
        Await.until(() -> alarms.adapter.getItemCount() == 2);
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag(AlarmFragment.TAG));

        // Leaving for tab 0 and returning to tab 2 must load a fresh events object, not keep this
        // one.
        Object shown = Await.field(alarms.adapter, "events");
        UiSteps.selectTab(main, 0);
        UiSteps.selectTab(main, 2);
        Await.until(() -> Await.field(alarms.adapter, "events") != null && Await.field(alarms.adapter, "events") != shown);
    }

    @Test
    public void todayIsTheLocationsDayFarFromTheDevicesZone() {
        TimeZone device = TimeZone.getDefault();
        // Etc/GMT+12 is twelve hours behind UTC. The finally block restores the device zone so
        // later tests are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        try {
            MainActivity main = UiSteps.logIn(app, "ben@example.com", "energy456").get();
            AlarmsFragment alarms = openAlarms(main);
            assertEquals(1, list(alarms.mView).getChildCount());
            assertEquals("Plant overload", text(list(alarms.mView).getChildAt(0), R.id.alarm_title));
            // Only the single alarm that falls on today in the location's zone is listed, shown
            // with its time.
            assertEquals("06:30", text(list(alarms.mView).getChildAt(0), R.id.time));
        } finally {
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void theDetailShowsNotesWithAuthorsAndTakesANewOne() {
        MainActivity main = UiSteps.logIn(app).get();
        AlarmFragment detail = openDetail(main, openAlarms(main), 1);
        RecyclerView rows = list(detail.mView);
        // Four rows: the alarm header, two notes and the add-note row.
        Await.until(() -> rows.getChildCount() == 4);

        assertEquals("High load", text(rows.getChildAt(0), R.id.alarm_title));
        assertEquals("Main Incomer", text(rows.getChildAt(0), R.id.meter_name));
        assertEquals("Alice Walker", text(rows.getChildAt(1), R.id.user));
        assertEquals("Ben Carter", text(rows.getChildAt(2), R.id.user));
        assertEquals("Timer fixed.", text(rows.getChildAt(2), R.id.note));
        assertTrue(refreshPending(detail));

        rows.getChildAt(3).findViewById(R.id.add_note).performClick();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) form.findViewById(R.id.note_text)).setText("Checked on site");
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sending shows a "sending" toast first, then "note sent" once the post succeeds.
        Await.until(() -> main.getString(R.string.note_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast(main.getString(R.string.sending)));
        // The new note takes index 3, pushing the add-note row to index 4.
        Await.until(() -> rows.getChildCount() == 5);
        assertEquals("Checked on site", text(rows.getChildAt(3), R.id.note));
        assertEquals("Alice Walker", text(rows.getChildAt(3), R.id.user));

        rows.getChildAt(4).findViewById(R.id.add_note).performClick();
        // Confirming the form without text must end in the unable-to-send toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> main.getString(R.string.unable_to_send_note).equals(ShadowToast.getTextOfLatestToast()));

        UiSteps.selectTab(main, 3);
        // Switching to tab 3 removes the detail fragment and releases its view.
        assertFalse(detail.isAdded());
        assertEquals(null, detail.mView);
    }

    @Test
    public void anAlarmWithoutNotesKeepsPolling() {
        MainActivity main = UiSteps.logIn(app).get();
        AlarmFragment detail = openDetail(main, openAlarms(main), 0);
        // Even with zero notes, a refresh is scheduled.
        assertEquals(0, detail.adapter.notes.size());
        assertTrue(refreshPending(detail));

        List<?> first = detail.adapter.notes;
        // Advances time until a new notes list replaces the first one, and then expects yet
        // another refresh queued.
        Await.advanceUntil(() -> detail.adapter.notes != first);
        assertTrue(refreshPending(detail));
    }

    @Test
    public void anEmptyDayShowsCheckAndAFailedLoadShowsRetry() throws Exception {
        ActivityController<MainActivity> controller = UiSteps.logIn(app);
        MainActivity main = controller.get();
        BriredexApi api = BriredexApi.getInstance(app);
        Answer organizations = new Answer();
        // Loads the organizations matching this pattern and selects the first one. The pause and
        // resume make the main screen pick up the new location.
        api.loadAvailableOrganizations("*Depot*", organizations);
        api.setSelectedLocation(((List<Organization>) organizations.await().value).get(0));
        controller.pause().resume();

        AlarmsFragment alarms = openAlarms(main);
        assertEquals(main.getString(R.string.no_alarms), UiSteps.message(alarms.getSupportChildFragmentManager()));
        // An empty day offers a Check button. Tapping it reloads (a new events object) and still
        // ends in the no-alarms message.
        assertEquals(main.getString(R.string.check), ((TextView) UiSteps.dialog(alarms.getSupportChildFragmentManager()).mView.findViewById(R.id.btn)).getText().toString());
        Object shown = Await.field(alarms.adapter, "events");
        UiSteps.tapDialogButton(alarms.getSupportChildFragmentManager());
        Await.until(() -> Await.field(alarms.adapter, "events") != shown
                && main.getString(R.string.no_alarms).equals(UiSteps.message(alarms.getSupportChildFragmentManager())));

        // With tokens expired, the next load fails, and the wait for the error message is passed
        // to failWithExpiredTokens.
        server.expireTokens();
        UiSteps.tapDialogButton(alarms.getSupportChildFragmentManager());
        failWithExpiredTokens(() -> main.getString(R.string.alarms_load_error).equals(UiSteps.message(alarms.getSupportChildFragmentManager())));
        assertEquals(main.getString(R.string.retry), ((TextView) UiSteps.dialog(alarms.getSupportChildFragmentManager()).mView.findViewById(R.id.btn)).getText().toString());
        Object failed = Await.field(alarms.adapter, "events");
        // Retry must replace the failed events object with a new one.
        UiSteps.tapDialogButton(alarms.getSupportChildFragmentManager());
        Await.until(() -> Await.field(alarms.adapter, "events") != failed);
        assertNotSame(failed, Await.field(alarms.adapter, "events"));
    }
}
