/*
 * The backend replacement's state (see HospitalServer): the seed data as a JSON tree, the sessions,
 * and the helpers the endpoints share. Callers hold its lock.
 */
package hospitalserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.function.Predicate;

public class Store {

    private final String baseUrl;
    private final JsonObject data;
    /** sessionId -> what the server keeps for one client */
    private final Map<String, Session> sessions = new HashMap<>();
    /** mobile -> the last SMS code sent to it (the SMS gateway is not rebuilt: codes go to the log) */
    private final Map<String, String> smsSent = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** one client's server-side state; a session exists before any login */
    public static class Session {
        final String id;
        /** the logged-in account's userId, or null */
        String userId;
        /** the mobile and the code of the last SMS this client asked for */
        String smsMobile;
        String smsCode;
        /** a mobile proved by its SMS code (password reset, change of mobile) */
        String verifiedMobile;
        /** a mobile registered in this session and waiting for its other info */
        String registeredMobile;

        Session(String id) {
            this.id = id;
        }
    }
    private int lastId = 1000;
    /** uploaded images by file name, served under /images/ */
    final Map<String, byte[]> uploads = new HashMap<>();

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
        try (Reader reader = new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** the named collection of the data (hospitals, notices, accounts, …) */
    public JsonArray list(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    public JsonObject object(String name) {
        return data.getAsJsonObject(name);
    }

    /** the first item of the collection whose key has the value, or null */
    public JsonObject find(String name, String key, String value) {
        for (JsonElement item : list(name)) {
            if (value.equals(str(item.getAsJsonObject(), key))) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** the first item of the collection whose key has the value, refused with the message when there is none */
    public JsonObject require(String name, String key, String value, String message) throws HospitalServer.ApiError {
        JsonObject item = find(name, key, value);
        if (item == null) {
            throw new HospitalServer.ApiError("notFound", message);
        }
        return item;
    }

    /** the item whose key has the value, refused as not found unless it belongs to the account */
    public JsonObject owned(String name, String key, String value, JsonObject account, String message) throws HospitalServer.ApiError {
        JsonObject item = find(name, key, value);
        if (item == null || account == null || !str(item, "userId").equals(str(account, "userId"))) {
            throw new HospitalServer.ApiError("notFound", message);
        }
        return item;
    }

    /** the items that match, in order */
    public JsonArray filter(String name, Predicate<JsonObject> test) {
        JsonArray out = new JsonArray();
        for (JsonElement item : list(name)) {
            if (test.test(item.getAsJsonObject())) {
                out.add(item);
            }
        }
        return out;
    }

    public String nextId() {
        return String.valueOf(++lastId);
    }

    /** the client's session, a new one when the id is unknown */
    public Session session(String sessionId) {
        Session session = sessions.get(sessionId);
        if (session == null) {
            session = new Session(UUID.randomUUID().toString().replace("-", ""));
            sessions.put(session.id, session);
        }
        return session;
    }

    public JsonObject accountOfSession(Session session) {
        return session.userId == null ? null : find("accounts", "userId", session.userId);
    }

    /** makes a random 6-digit code for the mobile, "sends" it to the log and keeps it in the session */
    void sendSms(Session session, String mobile) {
        session.smsMobile = mobile;
        session.smsCode = String.format("%06d", random.nextInt(1000000));
        smsSent.put(mobile, session.smsCode);
        HospitalServer.LOG.info("SMS to " + mobile + ": 验证码 " + session.smsCode);
    }

    /** the last code sent to a mobile, as the phone that got the SMS would read it */
    public String lastSms(String mobile) {
        return smsSent.get(mobile);
    }

    /** page p (from 1) of size items, as {"list": […]} */
    public static JsonObject page(JsonArray items, int p, int size) {
        JsonArray list = new JsonArray();
        for (int i = (p - 1) * size; i < Math.min(items.size(), p * size); i++) {
            list.add(items.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("list", list);
        return page;
    }

    public static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** a copy for the wire: the server's own paths ("/images/…", "/html/…", "/download/…"), alone or comma-joined, become absolute URLs */
    JsonElement external(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return element;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(external(item));
            }
            return copy;
        }
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), external(entry.getValue()));
            }
            return copy;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isString() && (primitive.getAsString().matches("/(images|html|download)/.*"))) {
            return new JsonPrimitive(primitive.getAsString().replaceAll("(^|,)(?=/)", "$1" + baseUrl));
        }
        return primitive;
    }
}
