// Stand-in for the station directory API server behind http://stations.example/app.php, which
// can't be reached here: a small HTTP server on 127.0.0.1, port 80, that answers the app's seven
// actions from stubs/stations.json, computing each answer from the request's parameters (query
// string or form body), and serving the station logos under /images/logo/ from stubs/logos/.
// stubs/hosts maps stations.example and radio-app.example to it.
package stationserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationServer {
    private static HttpServer server;

    private final JSONArray countries;
    private final List<JSONObject> stations = new ArrayList<>();

    StationServer(JSONObject data) throws JSONException {
        countries = data.getJSONArray("countries");
        JSONArray all = data.getJSONArray("stations");
        for (int i = 0; i < all.length(); i++) {
            stations.add(all.getJSONObject(i));
        }
    }

    // Starts the server once for this process.
    public static synchronized void start() throws IOException, JSONException {
        if (server != null) {
            return;
        }
        String data = new String(Files.readAllBytes(Paths.get("stubs/stations.json")), StandardCharsets.UTF_8);
        StationServer stationServer = new StationServer(new JSONObject(data));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
        server.createContext("/app.php", stationServer::handle);
        server.createContext("/images/logo/", StationServer::logo);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        byte[] body;
        try {
            body = answer(params).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // Sends stubs/logos/<last path segment> as a PNG, whichever size folder the path names.
    private static void logo(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Path file = Paths.get("stubs/logos", path.substring(path.lastIndexOf('/') + 1));
        if (!Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    JSONObject answer(Map<String, String> params) throws JSONException {
        JSONObject answer = new JSONObject().put("status", 1);
        List<JSONObject> found = new ArrayList<>();
        String query = params.getOrDefault("qs", "").toLowerCase();
        JSONObject station = byId(params.get("sid"));
        switch (params.getOrDefault("action", "")) {
            case "get_countries":
                return answer.put("data", countries);
            case "get_stations":
                stations.stream().filter(s -> s.optString("country").equals(params.get("country"))).forEach(found::add);
                break;
            case "similar_stations":
                stations.stream().filter(s -> station != null && s != station
                        && s.optString("overall_genre").equals(station.optString("overall_genre"))).forEach(found::add);
                break;
            case "recent_stations":
                for (String id : params.getOrDefault("stations", "").split("_")) {
                    if (byId(id) != null) found.add(byId(id));
                }
                break;
            case "popular_stations":
                stations.stream().sorted(Comparator.comparingInt((JSONObject s) -> s.optInt("listeners")).reversed())
                        .limit(5).forEach(found::add);
                break;
            case "get_station_sugg":
                stations.stream().filter(s -> s.optString("station_name").toLowerCase().contains(query))
                        .limit(Integer.parseInt(params.getOrDefault("num", "10"))).forEach(found::add);
                break;
            case "get_phone_number":
                if (station == null || station.optString("did_number").isEmpty()) {
                    return new JSONObject().put("status", 0);
                }
                return answer.put("number", station.optString("did_number"));
            default:
                return new JSONObject().put("status", 0).put("error", "unknown action");
        }
        return answer.put("data", new JSONArray(found));
    }

    private JSONObject byId(String id) {
        for (JSONObject s : stations) {
            if (String.valueOf(s.optInt("id")).equals(id)) return s;
        }
        return null;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null) return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
