// Stand-in for the app's REST API (NetworkManager.serverURL), for runs and tests on this machine:
// a small HTTP server on 127.0.0.1 over the data file api-data.json beside it. Every answer is
// computed from the request and that data; image URLs point back at this server, which draws each
// image as a solid square of the colour its name gives.
package api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class ApiStandIn {
    private final HttpServer server;
    private final JsonObject data;
    /**
     * Registered devices by token; a register with old_token replaces that device.
     */
    public final Map<String, Map<String, String>> devices = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
    /**
     * Every API request as "METHOD endpoint", followed by the form, sorted by name, for a POST.
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public ApiStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String text = new String(ApiStandIn.class.getResourceAsStream("api-data.json").readAllBytes(), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text.replace("{base}", url())).getAsJsonObject();
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * The root of the API, ending in a slash, as NetworkManager.serverURL takes it.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(1);
        String method = exchange.getRequestMethod();
        try {
            if (endpoint.startsWith("images/") && endpoint.endsWith(".png")) {
                send(exchange, 200, "image/png", image(endpoint.substring(7, endpoint.length() - 4)));
                return;
            }
            Map<String, String> form = new HashMap<String, String>();
            String line = method + " " + endpoint;
            if ("POST".equals(method)) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                form = parseForm(body);
                line += " " + new TreeMap<String, String>(form);
            }
            requests.add(line);
            System.out.println("API stand-in: " + line);
            JsonElement answer = answer(method, endpoint, form);
            if (answer == null) {
                send(exchange, 404, "application/json", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "application/json", ("{\"error\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonElement answer(String method, String endpoint, Map<String, String> form) {
        if ("GET".equals(method) && data.has(endpoint)) {
            return data.get(endpoint);
        }
        if (!"POST".equals(method)) {
            return null;
        }
        switch (endpoint) {
            case "coupons/closest":
                return closest(data.getAsJsonArray("coupons"), form);
            case "messages/closest":
                return within(data.getAsJsonArray("messages"), form);
            case "device/register":
                return register(form);
            default:
                return null;
        }
    }

    /**
     * The items within form radius (km) of form lat, lon, in the data's order.
     */
    private static JsonArray within(JsonArray items, Map<String, String> form) {
        double lat = Double.parseDouble(form.get("lat"));
        double lon = Double.parseDouble(form.get("lon"));
        double radius = Double.parseDouble(form.get("radius"));
        JsonArray result = new JsonArray();
        for (JsonElement item : items) {
            if (distanceKm(item.getAsJsonObject(), lat, lon) <= radius) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * The items within the radius, nearest first.
     */
    private static JsonArray closest(JsonArray items, Map<String, String> form) {
        final double lat = Double.parseDouble(form.get("lat"));
        final double lon = Double.parseDouble(form.get("lon"));
        List<JsonElement> found = new ArrayList<JsonElement>();
        within(items, form).forEach(found::add);
        found.sort(Comparator.comparingDouble(item -> distanceKm(item.getAsJsonObject(), lat, lon)));
        JsonArray result = new JsonArray();
        found.forEach(result::add);
        return result;
    }

    static double distanceKm(JsonObject item, double lat, double lon) {
        double lat1 = Math.toRadians(lat);
        double lat2 = Math.toRadians(item.get("lat").getAsDouble());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(item.get("lon").getAsDouble() - lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private JsonElement register(Map<String, String> form) {
        String token = form.get("token");
        if (token == null || token.isEmpty()) {
            throw new IllegalArgumentException("token is missing");
        }
        String oldToken = form.get("old_token");
        if (oldToken != null && !oldToken.equals(token)) {
            devices.remove(oldToken);
        }
        devices.put(token, form);
        System.out.println("API stand-in: device " + form.get("os_type") + " " + token + " at "
                + form.get("lat") + "," + form.get("lon") + " (" + devices.size() + " registered)");
        JsonObject result = new JsonObject();
        result.addProperty("status", "ok");
        result.addProperty("devices", devices.size());
        return result;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /**
     * A 64 px square PNG of the colour given as six hex digits.
     */
    private static byte[] image(String hex) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(hex, 16);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
