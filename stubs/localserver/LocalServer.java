package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A stand-in for the app's backend (a Cloud Endpoints API under /_ah/api/: the track API track/v2 and
 * the user API user/v1, plus file uploads) and for Google's directions web API
 * (maps.googleapis.com/maps/api/directions/json), because neither service can be had here.
 * One HTTPS server on port 443 answers every host the code names; the build's hosts file points
 * those names at this machine and its truststore trusts the certificate made by build/prepare.sh.
 * Data is kept in memory for the life of the JVM.
 */
public final class LocalServer {

    static final String KEYSTORE = "target/localserver/server.p12";
    static final char[] PASSWORD = "localserver".toCharArray();
    static final String FILES_URL = "https://backend.example/files/";

    private static HttpsServer server;
    private static final Backend backend = new Backend();
    private static final Map<String, byte[]> files = new HashMap<>();

    private LocalServer() {
    }

    /**
     * Starts the server once per JVM; later calls return at once. While another process holds port
     * 443 it waits and retries.
     */
    public static synchronized void start() throws IOException {
        if (server != null || System.getProperty("localserver.started") != null) {
            return;
        }
        HttpsServer https = HttpsServer.create();
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (int attempt = 0; ; attempt++) {
            try {
                https.bind(new InetSocketAddress("127.0.0.1", 443), 50);
                break;
            } catch (BindException e) {
                if (attempt >= 600) {
                    throw e;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    throw new IOException(ie);
                }
            }
        }
        https.createContext("/", LocalServer::handle);
        https.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "localserver");
            t.setDaemon(true);
            return t;
        }));
        https.start();
        server = https;
        System.setProperty("localserver.started", "true");
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IOException("Couldn't load " + KEYSTORE + " (made by build/prepare.sh)", e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getRawPath().substring(1).split("/");
        for (int i = 0; i < path.length; i++) {
            path[i] = decode(path[i]);
        }
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        InputStream in = exchange.getRequestBody();
        byte[] body = read("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding")) ? new GZIPInputStream(in) : in);
        String method = exchange.getRequestMethod();
        try {
            if (path.length > 3 && path[0].equals("_ah") && path[1].equals("api")) {
                JsonObject content = body.length == 0 ? null : new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                String service = path[2] + "/" + path[3];
                String[] rest = java.util.Arrays.copyOfRange(path, 4, path.length);
                JsonObject answer;
                synchronized (backend) {
                    if (service.equals("track/v2")) {
                        answer = backend.track(method, rest, query, content);
                    } else if (service.equals("user/v1")) {
                        answer = backend.user(method, rest, query);
                    } else {
                        throw new Backend.ApiError(404, "No such API: " + service);
                    }
                }
                // Null members are left out, as the Endpoints backend does: the API client would read an
                // explicit null as a non-null empty value (Data.nullOf).
                send(exchange, 200, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else if (path.length == 3 && path[0].equals("upload") && method.equals("POST")) {
                String name;
                synchronized (files) {
                    name = path[1] + "/" + (files.size() + 1) + "-" + path[2];
                    files.put(name, body);
                }
                send(exchange, 200, "text/plain", (FILES_URL + name).getBytes(StandardCharsets.UTF_8));
            } else if (path.length == 3 && path[0].equals("files") && files.containsKey(path[1] + "/" + path[2])) {
                send(exchange, 200, "application/octet-stream", files.get(path[1] + "/" + path[2]));
            } else if (exchange.getRequestURI().getPath().equals("/maps/api/directions/json")) {
                send(exchange, 200, "application/json", directions(query).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                throw new Backend.ApiError(404, "Not found");
            }
        } catch (Backend.ApiError e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", e.code);
            error.addProperty("message", e.getMessage());
            JsonObject answer = new JsonObject();
            answer.add("error", error);
            send(exchange, e.code, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 400);
            error.addProperty("message", String.valueOf(e));
            JsonObject answer = new JsonObject();
            answer.add("error", error);
            send(exchange, 400, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * A route from origin to destination ("lat,lng" each) as the directions API answers it: one route,
     * one leg, steps of at most about 100 m along the line between the two points.
     */
    static JsonObject directions(Map<String, String> query) {
        // Only origin and destination are read, and any key or other parameter is ignored, whereas
        // Google's directions API requires an API key and answers REQUEST_DENIED without a valid
        // one.
        JsonObject answer = new JsonObject();
        JsonArray routes = new JsonArray();
        answer.add("routes", routes);
        double[] from = latLng(query.get("origin"));
        double[] to = latLng(query.get("destination"));
        if (query.get("origin") == null || query.get("destination") == null) {
            answer.addProperty("status", "INVALID_REQUEST");
            return answer;
        }
        if (from == null || to == null) {
            answer.addProperty("status", "NOT_FOUND");
            return answer;
        }
        // Steps follow the straight line between the two points in equal parts of about 100 m,
        // capped at 50, so 1,250 m gives 13 steps; Google's directions API follows roads, and its
        // steps also carry distance, duration, polyline and instructions, which these steps leave
        // out.
        int count = (int) Math.max(1, Math.min(50, Math.ceil(Backend.distance(from[0], from[1], to[0], to[1]) / 100)));
        JsonArray steps = new JsonArray();
        for (int i = 0; i < count; i++) {
            JsonObject step = new JsonObject();
            step.add("start_location", point(from, to, (double) i / count));
            step.add("end_location", point(from, to, (double) (i + 1) / count));
            steps.add(step);
        }
        JsonObject leg = new JsonObject();
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        // The route holds only its legs, and the leg holds only its steps, while Google's answer
        // also gives each route a summary, bounds and overview polyline, and each leg its
        // addresses, distance and duration.
        JsonObject route = new JsonObject();
        route.add("legs", legs);
        routes.add(route);
        answer.addProperty("status", "OK");
        return answer;
    }

    private static JsonElement point(double[] from, double[] to, double part) {
        JsonObject point = new JsonObject();
        point.addProperty("lat", from[0] + (to[0] - from[0]) * part);
        point.addProperty("lng", from[1] + (to[1] - from[1]) * part);
        return point;
    }

    private static double[] latLng(String text) {
        String[] parts = text == null ? new String[0] : text.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + (type.startsWith("application/o") ? "" : "; charset=UTF-8"));
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
