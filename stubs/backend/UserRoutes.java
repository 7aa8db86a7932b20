/*
 * Part of the backend stand-in (see BackendServer): the user and subscriber endpoints of
 * UserRetrofitService and the OAuth2 token endpoint of SessionRetrofitService.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import backend.BackendServer.Request;
import backend.BackendServer.Response;

import static backend.Accounts.fail;
import static backend.Accounts.text;

/**
 * Registers handlers on the server for login, registration, logout, user and subscriber reads and
 * updates, a geo check and the session/token grants. They read and change server.data's users,
 * sessions and devices in place. Login, registration and every token grant issue a session through
 * Accounts.login, and the refresh_token grant first drops the session it matched. The user and
 * subscriber updates stamp lastModified and call Accounts.touch with their module. Replies come
 * from userReply or Accounts.fail: 401 for a wrong name, password or session, 403 for a status
 * other than ACTIVE, and 409 for a stale lastModified or a taken user name.
 */
final class UserRoutes {

    private UserRoutes() {
    }

    static void register(BackendServer server) {
        String core = "/managetv/core/";
        server.route("POST", core + "user/login", request -> {
            JsonObject user = check(server, request.field("username"), request.field("password"));
            if (user == null) {
                return fail(401, 1, "wrong user name or password");
            }
            return "ACTIVE".equals(text(user, "status")) ? userReply(user, Accounts.login(server, user))
                    : fail(403, 2, "subscriber deactivated");
        });
        server.route("POST", core + "user/register", request -> register(server, request));
        server.route("POST", core + "user/logout", request ->
                server.data.getAsJsonObject("sessions").remove(request.field("userSessionToken")) == null
                        ? fail(401, 4, "unknown session") : Response.json(BackendServer.error(0, null)));
        server.route("GET", core + "user/get", request -> {
            JsonObject user = Accounts.user(server, request.query("userSessionToken"));
            return user == null ? fail(401, 4, "unknown session") : userReply(user, null);
        });
        server.route("POST", core + "user/update", request -> {
            JsonObject user = Accounts.user(server, request.field("userSessionToken"));
            if (user == null) {
                return fail(401, 4, "unknown session");
            }
            String sent = request.field("lastModified");
            if (sent != null && !sent.equals(text(user, "lastModified"))) {
                return fail(409, 3, "changed since " + sent);
            }
            Map<String, String> fields = Map.of("purchasePinRequired", "purchaseNeedsPIN", "parentalEnabled",
                    "parentalEnabled", "parentalControl", "parentalControl", "skippedProfileCreation",
                    "skippedProfileCreation", "profile", "profile");
            fields.forEach((field, key) -> {
                if (request.field(field) != null) {
                    user.addProperty(key, request.field(field));
                }
            });
            return changed(server, user, "USER_DATA");
        });
        server.route("GET", core + "subscriber/get", request -> {
            JsonObject user = Accounts.user(server, request.query("identityToken"));
            if (user == null) {
                return fail(401, 4, "unknown session");
            }
            if (!"ACTIVE".equals(text(user, "status"))) {
                return fail(403, 2, "subscriber deactivated");
            }
            JsonObject reply = new JsonObject();
            for (String key : new String[] {"subscriberId", "pin", "lastModified", "profile", "zipCode", "purchaseNeedsPIN",
                    "createProfilePinRequired", "usage", "type", "region", "ottCooldown"}) {
                if (user.has(key)) {
                    reply.add(key, user.get(key));
                }
            }
            int limit = user.get("deviceLimit").getAsInt();
            reply.addProperty("maxOTTDevices", limit);
            reply.addProperty("ottRemaining", limit - Accounts.where(server.data, "devices", "userId", text(user, "id")).size());
            return Response.json(reply);
        });
        server.route("GET", core + "subscriber/update", request -> {
            JsonObject user = Accounts.user(server, request.query("identityToken"));
            if (user == null) {
                return fail(401, 4, "unknown session");
            }
            for (String key : new String[] {"parentalControl", "pin", "purchaseNeedsPIN", "createProfilePinRequired", "profile"}) {
                if (request.query(key) != null) {
                    user.addProperty(key, request.query(key));
                }
            }
            changed(server, user, "SUBSCRIBER_SETTINGS");
            return Response.json(BackendServer.error(0, null));
        });
        server.route("GET", core + "geoip", request -> {
            JsonObject user = Accounts.user(server, request.query("identityToken"));
            if (user == null) {
                return fail(401, 4, "unknown session");
            }
            return "ACTIVE".equals(text(user, "status")) ? Response.json(BackendServer.error(0, null))
                    : fail(403, 2, "subscriber deactivated");
        });
        server.route("POST", "session/token", request -> token(server, request));
    }

    /** The user with this user name (or e-mail) and password, or null. */
    private static JsonObject check(BackendServer server, String name, String password) {
        JsonObject user = Accounts.find(server.data, "users", "username", name);
        user = user != null ? user : Accounts.find(server.data, "users", "email", name);
        return user != null && text(user, "password").equals(password) ? user : null;
    }

    private static Response register(BackendServer server, Request request) {
        JsonObject subscriber = Accounts.find(server.data, "users", "subscriberId", request.field("subscriberId"));
        if (subscriber == null || !text(subscriber, "password").equals(request.field("subscriberPassword"))) {
            return fail(401, 1, "wrong subscriber or password");
        }
        if (Accounts.find(server.data, "users", "username", request.field("username")) != null) {
            return fail(409, 5, "user name taken");
        }
        JsonObject user = subscriber.deepCopy();
        user.remove("pairingCode");
        user.addProperty("id", "u" + (server.data.getAsJsonArray("users").size() + 1));
        for (String key : new String[] {"username", "password", "email", "mobile"}) {
            user.addProperty(key, request.field(key));
        }
        user.addProperty("lastModified", Accounts.now());
        server.data.getAsJsonArray("users").add(user);
        return userReply(user, Accounts.login(server, user));
    }

    /** The OAuth2 grants: password, device_code (the user's pairing code) and refresh_token. */
    private static Response token(BackendServer server, Request request) {
        JsonObject user;
        JsonObject sessions = server.data.getAsJsonObject("sessions");
        switch (String.valueOf(request.field("grant_type"))) {
            case "password":
                user = check(server, request.field("username"), request.field("password"));
                break;
            case "device_code":
                user = Accounts.find(server.data, "users", "pairingCode", request.field("code"));
                break;
            case "refresh_token":
                user = null;
                for (String token : sessions.keySet()) {
                    if (text(sessions.getAsJsonObject(token), "refresh").equals(request.field("refresh_token"))) {
                        user = Accounts.find(server.data, "users", "id", text(sessions.getAsJsonObject(token), "userId"));
                        sessions.remove(token);
                        break;
                    }
                }
                break;
            default:
                return fail(400, 1, "unsupported grant");
        }
        if (user == null) {
            return fail(401, 1, "invalid grant");
        }
        String token = Accounts.login(server, user);
        JsonObject reply = new JsonObject();
        reply.addProperty("session", token);
        reply.addProperty("refresh_token", text(sessions.getAsJsonObject(token), "refresh"));
        return Response.json(reply);
    }

    private static Response changed(BackendServer server, JsonObject user, String module) {
        user.addProperty("lastModified", Accounts.now());
        Accounts.touch(server, module);
        return userReply(user, null);
    }

    /** The user as UserResponseDto reads it, with the session token when one was issued. */
    private static Response userReply(JsonObject user, String token) {
        JsonObject reply = new JsonObject();
        for (String key : new String[] {"lastModified", "name", "email", "mobile", "subscriberId", "profileGroup", "profile", "region",
                "parentalEnabled", "vip", "partition", "skippedProfileCreation", "usage"}) {
            if (user.has(key)) {
                reply.add(key, user.get(key));
            }
        }
        reply.add("cli", channelList("fav", "Favourites", user.getAsJsonArray("favouriteChannels")));
        reply.add("blo", channelList("blocked", "Blocked", user.getAsJsonArray("blockedChannels")));
        reply.add("oli", user.get("operators"));
        reply.add("fea", user.get("features"));
        reply.addProperty("userSessionToken", token);
        return Response.json(reply);
    }

    private static JsonObject channelList(String id, String name, JsonArray channels) {
        JsonObject list = new JsonObject();
        list.addProperty("id", id);
        list.addProperty("nam", name);
        list.addProperty("typ", "USER");
        list.add("cha", channels);
        return list;
    }
}
