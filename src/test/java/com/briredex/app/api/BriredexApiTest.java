/*
 * Exercises BriredexApi end to end against the API and meter servers that AppTest starts. It
 * checks sign-in and the stored account, organization search, events and notes, articles, historic
 * and realtime readings, meter configuration, token renewal, the parcelling of models and error
 * delivery. Each test gets a fresh BriredexApi singleton, because AppTest forgets the session
 * before every test. Most tests begin by logging in and waiting for the device selection. The
 * expected names and figures are the data those servers return.
 */
package com.briredex.app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.AccountManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;


import com.briredex.app.AppTest;
import com.briredex.app.Await;
import com.briredex.app.Await.Answer;
import com.briredex.app.R;
import com.briredex.app.api.callbacks.DevicesCallback;
import com.briredex.app.api.callbacks.EventsCallback;
import com.briredex.app.api.callbacks.HardwareConfigurationCallback;
import com.briredex.app.api.errors.AuthorizationTimeoutException;
import com.briredex.app.api.errors.InvalidCredentialsException;
import com.briredex.app.api.http.request.ArticlesRequest;
import com.briredex.app.api.http.request.BaseRequest;
import com.briredex.app.api.http.request.DevicesRequest;
import com.briredex.app.api.http.request.EventsRequest;
import com.briredex.app.api.http.request.NotesRequest;
import com.briredex.app.api.errors.SubscriptionExpiredException;
import com.briredex.app.api.models.Account;
import com.briredex.app.api.models.Article;
import com.briredex.app.api.models.Device;
import com.briredex.app.api.models.Event;
import com.briredex.app.api.models.Hardware;
import com.briredex.app.api.models.Note;
import com.briredex.app.api.models.Organization;
import com.briredex.app.api.models.Reading;
import com.briredex.app.api.query.Aggregation;
import com.briredex.app.api.query.DateRange;
import com.briredex.app.api.query.HardwareReadingsQuery;
import com.briredex.app.api.query.Interval;
import com.briredex.app.api.query.ReadingProperty;
import com.briredex.app.api.query.ReadingsQuery;
import com.briredex.app.api.requests.HardwareConfigurationRequest;

import java.net.InetAddress;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * The API layer through BriredexApi, as the app calls it, against the API and meter stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class BriredexApiTest extends AppTest {

    BriredexApi api;

    @Before
    public void setUp() {
        api = BriredexApi.getInstance(app);
    }

    /**
     * Blocks, running the main looper, until the login answers, then returns the captured value or
     * error.
     */
    private Answer logIn(String user, String password) throws Exception {
        Answer answer = new Answer();
        api.logIn(user, password, answer);
        return answer.await();
    }

    private List<Device> loggedInWithDevices() throws Exception {
        logIn("alice@example.com", "energy123");
        // The device selection arrives after the login answer, so the test waits until exactly two
        // devices are selected before reading them.
        Await.until(() -> api.getSelectedDevices() != null && api.getSelectedDevices().size() == 2);
        return api.getSelectedDevices();
    }

    @Test
    public void logInStoresTheAccountAndSelectsTheTopLevelEnergyDevices() throws Exception {
        Answer answer = logIn("alice@example.com", "energy123");

        assertEquals("Alice Walker", ((Account) answer.value).getName());
        AccountManager manager = AccountManager.get(app);
        android.accounts.Account[] accounts = manager.getAccountsByType(app.getString(R.string.user_account_type));
        // Exactly one account of the app's type exists after login, holding the name and password
        // that signed in plus a token from the reply.
        assertEquals(1, accounts.length);
        assertEquals("alice@example.com", accounts[0].name);
        assertEquals("energy123", manager.getPassword(accounts[0]));
        assertNotNull(manager.peekAuthToken(accounts[0], app.getString(R.string.user_account_type)));
        assertTrue(api.isLoggedIn());

        List<Device> selected = loggedInWithDevices();
        assertEquals("Harbour Office", api.getSelectedLocation().getName());
        // Five devices are available to the location, but only two of them end up selected.
        assertEquals(5, api.getAvailableDevices().size());
        // The sub-channel and the pulse channel without a ratio are left out.
        assertEquals("Main Incomer", selected.get(0).getName());
        assertEquals("Kitchen", selected.get(1).getName());
    }

    @Test
    public void logInRefusesAWrongPasswordAndAnEndedSubscription() throws Exception {
        // Neither refused login may leave an account behind or mark the session as logged in.
        assertTrue(logIn("alice@example.com", "wrong").error instanceof InvalidCredentialsException);
        assertTrue(logIn("cara@example.com", "lapsed789").error instanceof SubscriptionExpiredException);
        assertEquals(0, AccountManager.get(app).getAccountsByType(app.getString(R.string.user_account_type)).length);
        assertFalse(api.isLoggedIn());
    }

    @Test
    public void savedSessionLoadsTheAccountAndOrganizations() throws Exception {
        logIn("alice@example.com", "energy123");

        Answer account = new Answer();
        api.loadAccount(account);
        assertEquals("alice@example.com", ((Account) account.await().value).getEmail());

        Answer other = new Answer();
        // Loads another user by id, who must come back as a different person from the one signed
        // in.
        api.loadUserAccount(12, other);
        assertEquals("Ben Carter", ((Account) other.await().value).getName());

        Answer all = new Answer();
        api.loadAvailableOrganizations(all);
        assertEquals(3, ((List<?>) all.await().value).size());

        Answer search = new Answer();
        // The wildcard pattern matches two of the three organizations, returned in the order
        // asserted.
        api.loadAvailableOrganizations("*harb*", search);
        List<Organization> found = (List<Organization>) search.await().value;
        assertEquals(2, found.size());
        assertEquals("Harbour Office", found.get(0).getName());
        assertEquals("Harbour Depot", found.get(1).getName());
    }

    @Test
    public void todaysEventsAndTheirNotes() throws Exception {
        loggedInWithDevices();
        // Computes midnight of today in London time, converted to Unix seconds; the window ends
        // 86400 seconds later.
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone("Europe/London"));
        today.set(Calendar.MILLISECOND, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.HOUR_OF_DAY, 0);
        long since = today.getTimeInMillis() / 1000;

        Answer events = new Answer();
        api.loadEventsSince(since, since + 86400, events);
        List<Event> list = (List<Event>) events.await().value;
        assertEquals(2, list.size());
        assertEquals("Kitchen peak", list.get(0).getName());
        assertEquals("High load", list.get(1).getName());

        Answer notes = new Answer();
        api.loadEventNotes(list.get(1), notes);
        List<Note> noted = (List<Note>) notes.await().value;
        assertEquals(2, noted.size());

        Answer added = new Answer();
        // Adding a note answers with the event's full note list, now three long, with the new note
        // last and its creator id set.
        api.addEventNote(list.get(1), "Checked on site", added);
        List<Note> after = (List<Note>) added.await().value;
        assertEquals(3, after.size());
        assertEquals("Checked on site", after.get(2).getContent());
        assertEquals(11, after.get(2).getCreatedBy());
    }

    @Test
    public void articlesCarryImagesTheStandInServes() throws Exception {
        loggedInWithDevices();
        Answer articles = new Answer();
        api.loadArticles(articles);
        List<Article> list = (List<Article>) articles.await().value;
        assertEquals(2, list.size());
        String image = list.get(0).getImageSrc();
        // The article's image address has to be reachable; only the status is checked.
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(image).openConnection()).getResponseCode());
    }

    private ReadingsQuery yesterday() {
        ReadingsQuery query = new ReadingsQuery();
        query.addProperty(ReadingProperty.Sys_Energy);
        query.setDateRange(DateRange.Yesterday);
        query.setAggregation(Aggregation.Standard);
        query.setInterval(Interval.OneHour);
        return query;
    }

    /**
     * Builds readings straight from JSON records, one per bucket, as a single device's answer.
     */
    private static List<Reading> readings(String... records) throws Exception {
        List<Reading> list = new java.util.ArrayList<>();
        for (String record : records) {
            list.add(new Reading(new JSONObject(record)));
        }
        return list;
    }

    @Test
    public void mergedReadingsAverageEveryDeviceAlikeAsFarAsEachAnswered() throws Exception {
        ReadingsQuery query = new ReadingsQuery();
        query.addProperty(ReadingProperty.Sys_Voltage);
        query.addProperty(ReadingProperty.Sys_Energy);
        // Three devices answer: two with two buckets each and one with a single bucket. Voltage is
        // averaged and energy is added, each over the devices that have that bucket. Bucket 0
        // gives (240+230+250)/3 = 240 and 1+1+1 = 3; bucket 1 gives (240+230)/2 = 235 and 2+2 = 4.
        query.mergeReadings(readings("{\"V\":240,\"E\":1}", "{\"V\":240,\"E\":2}"));
        query.mergeReadings(readings("{\"V\":230,\"E\":1}", "{\"V\":230,\"E\":2}"));
        query.mergeReadings(readings("{\"V\":250,\"E\":1}"));

        assertEquals(240f, query.getReadings().get(0).getField(ReadingProperty.Sys_Voltage), 0.001f);
        assertEquals(3f, query.getReadings().get(0).getField(ReadingProperty.Sys_Energy), 0.001f);
        assertEquals(235f, query.getReadings().get(1).getField(ReadingProperty.Sys_Voltage), 0.001f);
        assertEquals(4f, query.getReadings().get(1).getField(ReadingProperty.Sys_Energy), 0.001f);
    }

    @Test
    public void historicReadingsOfTwoDevicesAddUpPerBucket() throws Exception {
        List<Device> selected = loggedInWithDevices();
        Answer both = new Answer();
        api.loadHistoricReadings(yesterday(), both);
        List<Reading> merged = ((ReadingsQuery) both.await().value).getReadings();

        // Excluding the first selected device leaves only the kitchen, so the second load returns
        // the kitchen's readings alone, over the same number of buckets.
        assertTrue(api.excludeDevice(selected.get(0)));
        Answer one = new Answer();
        api.loadHistoricReadings(yesterday(), one);
        List<Reading> kitchen = ((ReadingsQuery) one.await().value).getReadings();

        assertTrue(merged.size() >= 23);
        assertEquals(merged.size(), kitchen.size());
        // At 09:00 the incomer profile gives 4.1 and the kitchen 0.9, scaled by the weekday.
        float ratio = kitchen.get(9).getField(ReadingProperty.Sys_Energy) / 0.9f;
        assertEquals((4.1f + 0.9f) * ratio, merged.get(9).getField(ReadingProperty.Sys_Energy), 0.01f);
    }

    private Hardware configuredMeter() {
        HardwareConfigurationRequest request = new HardwareConfigurationRequest();
        // Asks the meter on loopback for its configuration directly, without going through
        // BriredexApi or the saved credentials.
        request.address = InetAddress.getLoopbackAddress();
        request.port = METER_PORT;
        Answer answer = new Answer();
        request.addCallback(answer);
        request.queryConfiguration();
        return (Hardware) answer.await().value;
    }

    @Test
    public void hardwareConfigurationIsMatchedToItsChannel() throws Exception {
        List<Device> selected = loggedInWithDevices();
        Hardware hardware = configuredMeter();

        assertEquals("00:1E:C0:AA:BB:01", hardware.getMacAddress());
        // The assertions after this check expect isHostingDevice to have tied the kitchen to this
        // hardware and its channel id.
        assertTrue(hardware.isHostingDevice(selected.get(1)));
        assertEquals(hardware, selected.get(1).getHardware());
        assertEquals("2", selected.get(1).getHardwareId());
        Device sub = (Device) api.getAvailableDevices().get(3);
        assertFalse(hardware.isHostingDevice(sub));
    }

    @Test
    public void realtimeReadingsOfTwoMetersAreSummed() throws Exception {
        List<Device> selected = loggedInWithDevices();
        Hardware hardware = configuredMeter();
        // The results are ignored; the calls are made so that both selected devices are tied to
        // the configured meter before the realtime load.
        hardware.isHostingDevice(selected.get(0));
        hardware.isHostingDevice(selected.get(1));

        HardwareReadingsQuery query = new HardwareReadingsQuery();
        query.addProperty(ReadingProperty.Sys_Power);
        query.addProperty(ReadingProperty.Sys_Carbon_Short);
        query.addProperty(ReadingProperty.Sys_Cost);
        query.addProperty(ReadingProperty.Alarm);
        Answer answer = new Answer();
        api.loadRealtimeReadings(query, answer);
        Reading reading = (Reading) ((HardwareReadingsQuery) answer.await().value).getReadings().get(0);

        // The power of the two devices is summed into one reading, and no alarm is reported.
        assertEquals(2300f, reading.getField(ReadingProperty.Sys_Power), 0.01f);
        assertEquals(2.3f * 233, reading.getField(ReadingProperty.Sys_Carbon_Short), 0.01f);
        assertEquals(0f, reading.getField(ReadingProperty.Alarm), 0f);
    }

    @Test
    public void anExpiredTokenIsRenewedThroughTheRetry() throws Exception {
        logIn("alice@example.com", "energy123");
        AccountManager manager = AccountManager.get(app);
        android.accounts.Account account = manager.getAccountsByType(app.getString(R.string.user_account_type))[0];
        String first = manager.peekAuthToken(account, app.getString(R.string.user_account_type));
        // Expires every token on the server, so the next request is answered with the
        // authorization timeout.
        server.expireTokens();

        Answer answer = new Answer();
        api.loadAccount(answer);

        assertEquals("Alice Walker", ((Account) answer.await().value).getName());
        String renewed = manager.peekAuthToken(account, app.getString(R.string.user_account_type));
        // The retried load succeeds only with a token that differs from the first one, showing
        // that the new sign-in replaced it.
        assertFalse(first.equals(renewed));

        // With no password to sign in again, the timeout keeps coming and is reported after one
        // retry.
        manager.clearPassword(account);
        server.expireTokens();
        Answer again = new Answer();
        api.loadAccount(again);
        // The expected error is the timeout itself rather than a sign-in failure, because
        // signInAgain returns early when no password is stored.
        assertTrue(again.await().error instanceof AuthorizationTimeoutException);
    }

    @Test
    public void everyModelComesBackFromAParcelAsItself() throws Exception {
        List<Device> selected = loggedInWithDevices();
        Bundle state = new Bundle();
        state.putParcelable("account", api.getAccount());
        state.putParcelable("organization", api.getSelectedLocation());
        state.putParcelable("device", selected.get(0));
        state.putParcelable("hardware", configuredMeter());
        state.putParcelable("article", new Article(new JSONObject("{\"articleId\":1}")));
        state.putParcelable("note", new Note(new JSONObject("{\"noteId\":1}")));
        state.putParcelable("reading", new Reading(new JSONObject("{\"ts\":1}")));

        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewinds the parcel so that reading starts where writing began; the test's class loader
        // lets readBundle find the model classes.
        parcel.setDataPosition(0);
        Bundle back = parcel.readBundle(getClass().getClassLoader());
        for (String key : state.keySet()) {
            Parcelable model = back.getParcelable(key);
            // Each model has to come back as its own class, not as a parent type; the key names
            // the failing entry.
            assertEquals(key, state.getParcelable(key).getClass(), model.getClass());
        }
        parcel.recycle();
    }

    /** Counts the failures a typed listener hears. */
    private static final class Failures implements EventsCallback, DevicesCallback, HardwareConfigurationCallback {
        int count;
        @Override public void onEventsRequestComplete(List events) { }
        @Override public void onEventsRequestError(Exception error) { count++; }
        @Override public void onDevicesRequestComplete(List devices) { }
        @Override public void onDevicesRequestError(Exception error) { count++; }
        @Override public void onHardwareConfigurationComplete(com.briredex.app.api.scanner.NetworkHardware hardware) { }
        @Override public void onHardwareConfigurationError(Exception error) { count++; }
    }

    @Test
    public void aReplyThatCannotBeReadReachesListenerAndCallbacksOnceAsAnError() {
        BaseRequest[] requests = {new ArticlesRequest(), new NotesRequest(), new EventsRequest(),
                new DevicesRequest(), new HardwareConfigurationRequest()};
        for (BaseRequest request : requests) {
            Failures failures = new Failures();
            // ArticlesRequest and NotesRequest get no listener because Failures implements no
            // listener type for them, so their expected count is zero.
            if (!(request instanceof ArticlesRequest) && !(request instanceof NotesRequest)) {
                request.listener = failures;
            }
            Answer answer = new Answer();
            request.addCallback(answer);
            // An empty JSON object is fed in as the reply, and each request must treat it as
            // unreadable.
            request.onSuccess(new JSONObject());
            String name = request.getClass().getSimpleName();
            assertNotNull(name, answer.error);
            // A listener, when set, must hear exactly one error, and the callback must receive the
            // error as well.
            assertEquals(name, request.listener == null ? 0 : 1, failures.count);
        }
    }
}
