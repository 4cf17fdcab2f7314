package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for a meter unit on the local network (DESIGN.md §4): it answers its configuration and
 * one reading over the named meters, worked out from its data file (power per meter, carbon and
 * cost rates, alarm threshold). No key or token.
 */
public final class MeterServer {

    public static final String DEFAULT_DATA = "stubs/server/data/meter.json";

    private final JSONObject data;
    private final HttpServer server;

    public MeterServer(String host, int port, String dataFile) throws Exception {
        this.data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        this.server = HttpServer.create(new InetSocketAddress(host, port), 0);
        this.server.setExecutor(Executors.newCachedThreadPool());
        this.server.createContext("/API_V1/", this::handle);
    }

    /**
     * Starts the stand-in on 127.0.0.1 at the given port, with the default data.
     */
    public static MeterServer start(int port) throws Exception {
        MeterServer meter = new MeterServer("127.0.0.1", port, DEFAULT_DATA);
        meter.server.start();
        return meter;
    }

    /**
     * Arguments: host port [data file].
     */
    public static void main(String[] args) throws Exception {
        new MeterServer(args[0], Integer.parseInt(args[1]), args.length > 2 ? args[2] : DEFAULT_DATA).server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Changes what a meter draws from now on, as a real load would.
     */
    public synchronized void setPower(int meterId, double watts) throws Exception {
        meter(meterId).put("power", watts);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            JSONObject answer;
            if (path.equals("/API_V1/Configuration")) {
                answer = configuration();
            } else if (path.equals("/API_V1/")) {
                answer = reading(exchange.getRequestURI().getRawQuery());
            } else {
                answer = null;
            }
            byte[] body = (answer == null ? "{}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            ApiServer.sendBytes(exchange, answer == null ? 404 : 200, body);
        } catch (Exception e) {
            ApiServer.sendBytes(exchange, 400, "{}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JSONObject configuration() throws Exception {
        JSONArray meters = new JSONArray();
        JSONArray all = data.getJSONArray("meters");
        for (int i = 0; i < all.length(); i++) {
            meters.put(new JSONObject().put("mac", all.getJSONObject(i).getString("mac"))
                    .put("id", all.getJSONObject(i).getInt("id")));
        }
        return new JSONObject().put("macAddress", data.getString("macAddress"))
                .put("timeZone", data.getString("timeZone")).put("meters", meters);
    }

    /**
     * Power (W) summed over the named meters; carbon (g/h) and cost (thousandths of the currency
     * per hour) are that power in kW times the rates per kWh; the alarm is raised while any named
     * meter draws more than the threshold (W).
     */
    private synchronized JSONObject reading(String query) throws Exception {
        String meterIds = null;
        String fields = "";
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("meterId=")) {
                meterIds = pair.substring("meterId=".length());
            } else if (pair.startsWith("fields=")) {
                fields = "+" + pair.substring("fields=".length()) + "+";
            }
        }
        double power = 0;
        boolean alarm = false;
        for (String id : meterIds.split("\\+|%20|%2B")) {
            double watts = meter(Integer.parseInt(id)).getDouble("power");
            power += watts;
            alarm |= watts > data.getDouble("alarmThreshold");
        }
        JSONObject reading = new JSONObject().put("ts", System.currentTimeMillis() / 1000);
        if (fields.contains("+P+")) {
            reading.put("P", power);
        }
        if (fields.contains("+carb+")) {
            reading.put("carb", power / 1000 * data.getDouble("carbonRate"));
        }
        if (fields.contains("+cost+")) {
            reading.put("cost", power / 1000 * data.getDouble("costRate"));
        }
        if (fields.contains("+al+")) {
            reading.put("al", alarm ? 1 : 0);
        }
        return reading;
    }

    private JSONObject meter(int id) throws Exception {
        JSONArray all = data.getJSONArray("meters");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("id") == id) {
                return all.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("meter " + id);
    }
}
