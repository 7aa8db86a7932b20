/*
 * Part of the backend stand-in (see BackendServer): the household's profiles (ProfileRetrofitService,
 * the session token in the Authorization header) and the avatars (AvatarRetrofitService).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import backend.BackendServer.Request;
import backend.BackendServer.Response;

import static backend.Accounts.fail;
import static backend.Accounts.text;

final class ProfileRoutes {

    private ProfileRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "profiles", request -> {
            JsonObject user = Accounts.user(server, request.header("Authorization"));
            if (user == null) {
                return fail(401, 4, "unknown session");
            }
            JsonArray profiles = new JsonArray();
            JsonObject reply = new JsonObject();
            for (JsonObject profile : Accounts.where(server.data, "profiles", "userId", text(user, "id"))) {
                profiles.add(view(server, request, profile));
                if (text(profile, "id").equals(request.header("IRIS-PROFILE-ID"))) {
                    reply.add("selected", view(server, request, profile));
                }
            }
            reply.add("profiles", profiles);
            reply.add("maxProfiles", user.get("maxProfiles"));
            return Response.json(reply);
        });
        server.route("POST", "profiles", request -> {
            JsonObject user = Accounts.user(server, request.header("Authorization"));
            if (user == null) {
                return fail(401, 4, "unknown session");
            }
            List<JsonObject> household = Accounts.where(server.data, "profiles", "userId", text(user, "id"));
            if (household.size() >= user.get("maxProfiles").getAsInt()) {
                return fail(403, 6, "no more profiles allowed");
            }
            JsonObject sent = request.json(JsonObject.class);
            JsonObject profile = new JsonObject();
            profile.addProperty("id", "p-" + UUID.randomUUID());
            profile.addProperty("userId", text(user, "id"));
            profile.addProperty("avatar", text(sent, "avatar"));
            int age = Integer.parseInt(text(sent, "type"));
            profile.addProperty("type", age < 18 ? "MINOR" : "ADULT");
            profile.addProperty("parentalRating", Math.min(age, 18));
            profile.addProperty("parentalControlEnabled", age < 18);
            return store(server, request, household, profile, text(sent, "name"));
        });
        server.route("PUT", "profiles/{profileId}", request -> {
            JsonObject[] found = owned(server, request);
            if (found[1] == null) {
                return fail(found[0] == null ? 401 : 404, found[0] == null ? 4 : 9, "unknown session or profile");
            }
            JsonObject sent = request.json(JsonObject.class);
            if (!text(found[1], "lastModified").equals(text(sent, "lastModified"))) {
                return fail(409, 3, "changed since " + text(sent, "lastModified"));
            }
            JsonObject profile = found[1];
            for (Map.Entry<String, JsonElement> entry : sent.entrySet()) {
                if (!List.of("id", "avatar", "name", "lastModified").contains(entry.getKey())) {
                    profile.add(entry.getKey(), entry.getValue());
                }
            }
            if (sent.has("avatar") && sent.get("avatar").isJsonObject()) {
                profile.addProperty("avatar", text(sent.getAsJsonObject("avatar"), "id"));
            }
            return store(server, request, Accounts.where(server.data, "profiles", "userId", text(found[0], "id")), profile,
                    text(sent, "name"));
        });
        server.route("DELETE", "profiles/{profileId}", request -> {
            JsonObject[] found = owned(server, request);
            if (found[1] == null) {
                return fail(found[0] == null ? 401 : 404, found[0] == null ? 4 : 9, "unknown session or profile");
            }
            server.data.getAsJsonArray("profiles").remove(found[1]);
            return Response.json(BackendServer.error(0, null));
        });
        server.route("GET", "profiles/creation", request -> {
            JsonObject rules = server.data.getAsJsonObject("profileCreation");
            JsonObject reply = new JsonObject();
            reply.addProperty("skip", Accounts.strings(rules.getAsJsonArray("skipRegions")).contains(request.query("region"))
                    || Accounts.strings(rules.getAsJsonArray("skipLanguages")).contains(request.query("language")));
            return Response.json(reply);
        });
        server.route("GET", "/user/avatars", request -> {
            JsonArray avatars = new JsonArray();
            for (JsonElement element : server.data.getAsJsonArray("avatars")) {
                JsonObject avatar = element.getAsJsonObject();
                boolean matches = request.query.keySet().stream().allMatch(key -> request.query(key).equals(text(avatar, key)));
                if (matches) {
                    JsonObject info = new JsonObject();
                    info.addProperty("id", text(avatar, "id"));
                    info.addProperty("url", imageUrl(request, text(avatar, "url")));
                    avatars.add(info);
                }
            }
            return Response.json(avatars);
        });
    }

    /** The session's user and its profile named in the path (either null when not found). */
    private static JsonObject[] owned(BackendServer server, Request request) {
        JsonObject user = Accounts.user(server, request.header("Authorization"));
        JsonObject profile = Accounts.find(server.data, "profiles", "id", request.path("profileId"));
        boolean mine = user != null && profile != null && text(profile, "userId").equals(text(user, "id"));
        return new JsonObject[] {user, mine ? profile : null};
    }

    /** Checks the name (1 empty, 2 invalid, 3 taken in the household), then keeps the profile. */
    private static Response store(BackendServer server, Request request, List<JsonObject> household, JsonObject profile,
            String name) {
        if (name == null || name.isBlank()) {
            return fail(400, 1, "empty name");
        }
        if (name.length() > 20) {
            return fail(400, 2, "invalid name");
        }
        for (JsonObject other : household) {
            if (other != profile && name.equalsIgnoreCase(text(other, "name"))) {
                return fail(400, 3, "name taken");
            }
        }
        profile.addProperty("name", name);
        profile.addProperty("lastModified", Accounts.now());
        if (!household.contains(profile)) {
            server.data.getAsJsonArray("profiles").add(profile);
        }
        return Response.json(view(server, request, profile));
    }

    /** A stored profile as the Profile model reads it. */
    private static JsonObject view(BackendServer server, Request request, JsonObject stored) {
        JsonObject profile = new JsonObject();
        for (String flag : new String[] {"parentalControlEnabled", "householdPinToPurchase", "isPinProtected",
                "adultContentEnabled", "newAppBlockingEnabled", "isDefault"}) {
            profile.addProperty(flag, false);
        }
        profile.add("blockedApps", new JsonArray());
        stored.entrySet().forEach(entry -> profile.add(entry.getKey(), entry.getValue()));
        profile.remove("userId");
        JsonObject avatarData = Accounts.find(server.data, "avatars", "id", text(stored, "avatar"));
        profile.remove("avatar");
        if (avatarData != null) {
            JsonObject url = new JsonObject();
            url.addProperty("url", imageUrl(request, text(avatarData, "url")));
            url.addProperty("type", "AVATAR");
            JsonObject avatar = new JsonObject();
            avatar.addProperty("id", text(avatarData, "id"));
            avatar.add("url", url);
            avatar.addProperty("selected", true);
            profile.add("avatar", avatar);
        }
        return profile;
    }

    private static String imageUrl(Request request, String path) {
        return "http://" + request.header("Host") + "/" + path;
    }
}
