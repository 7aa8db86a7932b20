/*
 * Part of the backend stand-in (see BackendServer): bookmarks, where playback of a content
 * stopped, kept per user and profile in data "bookmarks".
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class BookmarkRoutes {

    private BookmarkRoutes() {
    }

    static void register(BackendServer server) {
        server.route("POST", "bookmarks", r -> save(server, r));
        server.route("PUT", "bookmarks/{id}", r -> update(server, r));
        server.route("DELETE", "bookmarks/{id}", r -> delete(server, r));
        server.route("GET", "bookmarks", r -> list(server, r));
        server.route("GET", "bookmarks/series", r -> series(server, r));
    }

    /** A new bookmark, or the caller's bookmark of the same content moved to the new position. */
    private static BackendServer.Response save(BackendServer server, BackendServer.Request request) {
        Caller caller = Caller.of(server, request);
        if (caller == null) {
            return Caller.unauthorized();
        }
        JsonObject posted = request.json(JsonObject.class);
        String contentId = Caller.text(posted, "contentId");
        if (contentId == null) {
            return Caller.error(400, "a bookmark needs a contentId");
        }
        JsonArray all = server.data.getAsJsonArray("bookmarks");
        JsonObject bookmark = null;
        for (JsonObject candidate : mine(all, caller, caller.profile)) {
            if (contentId.equals(Caller.text(candidate, "contentId"))) {
                bookmark = candidate;
            }
        }
        if (bookmark == null) {
            bookmark = new JsonObject();
            bookmark.addProperty("id", Caller.nextId(all));
            bookmark.addProperty("userId", caller.user);
            bookmark.addProperty("profileId", caller.profile);
            all.add(bookmark);
        }
        for (String name : posted.keySet()) {
            if (!name.equals("id")) {
                bookmark.add(name, posted.get(name));
            }
        }
        bookmark.addProperty("lastModified", Caller.iso(Caller.now()));
        return BackendServer.Response.json(bookmark);
    }

    /** New settings and occurrence for one of the caller's bookmarks. */
    private static BackendServer.Response update(BackendServer server, BackendServer.Request request) {
        Caller caller = Caller.of(server, request);
        if (caller == null) {
            return Caller.unauthorized();
        }
        JsonObject bookmark = owned(server, caller, request.path("id"));
        if (bookmark == null) {
            return Caller.error(404, "no bookmark " + request.path("id"));
        }
        JsonObject posted = request.json(JsonObject.class);
        for (String name : new String[] {"sessionSettings", "occurrence", "position"}) {
            if (posted.has(name)) {
                bookmark.add(name, posted.get(name));
            }
        }
        bookmark.addProperty("lastModified", Caller.iso(Caller.now()));
        return BackendServer.Response.json(bookmark);
    }

    private static BackendServer.Response delete(BackendServer server, BackendServer.Request request) {
        Caller caller = Caller.of(server, request);
        if (caller == null) {
            return Caller.unauthorized();
        }
        JsonObject bookmark = owned(server, caller, request.path("id"));
        if (bookmark == null) {
            return Caller.error(404, "no bookmark " + request.path("id"));
        }
        server.data.getAsJsonArray("bookmarks").remove(bookmark);
        return BackendServer.Response.status(200, "");
    }

    /**
     * The caller's bookmarks of the profile asked for (or of the header's profile), matching every
     * given field among uuid, startTime, stopTime and serviceId.
     */
    private static BackendServer.Response list(BackendServer server, BackendServer.Request request) {
        Caller caller = Caller.of(server, request);
        if (caller == null) {
            return Caller.unauthorized();
        }
        String profile = request.query("profileId") != null ? request.query("profileId") : caller.profile;
        JsonArray found = new JsonArray();
        for (JsonObject bookmark : mine(server.data.getAsJsonArray("bookmarks"), caller, profile)) {
            boolean matches = true;
            for (String name : new String[] {"uuid", "startTime", "stopTime", "serviceId"}) {
                String wanted = request.query(name);
                matches &= wanted == null || wanted.equals(Caller.text(bookmark, name));
            }
            if (matches) {
                found.add(bookmark);
            }
        }
        return BackendServer.Response.json(found);
    }

    /**
     * The caller's progress through a series: the bookmark to resume (bookmarkId, or the latest of
     * the series' episodes, of the asked scope), the episode after it, and the episodes bookmarked.
     */
    private static BackendServer.Response series(BackendServer server, BackendServer.Request request) {
        Caller caller = Caller.of(server, request);
        if (caller == null) {
            return Caller.unauthorized();
        }
        String seriesId = request.query("seriesKey");
        JsonObject series = TvData.find(server, "contents", seriesId);
        if (series == null || !"SERIES".equals(Caller.text(series, "type"))) {
            return Caller.error(404, "no series " + seriesId);
        }
        List<JsonObject> episodes = new ArrayList<>();
        for (JsonObject content : TvData.list(server.data, "contents")) {
            JsonObject season = TvData.find(server, "contents", String.valueOf(Caller.text(content, "parentId")));
            if ("EPISODE".equals(Caller.text(content, "type")) && seriesId.equals(Caller.text(season, "parentId"))) {
                episodes.add(content);
            }
        }
        episodes.sort(Comparator.<JsonObject>comparingInt(e -> TvData.number(e, "seasonNumber"))
                .thenComparingInt(e -> TvData.number(e, "episodeNumber")));
        String scope = request.query("scope");
        String wanted = request.query("bookmarkId");
        JsonObject resume = null;
        JsonArray bookmarked = new JsonArray();
        for (JsonObject episode : episodes) {
            for (JsonObject bookmark : mine(server.data.getAsJsonArray("bookmarks"), caller, caller.profile)) {
                String bookmarkScope = Caller.text(bookmark, "scope");
                if (Caller.text(episode, "id").equals(Caller.text(bookmark, "contentId"))
                        && (scope == null || bookmarkScope == null || scope.equals(bookmarkScope))) {
                    bookmarked.add(TvData.modelContent(server, episode));
                    if (wanted != null ? wanted.equals(Caller.text(bookmark, "id")) : resume == null
                            || Caller.text(bookmark, "lastModified").compareTo(Caller.text(resume, "lastModified")) > 0) {
                        resume = bookmark;
                    }
                }
            }
        }
        int next = 0;
        for (int i = 0; resume != null && i < episodes.size(); i++) {
            next = Caller.text(episodes.get(i), "id").equals(Caller.text(resume, "contentId")) ? i + 1 : next;
        }
        JsonObject body = new JsonObject();
        body.add("resumeBookmark", resume);
        if (next < episodes.size()) {
            JsonObject nextBookmark = new JsonObject();
            nextBookmark.add("contentId", episodes.get(next).get("id"));
            nextBookmark.addProperty("position", 0);
            body.add("nextBookmark", nextBookmark);
        }
        body.add("episodeBookmarks", bookmarked);
        return BackendServer.Response.json(body);
    }

    private static JsonObject owned(BackendServer server, Caller caller, String id) {
        JsonObject bookmark = Caller.find(server.data.getAsJsonArray("bookmarks"), "id", id);
        return bookmark != null && caller.user.equals(Caller.text(bookmark, "userId")) ? bookmark : null;
    }

    /** The user's bookmarks, of one profile when profile is not null. */
    private static List<JsonObject> mine(JsonArray all, Caller caller, String profile) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : all) {
            JsonObject bookmark = element.getAsJsonObject();
            if (caller.user.equals(Caller.text(bookmark, "userId"))
                    && (profile == null || profile.equals(Caller.text(bookmark, "profileId")))) {
                found.add(bookmark);
            }
        }
        return found;
    }
}
