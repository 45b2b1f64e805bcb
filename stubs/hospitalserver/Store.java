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
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.function.Predicate;

public class Store {

    private final String baseUrl;
    private final JsonObject data;
    /** sessionId -> the account's mobile */
    private final Map<String, String> sessions = new HashMap<>();
    private int lastId = 1000;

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

    public JsonObject accountOfSession(String sessionId) {
        String mobile = sessions.get(sessionId);
        return mobile == null ? null : find("accounts", "mobile", mobile);
    }

    public String newSession(JsonObject account) {
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, str(account, "mobile"));
        return sessionId;
    }

    public void endSession(String sessionId) {
        sessions.remove(sessionId);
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

    /** a copy for the wire: the server's own paths ("/images/…", "/html/…") become absolute URLs */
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
        if (primitive.isString() && (primitive.getAsString().startsWith("/images/") || primitive.getAsString().startsWith("/html/"))) {
            return new JsonPrimitive(baseUrl + primitive.getAsString());
        }
        return primitive;
    }
}
