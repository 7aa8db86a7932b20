/*
 * Part of the backend stand-in (see BackendServer): the Elements pages (home page, or the one that the
 * caller's segment names, and others, from data "elements"), the nodes behind their components,
 * computed from the channels, events, contents, adverts and banners, the power search, taking a
 * bookmark out of continue watching, and the adverts themselves.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static backend.TvData.list;
import static backend.TvData.text;

final class ElementsRoutes {

    private ElementsRoutes() {
    }

    static void register(BackendServer server) {
        // The root page, or the page that the caller's segmentation names for it (see SegmentationRoutes) when
        // there is one of that id.
        server.route("GET", "elements/page", request -> {
            String segment = request.query("segmentation");
            boolean named = segment != null && list(server.data.getAsJsonObject("elements"), "pages").stream()
                    .anyMatch(page -> segment.equals(text(page, "id")));
            return page(server, named ? segment : text(server.data.getAsJsonObject("elements"), "root"), request.query("language"));
        });
        server.route("GET", "elements/page/{id}", request -> page(server, request.path("id"), request.query("language")));
        for (String method : new String[] {"GET", "POST"}) {
            server.route(method, "elements/nodes/{source}", request -> nodeList(server, request));
            server.route(method, "elements/menus/{id}", request -> menu(server, request.path("id")));
        }
        // The results page of a search: one strip, named after its result group, of what matches the phrase.
        server.route("POST", "iris/powersearch/search", request -> {
            JsonObject load = new JsonObject();
            load.addProperty("url", "elements/nodes/contents");
            JsonObject params = new JsonObject();
            params.addProperty("query", request.field("phrase"));
            params.addProperty("searchGroup", request.field("broadcastType"));
            load.add("params", params);
            JsonObject strip = new JsonObject();
            strip.addProperty("type", "strip");
            strip.addProperty("id", "search-results");
            strip.addProperty("title", text(server.data.getAsJsonObject("elements").getAsJsonObject("searchGroups"), request.field("broadcastType")));
            strip.add("load", load);
            JsonObject page = new JsonObject();
            page.addProperty("id", "search");
            page.addProperty("title", request.field("phrase"));
            JsonArray components = new JsonArray();
            components.add(strip);
            page.add("components", components);
            return BackendServer.Response.json(counted(server, page, request.field("language")));
        });
        // Takes the caller's bookmark bid out of continue watching (include=false) or puts it back.
        server.route("POST", "managetv/bookmark/includeInCW", request -> {
            Caller caller = Caller.of(server, request);
            if (caller == null) {
                return Caller.unauthorized();
            }
            for (JsonObject bookmark : list(server.data, "bookmarks")) {
                if (request.query("bid").equals(text(bookmark, "id")) && caller.user.equals(text(bookmark, "userId"))) {
                    bookmark.addProperty("disabledContinueWatching", !Boolean.parseBoolean(request.query("include")));
                    return Caller.ok();
                }
            }
            return Caller.error(404, "no bookmark " + request.query("bid"));
        });
        // The adverts for a target, with the version of the advert set; the version the caller
        // already holds: 304.
        server.route("GET", "{adsPath}/advert/get", request -> adverts(server, request));
        server.route("GET", "advert/get", request -> adverts(server, request));
    }

    private static BackendServer.Response page(BackendServer server, String id, String language) {
        for (JsonObject page : list(server.data.getAsJsonObject("elements"), "pages")) {
            if (page.get("id").getAsString().equals(id)) {
                return BackendServer.Response.json(counted(server, page.deepCopy(), language));
            }
        }
        return BackendServer.Response.status(404, BackendServer.error(404, "no such page: " + id));
    }

    /** The page with each component's (and tab's components') nodesCount counted from its source. */
    private static JsonObject counted(BackendServer server, JsonObject page, String language) {
        List<JsonObject> components = list(page, "components");
        for (int i = 0; i < components.size(); i++) {
            JsonObject component = components.get(i);
            TvData.array(component, "tabs").forEach(tab -> tab.getAsJsonArray().forEach(c -> components.add(c.getAsJsonObject())));
            JsonObject load = component.getAsJsonObject("load");
            String url = text(load, "url");
            if (url != null && url.startsWith("elements/nodes/")) {
                List<JsonObject> nodes = nodes(server, url.substring("elements/nodes/".length()), params(load), language);
                component.addProperty("nodesCount", nodes == null ? 0 : nodes.size());
            }
        }
        return page;
    }

    private static Map<String, String> params(JsonObject load) {
        Map<String, String> params = new HashMap<>();
        if (load != null && load.has("params")) {
            load.getAsJsonObject("params").entrySet().forEach(e -> params.put(e.getKey(),
                    e.getValue().isJsonNull() ? null : e.getValue().getAsString()));
        }
        return params;
    }

    /** One page (paginationId, from 1, of size nodes) of a source's nodes, with the total. */
    private static BackendServer.Response nodeList(BackendServer server, BackendServer.Request request) {
        Map<String, String> params = new HashMap<>();
        request.query.forEach((name, values) -> params.put(name, values.get(0)));
        List<JsonObject> nodes = nodes(server, request.path("source"), params, params.get("language"));
        if (nodes == null) {
            return BackendServer.Response.status(404, BackendServer.error(404, "no such source: " + request.path("source")));
        }
        Integer size = TvData.integer(params.get("size"));
        Integer page = TvData.integer(params.get("paginationId"));
        JsonObject reply = new JsonObject();
        reply.addProperty("id", request.path("source"));
        reply.add("nodes", BackendServer.GSON.toJsonTree(TvData.page(nodes, page == null ? 0 : page - 1, size)));
        reply.addProperty("nodesCount", nodes.size());
        if (size != null) {
            reply.addProperty("nodesPerPage", size);
        }
        return BackendServer.Response.json(reply);
    }

    /**
     * The nodes of a source, or null for an unknown source: "channels" (each channel with what is
     * on now), "contents" (the catalogue narrowed and sorted by the params: query, type, genre,
     * channelId, sort), "adverts" (those of the params' slot) or "banners" (the home page's slider, each
     * with its banner details: how long it shows and, for one, the video of its content's media).
     */
    private static List<JsonObject> nodes(BackendServer server, String source, Map<String, String> params, String language) {
        List<JsonObject> nodes = new ArrayList<>();
        long now = System.currentTimeMillis();
        if (source.equals("channels")) {
            List<JsonObject> channels = list(server.data, "channels");
            channels.sort(Comparator.comparingInt(channel -> TvData.number(channel, "number")));
            for (JsonObject channel : channels) {
                JsonObject node = node("CELL", TvData.channelName(channel, language), "images/snapshots/" + text(channel, "id") + ".png");
                node.add("isAdult", channel.get("adult"));
                node.add("select", action("SERVICE", "channelId", text(channel, "id")));
                for (JsonObject event : TvData.events(server, text(channel, "id"))) {
                    if (event.get("startMs").getAsLong() <= now && now < event.get("endMs").getAsLong()) {
                        node.addProperty("contentTitle", text(TvData.eventContent(server, event), "title"));
                        node.addProperty("parentalRating", TvData.number(TvData.eventContent(server, event), "ageRating"));
                        node.add("deliveries", delivery("LTV", event));
                    }
                }
                nodes.add(node);
            }
        } else if (source.equals("contents")) {
            for (JsonObject content : TvData.catalogue(server, params)) {
                JsonObject node = node("CELL", text(content, "title"), text(content, "poster"));
                node.add("contentId", content.get("id"));
                node.addProperty("parentalRating", TvData.number(content, "ageRating"));
                node.addProperty("isAdult", TvData.adult(content));
                node.add("genres", TvData.genreNames(server, content));
                node.add("seasonNumber", content.get("seasonNumber"));
                node.add("episodeNumber", content.get("episodeNumber"));
                // A broadcast plays while it airs (else its details open); a VOD title opens its details.
                node.add("select", action(content.has("startMs") ? "LTVEVENT" : "VOD", "context", content.has("startMs") ? "LTV" : "VOD"));
                node.add("deliveries", delivery(content.has("startMs") ? "LTV" : "VOD", content));
                nodes.add(node);
            }
        } else if (source.equals("adverts")) {
            for (JsonObject advert : list(server.data.getAsJsonObject("adverts"), "items")) {
                if (TvData.matches(params.get("slot"), text(advert, "slot"))) {
                    JsonObject node = node("BANNER", text(advert, "title"), text(advert, "image"));
                    node.add("select", advert.get("select"));
                    // Its banner details (none beyond the defaults): a node without them is no banner.
                    node.add("banner", new JsonObject());
                    nodes.add(node);
                }
            }
        } else if (source.equals("banners")) {
            for (JsonObject banner : list(server.data, "banners")) {
                JsonObject content = banner.has("contentId") ? Accounts.find(server.data, "contents", "id", text(banner, "contentId")) : null;
                JsonObject node = node("BANNER", text(banner, "title"), banner.has("image") ? text(banner, "image") : text(content, "poster"));
                JsonObject details = new JsonObject();
                details.add("bannerDuration", banner.get("duration"));
                if (content != null) {
                    node.add("contentId", content.get("id"));
                    node.addProperty("parentalRating", TvData.number(content, "ageRating"));
                    node.add("select", action("VOD", "context", "VOD"));
                    node.add("deliveries", delivery("VOD", content));
                } else {
                    node.add("select", banner.get("select"));
                }
                if (content != null && banner.has("video") && banner.get("video").getAsBoolean()) {
                    // The banner plays its content's own media, as the stream locator serves it.
                    JsonObject stream = new JsonObject();
                    stream.addProperty("url", server.url() + "media/" + text(content, "id") + ".wav");
                    stream.addProperty("type", "CLEAR");
                    stream.addProperty("provider", "stand-in");
                    JsonArray streams = new JsonArray();
                    streams.add(stream);
                    JsonObject video = new JsonObject();
                    video.addProperty("videoType", "STANDALONE");
                    video.add("streams", streams);
                    video.addProperty("bannerAutoPlay", true);
                    details.add("bannerVideo", video);
                }
                node.add("banner", details);
                nodes.add(node);
            }
        } else {
            return null;
        }
        for (int i = 0; i < nodes.size(); i++) {
            nodes.get(i).addProperty("ordinal", i);
        }
        return nodes;
    }

    private static JsonObject node(String type, String title, String image) {
        JsonObject node = new JsonObject();
        node.addProperty("type", type);
        node.addProperty("title", title);
        if (image != null) {
            JsonObject link = new JsonObject();
            link.addProperty("url", image);
            node.add("image", link);
        }
        return node;
    }

    private static JsonObject action(String type, String key, String value) {
        JsonObject action = new JsonObject();
        action.addProperty("type", type);
        action.addProperty(key, value);
        return action;
    }

    /** A node's delivery: the broadcast (with its times) or the VOD title. */
    private static JsonArray delivery(String context, JsonObject item) {
        JsonObject delivery = new JsonObject();
        delivery.addProperty("context", context);
        delivery.add("deliveryId", item.get("id"));
        if (item.has("startMs")) {
            delivery.add("broadcastStart", item.get("startMs"));
            delivery.add("broadcastEnd", item.get("endMs"));
            // An airing is available from its start to its end: the window that a live stream's cell shows.
            delivery.add("availabilityStart", item.get("startMs"));
            delivery.add("availabilityEnd", item.get("endMs"));
            delivery.add("channelId", item.get("channelId"));
            long now = System.currentTimeMillis();
            delivery.addProperty("isLiveStream", item.get("startMs").getAsLong() <= now && now < item.get("endMs").getAsLong());
        }
        JsonArray deliveries = new JsonArray();
        deliveries.add(delivery);
        return deliveries;
    }

    private static BackendServer.Response menu(BackendServer server, String id) {
        for (JsonObject menu : list(server.data.getAsJsonObject("elements"), "menus")) {
            if (menu.get("id").getAsString().equals(id)) {
                JsonObject reply = menu.deepCopy();
                JsonArray items = new JsonArray();
                List<JsonObject> sections = list(reply, "sections");
                for (int i = 0; i < sections.size(); i++) {
                    sections.get(i).addProperty("ordinal", i);
                    JsonObject item = new JsonObject();
                    item.addProperty("ordinal", i);
                    item.addProperty("section", i);
                    items.add(item);
                }
                reply.add("items", items);
                return BackendServer.Response.json(reply);
            }
        }
        return BackendServer.Response.status(404, BackendServer.error(404, "no such menu: " + id));
    }

    private static BackendServer.Response adverts(BackendServer server, BackendServer.Request request) {
        JsonObject adverts = server.data.getAsJsonObject("adverts");
        String version = text(adverts, "version");
        if (version.equals(request.query("controlvn"))) {
            return BackendServer.Response.status(304, null);
        }
        JsonArray items = new JsonArray();
        for (JsonObject advert : list(adverts, "items")) {
            if (TvData.contains(String.join(",", BackendServer.GSON.fromJson(advert.get("targets"), String[].class)),
                    request.query("target"))) {
                items.add(advert);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("version", version);
        reply.add("adverts", items);
        return BackendServer.Response.json(reply);
    }
}
