/*
 * Sends one HTTP request per call over HttpURLConnection and turns the reply into a JSONObject or
 * an exception. Each instance holds its target url and optional login credentials, so setUrl has
 * to come before any send, and login has to come before a send that should authenticate. Every
 * send path meets in call, which builds the address, attaches the saved API key and token from
 * AccountManager, posts form data and maps the status. A successful login reply rewrites the
 * single stored account. An expired token triggers a fresh sign-in with the stored password before
 * the timeout error is reported.
 */
package com.briredex.app.api.http;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.briredex.app.R;
import com.briredex.app.api.BriredexApi;
import com.briredex.app.api.errors.ApiException;
import com.briredex.app.api.errors.AuthorizationFailedException;
import com.briredex.app.api.errors.AuthorizationTimeoutException;
import com.briredex.app.api.errors.HttpStatusException;
import com.briredex.app.api.errors.InvalidCredentialsException;
import com.briredex.app.api.errors.RequestTimeoutException;
import com.briredex.app.api.errors.ResourceNotFoundException;
import com.briredex.app.api.errors.ServiceUnavailableException;
import com.briredex.app.api.errors.SubscriptionExpiredException;
import com.briredex.app.api.http.request.BaseRequest;
import com.briredex.app.api.http.request.Endpoint;
import com.briredex.app.api.http.request.HeaderName;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * HTTP client for the API and the meters. Async calls run on a worker thread and answer on the
 * main thread; Sync calls answer on the caller's thread. A 2xx body goes to onSuccess as a
 * JSONObject, any other status to onError as the exception StatusCode names.
 */
public class ApiRequest {

    /**
     * The pool is shared by every instance and grows as needed; its daemon threads never keep the
     * process alive while a request still waits on the network.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "api-request");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Connecting may take up to 5 seconds and each read may wait up to 15 seconds; after that the
     * connection throws a timeout, which reaches onError.
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 15000;

    private String url;
    /**
     * Defaults to true, so requests carry the API key and the stored token unless this is turned
     * off.
     */
    private boolean useSavedCredentials = true;
    private String userName;
    private String password;

    public final void setUrl(String url) {
        this.url = url;
    }

    /**
     * False for requests sent straight to a meter: neither the API key nor the token is sent.
     */
    public final void setUseSavedCredentials(boolean useSavedCredentials) {
        this.useSavedCredentials = useSavedCredentials;
    }

    /**
     * Sends these credentials with the request; on success the account, its password and the
     * reply's token are stored in AccountManager.
     */
    public final void login(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public final void getAsync(String query, JsonCallback callback) {
        send("GET", query, null, callback, true);
    }

    public final void execute(String query, JsonCallback callback) {
        send("GET", query, null, callback, true);
    }

    public final void execute(String query, Map params, JsonCallback callback) {
        send("GET", query, params, callback, true);
    }

    public final void getWithParams(String query, Map params, JsonCallback callback) {
        send("GET", query, params, callback, true);
    }

    public final void postAsync(String query, Map params, JsonCallback callback) {
        send("POST", query, params, callback, true);
    }

    public final void getSync(String query, JsonCallback callback) {
        send("GET", query, null, callback, false);
    }

    public final void postSync(String query, Map params, JsonCallback callback) {
        send("POST", query, params, callback, false);
    }

    private void send(final String method, final String query, final Map params, final JsonCallback callback, boolean async) {
        // A sync request runs on the caller's thread, so the callback fires before send returns
        // and the calling thread is held for the whole exchange.
        if (!async) {
            answer(callback, method, query, params);
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        // Wraps the caller's callback so that both outcomes are posted to the main looper instead
        // of running on the worker thread.
        final JsonCallback onMain = new JsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                main.post(() -> callback.onSuccess(json));
            }

            @Override
            public void onError(Exception error) {
                main.post(() -> callback.onError(error));
            }
        };
        WORKERS.execute(() -> answer(onMain, method, query, params));
    }

    private void answer(JsonCallback callback, String method, String query, Map params) {
        JSONObject json;
        try {
            // Any failure, whether from the network, the status or JSON parsing, ends in exactly
            // one onError.
            json = call(method, query, params);
        } catch (Exception e) {
            callback.onError(e);
            return;
        }
        // onSuccess is called outside the try, so an exception thrown by the callback itself is
        // not reported as a second, onError answer.
        callback.onSuccess(json);
    }

    private JSONObject call(String method, String query, Map params) throws Exception {
        String target = url;
        // Query and form are appended with "?" if the address has none yet and "&" otherwise. For
        // example, url "base/account", query "id=3" and GET params {a=1} give
        // "base/account?id=3&a=1".
        if (query != null && !query.isEmpty()) {
            target += (target.contains("?") ? "&" : "?") + query;
        }
        String form = encode(params);
        if ("GET".equals(method) && !form.isEmpty()) {
            target += (target.contains("?") ? "&" : "?") + form;
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            if (useSavedCredentials) {
                connection.setRequestProperty(HeaderName.API_KEY.toString(), BriredexApi.getAPIKey());
                // The token is added only when a stored account exists and holds one, so a first
                // login goes out with just the API key.
                String token = savedToken();
                if (token != null) {
                    connection.setRequestProperty(HeaderName.TOKEN.toString(), token);
                }
            }
            // Basic credentials are sent whenever login was called, even alongside a saved token.
            if (userName != null && password != null) {
                connection.setRequestProperty("Authorization", basic(userName, password));
            }
            if ("POST".equals(method)) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Closing the output stream completes the body before getResponseCode sends the
                // request and reads the status.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }

            int code = connection.getResponseCode();
            // Statuses of 400 and above carry their body on the error stream; the body is read
            // even when it goes unused.
            String body = read(code >= 400 ? connection.getErrorStream() : connection.getInputStream());
            if (code >= 200 && code < 300) {
                // A 2xx body that is not a JSON object throws here, so it is reported as an error
                // and no account is stored.
                JSONObject json = new JSONObject(body);
                if (userName != null && password != null) {
                    // The account is written only after the body has parsed. The token comes from
                    // the reply header and is null if that header is absent.
                    storeAccount(userName, password, connection.getHeaderField(HeaderName.TOKEN.toString()));
                }
                return json;
            }
            // The timeout is still thrown after the new sign-in, so the caller sees it and can
            // retry with the fresh token now held in AccountManager.
            if (code == StatusCode.AuthorizationTimeout.code && useSavedCredentials) {
                signInAgain();
            }
            throw failure(code, connection.getResponseMessage());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The token expired: signs in again with the stored password so a retried request carries a
     * fresh token. A failed sign-in is reported in place of the timeout.
     */
    private void signInAgain() throws Exception {
        AccountManager manager = AccountManager.get(BriredexApi.getContext());
        Account account = savedAccount(manager);
        // Without a stored account or password there is nothing to sign in with, and the timeout
        // is reported unchanged.
        if (account == null || manager.getPassword(account) == null) {
            return;
        }
        ApiRequest request = new ApiRequest();
        request.setUrl(BaseRequest.baseUrl() + Endpoint.ACCOUNT.toString());
        request.login(account.name, manager.getPassword(account));
        // The sign-in goes through login, so a successful reply replaces the stored token through
        // storeAccount. A failure here propagates out of call in place of the timeout.
        request.call("GET", "", null);
    }

    private static Exception failure(int code, String message) {
        StatusCode status = StatusCode.fromCode(code);
        // Codes with no StatusCode entry become an HttpStatusException that holds the code and the
        // server's reason phrase.
        if (status == null) {
            return new HttpStatusException(message, code);
        }
        switch (status) {
            case AuthorizationFailed: return new AuthorizationFailedException();
            case SubscriptionExpired: return new SubscriptionExpiredException();
            case InvalidCredentials: return new InvalidCredentialsException();
            case ResourceNotFound: return new ResourceNotFoundException();
            case RequestTimeout: return new RequestTimeoutException();
            case AuthorizationTimeout: return new AuthorizationTimeoutException();
            case APIException: return new ApiException();
            case ServiceUnavailable: return new ServiceUnavailableException();
            default: return new HttpStatusException(message, code);
        }
    }

    private static String accountType() {
        return BriredexApi.getContext().getString(R.string.user_account_type);
    }

    private static Account savedAccount(AccountManager manager) {
        Account[] accounts = manager.getAccountsByType(accountType());
        // storeAccount keeps at most one account of this type, so the first account is the one
        // that signed in last.
        return accounts.length > 0 ? accounts[0] : null;
    }

    private static String savedToken() {
        AccountManager manager = AccountManager.get(BriredexApi.getContext());
        Account account = savedAccount(manager);
        return account == null ? null : manager.peekAuthToken(account, accountType());
    }

    /**
     * Keeps one account of this app's type: the one that signed in last.
     */
    private static void storeAccount(String userName, String password, String token) {
        AccountManager manager = AccountManager.get(BriredexApi.getContext());
        Account account = new Account(userName, accountType());
        // Every other account of this type is removed first, so a new user replaces the previous
        // one.
        for (Account other : manager.getAccountsByType(accountType())) {
            if (!other.equals(account)) {
                manager.removeAccountExplicitly(other);
            }
        }
        // addAccountExplicitly returns false when the account already exists, and then only its
        // password is updated.
        if (!manager.addAccountExplicitly(account, password, null)) {
            manager.setPassword(account, password);
        }
        manager.setAuthToken(account, accountType(), token);
    }

    private static String basic(String userName, String password) {
        byte[] credentials = (userName + ":" + password).getBytes(StandardCharsets.UTF_8);
        // NO_WRAP keeps the header on one line. For example, user "a" and password "b" give "Basic
        // YTpi".
        return "Basic " + Base64.encodeToString(credentials, Base64.NO_WRAP);
    }

    private static String encode(Map params) throws Exception {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            // Entries with a null value are skipped, and keys and values are form-encoded through
            // toString, so {q="a b", r=null} gives "q=a+b". Pairs follow the map's iteration
            // order, with "&" only between them.
            for (Object entry : params.entrySet()) {
                Map.Entry pair = (Map.Entry) entry;
                if (pair.getValue() == null) {
                    continue;
                }
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(pair.getKey().toString(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(pair.getValue().toString(), "UTF-8"));
            }
        }
        return form.toString();
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) {
            // getErrorStream can return null when there is no error body, and an empty body is
            // returned in that case.
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The reply is decoded as UTF-8 whatever charset the server declares;
            // try-with-resources closes the stream even if reading fails.
            return out.toString("UTF-8");
        }
    }

}
