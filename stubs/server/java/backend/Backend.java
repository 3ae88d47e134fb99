// Stand-in for the app's own backend (DralaVikService), served under /api/ by StandInServer.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import static backend.StandInServer.*;

final class Backend {
    private static final List<String> OPEN = Arrays.asList("REQUESTED", "ACCEPTED", "BOARDED");
    private static final List<String> DAYS = Arrays.asList("MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY");
    private final StandInServer s;
    private final Random random = new Random();

    Backend(StandInServer s) {
        this.s = s;
    }

    Object handle(Req r) {
        String p = r.path, key = r.method + " " + p;
        if (r.method.equals("GET") && p.startsWith("file/")) {
            byte[] bytes = s.files.get(p.substring(5));
            if (bytes == null) throw fail(404, 0, "No such file");
            return new Raw(bytes, "image/jpeg");
        }
        // Calls made before sign-in
        switch (key) {
            case "GET auth/checkEmailExist":
                if (empty(r.q("email"))) throw fail(400, 0, "An e-mail is required");
                if (s.userByEmail(r.q("email")) != null) throw fail(409, 131, "This e-mail is already registered");
                return null;
            case "POST auth/fullSignup": return register(r);
            case "POST auth/signin": return signIn(r.obj());
            case "POST auth/password/retrieve": {
                JsonObject u = s.userByEmail(str(r.obj(), "email"));
                if (u == null) throw fail(404, 139, "No account uses this e-mail");
                s.passwordResets.add(str(u, "email"));
                return null;
            }
            case "POST favorites/addUsingDeviceId": {
                JsonObject me = s.authOrNull(r);
                JsonArray forms = r.list();
                if (me != null) {
                    for (JsonElement f : forms) upsertFavorite(me, f.getAsJsonObject(), false);
                } else {
                    s.deviceAddresses.put(deviceId(r), forms);
                }
                return null;
            }
            case "GET car/getAllCarMake": return s.dataArr("carMakes");
            case "GET admin/configuration": return s.dataArr("configuration");
            case "GET region/getByCountry": return byCountry(s.dataArr("regions"), r.q("country"));
            case "GET group/getWithLocation": {
                JsonArray out = new JsonArray();
                for (JsonElement g : byCountry(s.dataArr("groups"), r.q("country"))) out.add(groupView(g.getAsJsonObject()));
                return out;
            }
            case "GET group/search": {
                String text = r.q("text") == null ? "" : r.q("text").toLowerCase(Locale.ROOT);
                String domain = text.contains("@") ? text.substring(text.indexOf('@') + 1) : text;
                JsonArray out = new JsonArray();
                for (JsonElement e : byCountry(s.dataArr("groups"), r.q("country"))) {
                    JsonObject g = e.getAsJsonObject();
                    String name = String.valueOf(str(g, "groupName")).toLowerCase(Locale.ROOT);
                    if (name.contains(text) || (!domain.isEmpty() && domain.equalsIgnoreCase(str(g, "emailDomain")))) out.add(groupView(g));
                }
                return out;
            }
            case "GET group/line/getGroupLines": return linesView(null, group(r.q("groupId")), null);
            case "GET earning/rules/getAllRules": {
                JsonObject rules = s.dataObj("earningRules").deepCopy();
                if ("true".equals(r.q("active"))) {
                    JsonArray active = new JsonArray();
                    for (JsonElement e : arr(rules, "specificRules"))
                        if (!"false".equals(str(e.getAsJsonObject(), "active"))) active.add(e);
                    rules.add("specificRules", active);
                }
                return rules;
            }
            case "GET lottery/getCurrentWithLocation": return lottery(r.q("country"));
            case "GET eshop/product/getAllWithLocation": {
                JsonArray out = new JsonArray();
                for (JsonElement e : byCountry(s.dataArr("storeItems"), r.q("country"))) {
                    JsonObject item = e.getAsJsonObject();
                    String region = r.q("regionId");
                    if (empty(region) || "-1".equals(region) || empty(str(item, "regionId")) || region.equals(str(item, "regionId")))
                        out.add(storeItemView(item));
                }
                return out;
            }
            default:
        }
        JsonObject me = s.auth(r);
        if (r.method.equals("GET") && p.startsWith("user/profile/")) {
            if (!p.substring(13).equals(str(me, "id"))) throw fail(403, 0, "Only your own profile can be read");
            return profile(me, r.token);
        }
        switch (key) {
            case "POST push/register":
                me.addProperty("pushType", r.q("pushType"));
                me.addProperty("pushToken", r.q("pushToken"));
                return null;
            case "PUT user/validateAndroidPurchase": {
                // A store receipt cannot be checked here, so nothing is granted.
                JsonObject form = r.obj();
                form.addProperty("userId", str(me, "id"));
                s.refusedPurchases.add(form);
                throw fail(402, 0, "The purchase could not be verified with the store");
            }
            case "PUT user/changeMode":
                me.addProperty("mode", mode(r.q("userMode")));
                return null;
            case "GET user/community": return community(me, r.q("direction"), (int) parseDouble(r.q("page") == null ? "1" : r.q("page"), "page"));
            case "POST user/getAllGPSPoints": return poll(me, r.obj());
            case "GET user/community/block": {
                JsonObject other = user(r.q("userId"));
                JsonArray blocked = arr(me, "_blocked");
                blocked.remove(other.get("id"));
                if ("true".equals(r.q("block"))) blocked.add(str(other, "id"));
                return null;
            }
            case "GET user/getAllLines": return o("groupLines", linesView(me, group(str(me, "groupId")), r.q("direction")), "navitiaLines", navitia(me, r.q("direction")));
            case "GET user/community/get": return userView(user(r.q("userId")), me, r.q("direction"));
            case "GET group/line/getUserLines": return linesView(me, group(str(me, "groupId")), r.q("direction"));
            case "PUT user/update": return updateProfile(me, r.obj(), r.token);
            case "PUT user/photo":
                if (r.body.length == 0) throw fail(400, 0, "No image was sent");
                me.addProperty("photoChecksum", s.storeFile(r.body));
                return null;
            case "GET vianavigopass": return sub(me, "_navigo").deepCopy();
            case "POST vianavigopass":
            case "PUT vianavigopass": {
                JsonObject card = sub(me, "_navigo"), form = r.obj();
                if (r.method.equals("PUT") && !String.valueOf(str(form, "id")).equals(str(card, "id"))) throw fail(404, 0, "No such Navigo card");
                if (empty(str(form, "vianavigoPass"))) throw fail(400, 0, "The Navigo pass number is required");
                if (!card.has("id")) card.addProperty("id", s.newId("navigo"));
                for (String k : new String[]{"vianavigoPass", "firstName", "lastName"}) card.add(k, form.get(k));
                return card.deepCopy();
            }
            case "POST vianavigopass/uploadImage": {
                JsonObject card = sub(me, "_navigo");
                if (!card.has("id")) throw fail(404, 0, "Register the Navigo card first");
                card.addProperty("vianavigoPassPhoto", s.storeFile(multipartFile(r, "image")));
                return null;
            }
            case "GET review/get": {
                JsonObject about = user(r.q("userId"));
                JsonArray out = new JsonArray();
                for (JsonObject rv : s.reviews)
                    if (str(about, "id").equals(str(rv, "userId")))
                        out.add(o("id", str(rv, "id"), "text", str(rv, "text"), "rank", rv.get("rank"), "reporter", userView(user(str(rv, "reporterId")), me, null)));
                return out;
            }
            case "POST review/add": return review(me, r.q("tripId"), user(r.q("userId")), r.obj());
            case "GET user/wallet": return wallets(me, r.q("country"));
            case "POST favorites/add": return upsertFavorite(me, r.obj(), false);
            case "PUT favorites/update": return upsertFavorite(me, r.obj(), true);
            case "POST favorites/addBulk": {
                JsonArray out = new JsonArray();
                for (JsonElement f : r.list()) out.add(upsertFavorite(me, f.getAsJsonObject(), false));
                return out;
            }
            case "PUT favorites/delete": {
                JsonObject fav = find(arr(me, "_favorites"), "id", r.q("favoriteId"));
                if (fav == null) throw fail(404, 0, "No such favorite address");
                arr(me, "_favorites").remove(fav);
                return null;
            }
            case "GET recent/get": return arr(me, "_recents").deepCopy();
            case "POST recent/add": return addRecent(me, r.obj());
            case "POST group/addUserGroup": {
                String id = str(r.obj(), "id");
                if (empty(id)) me.remove("groupId");
                else me.addProperty("groupId", str(group(id), "id"));
                me.remove("_lines");
                return null;
            }
            case "POST group/line/addUserLines": {
                String dir = direction(r.q("direction"));
                JsonObject g = group(str(me, "groupId"));
                JsonArray chosen = new JsonArray();
                for (JsonElement e : r.list()) {
                    // The body is the user's whole choice; each line keeps the "selected" it was fetched with.
                    JsonObject soi = e.getAsJsonObject();
                    if (find(arr(g, "lines"), "id", str(soi, "id")) != null) chosen.add(str(soi, "id"));
                }
                sub(me, "_lines").add(dir, chosen);
                return null;
            }
            case "POST request/join": return join(me, trip(r.q("tripId")));
            case "PUT request/reject": return move(me, r, true, "REQUESTED", "REJECTED");
            case "PUT request/accept": return move(me, r, true, "REQUESTED", "ACCEPTED");
            case "GET request/get": {
                JsonObject req = request(r.q("requestId"));
                if (!party(me, req)) throw fail(403, 0, "This request is not yours");
                return requestView(req, me);
            }
            case "PUT request/cancel": {
                JsonObject req = request(r.q("requestId"));
                boolean driver = isDriver(me, req);
                String state = str(req, "requestState");
                if (!party(me, req) || !(state.equals("REQUESTED") || state.equals("ACCEPTED"))) throw fail(409, 0, "This request can no longer be cancelled");
                return move(me, r, driver, state, driver && state.equals("ACCEPTED") ? "CANCELED_AFTER_ACCEPTED" : "CANCELED");
            }
            case "PUT request/borded": {
                JsonObject req = request(r.q("requestId"));
                move(me, r, isDriver(me, req), "ACCEPTED", "BOARDED");
                req.add("boardedAt", r.obj());
                JsonObject ped = s.users.get(str(req, "pedestrianId"));
                ped.addProperty("monthlyHopsCount", Math.max(0, integer(ped, "monthlyHopsCount") - 1));
                add(sub(ped, "_stats"), "numberOfHop", 1);
                return null;
            }
            case "PUT request/arrived": {
                JsonObject req = request(r.q("requestId"));
                if (!"ARRIVED".equals(str(req, "requestState"))) move(me, r, isDriver(me, req), "BOARDED", "ARRIVED");
                req.add("arrivedAt", r.obj());
                JsonObject dest = s.destinations.get(str(req, "destinationId"));
                if (dest != null) closeDestination(dest, "DONE");
                return null;
            }
            case "PUT request/rewardDriver": {
                JsonObject req = request(r.q("requestId"));
                String state = str(req, "requestState");
                if (!isDriver(me, req)) throw fail(403, 0, "Only the driver of this trip is rewarded");
                if (!(state.equals("BOARDED") || state.equals("ARRIVED")) || bool(req, "driverRewarded")) throw fail(409, 0, "No reward is due for this request");
                req.addProperty("driverRewarded", true);
                int hopiz = (int) s.rule("boardedRewardHopiz", 500);
                add(me, "hopizCriedit", hopiz);
                add(sub(me, "_stats"), "numberOfHopiz", hopiz);
                return null;
            }
            case "GET trip/get": return tripView(trip(r.q("tripId")), me);
            case "GET trip/getDriverTrip": {
                JsonObject trip = activeTripOf(user(r.q("driverId")));
                if (trip == null) throw fail(404, 0, "This driver has no trip in progress");
                return tripView(trip, me);
            }
            case "PUT trip/end": return finish(me, ownTrip(me, r.q("tripId")), "ENDED", r.obj());
            case "PUT trip/cancel": {
                JsonObject form = r.obj(), trip = ownTrip(me, r.q("tripId"));
                if (form.has("googlePolyline")) trip.add("googlePolyline", form.get("googlePolyline"));
                if (form.has("wazePolyline")) trip.add("wazePolyline", form.get("wazePolyline"));
                return finish(me, trip, "CANCELED", form.getAsJsonObject("zipLocation"));
            }
            case "POST trip/start": return startTrip(me, r.obj());
            case "PUT trip/markAsInActive":
                ownTrip(me, r.q("tripId")).addProperty("tripState", "INACTIVE");
                return null;
            case "GET trip/getActiveTripCount": {
                int n = 0;
                for (JsonObject t : s.trips.values()) if ("ACTIVE".equals(str(t, "tripState"))) n++;
                return o("currentActiveTripsCount", n);
            }
            case "POST trip/update": {
                JsonObject form = r.obj(), trip = ownTrip(me, str(form, "id"));
                if (!"ACTIVE".equals(str(trip, "tripState"))) throw fail(409, 0, "This trip is over");
                for (String k : new String[]{"googleDirections", "googlePolyline", "wazePolyline", "endCity", "endZipCode"})
                    if (form.has(k) && !form.get(k).isJsonNull()) trip.add(k, form.get(k));
                return tripView(trip, me);
            }
            case "POST car/add":
            case "PUT car/update": {
                JsonObject form = r.obj(), car = me.getAsJsonObject("userCar");
                if (r.method.equals("PUT") && (car == null || !String.valueOf(str(form, "id")).equals(str(car, "id")))) throw fail(404, 0, "No such car");
                if (empty(str(form, "make")) || empty(str(form, "plateNumber"))) throw fail(400, 0, "The car make and plate number are required");
                JsonObject saved = copy(form, "make", "model", "color", "plateNumber", "businessCar");
                saved.addProperty("id", car != null && r.method.equals("PUT") ? str(car, "id") : s.newId("car"));
                me.add("userCar", saved);
                return saved.deepCopy();
            }
            case "PUT eshop/purchase": return purchase(me, r);
            case "GET tripAlert": {
                JsonArray out = new JsonArray();
                for (JsonElement a : arr(me, "_alerts"))
                    if (r.q("direction") == null || r.q("direction").equals(str(a.getAsJsonObject(), "direction"))) out.add(a.deepCopy());
                return out;
            }
            case "POST tripAlert": {
                JsonArray alerts = new JsonArray(), given = r.list();
                for (JsonElement e : given) {
                    JsonObject a = e.getAsJsonObject();
                    if (!DAYS.contains(str(a, "day")) || time(str(a, "fromTime")) < 0 || time(str(a, "toTime")) < 0)
                        throw fail(400, 0, "Invalid trip alert " + a);
                    direction(str(a, "direction"));
                    alerts.add(copy(a, "day", "fromTime", "toTime", "direction"));
                }
                for (JsonElement old : arr(me, "_alerts"))
                    if (r.q("direction") != null && !r.q("direction").equals(str(old.getAsJsonObject(), "direction"))) alerts.add(old);
                me.add("_alerts", alerts);
                return null;
            }
            case "POST pedestrian/destination/add": return addDestination(me, r.obj());
            case "GET pedestrian/destination/get": {
                String id = empty(r.q("destinationId")) ? r.q("id") : r.q("destinationId");
                JsonObject dest = s.destinations.get(id);
                if (dest == null) throw fail(404, 0, "No such destination");
                return destinationView(dest, me);
            }
            case "PUT pedestrian/destination/cancel": {
                JsonObject dest = s.destinations.get(r.q("destinationId"));
                if (dest == null || !str(me, "id").equals(str(dest, "pedestrianId"))) throw fail(404, 0, "No such destination");
                closeDestination(dest, "CANCELED");
                return null;
            }
            case "PUT navitia/update": return updateNavitia(me, r.list());
            case "GET navitia/get": return navitia(me, r.q("direction"));
            case "POST navitia/add": {
                JsonObject place = r.obj();
                if (empty(str(place, "name"))) throw fail(400, 0, "The stop name is required");
                JsonObject soi = copy(place, "direction", "network", "country", "name", "address", "latitude", "longitude");
                direction(str(soi, "direction"));
                soi.addProperty("id", s.newId("soi"));
                soi.addProperty("selected", true);
                arr(me, "_navitia").add(soi);
                return soi.deepCopy();
            }
            case "POST user/updateDrivenDistance": return drivenDistance(me, r);
            default:
                throw fail(404, 0, "No such call: " + key);
        }
    }

    // ---------------------------------------------------------------- accounts

    private Object register(Req r) {
        JsonObject f = r.obj();
        String email = str(f, "email"), externalId = str(f, "externalId"), password = str(f, "password");
        boolean external = !empty(externalId);
        if (empty(email) || !email.contains("@")) throw fail(400, 0, "A valid e-mail is required");
        if (s.userByEmail(email) != null || (external && byExternalId(externalId) != null)) throw fail(409, 131, "This account is already registered");
        if (!external && (password == null || password.length() < 6)) throw fail(400, 132, "The password must hold at least 6 characters");
        if (empty(str(f, "firstName")) || empty(str(f, "lastName"))) throw fail(400, 0, "First and last names are required");
        JsonObject sponsor = null;
        if (!empty(str(f, "sponsorCode"))) {
            for (JsonObject u : s.users.values()) if (str(f, "sponsorCode").equalsIgnoreCase(str(u, "sponsorCode"))) sponsor = u;
            if (sponsor == null) throw fail(400, 101, "This sponsor code is unknown");
        }
        JsonObject u = copy(f, "email", "firstName", "lastName", "mobileNo", "gender", "birthDate", "country", "newsLetter", "preuveDeCovoiturage", "externalId", "accessToken");
        u.addProperty("id", s.newId("user"));
        u.addProperty("email", email.trim().toLowerCase(Locale.ROOT));
        u.addProperty("accountType", external ? "EXTRANAL" : "LOCAL");
        u.addProperty("mode", mode(str(f, "mode") == null ? "PEDESTRIAN" : str(f, "mode")));
        if (!external) u.addProperty("password", password);
        u.addProperty("sponsorCode", sponsorCode());
        if (sponsor != null) u.addProperty("sponsoredBy", str(sponsor, "id"));
        u.addProperty("langCode", "FR".equals(str(f, "country")) ? "fr" : "en");
        u.addProperty("hopizCriedit", (int) s.rule("signupHopiz", 0));
        u.addProperty("monthlyHopsCount", (int) s.rule("monthlyHops", 3));
        u.addProperty("createdOn", now());
        if (!empty(str(f, "carMake"))) {
            u.add("userCar", o("id", s.newId("car"), "make", str(f, "carMake"), "model", str(f, "carModel"), "color", str(f, "carColor"),
                    "plateNumber", str(f, "carPlateNumber"), "businessCar", bool(f, "businessCar")));
        }
        if (!empty(str(f, "groupId"))) u.addProperty("groupId", str(group(str(f, "groupId")), "id"));
        s.users.put(str(u, "id"), u);
        JsonArray pending = s.deviceAddresses.remove(deviceId(r));
        if (pending != null) for (JsonElement a : pending) upsertFavorite(u, a.getAsJsonObject(), false);
        return profile(u, s.newToken(u));
    }

    private Object signIn(JsonObject f) {
        JsonObject u;
        if (!empty(str(f, "externalId"))) {
            u = byExternalId(str(f, "externalId"));
            if (u == null || empty(str(f, "accessToken"))) throw fail(401, 121, "No account is linked to this Facebook profile");
            u.addProperty("accessToken", str(f, "accessToken"));
        } else {
            u = s.userByEmail(str(f, "email"));
            if (u == null || str(u, "password") == null || !str(u, "password").equals(str(f, "password")))
                throw fail(401, 121, "Wrong e-mail or password");
        }
        return profile(u, s.newToken(u));
    }

    private Object updateProfile(JsonObject me, JsonObject f, String token) {
        if (f.has("id") && !str(me, "id").equals(str(f, "id"))) throw fail(403, 0, "Only your own profile can be changed");
        String email = str(f, "email");
        if (!empty(email)) {
            JsonObject other = s.userByEmail(email);
            if (other != null && other != me) throw fail(409, 131, "This e-mail is already registered");
            me.addProperty("email", email.trim().toLowerCase(Locale.ROOT));
        }
        String password = str(f, "password");
        if (!empty(password)) {
            if (password.length() < 6) throw fail(400, 132, "The password must hold at least 6 characters");
            me.addProperty("password", password);
        }
        for (String k : new String[]{"firstName", "lastName", "mobileNo", "gender", "birthDate", "country", "newsLetter", "preuveDeCovoiturage",
                "moneyAccountId", "moneyWalletId", "moneyBankAccountId"})
            if (f.has(k) && !f.get(k).isJsonNull()) me.add(k, f.get(k));
        if (!empty(str(f, "mode"))) me.addProperty("mode", mode(str(f, "mode")));
        return profile(me, token);
    }

    private JsonObject byExternalId(String id) {
        for (JsonObject u : s.users.values()) if (id.equals(str(u, "externalId"))) return u;
        return null;
    }

    private String sponsorCode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    private static String deviceId(Req r) {
        for (String h : new String[]{"deviceid", "device-id", "x-device-id"}) if (!empty(r.headers.get(h))) return r.headers.get(h);
        return "";
    }

    private static String mode(String mode) {
        if (!"DRIVER".equals(mode) && !"PEDESTRIAN".equals(mode)) throw fail(400, 0, "Unknown mode: " + mode);
        return mode;
    }

    private static String direction(String d) {
        if (!"H_W".equals(d) && !"W_H".equals(d)) throw fail(400, 0, "Unknown direction: " + d);
        return d;
    }

    private static int time(String hhmm) {
        if (hhmm == null || !hhmm.matches("\\d{1,2}:\\d{2}")) return -1;
        String[] t = hhmm.split(":");
        return Integer.parseInt(t[0]) < 24 && Integer.parseInt(t[1]) < 60 ? Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1]) : -1;
    }

    private JsonObject user(String id) {
        JsonObject u = id == null ? null : s.users.get(id);
        if (u == null) throw fail(404, 139, "No such user");
        return u;
    }

    private JsonObject group(String id) {
        JsonObject g = find(s.dataArr("groups"), "id", id);
        if (g == null) throw fail(404, 0, "No such group");
        return g;
    }

    private static JsonArray byCountry(JsonArray list, String country) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list)
            if (empty(country) || country.equalsIgnoreCase(str(e.getAsJsonObject(), "country"))) out.add(e);
        return out;
    }

    // ---------------------------------------------------------------- views

    /** What ProfileResponse reads: the caller's own profile. */
    JsonObject profile(JsonObject u, String token) {
        resetDaily(u);
        JsonObject p = copy(u, "id", "accountType", "email", "mobileNo", "firstName", "lastName", "gender", "country", "langCode", "accessToken",
                "externalId", "sponsorCode", "newsLetter", "preuveDeCovoiturage", "dailyHopizCount", "dailyLotteryCount", "monthlyHopsCount",
                "totalKMs", "numberOfLotteryTickets", "hopizCriedit", "birthDate", "mode", "photoChecksum", "userCar",
                "moneyAccountId", "moneyWalletId", "moneyBankAccountId");
        p.addProperty("authToken", token);
        JsonObject trip = activeTripOf(u);
        if (trip != null) p.addProperty("currentTripID", str(trip, "id"));
        JsonObject dest = activeDestinationOf(u);
        if (dest != null) p.addProperty("currentPedestrianDestinationId", str(dest, "id"));
        JsonArray open = new JsonArray();
        for (JsonObject req : s.requests.values()) {
            String state = str(req, "requestState");
            if (party(u, req) && (OPEN.contains(state) || ("ARRIVED".equals(state) && !arr(req, "reviewedBy").contains(u.get("id")))))
                open.add(str(req, "id"));
        }
        p.add("currentPedestrianJoinRequestIds", open);
        p.add("favorites", arr(u, "_favorites").deepCopy());
        String groupId = str(u, "groupId");
        if (groupId != null) {
            JsonObject g = group(groupId);
            p.add("userGroup", groupView(g));
            p.add("hwLines", linesView(u, g, "H_W"));
            p.add("whLines", linesView(u, g, "W_H"));
        }
        p.add("hwNavitiaLines", navitia(u, "H_W"));
        p.add("whNavitiaLines", navitia(u, "W_H"));
        p.addProperty("hasCommunity", groupId != null || community(u, null, 1).size() > 0);
        return p;
    }

    /** What UserResponse reads: another member as the viewer sees them. */
    JsonObject userView(JsonObject u, JsonObject viewer, String direction) {
        JsonObject v = copy(u, "id", "email", "firstName", "lastName", "gender", "mobileNo", "mode", "birthDate", "photoChecksum", "userCar");
        double sum = 0;
        int n = 0;
        for (JsonObject rv : s.reviews) if (str(u, "id").equals(str(rv, "userId"))) { sum += dbl(rv, "rank", 0); n++; }
        if (n > 0) v.addProperty("averageRank", sum / n);
        v.addProperty("blocked", viewer != null && arr(viewer, "_blocked").contains(u.get("id")));
        if (u.has("_lastLocation")) v.add("lastLocation", u.getAsJsonObject("_lastLocation").deepCopy());
        JsonArray favs = arr(u, "_favorites");
        v.add("favorites", favs.deepCopy());
        JsonArray dirs = new JsonArray();
        if (find(favs, "iconName", "FAV_ICO_HOME") != null && find(favs, "iconName", "FAV_ICO_WORK") != null) {
            dirs.add("H_W");
            dirs.add("W_H");
        }
        v.add("directions", dirs);
        Set<String> days = new LinkedHashSet<>();
        for (JsonElement a : arr(u, "_alerts"))
            if (direction == null || direction.equals(str(a.getAsJsonObject(), "direction"))) days.add(str(a.getAsJsonObject(), "day"));
        JsonArray dayList = new JsonArray();
        days.forEach(dayList::add);
        v.add("days", dayList);
        if (viewer != null && viewer != u && str(u, "groupId") != null && str(u, "groupId").equals(str(viewer, "groupId"))) {
            JsonObject inter = new JsonObject(), g = group(str(u, "groupId"));
            for (String dir : new String[]{"H_W", "W_H"}) {
                JsonObject points = new JsonObject();
                for (JsonElement id : arr(sub(u, "_lines"), dir))
                    if (arr(sub(viewer, "_lines"), dir).contains(id)) {
                        JsonObject line = find(arr(g, "lines"), "id", id.getAsString());
                        if (line != null) points.addProperty(str(line, "name"), str(line, "latitude") + "," + str(line, "longitude"));
                    }
                if (points.size() > 0) inter.add(dir, points);
            }
            v.add("intersections", inter);
            v.addProperty("groupMatchesAt", str(g, "groupName"));
        } else if (str(u, "groupId") != null) {
            v.add("userGroup", groupView(group(str(u, "groupId"))));
        }
        JsonArray polylines = new JsonArray();
        for (JsonObject t : s.trips.values())
            if (str(u, "id").equals(str(t, "driverId")) && str(t, "googlePolyline") != null) polylines.add(str(t, "googlePolyline"));
        while (polylines.size() > 3) polylines.remove(0);
        v.add("googlePolylines", polylines);
        JsonObject stats = sub(u, "_stats");
        v.add("weelStatistics", o("numberOfKMsConnected", dbl(stats, "numberOfKMsConnected", 0), "totalDrivenMinutes", integer(stats, "totalDrivenMinutes"),
                "numberOfTrips", integer(stats, "numberOfTrips"), "numberOfHop", integer(stats, "numberOfHop"), "numberOfHopiz", integer(stats, "numberOfHopiz")));
        return v;
    }

    private static JsonObject groupView(JsonObject g) {
        return copy(g, "id", "groupName", "address", "city", "zipCode", "latitude", "longitude", "imageChecksum");
    }

    /** The group's lines as StopOfInterestResponse, "selected" after the user's choice for that direction. */
    private JsonArray linesView(JsonObject u, JsonObject g, String direction) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(g, "lines")) {
            JsonObject line = copy(e.getAsJsonObject(), "id", "name", "address", "latitude", "longitude");
            int attached = 0;
            for (JsonObject other : s.users.values())
                if (str(g, "id").equals(str(other, "groupId")) && (arr(sub(other, "_lines"), "H_W").contains(line.get("id")) || arr(sub(other, "_lines"), "W_H").contains(line.get("id"))))
                    attached++;
            line.addProperty("attachedUsersCount", attached);
            line.addProperty("selected", u != null && direction != null && arr(sub(u, "_lines"), direction).contains(line.get("id")));
            out.add(line);
        }
        return out;
    }

    private JsonArray navitia(JsonObject u, String direction) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(u, "_navitia"))
            if (direction == null || direction.equals(str(e.getAsJsonObject(), "direction"))) out.add(e.deepCopy());
        return out;
    }

    private JsonArray updateNavitia(JsonObject me, JsonArray given) {
        Set<String> dirs = new LinkedHashSet<>();
        JsonArray kept = new JsonArray(), updated = new JsonArray();
        for (JsonElement e : given) {
            JsonObject soi = copy(e.getAsJsonObject(), "id", "direction", "network", "country", "name", "address", "latitude", "longitude", "selected", "color", "code", "textColor");
            dirs.add(direction(str(soi, "direction")));
            if (empty(str(soi, "id")) || "ID_UNKNOWN".equals(str(soi, "id"))) soi.addProperty("id", s.newId("soi"));
            updated.add(soi);
        }
        for (JsonElement e : arr(me, "_navitia")) if (!dirs.contains(str(e.getAsJsonObject(), "direction"))) kept.add(e);
        kept.addAll(updated);
        me.add("_navitia", kept);
        return updated.deepCopy();
    }

    private JsonObject storeItemView(JsonObject item) {
        JsonObject v = copy(item, "id", "title", "description", "eMailTemplateName", "productType", "productCategory", "imageChecksum", "fbShareMessage",
                "fbShareDiscountPrice", "price", "canPurchaseMultible", "mobileMixPanelKeys");
        Integer left = s.stock.get(str(item, "id"));
        if (left != null) v.addProperty("stockCount", String.valueOf(left));
        return v;
    }

    JsonObject tripView(JsonObject t, JsonObject viewer) {
        JsonObject v = copy(t, "id", "googlePolyline", "wazePolyline", "googleDirections", "endCity", "endZipCode", "tripState", "pedestrianDestinationId", "activeAfter");
        v.add("driver", userView(s.users.get(str(t, "driverId")), viewer, null));
        v.addProperty("createdOn", date((long) dbl(t, "createdOn", 0)));
        JsonObject dest = viewer == null ? null : activeDestinationOf(viewer);
        v.addProperty("clickable", dest == null || str(dest, "id").equals(str(t, "pedestrianDestinationId"))
                || distanceToPath(dbl(dest, "latitude", 0), dbl(dest, "longitude", 0), routeOf(t)) <= searchRadius());
        return v;
    }

    private JsonObject requestView(JsonObject req, JsonObject viewer) {
        return o("id", str(req, "id"), "requestState", str(req, "requestState"), "message", str(req, "message"),
                "createdOn", date((long) dbl(req, "createdOn", 0)),
                "pedestrian", userView(s.users.get(str(req, "pedestrianId")), viewer, null),
                "trip", tripView(s.trips.get(str(req, "tripId")), viewer));
    }

    private JsonObject destinationView(JsonObject d, JsonObject viewer) {
        JsonObject v = copy(d, "id", "address", "latitude", "longitude", "zipCode", "city", "joinRequestId", "activeAfter");
        v.addProperty("createdOn", date((long) dbl(d, "createdOn", 0)));
        v.add("pedestrian", userView(s.users.get(str(d, "pedestrianId")), viewer, null));
        return v;
    }

    // ---------------------------------------------------------------- addresses

    private JsonObject upsertFavorite(JsonObject u, JsonObject form, boolean mustExist) {
        JsonArray favs = arr(u, "_favorites");
        String icon = str(form, "iconName");
        JsonObject fav = empty(str(form, "id")) ? null : find(favs, "id", str(form, "id"));
        if (fav == null && mustExist) throw fail(404, 0, "No such favorite address");
        if (fav == null && ("FAV_ICO_HOME".equals(icon) || "FAV_ICO_WORK".equals(icon))) fav = find(favs, "iconName", icon);
        if (fav == null) {
            fav = o("id", s.newId("fav"));
            favs.add(fav);
        }
        if (empty(str(form, "address"))) throw fail(400, 0, "The address text is required");
        for (String k : new String[]{"latitude", "longitude", "address", "label", "iconName", "zipCode", "city"})
            if (form.has(k) && !form.get(k).isJsonNull()) fav.add(k, form.get(k));
        return fav.deepCopy();
    }

    private JsonObject addRecent(JsonObject u, JsonObject form) {
        JsonArray recents = arr(u, "_recents"), kept = new JsonArray();
        JsonObject item = copy(form, "latitude", "longitude", "address", "label", "zipCode", "city");
        item.addProperty("id", s.newId("recent"));
        kept.add(item);
        for (JsonElement e : recents) {
            JsonObject old = e.getAsJsonObject();
            boolean same = String.valueOf(str(old, "address")).equals(str(item, "address"))
                    || meters(dbl(old, "latitude", 0), dbl(old, "longitude", 0), dbl(item, "latitude", 0), dbl(item, "longitude", 0)) < 20;
            if (!same && kept.size() < 10) kept.add(old);
        }
        u.add("_recents", kept);
        return item.deepCopy();
    }

    // ---------------------------------------------------------------- community and poll

    private JsonArray community(JsonObject me, String direction, int page) {
        double radius = s.rule("communityRadiusMeters", 5000);
        JsonObject myHome = find(arr(me, "_favorites"), "iconName", "FAV_ICO_HOME"), myWork = find(arr(me, "_favorites"), "iconName", "FAV_ICO_WORK");
        List<JsonObject> members = new ArrayList<>();
        for (JsonObject u : s.users.values()) {
            if (u == me) continue;
            boolean sameGroup = str(me, "groupId") != null && str(me, "groupId").equals(str(u, "groupId"));
            JsonObject home = find(arr(u, "_favorites"), "iconName", "FAV_ICO_HOME"), work = find(arr(u, "_favorites"), "iconName", "FAV_ICO_WORK");
            boolean commute = myHome != null && myWork != null && home != null && work != null && near(myHome, home, radius) && near(myWork, work, radius);
            if (sameGroup || commute) members.add(u);
        }
        JsonArray out = new JsonArray();
        int size = 20, from = (Math.max(page, 1) - 1) * size;
        for (int i = from; i < Math.min(members.size(), from + size); i++) out.add(userView(members.get(i), me, direction));
        return out;
    }

    private static boolean near(JsonObject a, JsonObject b, double radius) {
        return meters(dbl(a, "latitude", 0), dbl(a, "longitude", 0), dbl(b, "latitude", 0), dbl(b, "longitude", 0)) <= radius;
    }

    private double searchRadius() {
        return Double.parseDouble(s.config("TRIP_SEARCH_RADIUS", "2000"));
    }

    /** user/getAllGPSPoints: stores the caller's position and answers the parts its requestType asks for. */
    private JsonObject poll(JsonObject me, JsonObject f) {
        String types = String.valueOf(str(f, "requestType"));
        JsonObject out = new JsonObject(), loc = f.getAsJsonObject("currentLocation");
        me.addProperty("appStatus", bool(f, "appStatus"));
        if (loc != null) {
            me.add("_lastLocation", o("latitude", dbl(loc, "lat", 0), "longitude", dbl(loc, "lng", 0)));
            me.addProperty("_locationTime", now());
            JsonObject trip = activeTripOf(me);
            if (trip != null) arr(trip, "gpsPoints").add(o("lat", dbl(loc, "lat", 0), "lng", dbl(loc, "lng", 0), "time", now()));
        }
        JsonObject here = me.getAsJsonObject("_lastLocation");
        if (types.contains("GET_SURROUNDING_USERS")) {
            double radius = parseDouble(str(f, "surroundingUserRadius"), "surroundingUserRadius");
            JsonArray around = new JsonArray();
            for (JsonObject u : s.users.values()) {
                JsonObject there = u.getAsJsonObject("_lastLocation");
                if (u == me || there == null || blockedEitherWay(me, u)) continue;
                if (here != null && meters(dbl(here, "latitude", 0), dbl(here, "longitude", 0), dbl(there, "latitude", 0), dbl(there, "longitude", 0)) > radius) continue;
                JsonObject trip = activeTripOf(u), dest = activeDestinationOf(u);
                around.add(o("id", str(u, "id"), "lastLocation", there.deepCopy(), "mode", str(u, "mode"), "firstName", str(u, "firstName"),
                        "lastName", str(u, "lastName"), "currentTripID", trip == null ? null : str(trip, "id"),
                        "pedestrianDestinationId", dest == null ? null : str(dest, "id")));
            }
            out.add("surrondingUsers", around);
        }
        if (types.contains("GET_PARTNER_LOCATION")) {
            JsonObject partner = s.users.get(str(f, "partnerId"));
            if (partner != null && partner.has("_lastLocation"))
                out.add("lastPartnerLocation", o("id", str(partner, "id"), "lastLocation", partner.get("_lastLocation").deepCopy()));
        }
        if (types.contains("GET_TRIP_STATUS")) {
            JsonObject req = tripStatus(me, s.trips.get(str(f, "tripId")));
            if (req != null) out.add("tripStatus", requestView(req, me));
        }
        if (types.contains("SEARCH_TRIP")) {
            JsonArray found = new JsonArray();
            JsonObject dest = activeDestinationOf(me);
            for (JsonObject t : s.trips.values()) {
                JsonObject driver = s.users.get(str(t, "driverId"));
                if (!"ACTIVE".equals(str(t, "tripState")) || driver == me || blockedEitherWay(me, driver)) continue;
                boolean proposed = dest != null && str(dest, "id").equals(str(t, "pedestrianDestinationId"));
                if (proposed || here == null || distanceToPath(dbl(here, "latitude", 0), dbl(here, "longitude", 0), routeOf(t)) <= searchRadius())
                    found.add(tripView(t, me));
            }
            out.add("trips", found);
        }
        return out;
    }

    /**
     * The request a poll reports for a trip: the pedestrian's own latest one; for the driver the open one,
     * else a request that reached an end state the driver has not been told of yet.
     */
    private JsonObject tripStatus(JsonObject me, JsonObject trip) {
        if (trip == null) return null;
        JsonObject latest = null, open = null, untold = null;
        for (JsonObject req : s.requests.values()) {
            if (!str(trip, "id").equals(str(req, "tripId"))) continue;
            if (str(me, "id").equals(str(req, "pedestrianId"))) latest = req;
            if (isDriver(me, req)) {
                if (OPEN.contains(str(req, "requestState"))) open = req;
                else if (!arr(req, "toldDriver").contains(new JsonPrimitive(str(req, "requestState")))) untold = req;
            }
        }
        if (latest != null) return latest;
        if (open != null) return open;
        if (untold != null) arr(untold, "toldDriver").add(str(untold, "requestState"));
        return untold;
    }

    private boolean blockedEitherWay(JsonObject a, JsonObject b) {
        return arr(a, "_blocked").contains(b.get("id")) || arr(b, "_blocked").contains(a.get("id"));
    }

    // ---------------------------------------------------------------- trips and requests

    JsonObject activeTripOf(JsonObject u) {
        for (JsonObject t : s.trips.values())
            if (str(u, "id").equals(str(t, "driverId")) && "ACTIVE".equals(str(t, "tripState"))) return t;
        return null;
    }

    private JsonObject activeDestinationOf(JsonObject u) {
        for (JsonObject d : s.destinations.values())
            if (str(u, "id").equals(str(d, "pedestrianId")) && isActive(d)) return d;
        return null;
    }

    /** A destination waits DESTINATION_EXPIRATION_TIME minutes past its start (activeAfter), then expires. */
    private boolean isActive(JsonObject d) {
        double minutes = dbl(d, "activeAfter", 0) + Double.parseDouble(s.config("DESTINATION_EXPIRATION_TIME", "30"));
        if ("ACTIVE".equals(str(d, "state")) && now() > dbl(d, "createdOn", 0) + minutes * 60000) d.addProperty("state", "EXPIRED");
        return "ACTIVE".equals(str(d, "state"));
    }

    private JsonObject trip(String id) {
        JsonObject t = id == null ? null : s.trips.get(id);
        if (t == null) throw fail(404, 0, "No such trip");
        return t;
    }

    private JsonObject ownTrip(JsonObject me, String id) {
        JsonObject t = trip(id);
        if (!str(me, "id").equals(str(t, "driverId"))) throw fail(403, 0, "This trip is not yours");
        return t;
    }

    private JsonObject request(String id) {
        JsonObject req = id == null ? null : s.requests.get(id);
        if (req == null) throw fail(404, 0, "No such request");
        return req;
    }

    private boolean isDriver(JsonObject u, JsonObject req) {
        return str(u, "id").equals(str(s.trips.get(str(req, "tripId")), "driverId"));
    }

    private boolean party(JsonObject u, JsonObject req) {
        return isDriver(u, req) || str(u, "id").equals(str(req, "pedestrianId"));
    }

    /** Points of the trip's route, from its polyline or else from the directions it was given. */
    static List<double[]> routeOf(JsonObject t) {
        List<double[]> points = decodePolyline(str(t, "googlePolyline"));
        JsonElement dir = t.get("googleDirections");
        if (points.isEmpty() && dir != null && dir.isJsonObject())
            for (JsonElement step : arr(dir.getAsJsonObject(), "steps"))
                points.addAll(decodePolyline(str(step.getAsJsonObject().getAsJsonObject("polyline"), "points")));
        return points;
    }

    private Object startTrip(JsonObject me, JsonObject f) {
        if (!"DRIVER".equals(str(me, "mode"))) throw fail(409, 0, "Switch to driver mode to publish a trip");
        JsonElement dir = f.get("googleDirections");
        if (empty(str(f, "googlePolyline")) && (dir == null || !dir.isJsonObject())) throw fail(400, 0, "The trip needs a route");
        String destId = str(f, "pedestrianDestinationId");
        if (destId != null && (s.destinations.get(destId) == null || !isActive(s.destinations.get(destId))))
            throw fail(409, 0, "This pedestrian no longer waits for a ride");
        JsonObject previous = activeTripOf(me);
        if (previous != null) finish(me, previous, "ENDED", null);
        JsonObject t = copy(f, "googleDirections", "wazePolyline", "googlePolyline", "activeAfter", "endCity", "endZipCode", "startCity", "startZipCode", "pedestrianDestinationId");
        t.addProperty("id", s.newId("trip"));
        t.addProperty("driverId", str(me, "id"));
        t.addProperty("tripState", "ACTIVE");
        t.addProperty("createdOn", now());
        t.addProperty("distanceKm", 0);
        s.trips.put(str(t, "id"), t);
        add(sub(me, "_stats"), "numberOfTrips", 1);
        return tripView(t, me);
    }

    /** Ends or cancels a trip; its requests move on so the pedestrians see it on their next poll. */
    private Object finish(JsonObject me, JsonObject t, String state, JsonObject where) {
        if (!"ACTIVE".equals(str(t, "tripState")) && !"INACTIVE".equals(str(t, "tripState"))) return null;
        t.addProperty("tripState", state);
        t.addProperty("endedOn", now());
        if (where != null) t.add("endLocation", where);
        boolean shared = false;
        for (JsonObject req : s.requests.values()) {
            if (!str(t, "id").equals(str(req, "tripId"))) continue;
            String rs = str(req, "requestState");
            if (rs.equals("REQUESTED")) set(req, "CANCELED");
            if (rs.equals("ACCEPTED")) set(req, "CANCELED_AFTER_ACCEPTED");
            if (rs.equals("BOARDED")) set(req, "ARRIVED");
            shared |= "ARRIVED".equals(str(req, "requestState"));
        }
        JsonObject stats = sub(me, "_stats");
        add(stats, "totalDrivenMinutes", (now() - (long) dbl(t, "createdOn", now())) / 60000);
        if (shared) add(stats, "numberOfKMsConnected", dbl(t, "distanceKm", 0));
        return null;
    }

    private Object join(JsonObject me, JsonObject t) {
        JsonObject driver = s.users.get(str(t, "driverId"));
        if (!"ACTIVE".equals(str(t, "tripState"))) throw fail(409, 0, "This trip is no longer available");
        if (driver == me) throw fail(400, 0, "You cannot join your own trip");
        if (blockedEitherWay(me, driver)) throw fail(403, 0, "This trip is not available to you");
        for (JsonObject req : s.requests.values())
            if (str(me, "id").equals(str(req, "pedestrianId")) && OPEN.contains(str(req, "requestState"))) {
                if (str(t, "id").equals(str(req, "tripId"))) return requestView(req, me);
                throw fail(409, 0, "You already have a ride in progress");
            }
        JsonObject dest = activeDestinationOf(me);
        JsonObject req = o("id", s.newId("request"), "tripId", str(t, "id"), "pedestrianId", str(me, "id"), "requestState", "REQUESTED",
                "message", str(me, "firstName") + " asks to ride with you", "createdOn", now(), "updatedOn", now(),
                "destinationId", dest == null ? null : str(dest, "id"));
        s.requests.put(str(req, "id"), req);
        if (dest != null) dest.addProperty("joinRequestId", str(req, "id"));
        return requestView(req, me);
    }

    /** Moves a request from one state to the next, if the caller is the party that may do it. */
    private Object move(JsonObject me, Req r, boolean byDriver, String from, String to) {
        JsonObject req = request(r.q("requestId"));
        boolean allowed = byDriver ? isDriver(me, req) : str(me, "id").equals(str(req, "pedestrianId"));
        if (!allowed) throw fail(403, 0, "This request is not yours");
        if (!from.equals(str(req, "requestState"))) throw fail(409, 0, "This request is " + str(req, "requestState").toLowerCase(Locale.ROOT));
        set(req, to);
        return null;
    }

    private static void set(JsonObject req, String state) {
        req.addProperty("requestState", state);
        req.addProperty("updatedOn", now());
    }

    private Object review(JsonObject me, String tripId, JsonObject about, JsonObject form) {
        JsonObject t = trip(tripId);
        float rank = (float) dbl(form, "rank", -1);
        if (rank < 0 || rank > 5) throw fail(400, 0, "The rating must be between 0 and 5");
        JsonObject shared = null;
        for (JsonObject req : s.requests.values())
            if (str(t, "id").equals(str(req, "tripId")) && party(me, req) && party(about, req) && me != about) shared = req;
        if (shared == null) throw fail(403, 0, "You did not share this trip");
        arr(shared, "reviewedBy").add(str(me, "id"));
        s.reviews.add(o("id", s.newId("review"), "tripId", tripId, "userId", str(about, "id"), "reporterId", str(me, "id"),
                "text", str(form, "text"), "rank", rank, "createdOn", now()));
        return null;
    }

    private Object addDestination(JsonObject me, JsonObject f) {
        if (!f.has("latitude") || !f.has("longitude")) throw fail(400, 0, "The destination needs a position");
        JsonObject old = activeDestinationOf(me);
        if (old != null) closeDestination(old, "CANCELED");
        JsonObject d = copy(f, "address", "latitude", "longitude", "zipCode", "city", "activeAfter");
        d.addProperty("id", s.newId("destination"));
        d.addProperty("pedestrianId", str(me, "id"));
        d.addProperty("state", "ACTIVE");
        d.addProperty("createdOn", now());
        s.destinations.put(str(d, "id"), d);
        return destinationView(d, me);
    }

    private void closeDestination(JsonObject d, String state) {
        d.addProperty("state", state);
    }

    // ---------------------------------------------------------------- scores, store, wallet

    /** Daily counters start again each day. */
    private static void resetDaily(JsonObject u) {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        if (!today.equals(str(u, "_day"))) {
            u.addProperty("_day", today);
            u.addProperty("dailyHopizCount", 0);
            u.addProperty("dailyLotteryCount", 0);
        }
    }

    private Object drivenDistance(JsonObject me, Req r) {
        JsonObject t = ownTrip(me, r.q("tripId"));
        double km = parseDouble(r.q("distance"), "distance");
        if (km < 0) throw fail(400, 0, "The distance cannot be negative");
        resetDaily(me);
        add(t, "distanceKm", km);
        add(me, "totalKMs", km);
        int hopiz = (int) Math.max(0, Math.min(km * s.rule("hopizPerKm", 100), s.rule("maxDailyHopiz", 2000) - integer(me, "dailyHopizCount")));
        add(me, "hopizCriedit", hopiz);
        add(me, "dailyHopizCount", hopiz);
        add(sub(me, "_stats"), "numberOfHopiz", hopiz);
        int lottery = 0;
        if ("true".equals(r.q("addLottery")) && "true".equalsIgnoreCase(s.config("LOTTERY_AVAILABLE", "true"))
                && integer(me, "dailyLotteryCount") < Integer.parseInt(s.config("MAX_DAILY_LOTTERY", "1"))) {
            lottery = 1;
            add(me, "numberOfLotteryTickets", 1);
            add(me, "dailyLotteryCount", 1);
        }
        return o("lotteriesGained", lottery, "hopizGained", hopiz, "dailyHopizCount", integer(me, "dailyHopizCount"), "dailyLotteryCount", integer(me, "dailyLotteryCount"));
    }

    private Object purchase(JsonObject me, Req r) {
        JsonObject item = find(s.dataArr("storeItems"), "id", r.q("productId"));
        if (item == null) throw fail(404, 0, "No such product");
        int qty = r.q("qty") == null ? 1 : (int) parseDouble(r.q("qty"), "qty");
        if (qty < 1 || (qty > 1 && !bool(item, "canPurchaseMultible"))) throw fail(400, 0, "Invalid quantity");
        int unit = "true".equals(r.q("hasFBDiscount")) && integer(item, "fbShareDiscountPrice") > 0 ? integer(item, "fbShareDiscountPrice") : integer(item, "price");
        Integer left = s.stock.get(str(item, "id"));
        if (left != null && left < qty) throw fail(409, 0, "This product is out of stock");
        if (integer(me, "hopizCriedit") < unit * qty) throw fail(409, 0, "You do not have enough Hopiz for this product");
        add(me, "hopizCriedit", -unit * qty);
        if (left != null) s.stock.put(str(item, "id"), left - qty);
        s.purchases.add(o("id", s.newId("purchase"), "userId", str(me, "id"), "productId", str(item, "id"), "qty", qty, "price", unit * qty, "createdOn", now()));
        return o("user", profile(me, r.token), "userMessage", "Your order of " + str(item, "title") + " is confirmed");
    }

    private Object lottery(String country) {
        for (JsonElement e : byCountry(s.dataArr("lotteries"), country)) {
            JsonObject l = e.getAsJsonObject();
            JsonObject v = copy(l, "id", "title", "description", "lotsDesc", "rules", "drawDateDesc", "currentLottery", "previousResult", "rulePdfUrl");
            JsonObject prize = find(s.dataArr("storeItems"), "id", str(l, "prizeId"));
            if (prize != null) v.add("prize", storeItemView(prize));
            if (str(l, "auctionDate") != null) v.addProperty("auctionDate", date(java.time.Instant.parse(str(l, "auctionDate")).toEpochMilli()));
            return v;
        }
        throw fail(404, 0, "No lottery runs in this country");
    }

    /** The user's wallets (WalletObject), one per currency of data.json "wallets", balances from the rewards. */
    private JsonArray wallets(JsonObject me, String country) {
        JsonArray out = new JsonArray();
        int shared = 0, boarded = 0;
        for (JsonObject req : s.requests.values()) {
            String st = str(req, "requestState");
            if (!"BOARDED".equals(st) && !"ARRIVED".equals(st)) continue;
            if (isDriver(me, req)) shared++;
            if (str(me, "id").equals(str(req, "pedestrianId"))) boarded++;
        }
        for (JsonElement e : byCountry(s.dataArr("wallets"), country)) {
            JsonObject w = e.getAsJsonObject(), mine = sub(sub(me, "_wallets"), str(w, "currency"));
            JsonObject v = copy(w, "id", "currencyCode", "currencySign", "currency", "country", "currencyPhotoChecksum");
            v.addProperty("currencyImageCheckSum", str(w, "currencyPhotoChecksum"));
            v.addProperty("balance", dbl(mine, "balance", 0));
            v.addProperty("onHoldBalance", dbl(mine, "onHoldBalance", 0));
            v.addProperty("totalBalance", dbl(mine, "balance", 0) + dbl(mine, "onHoldBalance", 0));
            v.addProperty("gain", dbl(mine, "gain", 0));
            v.addProperty("sharedTripsCount", shared);
            v.addProperty("pedestrianBoardedRequestsCount", boarded);
            v.addProperty("Active", "true");
            out.add(v);
        }
        return out;
    }

    /** The bytes of one named part of a multipart/form-data body. */
    private static byte[] multipartFile(Req r, String name) {
        String type = String.valueOf(r.contentType);
        int b = type.indexOf("boundary=");
        if (b < 0) throw fail(400, 0, "A multipart body is expected");
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"" + name + "\"")) continue;
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        throw fail(400, 0, "The part \"" + name + "\" is missing");
    }

    /** Adds a reward to the user's wallet of that currency (used by the cloud functions). */
    void credit(JsonObject u, String currency, double value) {
        JsonObject w = sub(sub(u, "_wallets"), currency);
        add(w, "balance", value);
        add(w, "gain", value);
    }
}
