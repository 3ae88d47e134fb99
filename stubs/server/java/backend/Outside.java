// Stand-in for the outside services the app calls: Google directions/geocoding (/maps/), Navitia
// (/navitia/), Ireby (/ireby/) and the Firestore cloud functions (/functions/), served by StandInServer.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.Normalizer;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.StandInServer.*;

final class Outside {
    private final StandInServer s;
    final List<JsonObject> rewards = new ArrayList<>();
    final Map<String, JsonObject> irebyAccounts = new LinkedHashMap<>();
    final List<JsonObject> irebyRewards = new ArrayList<>();

    Outside(StandInServer s) {
        this.s = s;
    }

    // ---------------------------------------------------------------- Google directions and geocoding

    Object maps(Req r) {
        // Only whether the key parameter is present is checked, so any non-empty key is accepted;
        // Google rejects keys that are not valid.
        boolean keyed = !empty(r.q("key"));
        switch (r.method + " " + r.path) {
            case "GET directions/json": {
                if (!keyed) return o("status", "REQUEST_DENIED", "error_message", "You must use an API key", "routes", new JsonArray());
                boolean walking = "walking".equals(r.q("mode"));
                List<double[]> stops = new ArrayList<>();
                List<Boolean> stopover = new ArrayList<>();
                stops.add(point(r.q("origin")));
                stopover.add(true);
                if (!empty(r.q("waypoints")))
                    for (String w : r.q("waypoints").split("\\|")) {
                        // Entries that start with "optimize:" are dropped and the stops keep the
                        // order given, so waypoint_order stays empty; with optimize:true, Google
                        // Directions would reorder the waypoints and report the new order there.
                        if (w.isEmpty() || w.startsWith("optimize:")) continue;
                        stops.add(point(w.startsWith("via:") ? w.substring(4) : w));
                        stopover.add(!w.startsWith("via:"));
                    }
                stops.add(point(r.q("destination")));
                stopover.add(true);
                if (stops.contains(null)) return o("status", "NOT_FOUND", "routes", new JsonArray());
                // A single route is returned, made of straight lines between the stops at a fixed
                // speed of 1.39 m/s on foot or 13.89 m/s otherwise. Google follows the road
                // network and can offer alternatives.
                return o("status", "OK", "routes", routes(stops, stopover, walking ? 1.39 : 13.89, walking ? "WALKING" : "DRIVING"));
            }
            case "GET geocode/json": {
                if (!keyed) return o("status", "REQUEST_DENIED", "error_message", "You must use an API key", "results", new JsonArray());
                double[] p = point(r.q("latlng"));
                if (p == null) return o("status", "INVALID_REQUEST", "results", new JsonArray());
                JsonArray results = new JsonArray();
                // Reverse geocoding gives exactly one result. It is the nearest known address
                // within the geocodeMatchMeters rule (300 m by default); otherwise the text is the
                // coordinates themselves, typed plus_code. Google returns several results with
                // real street addresses.
                results.add(geocode(p[0], p[1]));
                return o("status", "OK", "results", results);
            }
            default:
                throw fail(404, 0, "No such call: " + r.path);
        }
    }

    /** "lat,lng" as a point, or the position of a known place with that address text. */
    private double[] point(String text) {
        if (text == null) return null;
        String[] parts = text.split(",");
        try {
            if (parts.length == 2) return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException ignored) {
            // address text, looked up below
        }
        for (JsonObject a : knownAddresses())
            if (text.equalsIgnoreCase(str(a, "address"))) return new double[]{dbl(a, "latitude", 0), dbl(a, "longitude", 0)};
        return null;
    }

    /** One route made of straight lines between the stops, one leg per stopover, distance and duration from its length. */
    private JsonArray routes(List<double[]> stops, List<Boolean> stopover, double speed, String travelMode) {
        JsonArray legs = new JsonArray();
        List<double[]> all = new ArrayList<>();
        JsonObject leg = null;
        for (int i = 0; i + 1 < stops.size(); i++) {
            double[] a = stops.get(i), b = stops.get(i + 1);
            if (leg == null) {
                leg = o("start_location", latLng(a), "start_address", str(geocode(a[0], a[1]), "formatted_address"), "steps", new JsonArray(), "via_waypoint", new JsonArray());
                leg.addProperty("_m", 0);
            }
            double m = meters(a[0], a[1], b[0], b[1]);
            List<double[]> line = new ArrayList<>();
            int n = Math.max(1, Math.min(200, (int) Math.ceil(m / 100)));
            for (int k = 0; k <= n; k++) line.add(new double[]{a[0] + (b[0] - a[0]) * k / n, a[1] + (b[1] - a[1]) * k / n});
            all.addAll(all.isEmpty() ? line : line.subList(1, line.size()));
            arr(leg, "steps").add(o("distance", value(m, "m"), "duration", value(m / speed, "s"), "start_location", latLng(a), "end_location", latLng(b),
                    "polyline", o("points", encodePolyline(line)), "travel_mode", travelMode, "html_instructions", "Head to " + b[0] + "," + b[1]));
            add(leg, "_m", m);
            if (stopover.get(i + 1)) {
                double total = dbl(leg, "_m", 0);
                leg.remove("_m");
                leg.add("distance", value(total, "m"));
                leg.add("duration", value(total / speed, "s"));
                leg.add("end_location", latLng(b));
                leg.addProperty("end_address", str(geocode(b[0], b[1]), "formatted_address"));
                legs.add(leg);
                leg = null;
            }
        }
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (double[] p : all) {
            minLat = Math.min(minLat, p[0]);
            maxLat = Math.max(maxLat, p[0]);
            minLng = Math.min(minLng, p[1]);
            maxLng = Math.max(maxLng, p[1]);
        }
        JsonArray routes = new JsonArray();
        routes.add(o("legs", legs, "overview_polyline", o("points", encodePolyline(all)), "summary", "Straight line", "warnings", new JsonArray(),
                "waypoint_order", new JsonArray(), "bounds", o("northeast", latLng(new double[]{maxLat, maxLng}), "southwest", latLng(new double[]{minLat, minLng}))));
        return routes;
    }

    private static JsonObject latLng(double[] p) {
        return o("lat", p[0], "lng", p[1]);
    }

    private static JsonObject value(double v, String unit) {
        long rounded = Math.round(v);
        // Durations always read "N mins", and never less than 1, so 40 s gives "1 mins" where
        // Google writes "1 min".
        String text = unit.equals("m") ? (rounded >= 1000 ? String.format(Locale.US, "%.1f km", v / 1000) : rounded + " m") : Math.max(1, Math.round(v / 60)) + " mins";
        return o("value", rounded, "text", text);
    }

    /** Every address the stand-in knows: users' favourites and recents, pedestrian destinations, data.json places. */
    private List<JsonObject> knownAddresses() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject u : s.users.values()) {
            for (JsonElement e : arr(u, "_favorites")) all.add(e.getAsJsonObject());
            for (JsonElement e : arr(u, "_recents")) all.add(e.getAsJsonObject());
        }
        all.addAll(s.destinations.values());
        for (JsonElement e : s.dataArr("places")) all.add(e.getAsJsonObject());
        return all;
    }

    /** The nearest known address close enough to the position, or null. */
    JsonObject nearest(double lat, double lng) {
        JsonObject best = null;
        double bestM = s.rule("geocodeMatchMeters", 300);
        for (JsonObject a : knownAddresses()) {
            if (empty(str(a, "address")) || !a.has("latitude")) continue;
            double m = meters(lat, lng, dbl(a, "latitude", 0), dbl(a, "longitude", 0));
            if (m <= bestM) {
                best = a;
                bestM = m;
            }
        }
        return best;
    }

    /** A Google geocoding result: the nearest known address close enough, else the position written as "lat,lng". */
    private JsonObject geocode(double lat, double lng) {
        JsonObject best = nearest(lat, lng);
        JsonArray components = new JsonArray();
        if (best != null && !empty(str(best, "city"))) components.add(component(str(best, "city"), "locality", "political"));
        if (best != null && !empty(str(best, "zipCode"))) components.add(component(str(best, "zipCode"), "postal_code"));
        String text = best != null ? str(best, "address") : String.format(Locale.US, "%.6f,%.6f", lat, lng);
        return o("formatted_address", text, "address_components", components, "types", best != null ? one("street_address") : one("plus_code"),
                "geometry", o("location", o("lat", lat, "lng", lng), "location_type", best != null ? "ROOFTOP" : "APPROXIMATE"));
    }

    private static JsonObject component(String name, String... types) {
        JsonArray t = new JsonArray();
        for (String type : types) t.add(type);
        return o("long_name", name, "short_name", name, "types", t);
    }

    private static JsonArray one(String v) {
        JsonArray a = new JsonArray();
        a.add(v);
        return a;
    }

    // ---------------------------------------------------------------- Navitia

    Object navitia(Req r) {
        // Any non-empty Authorization header passes; unlike Navitia, the token itself is never
        // checked.
        if (empty(r.headers.get("authorization"))) throw new Fail(401, o("message", "no token"));
        String coverage = null;
        if (r.path.startsWith("coverage/") && r.path.endsWith("/places")) coverage = r.path.substring(9, r.path.length() - 7);
        else if (!r.path.equals("places")) throw new Fail(404, o("message", "Unknown path " + r.path));
        if (coverage != null && find(s.dataArr("navitiaStops"), "coverage", coverage) == null)
            throw new Fail(404, o("error", o("id", "unknown_object", "message", "The region " + coverage + " doesn't exist")));
        String q = plain(r.q("q"));
        JsonArray places = new JsonArray();
        for (JsonElement e : s.dataArr("navitiaStops")) {
            JsonObject stop = e.getAsJsonObject();
            // Only stop areas from the data file are returned, matched on a lower-case,
            // accent-free substring of the name with a fixed quality of 80. An empty query gives
            // no places. Navitia's places search also returns addresses, points of interest and
            // administrative regions.
            if ((coverage != null && !coverage.equals(str(stop, "coverage"))) || q.isEmpty() || !plain(str(stop, "name")).contains(q)) continue;
            String label = str(stop, "name") + " (" + str(stop, "city") + ")";
            places.add(o("id", str(stop, "id"), "name", label, "quality", 80, "embedded_type", "stop_area",
                    "stop_area", o("id", str(stop, "id"), "name", str(stop, "name"), "label", label,
                            "coord", o("lat", str(stop, "lat"), "lon", str(stop, "lon")))));
        }
        return o("places", places);
    }

    /** Lower case without accents, for matching searches. */
    private static String plain(String text) {
        return text == null ? "" : Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    // ---------------------------------------------------------------- Ireby

    Object ireby(Req r) {
        Map<String, String> f = r.form();
        String id = f.get("id");
        if (!"POST".equals(r.method)) throw fail(405, 0, "POST only");
        if (!String.valueOf(f.get("token")).equals(str(s.dataObj("ireby"), "token"))) return ireby(3, "invalid token");
        if (empty(id)) return ireby(5, "missing id");
        JsonObject account = irebyAccounts.get(id);
        switch (r.path) {
            case "create.php":
                if (account != null) return ireby(2, "account already exists");
                irebyAccounts.put(id, o("id", id, "email", f.get("email"), "lastname", f.get("lastname"), "firstname", f.get("firstname"),
                        "birthdate", f.get("birthdate"), "createdOn", now()));
                return ireby(0, "account created");
            case "login.php":
                if (account == null) return ireby(1, "unknown account");
                account.addProperty("lastLogin", now());
                return ireby(0, "logged in");
            case "reward.php":
                if (account == null) return ireby(1, "unknown account");
                if (!"1".equals(f.get("type_action")) && !"2".equals(f.get("type_action")) && !"3".equals(f.get("type_action")))
                    return ireby(4, "unknown action");
                irebyRewards.add(o("id", id, "type_action", f.get("type_action"), "time", now()));
                return ireby(0, "rewarded");
            default:
                throw fail(404, 0, "No such call: " + r.path);
        }
    }

    private static JsonObject ireby(int error, String status) {
        return o("error", error, "status", status);
    }

    // ---------------------------------------------------------------- cloud functions

    Object functions(Req r) {
        JsonObject trip = s.trips.get(r.q("tripId"));
        if (trip == null || !str(trip, "driverId").equals(r.q("driverId"))) throw new Fail(400, o("error", "Unknown trip for this driver"));
        JsonObject driver = s.users.get(r.q("driverId"));
        JsonObject line, reward;
        double value;
        switch (r.method + " " + r.path) {
            case "GET rewardDriverV2": {
                List<String> passed = new ArrayList<>();
                line = null;
                for (String id : String.valueOf(r.q("waypoint")).split(",")) {
                    JsonObject wp = find(s.firestore("WAYPOINTS"), "id", id.trim());
                    if (wp == null) continue;
                    passed.add(id.trim());
                    line = find(s.firestore("DRALAVIK_BUS_LINE"), "id", str(wp, "oLineRef"));
                }
                if (line == null) throw new Fail(404, o("error", "No bus line has these waypoints"));
                if (passed.size() < integer(line, "minWaypointNum")) throw new Fail(400, o("error", "Too few waypoints of the line were passed"));
                for (JsonObject old : rewards)
                    if ("busLine".equals(str(old, "type")) && r.q("tripId").equals(str(old, "tripId"))) throw new Fail(409, o("error", "This trip was already rewarded"));
                value = award(line, r.q("time"), "amount");
                reward = o("type", "busLine", "waypoints", String.join(",", passed), "time", r.q("time"));
                break;
            }
            case "GET rewardDriverWithPedestrianV2": {
                line = find(s.firestore("DRALAVIK_BUS_LINE"), "id", r.q("lineId"));
                JsonObject req = s.requests.get(r.q("requestId"));
                if (line == null) throw new Fail(404, o("error", "Unknown bus line"));
                if (req == null || !str(req, "tripId").equals(r.q("tripId")) || !str(req, "pedestrianId").equals(r.q("pedestrianId"))
                        || !("BOARDED".equals(str(req, "requestState")) || "ARRIVED".equals(str(req, "requestState"))))
                    throw new Fail(400, o("error", "This pedestrian did not ride on this trip"));
                for (JsonObject old : rewards)
                    if (r.q("requestId").equals(str(old, "requestId"))) throw new Fail(409, o("error", "This ride was already rewarded"));
                value = award(line, r.q("pedTime"), "trip_sharing_reward");
                reward = o("type", "rideSharing", "requestId", r.q("requestId"), "pedestrianId", r.q("pedestrianId"), "time", r.q("pedTime"));
                break;
            }
            default:
                throw new Fail(404, o("error", "No such function " + r.path));
        }
        String currency = str(line, "currency") == null ? "EUR" : str(line, "currency");
        reward.addProperty("lineId", str(line, "id"));
        reward.addProperty("tripId", r.q("tripId"));
        reward.addProperty("driverId", r.q("driverId"));
        reward.addProperty("value", value);
        reward.addProperty("currency", currency);
        reward.addProperty("createdOn", now());
        rewards.add(reward);
        // Paid into the money API wallet, the one the app's cash-out takes money from; before the driver has one
        // (no bank details yet), held in the backend wallet, which the cash-out screen shows as on hold.
        if (empty(str(driver, "moneyWalletId"))) s.backend.credit(driver, currency, value);
        else s.money.credit(str(driver, "moneyWalletId"), value);
        return o("value", value, "currency", currency);
    }

    /** The line's award for a "HH:mm" time of today's weekday, 0 when none applies. */
    private static double award(JsonObject line, String time, String field) {
        if (time == null || !time.matches("\\d{1,2}:\\d{2}")) throw new Fail(400, o("error", "The time must read HH:mm"));
        int minutes = Integer.parseInt(time.split(":")[0]) * 60 + Integer.parseInt(time.split(":")[1]);
        DayOfWeek today = LocalDate.now().getDayOfWeek();
        for (JsonElement e : arr(line, "awards")) {
            JsonObject a = e.getAsJsonObject();
            String[] from = String.valueOf(str(a, "startTime")).split(":"), to = String.valueOf(str(a, "endTime")).split(":");
            int start = Integer.parseInt(from[0]) * 60 + Integer.parseInt(from[1]), end = Integer.parseInt(to[0]) * 60 + Integer.parseInt(to[1]);
            boolean day = !a.has("weekdays") || arr(a, "weekdays").contains(new JsonPrimitive(today.name()));
            if (day && minutes >= start && minutes <= end) return dbl(a, field, 0);
        }
        return 0;
    }
}
