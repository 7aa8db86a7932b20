/*
 * Part of the backend stand-in (see BackendServer): the TV guide, a channel's events of a day, and
 * the events filter of the content API ("what's on").
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.TvData.array;
import static backend.TvData.text;

final class EpgRoutes {

    private EpgRoutes() {
    }

    static void register(BackendServer server) {
        // The events of one channel that start on the date (yyyy-MM-dd, UTC); start and end in epoch ms.
        server.route("GET", "epg/events", request -> {
            String channelId = request.query("channelId");
            if (TvData.find(server, "channels", channelId) == null) {
                return BackendServer.Response.status(404, BackendServer.error(404, "no such channel: " + channelId));
            }
            long from = LocalDate.parse(request.query("date")).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
            JsonArray events = new JsonArray();
            for (JsonObject event : TvData.events(server, channelId, TvData.GUIDE_DAYS)) {
                long start = event.get("startMs").getAsLong();
                if (start >= from && start < from + 86_400_000L) {
                    JsonObject dto = new JsonObject();
                    dto.add("ordinal", event.get("ordinal"));
                    dto.add("eventId", event.get("id"));
                    dto.addProperty("channelId", channelId);
                    dto.addProperty("start", start);
                    dto.add("end", event.get("endMs"));
                    dto.add("content", TvData.modelContent(server, TvData.eventContent(server, event)));
                    events.add(dto);
                }
            }
            return BackendServer.Response.json(Map.of("events", events));
        });
        // The events of the channels (of a list, or named) overlapping startDate..endDate, narrowed
        // by content, event, genre or tags, recordable, catch-up and adult; in channel order, then
        // by start; offset and limit page the result.
        server.route("GET", "events/filter", request -> {
            List<String> channelIds = new ArrayList<>(request.query.getOrDefault("channelIds", List.of()));
            String listId = request.query("channelListId");
            if (listId != null) {
                JsonObject list = TvData.find(server, "channelLists", listId);
                if (list == null) {
                    return BackendServer.Response.status(404, BackendServer.error(404, "no such channel list: " + listId));
                }
                array(list, "channelIds").forEach(id -> channelIds.add(id.getAsString()));
            }
            Long from = TvData.time(request.query("startDate"));
            Long to = TvData.time(request.query("endDate"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject event : TvData.allEvents(server)) {
                JsonObject channel = TvData.find(server, "channels", text(event, "channelId"));
                JsonObject content = TvData.eventContent(server, event);
                String genres = array(content, "genres").toString();
                boolean keep = (channelIds.isEmpty() || channelIds.contains(text(event, "channelId")))
                        && (from == null || event.get("endMs").getAsLong() > from)
                        && (to == null || event.get("startMs").getAsLong() < to)
                        && TvData.matches(request.query("contentId"), text(event, "contentId"))
                        && TvData.matches(request.query("eventId"), text(event, "id"))
                        && (request.query("genre") == null || genres.contains("\"" + request.query("genre") + "\""))
                        && (request.query("tags") == null || List.of(request.query("tags").split(",")).stream()
                            .anyMatch(tag -> genres.contains("\"" + tag + "\"")))
                        && (!"true".equals(request.query("recordable")) || TvData.flag(channel, "ndvr"))
                        && (!"true".equals(request.query("catchUp")) || TvData.flag(channel, "catchUp"))
                        && (!"false".equals(request.query("includeAdult")) || !TvData.adult(content));
                if (keep) {
                    found.add(event);
                }
            }
            found.sort(Comparator.<JsonObject>comparingInt(event -> TvData.number(
                    TvData.find(server, "channels", text(event, "channelId")), "number"))
                    .thenComparingLong(event -> event.get("startMs").getAsLong()));
            int offset = request.query("offset") == null ? 0 : Integer.parseInt(request.query("offset"));
            int limit = request.query("limit") == null ? found.size() : Integer.parseInt(request.query("limit"));
            JsonArray deliveries = new JsonArray();
            found.stream().skip(offset).limit(limit).forEach(event ->
                    deliveries.add(TvData.eventDelivery(server, event, !"false".equals(request.query("includeContentInfo")))));
            JsonObject reply = new JsonObject();
            reply.add("deliveries", deliveries);
            reply.addProperty("totalElements", found.size());
            reply.addProperty("totalPages", limit <= 0 ? 0 : (found.size() + limit - 1) / limit);
            return BackendServer.Response.json(reply);
        });
    }
}
