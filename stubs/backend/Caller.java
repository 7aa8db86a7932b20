/*
 * Part of the backend stand-in (see BackendServer): who sends a request, read from its session
 * token and profile header, and the small JSON and time helpers the personal families share.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

final class Caller {

    /** The user id the session belongs to. */
    final String user;
    /** The profile named by IRIS-PROFILE-ID when it is one of the user's, otherwise null. */
    final String profile;

    private Caller(String user, String profile) {
        this.user = user;
        this.profile = profile;
    }

    /** The key of the caller's personal data: the profile when one is named, else the user. */
    String owner() {
        return profile != null ? profile : user;
    }

    /** The caller of a request whose token (Authorization header, else userSessionToken) is a live session, or null. */
    static Caller of(BackendServer server, BackendServer.Request request) {
        String token = request.header("Authorization");
        if (token == null || token.isEmpty()) {
            token = request.query("userSessionToken");
        }
        String user = userOf(server, token);
        if (user == null) {
            return null;
        }
        String profile = request.header("IRIS-PROFILE-ID");
        return new Caller(user, hasProfile(server, user, profile) ? profile : null);
    }

    /** The user of a live session token, or null (unknown, logged out or expired). */
    static String userOf(BackendServer server, String token) {
        JsonObject user = Accounts.user(server, token);
        return user == null ? null : text(user, "id");
    }

    static boolean hasProfile(BackendServer server, String user, String profile) {
        return profile != null && user.equals(text(Accounts.find(server.data, "profiles", "id", profile), "userId"));
    }

    static BackendServer.Response unauthorized() {
        return error(401, "no valid session");
    }

    static BackendServer.Response error(int status, String text) {
        return BackendServer.Response.status(status, BackendServer.error(status, text));
    }

    /** An error answered as the platform does: HTTP status with {err: code, exterr: text}. */
    static BackendServer.Response error(int status, int code, String text) {
        return BackendServer.Response.status(status, BackendServer.error(code, text));
    }

    static BackendServer.Response ok() {
        return BackendServer.Response.json(BackendServer.error(0, null));
    }

    /** ISO 8601 in UTC with milliseconds, as the clients read dates. */
    static String iso(Instant instant) {
        return instant.truncatedTo(ChronoUnit.MILLIS).toString();
    }

    static Instant now() {
        return Instant.now();
    }

    static String text(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /** The element of array whose field name holds value, or null. */
    static JsonObject find(JsonArray array, String name, String value) {
        if (array != null && value != null) {
            for (JsonElement element : array) {
                if (element.isJsonObject() && value.equals(text(element.getAsJsonObject(), name))) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The highest numeric id of array plus one. */
    static long nextId(JsonArray array) {
        long max = 0;
        for (JsonElement element : array) {
            max = Math.max(max, element.getAsJsonObject().get("id").getAsLong());
        }
        return max + 1;
    }
}
