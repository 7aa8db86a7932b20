/*
 * Part of the backend stand-in (see BackendServer): the wishlist, the content ids kept per profile
 * (or per user when no profile is named) in data "wishlist".
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Serves the caller's wishlist, resolved by Caller.of, from a JsonArray kept under caller.owner()
 * in data "wishlist" and created on first use. Adding checks that the content exists and skips
 * duplicates; removing an absent id answers 404.
 */
final class WishlistRoutes {

    private WishlistRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "wishlist", r -> list(server, r));
        server.route("PUT", "wishlist/{contentId}", r -> add(server, r));
        server.route("DELETE", "wishlist/{contentId}", r -> remove(server, r));
    }

    private static BackendServer.Response list(BackendServer server, BackendServer.Request request) {
        Caller caller = Caller.of(server, request);
        if (caller == null) {
            return Caller.unauthorized();
        }
        JsonObject body = new JsonObject();
        body.add("ids", ids(server, caller));
        return BackendServer.Response.json(body);
    }

    /** Adds a content of the catalogue; adding one already there changes nothing. */
    private static BackendServer.Response add(BackendServer server, BackendServer.Request request) {
        Caller caller = Caller.of(server, request);
        if (caller == null) {
            return Caller.unauthorized();
        }
        String contentId = request.path("contentId");
        if (TvData.find(server, "contents", contentId) == null) {
            return Caller.error(404, "no content " + contentId);
        }
        JsonArray ids = ids(server, caller);
        if (!ids.contains(new JsonPrimitive(contentId))) {
            ids.add(contentId);
        }
        return Caller.ok();
    }

    private static BackendServer.Response remove(BackendServer server, BackendServer.Request request) {
        Caller caller = Caller.of(server, request);
        if (caller == null) {
            return Caller.unauthorized();
        }
        if (!ids(server, caller).remove(new JsonPrimitive(request.path("contentId")))) {
            return Caller.error(404, request.path("contentId") + " is not on the wishlist");
        }
        return Caller.ok();
    }

    private static JsonArray ids(BackendServer server, Caller caller) {
        JsonObject wishlists = server.data.getAsJsonObject("wishlist");
        if (!wishlists.has(caller.owner())) {
            wishlists.add(caller.owner(), new JsonArray());
        }
        return wishlists.getAsJsonArray(caller.owner());
    }
}
