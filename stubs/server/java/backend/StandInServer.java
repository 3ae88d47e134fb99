// Stand-in for the servers the app talks to over Retrofit: its own backend, the money API, Google's
// directions/geocoding web API, Navitia, Ireby and the Firestore cloud functions.
package backend;

/*
 * StandInServer: one local HTTP server (JDK com.sun.net.httpserver + Gson) that answers every call the
 * app's Retrofit interfaces declare, with state kept in memory for the life of the process.
 * It listens on 127.0.0.1 only, port 8089 by default (new StandInServer(0) picks a free port; getPort()).
 * One base prefix per service: /api/ DralaVikService, /money/ ApiMoneyService, /maps/ GoogleMapsService,
 * /navitia/ NavitiaService, /ireby/ IrebyService, /functions/ FirestoreFunctionsService.
 * Start: new StandInServer(port[, dataFile]).start() ... stop(); or `java backend.StandInServer [port] [data.json]`.
 * It is given stubs/server/data.json at start: configuration, car makes, regions, business groups and their
 * lines, store items, lotteries, earning rules, wallet currencies, known places, Navitia stops, the score
 * rules, and the Firestore documents (bus lines with their waypoints and awards, the lines texts), which the app's
 * Firestore stand-in loads too and the cloud functions read. The caller's auth token travels as "Authorization: Bearer <token>" (as ApiServices sends it).
 * Errors answer the JSON ErrorResponse the app parses: errorCode, clientError, userMessage, exceptionMessage.
 * Tests read the state through the public accessors at the bottom (users(), trips(), requests(), ...).
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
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
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {
    public static final int DEFAULT_PORT = 8089;
    /** The date pattern the app's Gson reads (ApiServices.DATE_FORMAT_OBJECT). */
    static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
    static final Gson GSON = new GsonBuilder().create();

    private final int requestedPort;
    private final Path dataFile;
    private HttpServer http;
    private ExecutorService executor;
    final JsonObject data;
    private long seq;

    // State, in memory
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new LinkedHashMap<>();
    final Map<String, JsonObject> trips = new LinkedHashMap<>();
    final Map<String, JsonObject> requests = new LinkedHashMap<>();
    final Map<String, JsonObject> destinations = new LinkedHashMap<>();
    final List<JsonObject> reviews = new ArrayList<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();
    final Map<String, JsonArray> deviceAddresses = new LinkedHashMap<>();
    final Map<String, Integer> stock = new LinkedHashMap<>();
    final List<JsonObject> purchases = new ArrayList<>();
    final List<JsonObject> refusedPurchases = new ArrayList<>();
    final List<String> passwordResets = new ArrayList<>();

    final Backend backend = new Backend(this);
    final MoneyApi money = new MoneyApi(this);
    final Outside outside = new Outside(this);

    public StandInServer() throws IOException {
        this(DEFAULT_PORT);
    }

    public StandInServer(int port) throws IOException {
        this(port, defaultDataFile());
    }

    public StandInServer(int port, Path dataFile) throws IOException {
        this.requestedPort = port;
        this.dataFile = dataFile;
        this.data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : dataArr("storeItems")) {
            String count = str(e.getAsJsonObject(), "stockCount");
            if (!empty(count)) stock.put(str(e.getAsJsonObject(), "id"), Integer.parseInt(count));
        }
    }

    /** stubs/server/data.json from the project folder (the working directory of Maven and the launcher). */
    static Path defaultDataFile() {
        Path p = Paths.get("stubs", "server", "data.json");
        return Files.exists(p) ? p : Paths.get("data.json");
    }

    public synchronized StandInServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (executor != null) executor.shutdownNow();
        http = null;
    }

    public int getPort() {
        return http != null ? http.getAddress().getPort() : requestedPort;
    }

    /** http://127.0.0.1:port/ ; each service lives under its prefix (api/, money/, maps/ ...). */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    private static StandInServer shared;

    /** The stand-in of this JVM on the port the app's settings name, started on first use (the host starts it before the app). */
    public static synchronized StandInServer shared() throws IOException {
        if (shared == null) shared = new StandInServer().start();
        return shared;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StandInServer server = args.length > 1 ? new StandInServer(port, Paths.get(args[1])) : new StandInServer(port);
        server.start();
        System.out.println("Stand-in server listening on " + server.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** One incoming call: the path is relative to its service prefix. */
    static final class Req {
        String method, prefix, path, token, contentType;
        final Map<String, String> query = new LinkedHashMap<>();
        Map<String, String> headers = new LinkedHashMap<>();
        byte[] body;

        String q(String k) {
            return query.get(k);
        }

        JsonElement json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) throw fail(400, 0, "A JSON body is required");
            try {
                return JsonParser.parseString(text);
            } catch (RuntimeException e) {
                throw fail(400, 0, "Malformed JSON body");
            }
        }

        JsonObject obj() {
            JsonElement e = json();
            if (!e.isJsonObject()) throw fail(400, 0, "A JSON object is expected");
            return e.getAsJsonObject();
        }

        JsonArray list() {
            JsonElement e = json();
            if (!e.isJsonArray()) throw fail(400, 0, "A JSON array is expected");
            return e.getAsJsonArray();
        }

        /** Fields of an application/x-www-form-urlencoded body. */
        Map<String, String> form() {
            return parseQuery(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** A refusal: status plus the JSON body to send. */
    static final class Fail extends RuntimeException {
        final int status;
        final JsonElement body;

        Fail(int status, JsonElement body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }
    }

    /** Raw bytes to send (stored images). */
    static final class Raw {
        final byte[] bytes;
        final String type;

        Raw(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    static Fail fail(int status, int code, String message) {
        return new Fail(status, o("errorCode", code, "clientError", status < 500, "userMessage", message, "exceptionMessage", message));
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object out;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String path = ex.getRequestURI().getPath();
            int cut = path.indexOf('/', 1);
            r.prefix = cut > 0 ? path.substring(1, cut) : path.substring(1);
            r.path = cut > 0 ? path.substring(cut + 1) : "";
            r.query.putAll(parseQuery(ex.getRequestURI().getRawQuery()));
            ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(Locale.ROOT), v.get(0)));
            r.contentType = r.headers.get("content-type");
            r.token = tokenOf(r);
            r.body = readAll(ex);
            synchronized (this) {
                switch (r.prefix) {
                    case "api": out = backend.handle(r); break;
                    case "money": out = money.handle(r); break;
                    case "maps": out = outside.maps(r); break;
                    case "navitia": out = outside.navitia(r); break;
                    case "ireby": out = outside.ireby(r); break;
                    case "functions": out = outside.functions(r); break;
                    default: throw fail(404, 0, "No service under /" + r.prefix + "/");
                }
            }
        } catch (Fail f) {
            status = f.status;
            out = f.body;
        } catch (RuntimeException e) {
            status = 500;
            out = fail(500, 0, String.valueOf(e)).body;
        }
        byte[] bytes;
        if (out instanceof Raw) {
            bytes = ((Raw) out).bytes;
            ex.getResponseHeaders().set("Content-Type", ((Raw) out).type);
        } else {
            bytes = out == null ? new byte[0] : GSON.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        return ex.getRequestBody().readAllBytes();
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    // ---------------------------------------------------------------- auth

    /** The caller's token, from the "Authorization: Bearer <token>" header ApiServices adds. */
    private static String tokenOf(Req r) {
        String t = r.headers.get("authorization");
        return t != null && t.regionMatches(true, 0, "Bearer ", 0, 7) && !empty(t.substring(7)) ? t.substring(7).trim() : null;
    }

    /** The signed-in caller, or the auth error (122) the app answers by signing out. */
    JsonObject auth(Req r) {
        JsonObject u = r.token == null ? null : users.get(tokens.get(r.token));
        if (u == null) throw fail(401, 122, r.token == null ? "You are not signed in" : "Your session has expired, please sign in again");
        return u;
    }

    JsonObject authOrNull(Req r) {
        return r.token == null ? null : users.get(tokens.get(r.token));
    }

    String newToken(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, str(user, "id"));
        return token;
    }

    // ---------------------------------------------------------------- shared helpers

    synchronized String newId(String prefix) {
        return prefix + "-" + (++seq);
    }

    static String date(long ms) {
        SimpleDateFormat f = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    static long now() {
        return System.currentTimeMillis();
    }

    JsonArray dataArr(String key) {
        return data.has(key) ? data.getAsJsonArray(key) : new JsonArray();
    }

    JsonObject dataObj(String key) {
        return data.has(key) ? data.getAsJsonObject(key) : new JsonObject();
    }

    /** The documents of a Firestore collection of data.json, each with its id. */
    JsonArray firestore(String collection) {
        JsonArray documents = new JsonArray();
        JsonObject all = dataObj("firestore");
        if (all.has(collection))
            for (Map.Entry<String, JsonElement> e : all.getAsJsonObject(collection).entrySet()) {
                JsonObject document = e.getValue().getAsJsonObject().deepCopy();
                document.addProperty("id", e.getKey());
                documents.add(document);
            }
        return documents;
    }

    /** A value of the configuration list of data.json, the same list admin/configuration serves. */
    String config(String name, String def) {
        for (JsonElement e : dataArr("configuration"))
            if (name.equals(str(e.getAsJsonObject(), "name"))) return str(e.getAsJsonObject(), "value");
        return def;
    }

    double rule(String name, double def) {
        return dbl(dataObj("rules"), name, def);
    }

    static JsonObject find(JsonArray list, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : list)
            if (e.isJsonObject() && value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    JsonObject userByEmail(String email) {
        for (JsonObject u : users.values())
            if (email != null && email.trim().equalsIgnoreCase(str(u, "email"))) return u;
        return null;
    }

    String storeFile(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) sb.append(String.format("%02x", b));
            files.put(sb.toString(), bytes);
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Builds a JsonObject from key, value pairs; null values are left out. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) o.add((String) kv[i], j(kv[i + 1]));
        return o;
    }

    static JsonElement j(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(v.toString());
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double dbl(JsonObject o, String k, double def) {
        String s = str(o, k);
        try {
            return s == null ? def : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static int integer(JsonObject o, String k) {
        return (int) dbl(o, k, 0);
    }

    static boolean bool(JsonObject o, String k) {
        return "true".equalsIgnoreCase(str(o, k));
    }

    static JsonArray arr(JsonObject o, String k) {
        if (!(o.get(k) instanceof JsonArray)) o.add(k, new JsonArray());
        return o.getAsJsonArray(k);
    }

    static JsonObject sub(JsonObject o, String k) {
        if (!(o.get(k) instanceof JsonObject)) o.add(k, new JsonObject());
        return o.getAsJsonObject(k);
    }

    static void add(JsonObject o, String k, double delta) {
        o.addProperty(k, dbl(o, k, 0) + delta);
    }

    static JsonObject copy(JsonObject from, String... keys) {
        JsonObject to = new JsonObject();
        for (String k : keys) if (from.has(k) && !from.get(k).isJsonNull()) to.add(k, from.get(k).deepCopy());
        return to;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static double parseDouble(String s, String name) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            throw fail(400, 0, "Invalid value for " + name + ": " + s);
        }
    }

    /** Great-circle distance in metres. */
    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Google's encoded polyline format (the one PolyUtil.decode reads). */
    static String encodePolyline(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, sb);
            encodeValue(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    static List<double[]> decodePolyline(String s) {
        List<double[]> points = new ArrayList<>();
        int i = 0, lat = 0, lng = 0;
        while (s != null && i < s.length()) {
            int[] d = new int[2];
            for (int k = 0; k < 2; k++) {
                int b, shift = 0, result = 0;
                do {
                    b = s.charAt(i++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20 && i < s.length());
                d[k] = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            lat += d[0];
            lng += d[1];
            points.add(new double[]{lat / 1e5, lng / 1e5});
        }
        return points;
    }

    /** Shortest distance in metres from a point to a polyline's vertices and segments (flat approximation). */
    static double distanceToPath(double lat, double lng, List<double[]> path) {
        double best = Double.MAX_VALUE;
        for (int i = 0; i < path.size(); i++) {
            double[] a = path.get(i), b = i + 1 < path.size() ? path.get(i + 1) : a;
            double kx = Math.cos(Math.toRadians(lat));
            double ax = (a[1] - lng) * kx, ay = a[0] - lat, bx = (b[1] - lng) * kx, by = b[0] - lat;
            double dx = bx - ax, dy = by - ay, len = dx * dx + dy * dy;
            double t = len == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len));
            double px = ax + t * dx, py = ay + t * dy;
            best = Math.min(best, meters(lat, lng, lat + py, lng + px / kx));
        }
        return best;
    }

    // ---------------------------------------------------------------- state accessors for tests
    // Each answers a deep copy taken under the server's lock, so a test can read it while calls go on.

    private static Map<String, JsonObject> snapshot(Map<String, JsonObject> map) {
        Map<String, JsonObject> copy = new LinkedHashMap<>();
        map.forEach((k, v) -> copy.put(k, v.deepCopy()));
        return copy;
    }

    private static List<JsonObject> snapshot(List<JsonObject> list) {
        List<JsonObject> copy = new ArrayList<>();
        list.forEach(v -> copy.add(v.deepCopy()));
        return copy;
    }

    /** The known place that Google's geocoding answers for a position (the host's Android geocoder too), or null. */
    public synchronized JsonObject nearestPlace(double lat, double lng) {
        JsonObject place = outside.nearest(lat, lng);
        return place == null ? null : place.deepCopy();
    }

    /** Users by id: the stored record (password, "_favorites", "_recents", "_lastLocation", "_stats", ... included). */
    public synchronized Map<String, JsonObject> users() {
        return snapshot(users);
    }

    public synchronized JsonObject findUserByEmail(String email) {
        JsonObject u = userByEmail(email);
        return u == null ? null : u.deepCopy();
    }

    /** The user id a token belongs to, or null. */
    public synchronized String userIdOfToken(String token) {
        return tokens.get(token);
    }

    /** Trips by id, with "tripState" (ACTIVE, INACTIVE, ENDED, CANCELED), "gpsPoints" and "distanceKm". */
    public synchronized Map<String, JsonObject> trips() {
        return snapshot(trips);
    }

    /** Join requests by id, with their "requestState". */
    public synchronized Map<String, JsonObject> requests() {
        return snapshot(requests);
    }

    public synchronized Map<String, JsonObject> destinations() {
        return snapshot(destinations);
    }

    public synchronized List<JsonObject> reviews() {
        return snapshot(reviews);
    }

    public synchronized List<JsonObject> purchases() {
        return snapshot(purchases);
    }

    /** validateAndroidPurchase calls, all refused (no store receipt can be verified here). */
    public synchronized List<JsonObject> refusedPurchases() {
        return snapshot(refusedPurchases);
    }

    public synchronized List<String> passwordResets() {
        return new ArrayList<>(passwordResets);
    }

    /** Stored uploads (photos, Navigo card, money documents) by checksum. */
    public synchronized Map<String, byte[]> files() {
        return new LinkedHashMap<>(files);
    }

    /** Rewards asked of the cloud functions (rewardDriverV2 / rewardDriverWithPedestrianV2). */
    public synchronized List<JsonObject> functionRewards() {
        return snapshot(outside.rewards);
    }

    public synchronized Map<String, JsonObject> irebyAccounts() {
        return snapshot(outside.irebyAccounts);
    }

    public synchronized List<JsonObject> irebyRewards() {
        return snapshot(outside.irebyRewards);
    }

    /** Money API state by id, kind one of "accounts", "wallets", "bankaccounts", "transactions". */
    public synchronized Map<String, JsonObject> money(String kind) {
        return snapshot(money.table(kind));
    }
}
