/*
 * Part of the backend stand-in (see BackendServer): the channel line-up and the channel lists.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import static backend.TvData.list;
import static backend.TvData.text;

final class ChannelsRoutes {

    private ChannelsRoutes() {
    }

    static void register(BackendServer server) {
        // The line-up, of one service type when type is given; each channel's names in the asked
        // language first, its stream under this server.
        server.route("GET", "channels", request -> {
            JsonArray channels = new JsonArray();
            for (JsonObject stored : list(server.data, "channels")) {
                if (TvData.matches(request.query("type"), text(stored, "serviceType"))) {
                    JsonObject channel = stored.deepCopy();
                    List<JsonObject> names = list(stored, "localisedChannels");
                    names.sort((a, b) -> Boolean.compare(!TvData.matches(request.query("language"), text(a, "lan")),
                            !TvData.matches(request.query("language"), text(b, "lan"))));
                    channel.add("localisedChannels", BackendServer.GSON.toJsonTree(names));
                    JsonObject stream = new JsonObject();
                    stream.addProperty("xurl", server.url() + text(stored, "stream"));
                    stream.addProperty("rightKey", "CLEAR");
                    JsonArray streams = new JsonArray();
                    streams.add(stream);
                    channel.add("streams", streams);
                    channel.addProperty("visible", true);
                    channels.add(channel);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("channels", channels);
            return BackendServer.Response.json(reply);
        });
        // The operator's lists with that label, of one of the comma-separated types, of that operator.
        server.route("GET", "channellists", request -> lists(server, entry ->
                TvData.matches(request.query("label"), text(entry, "label"))
                && TvData.contains(request.query("type"), text(entry, "type"))
                && (request.query("operatorId") == null || !entry.has("operatorId")
                    || request.query("operatorId").equals(text(entry, "operatorId")))));
        // The lists of the given bouquets; none of them known: 404.
        server.route("GET", "channellists/bouquets", request -> {
            BackendServer.Response reply = lists(server, entry ->
                    TvData.contains(request.query("bouquetIds"), text(entry, "id"))
                    && TvData.matches(request.query("type"), text(entry, "type")));
            return reply.body.contains("\"id\"") ? reply
                    : BackendServer.Response.status(404, BackendServer.error(404, "no such bouquet"));
        });
    }

    private static BackendServer.Response lists(BackendServer server, java.util.function.Predicate<JsonObject> keep) {
        JsonArray lists = new JsonArray();
        list(server.data, "channelLists").stream().filter(keep).forEach(lists::add);
        return BackendServer.Response.json(Map.of("channelLists", lists));
    }
}
