package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the energy-monitoring API server (DESIGN.md §3). It reads a data file and works
 * every answer out from it and the request: key, credentials and tokens, subscriptions,
 * organizations, channels, events with notes, articles and their images, and readings summed from
 * each channel's hourly energy profile in its organization's time zone.
 */
public final class ApiServer {

    public static final String DEFAULT_DATA = "stubs/server/data/api.json";

    private static final Pattern ACCOUNT = Pattern.compile("^/accounts/(\\d+)/?$");
    private static final Pattern READINGS = Pattern.compile("^/readings/(\\d+)/?$");
    private static final Pattern NOTES = Pattern.compile("^/events/(\\d+)/notes/?$");
    private static final Pattern IMAGE = Pattern.compile("^/images/([\\w.-]+)$");

    private final JSONObject data;
    private final Path dataDir;
    private final HttpServer server;
    private final Map<String, Object[]> tokens = new HashMap<>();

    /**
     * Loads a fresh copy of the data file and listens on 127.0.0.1 at the given port.
     */
    public ApiServer(int port, String dataFile) throws Exception {
        Path file = Paths.get(dataFile);
        this.data = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        this.dataDir = file.toAbsolutePath().getParent();
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.setExecutor(Executors.newCachedThreadPool());
        this.server.createContext("/", this::handle);
    }

    /**
     * Starts the stand-in on the port of the app's coreLocation, with the default data.
     */
    public static ApiServer start(String coreLocation) throws Exception {
        ApiServer api = new ApiServer(java.net.URI.create(coreLocation).getPort(), DEFAULT_DATA);
        api.server.start();
        return api;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Ends every token issued so far, as if their lifetime had passed.
     */
    public synchronized void expireTokens() {
        for (Object[] token : tokens.values()) {
            token[1] = 0L;
        }
    }

    public static void main(String[] args) throws Exception {
        ApiServer api = new ApiServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : DEFAULT_DATA);
        api.server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            route(exchange);
        } catch (Exception e) {
            sendBytes(exchange, 500, "{}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void route(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getRawPath();
        Map<String, List<String>> query = parse(exchange.getRequestURI().getRawQuery());
        Matcher image = IMAGE.matcher(path);
        if (image.matches()) {
            Path file = dataDir.resolve("images").resolve(image.group(1));
            if (!Files.isRegularFile(file)) {
                send(exchange, 404, null);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            sendBytes(exchange, 200, Files.readAllBytes(file));
            return;
        }
        if (!data.getString("apiKey").equals(exchange.getRequestHeaders().getFirst("X-Briredex-API"))) {
            send(exchange, 401, null);
            return;
        }
        if (path.equals("/")) {
            logIn(exchange);
            return;
        }
        JSONObject caller = authorize(exchange);
        if (caller == null) {
            return;
        }
        Matcher matcher;
        if ((matcher = ACCOUNT.matcher(path)).matches()) {
            JSONObject account = find("accounts", "accountId", Integer.parseInt(matcher.group(1)));
            send(exchange, account == null ? 404 : 200, account == null ? null : publicAccount(account));
        } else if (path.equals("/organizations")) {
            send(exchange, 200, new JSONObject().put("organizations", organizations(first(query, "name"))));
        } else if (path.equals("/channels")) {
            send(exchange, 200, new JSONObject().put("channels", channels(first(query, "organization"))));
        } else if ((matcher = READINGS.matcher(path)).matches()) {
            JSONObject channel = find("channels", "dataChannelId", Integer.parseInt(matcher.group(1)));
            send(exchange, channel == null ? 404 : 200, channel == null ? null : readings(channel, query));
        } else if (path.equals("/events/notes")) {
            send(exchange, 200, new JSONObject().put("events", events(query)));
        } else if ((matcher = NOTES.matcher(path)).matches()) {
            notes(exchange, Integer.parseInt(matcher.group(1)), caller);
        } else if (path.equals("/articles")) {
            send(exchange, 200, new JSONObject().put("articles", articles(exchange)));
        } else {
            send(exchange, 404, null);
        }
    }

    /**
     * With basic credentials: checks them and the subscription, then issues a token. Without:
     * answers the account of the caller's token.
     */
    private void logIn(HttpExchange exchange) throws Exception {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null) {
            JSONObject caller = authorize(exchange);
            if (caller != null) {
                send(exchange, 200, publicAccount(caller));
            }
            return;
        }
        String[] credentials = new String(Base64.getDecoder().decode(authorization.replaceFirst("^Basic ", "")),
                StandardCharsets.UTF_8).split(":", 2);
        JSONObject account = find("accounts", "emailAddress", credentials[0]);
        if (account == null || credentials.length < 2 || !account.getString("password").equals(credentials[1])) {
            send(exchange, 403, null);
        } else if (!subscribed(account)) {
            send(exchange, 402, null);
        } else {
            String token = UUID.randomUUID().toString();
            synchronized (this) {
                tokens.put(token, new Object[] {account.getInt("accountId"),
                        System.currentTimeMillis() + data.getLong("tokenLifetimeSeconds") * 1000});
            }
            exchange.getResponseHeaders().set("X-Briredex-Token", token);
            send(exchange, 200, publicAccount(account));
        }
    }

    /**
     * The account behind the request's token, or null once an error status has been sent.
     */
    private JSONObject authorize(HttpExchange exchange) throws Exception {
        Object[] token;
        synchronized (this) {
            token = tokens.get(exchange.getRequestHeaders().getFirst("X-Briredex-Token"));
        }
        if (token == null) {
            send(exchange, 401, null);
            return null;
        }
        if ((Long) token[1] < System.currentTimeMillis()) {
            send(exchange, 419, null);
            return null;
        }
        JSONObject account = find("accounts", "accountId", token[0]);
        if (!subscribed(account)) {
            send(exchange, 402, null);
            return null;
        }
        return account;
    }

    private boolean subscribed(JSONObject account) throws Exception {
        return !LocalDate.parse(account.getString("subscriptionEnds")).isBefore(LocalDate.now());
    }

    private JSONObject publicAccount(JSONObject account) throws Exception {
        JSONObject copy = new JSONObject(account.toString());
        copy.remove("password");
        copy.remove("subscriptionEnds");
        copy.remove("organizationId");
        copy.put("organization", find("organizations", "organizationId", account.get("organizationId")));
        return copy;
    }

    /**
     * All organizations, or those whose name matches the wildcard pattern (* is any text).
     */
    private JSONArray organizations(String pattern) throws Exception {
        JSONArray result = new JSONArray();
        String regex = null;
        if (pattern != null) {
            StringBuilder builder = new StringBuilder("(?i)");
            for (String part : pattern.split("\\*", -1)) {
                builder.append(Pattern.quote(part)).append(".*");
            }
            regex = builder.substring(0, builder.length() - 2);
        }
        JSONArray all = data.getJSONArray("organizations");
        for (int i = 0; i < all.length(); i++) {
            JSONObject organization = all.getJSONObject(i);
            if (regex == null || organization.getString("organizationName").matches(regex)) {
                result.put(organization);
            }
        }
        return result;
    }

    private JSONArray channels(String organizationId) throws Exception {
        JSONArray result = new JSONArray();
        JSONArray all = data.getJSONArray("channels");
        for (int i = 0; i < all.length(); i++) {
            JSONObject channel = all.getJSONObject(i);
            if (organizationId == null || organizationId.equals(channel.get("organizationId").toString())) {
                JSONObject copy = new JSONObject(channel.toString());
                copy.remove("profile");
                result.put(copy);
            }
        }
        return result;
    }

    /**
     * One record per res bucket of the range, in the channel's organization zone: the hourly
     * profile scaled by the weekday's factor, summed (or averaged per hour) over the time of the
     * bucket that has passed; a bucket that has not started yet carries only its ts.
     */
    private JSONObject readings(JSONObject channel, Map<String, List<String>> query) throws Exception {
        ZoneId zone = zone(channel.get("organizationId"));
        ZonedDateTime[] range = range(first(query, "daterange"), ZonedDateTime.now(zone));
        long res = Long.parseLong(first(query, "res"));
        boolean average = "average".equals(first(query, "action"));
        JSONArray profile = channel.getJSONArray("profile");
        JSONArray factors = data.getJSONArray("weekdayFactors");
        List<String> fields = query.getOrDefault("fields[]", Collections.emptyList());

        JSONArray records = new JSONArray();
        long end = range[1].toEpochSecond();
        long now = System.currentTimeMillis() / 1000;
        long step = Math.min(res, 3600);
        for (long bucket = range[0].toEpochSecond(); bucket < end; bucket += res) {
            double energy = 0;
            for (long t = bucket; t < bucket + res && t < Math.min(end, now); t += step) {
                ZonedDateTime time = java.time.Instant.ofEpochSecond(t).atZone(zone);
                energy += profile.getDouble(time.getHour())
                        * factors.getDouble(time.getDayOfWeek().getValue() - 1) * (Math.min(t + step, now) - t) / 3600.0;
            }
            JSONObject record = new JSONObject().put("ts", bucket);
            if (bucket >= now) {
                records.put(record);
                continue;
            }
            if (fields.contains("E")) {
                record.put("E", average ? energy * 3600.0 / res : energy);
            }
            if (fields.contains("P")) {
                record.put("P", energy * 1000 * 3600.0 / res);
            }
            records.put(record);
        }
        return new JSONObject().put("units", new JSONObject().put("E", "kWh").put("P", "W")).put("records", records);
    }

    private static ZonedDateTime[] range(String name, ZonedDateTime now) throws Exception {
        ZonedDateTime today = now.toLocalDate().atStartOfDay(now.getZone());
        ZonedDateTime week = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        ZonedDateTime month = today.withDayOfMonth(1);
        switch (name) {
            case "today": return new ZonedDateTime[] {today, today.plusDays(1)};
            case "yesterday": return new ZonedDateTime[] {today.minusDays(1), today};
            case "thisweek": return new ZonedDateTime[] {week, week.plusWeeks(1)};
            case "lastweek": return new ZonedDateTime[] {week.minusWeeks(1), week};
            case "thismonth": return new ZonedDateTime[] {month, month.plusMonths(1)};
            case "lastmonth": return new ZonedDateTime[] {month.minusMonths(1), month};
            case "7days": return new ZonedDateTime[] {today.minusDays(6), today.plusDays(1)};
            case "28days": return new ZonedDateTime[] {today.minusDays(27), today.plusDays(1)};
            default: throw new IllegalArgumentException("daterange " + name);
        }
    }

    /**
     * The organization's events that start in [from, to), earliest first; each event's day and
     * start come from the data as a day offset from today and a time in the organization's zone.
     */
    private JSONArray events(Map<String, List<String>> query) throws Exception {
        List<String> range = query.getOrDefault("daterange[]", Collections.emptyList());
        String organizationId = first(query, "organization");
        List<JSONObject> found = new ArrayList<>();
        JSONArray all = data.getJSONArray("events");
        for (int i = 0; i < all.length(); i++) {
            JSONObject event = event(all.getJSONObject(i));
            long start = event.getLong("eventStartTs");
            if ((organizationId == null || organizationId.equals(event.get("organizationId").toString()))
                    && (range.size() < 2 || (start >= Long.parseLong(range.get(0)) && start < Long.parseLong(range.get(1))))) {
                found.add(event);
            }
        }
        found.sort((a, b) -> Long.compare(a.optLong("eventStartTs"), b.optLong("eventStartTs")));
        return new JSONArray(found);
    }

    private JSONObject event(JSONObject stored) throws Exception {
        ZoneId zone = zone(stored.get("organizationId"));
        String[] time = stored.getString("startTime").split(":");
        ZonedDateTime start = LocalDate.now(zone).plusDays(stored.getInt("dayOffset"))
                .atTime(Integer.parseInt(time[0]), Integer.parseInt(time[1])).atZone(zone);
        JSONObject event = new JSONObject(stored.toString());
        event.remove("dayOffset");
        event.remove("startTime");
        event.remove("durationMinutes");
        event.put("eventStartTs", start.toEpochSecond());
        event.put("eventEndTs", start.plusMinutes(stored.getInt("durationMinutes")).toEpochSecond());
        if (!stored.has("notes")) {
            event.put("notes", JSONObject.NULL);
        }
        return event;
    }

    /**
     * GET lists the event's notes; POST appends the form's note with the caller as its author.
     */
    private void notes(HttpExchange exchange, int eventId, JSONObject caller) throws Exception {
        JSONObject event = find("events", "eventId", eventId);
        if (event == null) {
            send(exchange, 404, null);
            return;
        }
        synchronized (this) {
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String note = first(parse(body), "note");
                if (note == null || note.trim().isEmpty()) {
                    send(exchange, 500, null);
                    return;
                }
                if (!event.has("notes")) {
                    event.put("notes", new JSONArray());
                }
                JSONArray notes = event.getJSONArray("notes");
                int next = 1;
                JSONArray events = data.getJSONArray("events");
                for (int i = 0; i < events.length(); i++) {
                    JSONArray others = events.getJSONObject(i).optJSONArray("notes");
                    for (int j = 0; others != null && j < others.length(); j++) {
                        next = Math.max(next, others.getJSONObject(j).getInt("noteId") + 1);
                    }
                }
                notes.put(new JSONObject().put("noteId", next).put("note", note)
                        .put("createdBy", caller.getInt("accountId"))
                        .put("createdTs", System.currentTimeMillis() / 1000));
            }
            JSONArray notes = event.optJSONArray("notes");
            send(exchange, 200, new JSONObject().put("notes", notes == null ? new JSONArray() : notes));
        }
    }

    private JSONArray articles(HttpExchange exchange) throws Exception {
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/";
        JSONArray result = new JSONArray();
        JSONArray all = data.getJSONArray("articles");
        for (int i = 0; i < all.length(); i++) {
            JSONObject article = new JSONObject(all.getJSONObject(i).toString());
            article.put("articleImage", base + article.getString("articleImage"));
            result.put(article);
        }
        return result;
    }

    private ZoneId zone(Object organizationId) throws Exception {
        return ZoneId.of(find("organizations", "organizationId", organizationId).getString("timeZone"));
    }

    private JSONObject find(String list, String key, Object value) throws Exception {
        JSONArray all = data.getJSONArray(list);
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            if (item.get(key).toString().equals(value.toString())) {
                return item;
            }
        }
        return null;
    }

    private static String first(Map<String, List<String>> query, String key) {
        List<String> values = query.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static Map<String, List<String>> parse(String query) {
        Map<String, List<String>> result = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return result;
        }
        for (String pair : query.split("&")) {
            String[] parts = pair.split("=", 2);
            String key = URLDecoder.decode(parts[0], StandardCharsets.UTF_8);
            String value = parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "";
            result.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return result;
    }

    private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        sendBytes(exchange, status, (body == null ? "{}" : body.toString()).getBytes(StandardCharsets.UTF_8));
    }

    static void sendBytes(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
