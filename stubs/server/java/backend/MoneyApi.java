// Stand-in for the money API (ApiMoneyService), served under /money/ by StandInServer: one command
// endpoint that carries the money API's own method, URL and JSON body.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import static backend.StandInServer.*;

final class MoneyApi {
    private final StandInServer s;
    private final Map<String, Map<String, JsonObject>> tables = new LinkedHashMap<>();

    MoneyApi(StandInServer s) {
        this.s = s;
    }

    Map<String, JsonObject> table(String kind) {
        return tables.computeIfAbsent(kind, k -> new LinkedHashMap<>());
    }

    /** Money API refusals carry the API's own "code" (e.g. 2206, 2307) and the app's ErrorResponse fields. */
    private static Fail error(int status, int code, String message) {
        return new Fail(status, o("code", code, "message", message, "errorCode", code, "clientError", true, "userMessage", message, "exceptionMessage", message));
    }

    /** The command fields arrive URL-encoded; text that is plainly not encoded is taken as is. */
    private static String decode(String v) {
        if (v == null || v.startsWith("{") || v.startsWith("[") || v.startsWith("/")) return v;
        return URLDecoder.decode(v, StandardCharsets.UTF_8);
    }

    Object handle(Req r) {
        if (!("POST".equals(r.method) && "money/executeCommand".equals(r.path))) throw fail(404, 0, "No such call: " + r.method + " " + r.path);
        JsonObject me = s.auth(r), cmd = r.obj();
        String method = String.valueOf(str(cmd, "requestType")).toUpperCase(Locale.ROOT), url = decode(str(cmd, "requestUrl")), text = decode(str(cmd, "jsonBody"));
        if (url == null) throw error(400, 2100, "requestUrl is required");
        JsonElement body;
        try {
            body = empty(text) ? null : JsonParser.parseString(text);
        } catch (RuntimeException e) {
            throw error(400, 2100, "Malformed JSON body");
        }
        int qm = url.indexOf('?');
        Map<String, String> query = parseQuery(qm < 0 ? null : url.substring(qm + 1));
        String[] seg = (qm < 0 ? url : url.substring(0, qm)).replaceAll("^/+|/+$", "").split("/");
        String id = seg.length > 1 ? seg[1] : null;
        if (seg.length > 1 && !(seg[0].equals("accounts") && seg[1].equals("standard"))) seg[1] = "{id}";
        String route = method + " " + String.join("/", seg);
        switch (route) {
            case "POST accounts/standard": return createAccount(me, obj(body));
            case "GET accounts/standard": {
                JsonArray out = new JsonArray();
                for (JsonObject a : table("accounts").values())
                    if (str(a, "email") != null && str(a, "email").equalsIgnoreCase(query.get("email")) && own(me, a)) out.add(accountView(a));
                return out;
            }
            case "GET accounts/{id}": return accountView(account(me, id));
            case "PUT accounts/{id}/standard": {
                JsonObject a = account(me, id), f = obj(body);
                for (String k : new String[]{"subscriber", "address"})
                    if (f.get(k) instanceof JsonObject) for (Map.Entry<String, JsonElement> e : f.getAsJsonObject(k).entrySet()) sub(a, k).add(e.getKey(), e.getValue());
                if (!empty(str(f, "email"))) a.addProperty("email", str(f, "email"));
                return null;
            }
            case "PUT accounts/{id}/documents": {
                JsonObject a = account(me, id);
                if (body == null || !body.isJsonArray()) throw error(400, 2100, "A list of documents is expected");
                for (JsonElement e : body.getAsJsonArray()) {
                    JsonObject d = e.getAsJsonObject();
                    String type = str(d, "type");
                    if (!"PROOF_OF_ID".equals(type) && !"PROOF_OF_IBAN".equals(type)) throw error(400, 2100, "Unknown document type " + type);
                    JsonArray fileIds = new JsonArray();
                    for (JsonElement f : arr(d, "files")) {
                        try {
                            fileIds.add(s.storeFile(Base64.getMimeDecoder().decode(String.valueOf(str(f.getAsJsonObject(), "content")))));
                        } catch (IllegalArgumentException ex) {
                            throw error(400, 2100, "The document content is not base64");
                        }
                    }
                    if (fileIds.size() == 0) throw error(400, 2100, "The document has no file");
                    JsonArray docs = arr(a, "documents");
                    JsonObject old = find(docs, "type", type);
                    if (old != null) docs.remove(old);
                    docs.add(o("type", type, "status", "CREATED", "files", fileIds));
                }
                return null;
            }
            case "GET accounts/{id}/documents": {
                JsonArray out = new JsonArray();
                for (JsonElement d : arr(account(me, id), "documents")) out.add(copy(d.getAsJsonObject(), "type", "status", "validation_error", "validation_desc"));
                return out;
            }
            case "PUT accounts/{id}/validations/LEVEL_2/submit": {
                JsonObject a = account(me, id), address = sub(a, "address");
                JsonArray docs = arr(a, "documents");
                if (find(docs, "type", "PROOF_OF_ID") == null || find(docs, "type", "PROOF_OF_IBAN") == null)
                    throw error(400, 2501, "Both the identity and IBAN proofs are required");
                if (empty(str(address, "label1")) || empty(str(address, "zip_code")) || empty(str(address, "city")))
                    throw error(400, 2502, "The address is incomplete");
                for (JsonElement d : docs) d.getAsJsonObject().addProperty("status", "TO_VALIDATE");
                a.addProperty("kyc_status", "LEVEL_2_SUBMITTED");
                return null;
            }
            case "POST wallets": {
                JsonObject f = obj(body), a = account(me, str(f, "account_id"));
                String currency = str(f, "currency");
                if (!"EUR".equals(currency) && !"CAD".equals(currency)) throw error(400, 2100, "Unknown currency " + currency);
                JsonObject w = o("id", s.newId("wallet"), "account_id", str(a, "id"), "currency", currency, "type", str(f, "type"),
                        "available_balance", 0, "status", "ACTIVE", "creation_date", moneyDate(now()));
                table("wallets").put(str(w, "id"), w);
                return w.deepCopy();
            }
            case "GET wallets/{id}": return wallet(me, id).deepCopy();
            case "GET transactions": {
                JsonObject w = wallet(me, query.get("walletId"));
                int page = Math.max(1, number(query.get("page"), 1)), per = Math.max(1, number(query.get("per_page"), 100));
                JsonArray all = new JsonArray(), out = new JsonArray();
                for (JsonObject t : table("transactions").values())
                    if (str(w, "id").equals(str(t, "wallet_id")) && (query.get("type") == null || query.get("type").equals(str(t, "type")))) all.add(t.deepCopy());
                for (int i = (page - 1) * per; i < Math.min(all.size(), page * per); i++) out.add(all.get(i));
                return out;
            }
            case "POST bankaccounts": {
                JsonObject f = obj(body), a = account(me, str(f, "account_id"));
                String iban = String.valueOf(str(f, "number")).replace(" ", "").toUpperCase(Locale.ROOT), bic = String.valueOf(str(f, "bic")).toUpperCase(Locale.ROOT);
                if (!iban.matches("[A-Z]{2}\\d{2}[A-Z0-9]{11,30}")) throw error(400, 2100, "This IBAN is not valid");
                if (!bic.matches("[A-Z0-9]{8}([A-Z0-9]{3})?")) throw error(400, 2100, "This BIC is not valid");
                for (JsonObject b : table("bankaccounts").values())
                    if (str(a, "id").equals(str(b, "account_id")) && iban.equals(str(b, "number")) && !"DELETED".equals(str(b, "status")))
                        throw error(400, 2307, "This bank account already exists");
                JsonObject b = o("id", s.newId("bankaccount"), "account_id", str(a, "id"), "number", iban, "bic", bic, "holder_name", str(f, "holder_name"), "status", "VALIDATED");
                table("bankaccounts").put(str(b, "id"), b);
                return o("id", str(b, "id"), "iban", mask(iban), "bic", bic, "status", "VALIDATED");
            }
            case "GET bankaccounts/{id}": {
                JsonObject b = bankAccount(me, id);
                return o("id", str(b, "id"), "bic", str(b, "bic"), "number", mask(str(b, "number")), "status", str(b, "status"));
            }
            case "GET bankaccounts": {
                JsonArray out = new JsonArray();
                JsonObject a = account(me, query.get("account_id"));
                for (JsonObject b : table("bankaccounts").values())
                    if (str(a, "id").equals(str(b, "account_id")) && !"DELETED".equals(str(b, "status")))
                        out.add(o("id", str(b, "id"), "iban", mask(str(b, "number")), "bic", str(b, "bic"), "holder_name", str(b, "holder_name"), "status", str(b, "status")));
                return out;
            }
            case "DELETE bankaccounts/{id}":
                bankAccount(me, id).addProperty("status", "DELETED");
                return null;
            case "POST cash-out": return cashOut(me, obj(body));
            default:
                throw error(404, 2000, "No such money API call: " + method + " " + url);
        }
    }

    private JsonObject createAccount(JsonObject me, JsonObject f) {
        String email = str(f, "email");
        if (empty(email)) throw error(400, 2100, "The e-mail is required");
        for (JsonObject a : table("accounts").values())
            if (email.equalsIgnoreCase(str(a, "email"))) throw error(400, 2206, "An account already uses this e-mail");
        JsonObject sub = f.getAsJsonObject("subscriber");
        if (sub == null || empty(str(sub, "firstname")) || empty(str(sub, "lastname")) || empty(str(sub, "birthdate")))
            throw error(400, 2100, "The subscriber's names and birth date are required");
        JsonObject a = copy(f, "email", "subscriber", "address");
        a.addProperty("id", s.newId("account"));
        a.addProperty("ownerId", str(me, "id"));
        a.addProperty("status", "ACTIVE");
        a.addProperty("kyc_status", "NONE");
        table("accounts").put(str(a, "id"), a);
        return accountView(a);
    }

    private Object cashOut(JsonObject me, JsonObject f) {
        JsonObject w = wallet(me, str(f, "sender_wallet_id")), b = bankAccount(me, str(f, "bankaccount_id"));
        double amount = dbl(f, "amount", 0);
        if (!str(w, "account_id").equals(str(b, "account_id")) || "DELETED".equals(str(b, "status"))) throw error(400, 2100, "This bank account cannot receive from this wallet");
        if (amount <= 0) throw error(400, 2100, "The amount must be positive");
        if (amount > dbl(w, "available_balance", 0)) throw error(400, 2401, "The balance is too low for this cash-out");
        for (JsonObject t : table("transactions").values())
            if (str(f, "partner_ref") != null && str(f, "partner_ref").equals(str(t, "partner_ref"))) throw error(400, 2402, "This cash-out was already made");
        add(w, "available_balance", -amount);
        JsonObject t = o("id", s.newId("transaction"), "wallet_id", str(w, "id"), "bankaccount_id", str(b, "id"), "type", "CASH_OUT", "amount", amount,
                "currency", str(w, "currency"), "partner_ref", str(f, "partner_ref"), "status", "VALIDATED", "creation_date", moneyDate(now()));
        table("transactions").put(str(t, "id"), t);
        return t.deepCopy();
    }

    /** Adds money to a wallet, if it exists (rewards paid by the cloud functions). */
    void credit(String walletId, double amount) {
        JsonObject w = walletId == null ? null : table("wallets").get(walletId);
        if (w != null) add(w, "available_balance", amount);
    }

    private static int number(String v, int def) {
        try {
            return v == null ? def : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw error(400, 2100, "Invalid number " + v);
        }
    }

    private static JsonObject obj(JsonElement body) {
        if (body == null || !body.isJsonObject()) throw error(400, 2100, "A JSON object is expected");
        return body.getAsJsonObject();
    }

    private static boolean own(JsonObject me, JsonObject a) {
        return str(me, "id").equals(str(a, "ownerId"));
    }

    private JsonObject account(JsonObject me, String id) {
        JsonObject a = id == null ? null : table("accounts").get(id);
        if (a == null) throw error(404, 2000, "No such account");
        if (!own(me, a)) throw error(403, 2001, "This account is not yours");
        return a;
    }

    private JsonObject wallet(JsonObject me, String id) {
        JsonObject w = id == null ? null : table("wallets").get(id);
        if (w == null) throw error(404, 2000, "No such wallet");
        account(me, str(w, "account_id"));
        return w;
    }

    private JsonObject bankAccount(JsonObject me, String id) {
        JsonObject b = id == null ? null : table("bankaccounts").get(id);
        if (b == null) throw error(404, 2000, "No such bank account");
        account(me, str(b, "account_id"));
        return b;
    }

    private static JsonObject accountView(JsonObject a) {
        return copy(a, "id", "email", "subscriber", "address", "status", "kyc_status");
    }

    private static String mask(String iban) {
        return iban.length() <= 8 ? iban : iban.substring(0, 4) + "X".repeat(iban.length() - 8) + iban.substring(iban.length() - 4);
    }

    /** The money API's dates, e.g. "2024-05-31T10:15:00+0200". */
    private static String moneyDate(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date(ms));
    }
}
