/*
 * Part of the backend stand-in (see BackendServer): playback reservations. A user holds at most
 * data "reservations".limit streams at once; each reservation lives ttlSeconds unless renewed.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

final class ConcurrencyRoutes {

    /** The error code of a refused stream (PlaybackConcurrencyError maps 403 with 101). */
    private static final int LIMIT_REACHED = 101;

    private ConcurrencyRoutes() {
    }

    static void register(BackendServer server) {
        server.route("POST", "reservations", r -> reserve(server, r, true));
        server.route("PUT", "reservations", r -> reserve(server, r, false));
        server.route("GET", "reservations", r -> list(server, r));
        server.route("DELETE", "reservations/{id}", r -> release(server, r));
    }

    /**
     * With a reservationId: that reservation, renewed. With a productId (or isTech): the device's
     * reservation of it, renewed; POST makes a new one while the user is under the limit.
     */
    private static BackendServer.Response reserve(BackendServer server, BackendServer.Request request, boolean create) {
        String user = user(server, request);
        if (user == null) {
            return failure(401, 0, null);
        }
        JsonObject entity = request.json(JsonObject.class);
        String reservationId = Caller.text(entity, "reservationId");
        String product = Caller.text(entity, "productId") != null ? Caller.text(entity, "productId") : Caller.text(entity, "isTech");
        String device = request.query("deviceId");
        JsonObject reservation = null;
        for (JsonObject held : held(server, user)) {
            if (reservationId != null ? reservationId.equals(Caller.text(held, "id"))
                    : device.equals(Caller.text(held, "deviceId")) && product != null && product.equals(Caller.text(held, "product"))) {
                reservation = held;
            }
        }
        if (reservation == null && (reservationId != null || !create || product == null)) {
            return failure(404, 404, null);
        }
        JsonObject settings = server.data.getAsJsonObject("reservations");
        if (reservation == null) {
            if (held(server, user).size() >= settings.get("limit").getAsInt()) {
                return failure(403, LIMIT_REACHED, "Only " + settings.get("limit").getAsInt() + " streams can play at once");
            }
            int issued = settings.has("issued") ? settings.get("issued").getAsInt() + 1 : 1;
            settings.addProperty("issued", issued);
            reservation = new JsonObject();
            reservation.addProperty("id", "r" + issued);
            reservation.addProperty("userId", user);
            reservation.addProperty("deviceId", device);
            reservation.addProperty("product", product);
            settings.getAsJsonArray("items").add(reservation);
        }
        reservation.addProperty("sessionId", request.query("sessionId"));
        reservation.addProperty("expires", Caller.iso(Caller.now().plusSeconds(settings.get("ttlSeconds").getAsLong())));
        JsonObject body = new JsonObject();
        body.addProperty("error", 0);
        body.add("reservation", dto(reservation));
        return BackendServer.Response.json(body);
    }

    private static BackendServer.Response list(BackendServer server, BackendServer.Request request) {
        String user = user(server, request);
        if (user == null) {
            return failure(401, 0, null);
        }
        JsonArray reservations = new JsonArray();
        held(server, user).forEach(held -> reservations.add(dto(held)));
        JsonObject body = new JsonObject();
        body.addProperty("error", 0);
        body.add("reservations", reservations);
        return BackendServer.Response.json(body);
    }

    /** Ends the reservation id, or every reservation of the device whose hardware id is id. */
    private static BackendServer.Response release(BackendServer server, BackendServer.Request request) {
        String user = user(server, request);
        if (user == null) {
            return failure(401, 0, null);
        }
        String id = request.path("id");
        JsonArray items = server.data.getAsJsonObject("reservations").getAsJsonArray("items");
        boolean released = false;
        for (JsonObject held : held(server, user)) {
            if (id.equals(Caller.text(held, "id")) || id.equals(Caller.text(held, "deviceId"))) {
                released |= items.remove(held);
            }
        }
        if (!released) {
            return failure(404, 404, null);
        }
        JsonObject body = new JsonObject();
        body.addProperty("error", 0);
        return BackendServer.Response.json(body);
    }

    /**
     * The user of the session, when it is the user the query names: by its id, or by the session's
     * token, which the app sends as its user's id (UserService.createUser).
     */
    private static String user(BackendServer server, BackendServer.Request request) {
        Caller caller = Caller.of(server, request);
        String named = request.query("userId");
        String token = request.header("Authorization");
        boolean same = caller != null && (caller.user.equals(named) || named != null && named.equals(token));
        return same ? caller.user : null;
    }

    /** The user's live reservations; expired ones are dropped. */
    private static List<JsonObject> held(BackendServer server, String user) {
        JsonArray items = server.data.getAsJsonObject("reservations").getAsJsonArray("items");
        List<JsonObject> held = new ArrayList<>();
        for (int i = items.size() - 1; i >= 0; i--) {
            JsonObject item = items.get(i).getAsJsonObject();
            if (!Instant.parse(Caller.text(item, "expires")).isAfter(Caller.now())) {
                items.remove(i);
            } else if (user.equals(Caller.text(item, "userId"))) {
                held.add(0, item);
            }
        }
        return held;
    }

    private static JsonObject dto(JsonObject reservation) {
        JsonObject dto = new JsonObject();
        dto.add("id", reservation.get("id"));
        dto.addProperty("ttl", Math.max(0, Instant.parse(Caller.text(reservation, "expires")).getEpochSecond() - Caller.now().getEpochSecond()));
        return dto;
    }

    private static BackendServer.Response failure(int status, int error, String limitText) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        if (limitText != null) {
            JsonObject msg = new JsonObject();
            msg.addProperty("text", limitText);
            msg.addProperty("lan", "ENG");
            JsonObject limit = new JsonObject();
            limit.addProperty("limit", "STREAMS");
            limit.add("msg", msg);
            JsonArray limits = new JsonArray();
            limits.add(limit);
            body.add("limits", limits);
        }
        return BackendServer.Response.status(status, body);
    }
}
