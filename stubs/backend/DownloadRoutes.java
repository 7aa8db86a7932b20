/*
 * Part of the backend stand-in (see BackendServer): downloads, kept in memory per user in data
 * "downloads" (items, and limit: how many one user may keep). Registering a download answers with
 * the content's media on this server (see StreamLocatorRoutes), under the same rights.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class DownloadRoutes {

    private DownloadRoutes() {
    }

    static void register(BackendServer server) {
        server.route("POST", "downloads", r -> registerDownload(server, r));
        server.route("POST", "downloads/start", r -> setStatus(server, r, "contentId", r.query("contentId"), "DOWNLOADING"));
        server.route("POST", "downloads/resume", r -> setStatus(server, r, "status", "PAUSED", "DOWNLOADING"));
        server.route("POST", "downloads/{id}/pause", r -> setStatus(server, r, "id", r.path("id"), "PAUSED"));
        server.route("GET", "downloads/{id}/license", r -> license(server, r));
        server.route("DELETE", "downloads/{id}", r -> delete(server, r, List.of(r.path("id"))));
        server.route("DELETE", "downloads", r -> delete(server, r, List.of(String.valueOf(r.query("ids")).split(","))));
    }

    private static BackendServer.Response registerDownload(BackendServer server, BackendServer.Request request) {
        Caller caller = Caller.of(server, request);
        if (caller == null) {
            return Caller.unauthorized();
        }
        JsonObject content = StreamLocatorRoutes.playable(server, request.query("contentId"));
        if (content == null || TvData.find(server, "contents", request.query("contentId")) == null) {
            return Caller.error(404, "no downloadable content " + request.query("contentId"));
        }
        String refusal = StreamLocatorRoutes.refusal(server, caller.user, content);
        if (refusal != null) {
            return Caller.error(403, 403, refusal);
        }
        JsonObject downloads = server.data.getAsJsonObject("downloads");
        if (mine(server, caller, "userId", caller.user).size() >= downloads.get("limit").getAsInt()) {
            return Caller.error(403, 101, caller.user + " already keeps " + downloads.get("limit").getAsInt() + " downloads");
        }
        int issued = downloads.has("issued") ? downloads.get("issued").getAsInt() + 1 : 1;
        downloads.addProperty("issued", issued);
        JsonObject item = new JsonObject();
        item.addProperty("id", "dl" + issued);
        item.addProperty("userId", caller.user);
        for (String name : new String[] {"contentId", "profileId", "drm", "packaging", "audioTrack", "maxQuality", "subtitleTrack", "condition"}) {
            item.addProperty(name, request.query(name));
        }
        item.addProperty("status", "QUEUED");
        item.addProperty("created", Caller.iso(Caller.now()));
        downloads.getAsJsonArray("items").add(item);
        return BackendServer.Response.json(playable(server, item, content));
    }

    /** The media and tracking of a download, to play it. */
    private static BackendServer.Response license(BackendServer server, BackendServer.Request request) {
        Caller caller = Caller.of(server, request);
        if (caller == null) {
            return Caller.unauthorized();
        }
        List<JsonObject> found = mine(server, caller, "id", request.path("id"));
        if (found.isEmpty()) {
            return Caller.error(404, "no download " + request.path("id"));
        }
        JsonObject item = found.get(0);
        return BackendServer.Response.json(playable(server, item, StreamLocatorRoutes.playable(server, Caller.text(item, "contentId"))));
    }

    /** Sets the status of the caller's downloads whose field holds value; none of them: 404. */
    private static BackendServer.Response setStatus(BackendServer server, BackendServer.Request request, String field, String value, String status) {
        Caller caller = Caller.of(server, request);
        if (caller == null) {
            return Caller.unauthorized();
        }
        List<JsonObject> found = mine(server, caller, field, value);
        if (found.isEmpty() && !field.equals("status")) {
            return Caller.error(404, "no download with " + field + " " + value);
        }
        found.forEach(item -> item.addProperty("status", status));
        return BackendServer.Response.status(200, "");
    }

    private static BackendServer.Response delete(BackendServer server, BackendServer.Request request, List<String> ids) {
        Caller caller = Caller.of(server, request);
        if (caller == null) {
            return Caller.unauthorized();
        }
        JsonArray items = server.data.getAsJsonObject("downloads").getAsJsonArray("items");
        boolean deleted = false;
        for (String id : ids) {
            for (JsonObject item : mine(server, caller, "id", id)) {
                deleted |= items.remove(item);
            }
        }
        return deleted ? BackendServer.Response.status(200, "") : Caller.error(404, "no download " + ids);
    }

    private static JsonObject playable(BackendServer server, JsonObject item, JsonObject content) {
        JsonObject video = StreamLocatorRoutes.video(server, content, Caller.text(item, "packaging"));
        video.addProperty("locator", Caller.text(item, "id"));
        video.addProperty("drm-persistent", true);
        JsonArray videos = new JsonArray();
        videos.add(video);
        JsonObject tracking = new JsonObject();
        tracking.addProperty("token", Caller.text(item, "id"));
        tracking.addProperty("extId", Caller.text(item, "contentId"));
        JsonObject body = new JsonObject();
        body.addProperty("allowed", true);
        body.addProperty("err", 0);
        body.add("videos", videos);
        body.add("tracking", tracking);
        body.add("licenses", new JsonArray());
        return body;
    }

    private static List<JsonObject> mine(BackendServer server, Caller caller, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : TvData.list(server.data.getAsJsonObject("downloads"), "items")) {
            if (caller.user.equals(Caller.text(item, "userId")) && value != null && value.equals(Caller.text(item, field))) {
                found.add(item);
            }
        }
        return found;
    }
}
