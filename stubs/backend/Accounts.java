/*
 * Part of the backend stand-in (see BackendServer): look-ups shared by the account families. Users
 * are found by the session tokens that log-in issues (kept in data "sessions": token -> userId,
 * refresh token and expiry, an hour after log-in).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class Accounts {

    private Accounts() {
    }

    /** The objects of the array under key whose field equals value. */
    static List<JsonObject> where(JsonObject data, String key, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray(key)) {
            JsonObject item = element.getAsJsonObject();
            if (item.has(field) && item.get(field).getAsString().equals(value)) {
                found.add(item);
            }
        }
        return found;
    }

    static JsonObject find(JsonObject data, String key, String field, String value) {
        List<JsonObject> found = value == null ? List.of() : where(data, key, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Issues a session token (and a refresh token) for the user. */
    static String login(BackendServer server, JsonObject user) {
        String token = "tok-" + UUID.randomUUID();
        JsonObject session = new JsonObject();
        session.addProperty("userId", user.get("id").getAsString());
        session.addProperty("refresh", "ref-" + UUID.randomUUID());
        session.addProperty("expires", Instant.now().plusSeconds(3600).toString());
        server.data.getAsJsonObject("sessions").add(token, session);
        return token;
    }

    /** The user holding the live token (a bare token or "Bearer token"), or null. */
    static JsonObject user(BackendServer server, String token) {
        if (token == null) {
            return null;
        }
        JsonObject session = server.data.getAsJsonObject("sessions").getAsJsonObject(token.replaceFirst("^Bearer ", ""));
        boolean live = session != null && Instant.parse(text(session, "expires")).isAfter(Instant.now());
        return live ? find(server.data, "users", "id", text(session, "userId")) : null;
    }

    static String now() {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(Instant.now());
    }

    /** Marks a polled module as changed: a new version and lastSync. */
    static void touch(BackendServer server, String module) {
        JsonObject entry = find(server.data, "modules", "name", module);
        if (entry != null) {
            entry.addProperty("version", entry.get("version").getAsLong() + 1);
            entry.addProperty("lastSync", now());
        }
    }

    static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        array.forEach(element -> list.add(element.getAsString()));
        return list;
    }

    static BackendServer.Response fail(int status, int err, String text) {
        return BackendServer.Response.status(status, BackendServer.error(err, text));
    }
}
