/*
 * Keeps one shared instance holding the signed-in account, organizations, devices and cached
 * articles, and receives the results of the requests it starts because it is itself the listener
 * for each request type and for the network scanner. getInstance restores that instance from the
 * private file that save writes, or builds a new one when restore throws; the Android context is
 * static, so setContext must run before anything reads it. Selecting an organization clears
 * devices and articles, records the organization as viewed, requests its devices and saves. Device
 * results then add top-level energy devices to an empty selection and ask the scanner to locate
 * hardware for each device. The organizations and articles loading flags block a second request
 * while one is in flight and are cleared by the matching completion or error callback.
 */
package com.briredex.app.api;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.os.Bundle;

import com.briredex.app.R;
import com.briredex.app.api.errors.MissingAccountException;
import com.briredex.app.api.errors.NoInternetException;
import com.briredex.app.api.http.ObjectCallback;
import com.briredex.app.api.callbacks.AccountCallback;
import com.briredex.app.api.callbacks.ArticlesCallback;
import com.briredex.app.api.callbacks.DevicesCallback;
import com.briredex.app.api.callbacks.EventsCallback;
import com.briredex.app.api.callbacks.HardwareReadingsCallback;
import com.briredex.app.api.callbacks.OrganizationsCallback;
import com.briredex.app.api.callbacks.ReadingsCallback;
import com.briredex.app.api.errors.ApiException;
import com.briredex.app.api.requests.HardwareReadingsRequest;
import com.briredex.app.api.http.request.AccountRequest;
import com.briredex.app.api.http.request.ArticlesRequest;
import com.briredex.app.api.http.request.DevicesRequest;
import com.briredex.app.api.http.request.Endpoint;
import com.briredex.app.api.http.request.EventsRequest;
import com.briredex.app.api.http.request.HeaderName;
import com.briredex.app.api.http.request.HttpRequest;
import com.briredex.app.api.http.request.NotesRequest;
import com.briredex.app.api.http.request.OrganizationsRequest;
import com.briredex.app.api.http.request.ReadingsRequest;
import com.briredex.app.api.scanner.NetworkHardware;
import com.briredex.app.api.scanner.NetworkScanner;
import com.briredex.app.api.scanner.Scanner;
import com.briredex.app.api.scanner.ScannerListener;
import com.briredex.app.api.query.HardwareReadingsQuery;
import com.briredex.app.api.query.ReadingsQuery;
import com.briredex.app.api.models.Account;
import com.briredex.app.api.models.Device;
import com.briredex.app.api.models.Event;
import com.briredex.app.api.models.Organization;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton holding account, organization, device and article state; it listens to
 * its own requests and to the network scanner, and is serialized whole to "BriredexAPI.data" so a
 * session survives restarts.
 */
final public class BriredexApi implements
        ScannerListener,
        AccountCallback,
        OrganizationsCallback,
        DevicesCallback,
        HardwareReadingsCallback,
        ReadingsCallback,
        EventsCallback,
        ArticlesCallback,
        Serializable
{
    /**
     * Fixes the serialized class version, so files written by save keep loading while this value
     * is unchanged; a different value makes readObject fail, and restore then deletes the file.
     */
    static final long serialVersionUID = 7371701414931585913L;
    // A reference to the single user instance
    private static BriredexApi instance = null;
    // The reference to our Android context
    private static Context context;
    // The current scanner instance being used
    private Scanner scanner;
    // The Account
    private Account account;
    // The Organizations currently available to query for Devices
    private List availableOrganizations;
    // The Organizations previously viewed by the user
    private List viewedOrganizations;
    // Currently selected Organization
    private Organization selectedOrganization;
    // The Devices hosted on the selected Organization
    private List availableDevices;
    // The Devices being used by the user
    private List selectedDevices;
    // The local cache for feed articles
    private List articles;
    /**
     * Checked by loadAccount and both logIn methods, which throw ApiException when it is set and
     * clear it first, so the next call goes ahead.
     */
    private boolean loadingAccount = false;
    /**
     * Set once an organizations request is sent and cleared in either organizations callback;
     * while it is set, the callback overloads answer at once with the current list, which may be
     * null.
     */
    private boolean loadingOrganizations = false;
    /**
     * Set by loadArticles after the request is dispatched and cleared by both articles callbacks,
     * so only one articles request is outstanding at a time.
     */
    private boolean loadingArticles = false;

    /**
     * Because the context field is static, building an instance also replaces the context used by
     * every static helper.
     */
    private BriredexApi(Context context)
    {
        // The application context is kept so the long-lived singleton does not hold on to an
        // Activity.
        setContext(context.getApplicationContext());
    }

    /**
     * The body is empty, so every message is dropped, but callers still evaluate the argument,
     * such as the getName call in restore.
     */
    public static void Log(String message)
    {
    }

    /**
     * SneakyThrows lets the checked Exception thrown below leave the method without a throws
     * clause, so callers are not forced to catch it.
     */
    @SneakyThrows
    public static String getAPIKey()
    {
        try
        {
            // Reads the app's own manifest meta-data, which needs setContext to have run first.
            ApplicationInfo ai = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;

            // A missing key returns null; a missing meta-data bundle throws NullPointerException,
            // which the catch turns into the "not found" exception.
            return bundle.getString(HeaderName.API_KEY.toString());
        }catch(Exception e)
        {
            // The original cause is not attached, so only this message reaches the caller.
            throw new Exception("Application API Key Not Found");
        }
    }

    public static Context getContext()
    {
        return BriredexApi.context;
    }

    /**
     * The context argument is used only when no instance exists yet; later calls return the
     * existing instance whatever context they pass.
     */
    public static BriredexApi getInstance(Context context)
    {
        // If not set, try load from disk
        if (BriredexApi.instance == null)
        {
            // Try reload from disk
            try {
                // On success restore sets the instance itself; on any failure it deletes the saved
                // file and rethrows, so the catch below starts a fresh session.
                BriredexApi.restore(context);
            } catch (Exception e) {
                // No current session available, create a new one
                BriredexApi.instance = new BriredexApi(context);
            }
        }
        return BriredexApi.instance;
    }

    public static boolean isMobileDataConnection() {
        ConnectivityManager cm =
                (ConnectivityManager) BriredexApi.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when the mobile network is the active one; a phone on Wi-Fi with mobile data
        // up returns false.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected()
                && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * True for any connected active network, Wi-Fi or mobile; it checks connectivity only, not
     * whether the API server answers.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) BriredexApi.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which the null check
        // below turns into false.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Replaces the shared instance with the one read from "BriredexAPI.data"; any failure removes
     * that file and rethrows, so a bad file is tried only once.
     */
    public static void restore(Context context) throws IOException, ClassNotFoundException
    {
        FileInputStream fis = null;
        try {
                // The file name has to match the one used by save and clearCache.
                fis = context.openFileInput("BriredexAPI.data");
                // readObject rebuilds every serialized field; the static context is not part of
                // the stream and is set again just below.
                ObjectInputStream is = new ObjectInputStream(fis);
                // Restore object from disk
                BriredexApi.instance = (BriredexApi) is.readObject();
                // Fix Context, keeping the application's so no Activity is held
                BriredexApi.setContext(context.getApplicationContext());
                is.close();
                fis.close();
                // With no organization selected the log names none, and the file read stays.
                Organization restored = BriredexApi.instance.getSelectedLocation();
                Log("Application has been restored from disk: "+(restored != null ? restored.getName() : null));

        } catch (Exception e)
        {
            // The stream is closed quietly here so a close failure cannot hide the original
            // exception, which is rethrown below.
            try { if (fis != null) fis.close(); } catch (IOException closing) { }
            Log("Could not reload Application, Deleting Saved Data: "+e.getMessage());
            e.printStackTrace();
            File filesDir = BriredexApi.getContext().getFilesDir();
            File file = new File(filesDir, "BriredexAPI.data");
            if(file.exists() && !file.delete())
            {
                    Log("Unable to delete files");
            }
            // Rethrowing lets getInstance fall back to a new session instead of returning null.
            throw e;
        }
    }

    /**
     * Static, so it changes the context seen by every caller and by the instance as well.
     */
    public static void setContext(Context context)
    {
        BriredexApi.context = context;
    }

    /**
     * Sends the note together with the event's fields as request parameters; any exception while
     * building them goes to callback.onError instead of being thrown.
     */
    public final void addEventNote(Event event, String note, ObjectCallback callback)
    {
        // No listener is set on this request, so only the callback hears the result and no field
        // here changes.
        NotesRequest request = new NotesRequest();
        request.addCallback(callback);
        request.event = event;

        HashMap<String, String> params = new HashMap<String, String>();

        try
        {
            params.put("eventId", Integer.toString(event.getId()));
            params.put("note", note);
            // If any getProperty result here is null, toString throws and the catch below reports
            // it to the callback; no request is sent then.
            params.put("organizationId", event.getProperty("organizationId").toString());
            params.put("resourceId", Integer.toString(event.getResourceId()));
            params.put("eventName", event.getName());
            params.put("eventDescription", event.getDescription());
            params.put("eventStartTs", event.getProperty("eventStartTs").toString());
            params.put("eventEndTs", event.getProperty("eventEndTs").toString());
            params.put("eventType", event.getProperty("eventType").toString());
            params.put("eventColour", event.getProperty("eventColour").toString());
            params.put("accessLevel", event.getProperty("accessLevel").toString());

            request.loadWithParams(params);
        }catch (Exception e)
        {
            callback.onError(e);
        }

    }

    /**
     * Drops the saved session file and every cached list and selection, then reselects the
     * account's own organization when an account is still held.
     */
    public final void clearCache()
    {
        // getInstalled returns null when no response cache has been installed, hence the check
        // before flushing.
        HttpResponseCache cache = HttpResponseCache.getInstalled();
        if(cache != null)
        {
            cache.flush();
        }
        File filesDir = BriredexApi.getContext().getFilesDir();
        File file = new File(filesDir, "BriredexAPI.data");
        if(file.exists() && !file.delete())
        {
            Log("Unable to delete files");
        }

        this.availableDevices = null;
        this.selectedDevices = null;
        this.viewedOrganizations = null;
        this.availableOrganizations = null;
        this.articles = null;
        this.selectedOrganization = null;
        // This reselect calls setSelectedLocation, which requests devices and saves again, so the
        // session file is written anew; after logout the account is null and nothing is
        // reselected.
        if(this.account != null) {
            try {
                // A malformed organization property is swallowed here, leaving no organization
                // selected.
                this.setSelectedLocation(new Organization(new JSONObject(this.account.getProperty("organization").toString())));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Devices match by getId, not equals; the first match is removed and the state saved. Example:
     * selection ids [4, 7], exclude id 7 gives true and [4]; exclude id 9 gives false. With no
     * selection at all it returns true.
     */
    public final boolean excludeDevice(Device device)
    {
        if (this.selectedDevices != null && this.selectedDevices.size() > 0)
        {
            for (Iterator<Device> iterator = selectedDevices.iterator(); iterator.hasNext(); ) {
                Device checkedDevice = iterator.next();

                try {
                    if (device.getId() == checkedDevice.getId()) {
                        // Remove the matching device from the selection
                        boolean result = this.selectedDevices.remove(checkedDevice);
                        this.save();
                        return result;
                    }
                }catch (Exception e)
                {
                    // A device whose id cannot be read is skipped and the search goes on with the
                    // next one.
                    Log("Issue Excluding Device "+e.getMessage());
                }


            }
            return false;
        }else
        {
            return true;
        }

    }

    /**
     * Throws MissingAccountException instead of returning null, so callers must handle a
     * signed-out state explicitly.
     */
    public final Account getAccount() throws MissingAccountException
    {
        if(this.account == null)
        {

            throw new MissingAccountException();
        }
        return this.account;
    }

    public final List getAvailableDevices()
    {

        // The stored list itself is returned and may be null before devices load or after a device
        // error.
        return this.availableDevices;
    }

    /**
     * When the list is missing it starts a background load and throws ApiException at once; a
     * later call returns the list after onOrganizationsRequestComplete has stored it.
     */
    public final List getAvailableLocations() throws ApiException
    {
        if(this.availableOrganizations == null)
        {
            this.loadAvailableOrganizations();
            throw new ApiException();
        }
        return this.availableOrganizations;
    }

    public final List getSelectedDevices()
    {
        // The returned list is the stored one, so changes made through it skip the save that
        // includeDevice and excludeDevice perform.
        return this.selectedDevices;
    }

    public final Organization getSelectedLocation()
    {
        return this.selectedOrganization;
    }

    public final List getViewedLocations()
    {
        // Null until setSelectedLocation has run once.
        return this.viewedOrganizations;
    }

    /**
     * There is no duplicate check, so including the same device twice adds it twice; each call
     * saves the state.
     */
    public final boolean includeDevice(Device device)
    {
        // Try find the Device on the network
        if(this.scanner != null)
        {
            // The scanner, when one exists, is asked to match the device to hardware on the local
            // network before it is stored.
            this.scanner.findHardwareForDevice(device);
        }
        // Make sure selected devices has been initialised first
        if(this.selectedDevices == null)
        {
            this.selectedDevices = new ArrayList<Device>();
        }
        boolean result = this.selectedDevices.add(device);
        // Save API state to disk
        this.save();
        return result;
    }

    /**
     * True while an account is held and a network is available; the request sent refreshes the
     * account, whose result only arrives later in onAccountRequestComplete.
     */
    public final  boolean isLoggedIn()
    {
        Log("BriredexAPI Checking log in status : " );
        boolean loginStatus = false;
        try {
            if(BriredexApi.isNetworkAvailable()) {
                AccountRequest request = new AccountRequest();
                request.listener = this;
                request.load();
                loginStatus = this.account != null;
            }
        }catch (Exception e)
        {
            Log("@@ - BriredexAPI login Exception : "+e.getMessage());
            loginStatus = false;
        }
        return loginStatus;
    }

    public final boolean isScanning()
    {
        // False before scanNetwork has been called at all.
        return this.scanner != null && this.scanner.isScanning();
    }

    /**
     * Three outcomes: a flagged account load throws ApiException, no network reports
     * NoInternetException to this object and to the callback, otherwise an account request is sent
     * whose result reaches both.
     */
    public final void loadAccount(ObjectCallback callback) throws ApiException
    {
        if(this.loadingAccount)
        {
            this.loadingAccount = false;
            throw new ApiException();
        }else if(!BriredexApi.isNetworkAvailable())
        {
            // Notifying this object first resets its account flag; the callback then gets its own
            // new exception.
            this.onAccountRequestError(new NoInternetException());
            callback.onError(new NoInternetException());
        }else
        {
            AccountRequest request = new AccountRequest();
            request.listener = this;
            request.addCallback(callback);
            request.load();
        }

    }

    /**
     * Sends a request only when none is in flight and nothing is cached; otherwise the callback
     * gets the cached list at once, which is null while the first request is still running.
     */
    public final void loadArticles(ObjectCallback callback)
    {

        if(!this.loadingArticles && (this.articles == null || this.articles.size() == 0))
        {
            ArticlesRequest request = new ArticlesRequest();
            request.listener = this;
            request.addCallback(callback);

            // The request is driven through HttpRequest with the ArticlesRequest as the result
            // handler, not through a load call.
            HttpRequest httpRequest = new HttpRequest();
            httpRequest.setUrl(ArticlesRequest.baseUrl() + Endpoint.ARTICLES.toString());
            httpRequest.execute("", request);

            // The flag is set after dispatch and stays set until one of the articles callbacks
            // clears it.
            this.loadingArticles = true;
        }else
        {
            callback.onSuccess(this.articles);

        }

    }

    public final void loadAvailableDevices()
    {
        // Devices already loaded are not fetched again; only a null or empty list triggers a
        // request.
        if(this.availableDevices == null || this.availableDevices.size() == 0) {
            if (!BriredexApi.isNetworkAvailable()) {
                // Reporting to this object clears availableDevices, which is what lets the next
                // call retry.
                this.onDevicesRequestError(new NoInternetException());
            } else {
                DevicesRequest request = new DevicesRequest();
                request.listener = this;
                // Null when no organization is selected; the request then carries no organization.
                request.organization = this.getSelectedLocation();
                request.load();
            }
        }else
        {
            Log("Already have devices loaded 2: ");
        }
    }

    public final void loadAvailableDevices(ObjectCallback callback)
    {
        if(this.availableDevices == null || this.availableDevices.size() == 0)
        {
            if(!BriredexApi.isNetworkAvailable())
            {
                this.onDevicesRequestError(new NoInternetException());
                callback.onError(new NoInternetException());
            }else
            {
                DevicesRequest request = new DevicesRequest();
                request.listener = this;
                request.organization = this.getSelectedLocation();
                request.addCallback(callback);
                request.load();
            }
        }else
        {
            Log("Already have devices loaded 1: ");
            // The callback gets the existing list and no network request is made.
            callback.onSuccess(this.availableDevices);
        }

    }

    /**
     * Does nothing when a load is already running or the device is offline; no error is reported
     * in either case.
     */
    public final void loadAvailableOrganizations()
    {
        if(!this.loadingOrganizations)
        {
            if(BriredexApi.isNetworkAvailable())
            {
                OrganizationsRequest request = new OrganizationsRequest();
                request.listener = this;
                request.load();
                this.loadingOrganizations = true;
            }
        }
    }

    public final void loadAvailableOrganizations(ObjectCallback callback)
    {
        if(!this.loadingOrganizations)
        {
            if(!BriredexApi.isNetworkAvailable())
            {
                this.onOrganizationsRequestError(new NoInternetException());
                callback.onError(new NoInternetException());
            }else
            {
                OrganizationsRequest request = new OrganizationsRequest();
                request.listener = this;
                request.addCallback(callback);
                request.load();
                this.loadingOrganizations = true;
            }
        }else
        {
            // While a load is running the callback gets the list stored earlier, which may be
            // stale or null.
            callback.onSuccess(this.availableOrganizations);
        }

    }

    /**
     * Searches organizations by name; the search text is URL-encoded into the query string and
     * also passed as a parameter map.
     */
    public final void loadAvailableOrganizations(String searchText, ObjectCallback callback)
    {
        if(!this.loadingOrganizations)
        {
            if(!BriredexApi.isNetworkAvailable())
            {
                this.onOrganizationsRequestError(new NoInternetException());
                callback.onError(new NoInternetException());
            }else
            {
                OrganizationsRequest request = new OrganizationsRequest();
                request.listener = this;
                request.addCallback(callback);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("name", searchText);

                HttpRequest httpRequest = new HttpRequest();
                httpRequest.setUrl(OrganizationsRequest.baseUrl() + Endpoint.ORGANIZATIONS.toString());
                // A null searchText leaves the name entry null, so the unfiltered branch below is
                // taken.
                if(params.get("name") != null)
                {
                    try
                    {
                        // UTF-8 support is required on every Java platform, so this encoding
                        // cannot fail in practice.
                        httpRequest.execute("name=" + URLEncoder.encode(params.get("name"), "UTF-8"), params, request);
                    } catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }

                }else
                {
                    httpRequest.execute("", params, request);
                }
                // Set only after dispatch, so the in-flight guard covers both the filtered and
                // unfiltered requests.
                this.loadingOrganizations = true;
            }
        }else
        {
            callback.onSuccess(this.availableOrganizations);
        }

    }

    public final void loadEventNotes(Event event, ObjectCallback callback)
    {
        // No listener is set, so the loaded notes reach only the callback.
        NotesRequest request = new NotesRequest();
        request.addCallback(callback);
        request.event = event;
        request.load();
    }

    public final void loadEvents(ObjectCallback callback)
    {
        EventsRequest request = new EventsRequest();
        request.listener = this;
        request.addCallback(callback);
        // Events are requested for the currently selected organization, which may be null.
        request.organization = this.getSelectedLocation();
        request.load();
    }

    public final void loadEventsSince(long startTimestamp, long endTimestamp, ObjectCallback callback)
    {
        EventsRequest request = new EventsRequest();
        request.listener = this;
        request.addCallback(callback);
        request.organization = this.getSelectedLocation();
        HashMap<String, String> params = new HashMap<String, String>();
        // Both bounds are sent as decimal strings of the caller's values, in whatever unit the
        // caller used.
        params.put("from",  Long.toString(startTimestamp));
        params.put("to",  Long.toString(endTimestamp));
        request.loadWithParams(params);
    }

    /**
     * The ReadingsQuery to use to make the actual request
     */
    public final void loadHistoricReadings(ReadingsQuery query, ObjectCallback callback)
    {
        // Every selected device is added to the query before it is built; with no selection the
        // error goes to this object and to the callback.
        if (this.selectedDevices != null)
        {
            if(!BriredexApi.isNetworkAvailable())
            {
                this.onReadingsRequestError(new NoInternetException());
                callback.onError(new NoInternetException());
            } else
            {
                for (Iterator<Device> iterator = this.selectedDevices.iterator(); iterator.hasNext(); )
                {
                    query.addDevice(iterator.next());
                }
                ReadingsRequest request = new ReadingsRequest();
                request.listener = this;
                request.target = query;
                request.addCallback(callback);
                // Make the request
                if (request.target != null)
                {
                    try
                    {
                        // One HTTP request is sent per planned query string and expectedCount
                        // records how many there are; three strings give expectedCount 3 and three
                        // requests sharing one ReadingsRequest.
                        List<String> plannedQueries = request.target.buildQueries();
                        request.expectedCount = plannedQueries.size();
                        // Make a Query for each String
                        for (Iterator<String> iterator = plannedQueries.iterator(); iterator.hasNext(); )
                        {
                            String currentQuery = iterator.next();
                            HttpRequest httpRequest = new HttpRequest();
                            // Each query string is appended to the readings endpoint URL exactly
                            // as built.
                            httpRequest.setUrl(ReadingsRequest.baseUrl() + Endpoint.READINGS.toString() + currentQuery);
                            httpRequest.execute("", request);

                        }


                    } catch (Exception e)
                    {
                        Log("Reading Added Query Error: " + e.getMessage());
                        e.printStackTrace();
                        // An exception while building or sending is logged and passed to the
                        // callback; requests already sent are not withdrawn.
                        callback.onError(e);
                    }
                }
            }

        } else
        {
            // Notify listener nothing to scan
            this.onReadingsRequestError(new Exception("No Devices Selected"));
            callback.onError(new Exception("No Devices Selected"));
        }
    }

    /**
     * The HardwareReadingsQuery to use to make the actual request
     */
    public final void loadRealtimeReadings(HardwareReadingsQuery query, ObjectCallback callback)
    {
        // Unlike the historic load there is no network check; the request is sent whenever devices
        // are selected.
        Log("Getting Realtime Readings");

        if (this.selectedDevices != null)
        {

            for (Iterator<Device> iterator = this.selectedDevices.iterator(); iterator.hasNext(); )
            {
                query.addDevice(iterator.next());
            }
            HardwareReadingsRequest request = new HardwareReadingsRequest();
            request.listener = this;
            request.readings = query;
            request.addCallback(callback);
            // The query, now holding every selected device, is handed to the request, which
            // fetches the readings.
            request.queryDeviceReadings();

        } else
        {
            // Notify listener nothing to scan
            this.onHardwareReadingsRequestError(new Exception("No Devices Selected"));
            callback.onError(new Exception("No Devices Selected"));
        }

    }

    /**
     * No listener is set, so the fetched account goes only to the callback and the stored account
     * stays as it is.
     */
    public final void loadUserAccount(int accountId, ObjectCallback callback)
    {
        AccountRequest request = new AccountRequest();
        request.addCallback(callback);
        request.accountId = accountId;
        request.load();
    }

    /**
     * This overload throws ApiException when an account load is flagged or there is no network; a
     * sent request reports only to onAccountRequestComplete.
     */
    public final void logIn(String username, String password) throws ApiException
    {
        Log("User " + username + " asking to log in");
        if (this.loadingAccount || !BriredexApi.isNetworkAvailable())
        {
            this.loadingAccount = false;
            throw new ApiException();
        } else
        {
            if(!BriredexApi.isNetworkAvailable())
            {
                this.onAccountRequestError(new NoInternetException());
            }else
            {
                AccountRequest request = new AccountRequest();
                request.listener = this;

                HashMap<String, String> params = new HashMap<String, String>();
                // Username and password travel as request parameters through loadWithParams.
                params.put("userName", username);
                params.put("password", password);
                request.loadWithParams(params);
            }
        }
    }

    /**
     * Offline, this overload reports NoInternetException to this object and to the callback
     * instead of throwing.
     */
    public final void logIn(String username, String password, ObjectCallback callback) throws ApiException
    {
        Log("User " + username + " asking to log in");
        if (this.loadingAccount)
        {
            this.loadingAccount = false;
            throw new ApiException();
        } else
        {
            if(!BriredexApi.isNetworkAvailable())
            {
                this.onAccountRequestError(new NoInternetException());
                callback.onError(new NoInternetException());
            }else
            {
                AccountRequest request = new AccountRequest();
                request.listener = this;
                request.addCallback(callback);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("userName", username);
                params.put("password", password);
                request.loadWithParams(params);
            }
        }
    }

    /**
     * Removes the device account, then the in-memory account, then all cached state; since the
     * account is null by the time clearCache runs, no organization is reselected.
     */
    public final void logout()
    {
        // Delete from the account manager
        AccountManager manager = AccountManager.get(BriredexApi.getContext());
        android.accounts.Account[] accounts = manager.getAccountsByType(BriredexApi.getContext().getString(R.string.user_account_type));
        // Only the first account of the app's type is removed.
        if(accounts.length > 0)
        {
            // removeAccountExplicitly exists from API 22 (LOLLIPOP_MR1); older versions fall back
            // to removeAccount without a callback.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
            {
                manager.removeAccount(accounts[0], null, null);
            }else
            {
                manager.removeAccountExplicitly(accounts[0]);
            }
        }
        // Also remove the local copy
        this.account = null;
        // Clear out the local cache
        this.clearCache();
    }

    /**
     * Stores the account and marks it logged in; with no organization selected it selects the
     * account's organization, which loads devices, otherwise it reloads devices for the current
     * one.
     */
    @Override
    public final void onAccountRequestComplete(Account account)
    {
        this.loadingAccount = false;
        try
        {
            this.account = account;
            // If accountName is missing, the exception skips the steps below, leaving the account
            // stored but without loginStatus and without an organization change.
            Log("Accounts request was successfully completed: " + this.account.getProperty("accountName").toString());
            this.account.setProperty("loginStatus", true);
            if (this.selectedOrganization == null)
            {
                this.setSelectedLocation(new Organization(new JSONObject(this.account.getProperty("organization").toString())));

            }else
            {
                this.loadAvailableDevices();
            }
        } catch (JSONException e)
        {
            Log("Accounts request loaded but with json errors: " + e.getMessage());
        } catch (Exception e)
        {
            Log("Accounts request loaded but with errors: " + e.getMessage());
        }


    }

    @Override
    public final void onAccountRequestError(Exception exception)
    {
        Log("Accounts Request Exception:" + exception.getMessage());
        // The stored account is left as it was; only the loading flag is cleared.
        this.loadingAccount = false;
    }

    @Override
    public final void onArticlesRequestComplete(List articles)
    {
        Log("Got Articles");
        this.loadingArticles = false;
        // The list is kept as given; an empty list makes the next loadArticles request again.
        this.articles = articles;
    }

    @Override
    public final void onArticlesRequestError(Exception exception)
    {
        Log("Failed on Articles");
        this.loadingArticles = false;
        // Clearing the cache lets the next loadArticles call retry.
        this.articles = null;
    }

    /**
     * The Devices that were found on the selected organization
     */
    @Override
    public final void onDevicesRequestComplete(List devices)
    {
        Log("Got Available Devices");
        // Update Stored Reference
        this.availableDevices = devices;
        // Check if we should automatically include Devices
        boolean includeAll = this.selectedDevices == null || this.selectedDevices.size() == 0;
        // includeAll is worked out once before the loop, so devices added during it do not stop
        // later ones. Example: empty selection and three devices, two of them top-level with
        // energy display, gives those two selected.
        for (Iterator<Device> iterator = this.availableDevices.iterator(); iterator.hasNext(); )
        {
            Device currentDevice = iterator.next();
            try{
                if (includeAll && currentDevice.isTopLevel() && currentDevice.canDisplayEnergy())
                {
                    // includeDevice also asks the scanner and saves, so an included device is
                    // passed to the scanner twice in this loop.
                    this.includeDevice(currentDevice);
                }
                Log("Checking Hardware for "+currentDevice.getMacAddress());
            }catch (Exception e)
            {
                Log("Issue Checking Hardware "+e.getMessage());
            }

            // Every available device, selected or not, is passed to the scanner when one exists.
            if(this.scanner != null)
            {
                this.scanner.findHardwareForDevice(currentDevice);
            }
        }
        // Save to disk
        this.save();
    }

    @Override
    public final void onDevicesRequestError(Exception exception)
    {
        // A null list makes the next loadAvailableDevices call send a new request.
        Log("Failed on Available Devices");
        // Update Stored Reference
        this.availableDevices = null;
    }

    /**
     * A list of the Events successfully retrieved from the API
     */
    @Override
    public final void onEventsRequestComplete(List events)
    {
        // The events themselves are not stored here; callers receive them through their own
        // callback.
        Log("Got Events");
    }

    /**
     * Some type of error exception
     */
    @Override
    public final void onEventsRequestError(Exception exception)
    {
        Log("Failed on Events");
    }

    @Override
    public final void onHardwareFound(NetworkHardware result)
    {
        // Pass along to Devices
        try {
            Log(String.format("Briredex Api Hardware %s Found on %s", result.getMacAddress(), result.getIPAddress()));
            // Available
            if (this.availableDevices != null)
            {
                for (Iterator<Device> iterator = this.availableDevices.iterator(); iterator.hasNext(); )
                {
                    // The boolean result is not used here; a device in both lists is passed twice.
                    result.isHostingDevice(iterator.next());
                }
            }
            // Selected
            if (this.selectedDevices != null)
            {
                for (Iterator<Device> iterator = this.selectedDevices.iterator(); iterator.hasNext(); )
                {
                    result.isHostingDevice(iterator.next());
                }

            }
        }catch (Exception e)
        {
            // One failing device ends the pass for the rest of the lists, since the catch wraps
            // both loops.
            Log("Issue on Hardware Find "+e.getMessage());
        }

    }

    /**
     * The Query that completed its requests
     */
    @Override
    public final void onHardwareReadingsRequestComplete(HardwareReadingsQuery readings)
    {

    }

    /**
     * Some type of error exception
     */
    @Override
    public final void onHardwareReadingsRequestError(Exception exception)
    {
         Log(String.format("Got Readings data Error back : [%s]", exception.getMessage()));

    }

    /**
     * The organizations that have been successfully loaded
     */
    @Override
    public final void onOrganizationsRequestComplete(List organizations)
    {
        this.loadingOrganizations = false;
        // The list replaces the previous one whole; getAvailableLocations then returns it instead
        // of throwing.
        this.availableOrganizations = organizations;
    }

    @Override
    public final void onOrganizationsRequestError(Exception exception)
    {

        // The previous list is kept on error, so callers still see the last successful result.
        this.loadingOrganizations = false;
    }

    /**
     *  The Query that completed its requests
     */
    @Override
    public final void onReadingsRequestComplete(ReadingsQuery readings)
    {
    }

    /**
     * Some type of error exception
     */
    @Override
    public final void onReadingsRequestError(Exception exception)
    {

    }

    @Override
    public final void onScanComplete()
    {
        // Log completion
        Log("Briredex Api Scanner Completed");
    }

    @Override
    public final void onScanError(Exception exception)
    {
        Log("Briredex Api Scanner Error " +exception.getMessage());
    }

    @Override
    public final void onScanStart()
    {
        // Log start
        Log("Briredex Api Starting Scanner");
    }

    @Override
    public final void onScanStop()
    {
        // Stopped
        Log("Briredex Api Stopping Scanner");
        // After a scan stops, each available device is passed to the scanner again before the
        // state is saved.
        if(this.availableDevices != null)
        {
            for (Iterator<Device> iterator = this.availableDevices.iterator(); iterator.hasNext(); )
            {
                this.scanner.findHardwareForDevice(iterator.next());
            }
        }
        // Save our current state to disk
        this.save();
    }

    /**
     * Removes every viewed entry with a matching id, not just the first; the change is not saved
     * here.
     */
    public final boolean removeViewedLocation(Organization organizationToRemove)
    {
        boolean removed = false;

        for (Iterator<Organization> iterator = this.viewedOrganizations.iterator(); iterator.hasNext(); )
        {
            Organization checkedOrganization = iterator.next();

            try {
                if (organizationToRemove.getId() == checkedOrganization.getId()) {
                    // Remove the current element from the iterator
                    removed = true;
                    // Iterator.remove is what allows removing while iterating without a
                    // ConcurrentModificationException.
                    iterator.remove();
                }
            }catch (Exception e)
            {
            }

        }
        return removed;
    }

    /**
     * Writes the whole object to private storage. The Android context is static and so is not
     * written. Any failure deletes the file.
     */
    public final void save()
    {
        FileOutputStream fos = null;
        try {

            // MODE_PRIVATE replaces any existing file of the same name.
            fos = BriredexApi.getContext().openFileOutput("BriredexAPI.data", Context.MODE_PRIVATE);
            // writeObject serializes every non-transient field, so any field value that is not
            // Serializable makes it throw and the catch deletes the file.
            ObjectOutputStream os = new ObjectOutputStream(fos);
            // Write object out to disk
            os.writeObject(this);
            os.close();
            fos.close();
            Log("Application has been saved to disk: "+(this.selectedOrganization != null ? this.selectedOrganization.getName() : null));
        } catch (Exception e)
        {
            // The stream is closed quietly so cleanup can still delete the partial file.
            try { if (fos != null) fos.close(); } catch (IOException closing) { }
            Log("Could not save Application, Deleting Saved Data: "+e.getMessage());
            e.printStackTrace();
            File filesDir = BriredexApi.getContext().getFilesDir();
            File file = new File(filesDir, "BriredexAPI.data");
            if(file.exists() && !file.delete())
            {
                Log("Unable to delete files");
            }
        }
    }

    /**
     * Each call creates a new scanner on a new thread, and this.scanner then points at the newest
     * one.
     */
    public final void scanNetwork()
    {
        this.scanner = new NetworkScanner();
        this.scanner.addListener(this);
        // Run on own thread
        Thread thread = new Thread(this.scanner);
        thread.start();
    }

    public final void scanNetwork(ScannerListener listener)
    {
        this.scanner = new NetworkScanner();
        this.scanner.addListener(this);
        // The extra listener is registered after this object, so both hear the same scanner
        // events.
        this.scanner.addListener(listener);
        // Run on own thread
        Thread thread = new Thread(this.scanner);
        thread.start();
    }

    /**
     * The Organization to set as the selected one
     */
    public final void setSelectedLocation(Organization organization)
    {
        // Nothing to update
        if(this.selectedOrganization != null && organization.equals(this.selectedOrganization))
        {
            // Choosing the organization already selected returns without reloading devices or
            // saving.
            return;
        }
        Log("Setting Selected Organization: ");
        // Update your copy
        this.selectedOrganization = organization;
        // Save it to our seen Organization list
        // Make sure previously seen Organization list has been initialised first
        if(this.viewedOrganizations == null)
        {
            this.viewedOrganizations = new ArrayList<>();
        }

        // The viewed list is kept unique by id: selecting id 5 with [3, 5] already viewed adds
        // nothing but still resets devices below.
        boolean shouldAddOrganization = true;
        // Only add the Organization if it has not been viewed before
        for (Iterator<Organization> iterator = this.viewedOrganizations.iterator(); iterator.hasNext(); )
        {
            Organization checkedOrganization = iterator.next();
            try {
                // An id that cannot be read counts as no match, so that organization may be added
                // again.
                if (organization.getId() == checkedOrganization.getId()) {
                    shouldAddOrganization = false;
                    break;
                }
            }catch (Exception e)
            {

            }
        }
        if(shouldAddOrganization)
        {
            this.viewedOrganizations.add(organization);
        }

        // Clear Devices on your copy
        this.availableDevices = null;
        // Devices and articles belong to the previous organization, so they are cleared before the
        // new device list is requested and the state saved.
        this.selectedDevices = null;
        this.articles = null;
        // Load Devices on this Organization
        this.loadAvailableDevices();
        // Save your copy
        this.save();
    }
}
