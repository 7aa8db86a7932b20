/*
 * Part of the backend stand-in (see BackendServer): contents by id, the seasons and children of a
 * series, the searches and a channel's series player.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static backend.TvData.integer;
import static backend.TvData.list;
import static backend.TvData.text;

final class ContentRoutes {

    private ContentRoutes() {
    }

    static void register(BackendServer server) {
        // The contents of the comma-separated ids that exist (and may be shown), in that order: catalogue contents, and
        // broadcasts that show no catalogued content, under their event id (as the catalogue lists them).
        server.route("GET", "contents", request -> {
            List<JsonObject> found = new ArrayList<>();
            for (String id : request.query("ids").split(",")) {
                JsonObject content = byId(server, id);
                if (content != null && (!"false".equals(request.query("includeAdult")) || !TvData.adult(content))) {
                    found.add(content);
                }
            }
            return page(server, request, found, null, null);
        });
        // The seasons of a series; an unknown series: 404.
        server.route("GET", "contents/seasons", request -> {
            String parentId = request.query("parentId");
            if (TvData.find(server, "contents", parentId) == null) {
                return notFound(parentId);
            }
            JsonArray seasons = new JsonArray();
            for (JsonObject content : list(server.data, "contents")) {
                if (parentId.equals(text(content, "parentId")) && "SEASON".equals(text(content, "type"))) {
                    JsonObject season = new JsonObject();
                    season.add("id", content.get("id"));
                    season.add("title", content.get("title"));
                    season.add("logo", content.get("poster"));
                    season.addProperty("parentContentId", parentId);
                    season.add("seasonNo", content.get("seasonNumber"));
                    seasons.add(season);
                }
            }
            return BackendServer.Response.json(Map.of("seasons", seasons));
        });
        // The children (depth CHILD), all descendants or the titles like it (depth LIKE_THIS) of a
        // content, or the whole catalogue, of a type, sorted and paged.
        server.route("GET", "contents/filter", request -> {
            String parentId = request.query("contentId");
            boolean like = "LIKE_THIS".equals(request.query("depth"));
            JsonObject asked = parentId == null ? null : like ? byId(server, parentId) : TvData.find(server, "contents", parentId);
            if (parentId != null && asked == null) {
                return notFound(parentId);
            }
            Map<String, String> filter = filter(request);
            filter.put("type", request.query("type") != null ? request.query("type") : request.query("entityType"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject content : TvData.catalogue(server, filter)) {
                if (TvData.find(server, "contents", text(content, "id")) != null
                        && (parentId == null || (like ? alike(server, content, asked) : below(server, content, parentId, "CHILD".equals(request.query("depth")))))) {
                    found.add(content);
                }
            }
            return page(server, request, found, integer(request.query("page")), integer(request.query("size")));
        });
        BackendServer.Handler search = request -> {
            Map<String, String> filter = filter(request);
            for (String key : new String[] {"query", "channelId", "genre", "season", "startDate", "endDate", "searchIn", "deliveryType"}) {
                filter.put(key, request.query(key));
            }
            filter.put("type", request.query("contentType"));
            return page(server, request, TvData.catalogue(server, filter), integer(request.query("page")),
                    integer(request.query("size")));
        };
        server.route("GET", "contents/search/personal", search);
        server.route("GET", "contents/search/inspire", search);
        // A channel's series player: the contents of the type that it broadcasts, indexed, or with
        // source PVR the recordings made from it.
        server.route("GET", "contents/series", request -> {
            String channelId = request.query("channelId");
            if (TvData.find(server, "channels", channelId) == null) {
                return notFound(channelId);
            }
            boolean pvr = "PVR".equals(request.query("source"));
            List<JsonObject> found = new ArrayList<>();
            if (pvr) {
                String user = Caller.userOf(server, request.query("userToken"));
                if (user == null) {
                    return Caller.unauthorized();
                }
                for (JsonObject item : list(server.data.getAsJsonObject("recordings"), "items")) {
                    if (user.equals(text(item, "owner")) && String.valueOf(text(item, "eventId")).startsWith("e-" + channelId + "-")) {
                        JsonObject recording = item.deepCopy();
                        recording.remove("owner");
                        recording.addProperty("channelId", channelId);
                        found.add(recording);
                    }
                }
            } else {
                Map<String, String> filter = filter(request);
                filter.put("channelId", channelId);
                filter.put("type", request.query("contentType"));
                found.addAll(TvData.catalogue(server, filter));
            }
            List<JsonObject> entries = new ArrayList<>();
            for (JsonObject entry : found) {
                JsonObject dto = pvr ? entry : TvData.contentDto(server, entry, 0, true);
                dto.addProperty("idx", entries.size());
                entries.add(dto);
            }
            JsonObject reply = new JsonObject();
            reply.add(pvr ? "recordings" : "contents", BackendServer.GSON.toJsonTree(
                    TvData.page(entries, integer(request.query("page")), integer(request.query("limit")))));
            reply.addProperty("totalElements", found.size());
            return BackendServer.Response.json(reply);
        });
    }

    private static JsonObject byId(BackendServer server, String id) {
        JsonObject content = TvData.find(server, "contents", id);
        for (JsonObject event : content == null ? TvData.allEvents(server, TvData.GUIDE_DAYS) : List.<JsonObject>of()) {
            if (id.equals(text(event, "id")) && !event.has("contentId")) {
                content = TvData.eventContent(server, event);
            }
        }
        return content;
    }

    private static Map<String, String> filter(BackendServer.Request request) {
        Map<String, String> filter = new HashMap<>();
        filter.put("sort", request.query("sort"));
        filter.put("includeAdult", request.query("includeAdult"));
        return filter;
    }

    /** A title of its own (no season or episode), not the asked one's own, that shares a genre with it. */
    private static boolean alike(BackendServer server, JsonObject content, JsonObject asked) {
        JsonObject title = asked;
        while (text(title, "parentId") != null) {
            title = TvData.find(server, "contents", text(title, "parentId"));
        }
        boolean shared = false;
        for (JsonElement genre : TvData.array(content, "genres")) {
            shared |= TvData.array(asked, "genres").contains(genre);
        }
        return shared && text(content, "parentId") == null && !text(content, "id").equals(text(title, "id"));
    }

    private static boolean below(BackendServer server, JsonObject content, String ancestorId, boolean childOnly) {
        String parentId = text(content, "parentId");
        return parentId != null && (parentId.equals(ancestorId)
                || !childOnly && below(server, TvData.find(server, "contents", parentId), ancestorId, false));
    }

    /** A page of contents as ContentDto (deliveries limited by deliveryLimit, of deliveryType), with totals. */
    private static BackendServer.Response page(BackendServer server, BackendServer.Request request,
                                               List<JsonObject> found, Integer page, Integer size) {
        Integer limit = integer(request.query("deliveryLimit"));
        JsonArray contents = new JsonArray();
        for (JsonObject content : TvData.page(found, page, size)) {
            JsonObject dto = TvData.contentDto(server, content, limit == null ? 0 : limit, true);
            if ("VOD".equals(request.query("deliveryType"))) {
                JsonArray vod = new JsonArray();
                dto.getAsJsonArray("deliveries").forEach(d -> {
                    if (d.getAsJsonObject().has("programmeId")) {
                        vod.add(d);
                    }
                });
                dto.add("deliveries", vod);
            }
            contents.add(dto);
        }
        JsonObject reply = new JsonObject();
        reply.add("contents", contents);
        reply.addProperty("totalElements", found.size());
        reply.addProperty("totalPages", size == null || size <= 0 ? 1 : (found.size() + size - 1) / size);
        return BackendServer.Response.json(reply);
    }

    private static BackendServer.Response notFound(String id) {
        return BackendServer.Response.status(404, BackendServer.error(404, "no such content or channel: " + id));
    }
}
