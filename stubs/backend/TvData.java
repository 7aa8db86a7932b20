/*
 * Part of the backend stand-in (see BackendServer): reads the TV data of the data file (channels,
 * events, contents, genres) and builds the reply shapes that several families share.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class TvData {

    private TvData() {
    }

    static JsonArray array(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    static String text(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static int number(JsonObject object, String key) {
        String value = text(object, key);
        return value == null ? 0 : Integer.parseInt(value);
    }

    static boolean flag(JsonObject object, String key) {
        return Boolean.parseBoolean(text(object, key));
    }

    static List<JsonObject> list(JsonObject object, String key) {
        List<JsonObject> list = new ArrayList<>();
        array(object, key).forEach(element -> list.add(element.getAsJsonObject()));
        return list;
    }

    /** The entry of the array data[kind] whose "id" is id, or null. */
    static JsonObject find(BackendServer server, String kind, String id) {
        for (JsonObject entry : list(server.data, kind)) {
            if (entry.get("id").getAsString().equals(id)) {
                return entry;
            }
        }
        return null;
    }

    static boolean contains(String commaList, String value) {
        return commaList == null || value != null && List.of(commaList.split(",")).contains(value);
    }

    static boolean matches(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || wanted.equalsIgnoreCase(value);
    }

    /** The start of the current UTC day, in epoch milliseconds. */
    static long dayStart() {
        return LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    /** Epoch milliseconds of a platform date (epoch milliseconds or ISO 8601, UTC when no zone). */
    static Long time(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        if (value.matches("\\d+")) {
            return Long.parseLong(value);
        }
        try {
            return OffsetDateTime.parse(value).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return LocalDateTime.parse(value.replace(" ", "T")).toInstant(ZoneOffset.UTC).toEpochMilli();
        }
    }

    static String iso(long millis) {
        return Instant.ofEpochMilli(millis).toString();
    }

    /** The channel's name in the language, or in its first language. */
    static String channelName(JsonObject channel, String language) {
        List<JsonObject> names = list(channel, "localisedChannels");
        return names.stream().filter(name -> matches(language, text(name, "lan"))).findFirst()
                .orElse(names.get(0)).get("nam").getAsString();
    }

    /** The days that the guide offers: today and the six after it (the app's epg.futureDays). */
    static final int GUIDE_DAYS = 7;

    /** The channel's events of today: id e-channel-n, ordinal n, start and end in epoch ms, channelId. */
    static List<JsonObject> events(BackendServer server, String channelId) {
        return events(server, channelId, 1);
    }

    /** The channel's events of that many days from today, the data file's grid repeated each day; id e-channel-n-d d days on. */
    static List<JsonObject> events(BackendServer server, String channelId, int days) {
        List<JsonObject> events = new ArrayList<>();
        JsonObject byChannel = server.data.getAsJsonObject("events");
        for (int d = 0; d < days; d++) {
            long day = dayStart() + d * 86_400_000L;
            int n = 0;
            for (JsonObject stored : list(byChannel, channelId)) {
                JsonObject event = stored.deepCopy();
                n++;
                event.addProperty("id", "e-" + channelId + "-" + n + (d == 0 ? "" : "-" + d));
                event.addProperty("ordinal", n);
                event.addProperty("channelId", channelId);
                event.addProperty("startMs", day + number(stored, "start") * 60_000L);
                event.addProperty("endMs", day + (number(stored, "start") + number(stored, "duration")) * 60_000L);
                events.add(event);
            }
        }
        return events;
    }

    static List<JsonObject> allEvents(BackendServer server) {
        return allEvents(server, 1);
    }

    /** Every channel's events of that many days from today. */
    static List<JsonObject> allEvents(BackendServer server, int days) {
        List<JsonObject> events = new ArrayList<>();
        for (JsonObject channel : list(server.data, "channels")) {
            events.addAll(events(server, text(channel, "id"), days));
        }
        return events;
    }

    /** What an event shows: the content it names, or the event's own texts. */
    static JsonObject eventContent(BackendServer server, JsonObject event) {
        String contentId = text(event, "contentId");
        if (contentId != null) {
            return find(server, "contents", contentId);
        }
        JsonObject content = event.deepCopy();
        content.addProperty("type", "STANDALONE");
        content.addProperty("duration", number(event, "duration") * 60);
        return content;
    }

    static boolean adult(JsonObject content) {
        return number(content, "ageRating") >= 18;
    }

    /** A content in the shape of model.Content, as the guide grid carries it. */
    static JsonObject modelContent(BackendServer server, JsonObject content) {
        JsonObject model = new JsonObject();
        for (String key : new String[] {"id", "type", "title", "description", "duration", "ageRating",
                "seasonNumber", "episodeNumber"}) {
            if (content.has(key)) {
                model.add(key, content.get(key));
            }
        }
        model.add("genres", genreNames(server, content));
        return model;
    }

    static JsonArray genreNames(BackendServer server, JsonObject content) {
        JsonArray names = new JsonArray();
        array(content, "genres").forEach(id -> names.add(text(find(server, "genres", id.getAsString()), "name")));
        return names;
    }

    private static JsonArray localised(String key, String value) {
        JsonArray loc = new JsonArray();
        JsonObject entry = new JsonObject();
        entry.addProperty(key, value);
        loc.add(entry);
        return loc;
    }

    private static JsonArray streams(BackendServer server, String path) {
        JsonArray streams = new JsonArray();
        JsonObject stream = new JsonObject();
        stream.addProperty("xurl", server.url() + path);
        stream.addProperty("rightKey", "CLEAR");
        streams.add(stream);
        return streams;
    }

    /**
     * A broadcast in the shape of DeliveryDto as the client maps it to an Event: the mapper reads
     * the event id from channelName and the broadcast times from catchUpStart and catchUpEnd, and
     * takes start and end as the catch-up window (a week after the broadcast).
     */
    static JsonObject eventDelivery(BackendServer server, JsonObject event, boolean withContent) {
        JsonObject channel = find(server, "channels", text(event, "channelId"));
        JsonObject delivery = new JsonObject();
        delivery.addProperty("channelName", text(event, "id"));
        delivery.addProperty("channelId", text(event, "channelId"));
        long start = event.get("startMs").getAsLong();
        long end = event.get("endMs").getAsLong();
        delivery.addProperty("catchUpStart", iso(start));
        delivery.addProperty("catchUpEnd", iso(end));
        if (flag(channel, "catchUp")) {
            delivery.addProperty("start", iso(start));
            delivery.addProperty("end", iso(end + 7 * 86_400_000L));
            delivery.add("catchUpStreams", streams(server, text(channel, "stream")));
        }
        delivery.addProperty("startOverAvailable", flag(channel, "catchUp"));
        if (withContent) {
            delivery.add("content", contentDto(server, eventContent(server, event), 0, false));
        }
        return delivery;
    }

    /** A content in the shape of ContentDto, with its VOD delivery and, when asked, its broadcasts. */
    static JsonObject contentDto(BackendServer server, JsonObject content, int deliveryLimit, boolean broadcasts) {
        JsonObject dto = new JsonObject();
        for (String key : new String[] {"id", "type", "title", "duration", "ageRating", "seasonNumber",
                "episodeNumber", "keywords", "popularity"}) {
            if (content.has(key)) {
                dto.add(key, content.get(key));
            }
        }
        dto.add("releaseYear", content.get("year"));
        dto.addProperty("featured", flag(content, "featured"));
        dto.addProperty("series", "SERIES".equals(text(content, "type")));
        JsonObject loc = new JsonObject();
        loc.addProperty("tit", text(content, "title"));
        loc.addProperty("des", text(content, "description"));
        // Its images under contents/<id>, a poster and a snapshot in the medium size (the image route serves them).
        JsonObject images = new JsonObject();
        images.addProperty("dir", "contents/" + text(content, "id"));
        for (String type : new String[] {"poster", "snapshot"}) {
            JsonObject sizes = new JsonObject();
            sizes.addProperty("m", 1);
            images.add(type, sizes);
        }
        loc.add("pos", images);
        JsonArray locs = new JsonArray();
        locs.add(loc);
        dto.add("loc", locs);
        JsonArray genres = new JsonArray();
        genreNames(server, content).forEach(name -> genres.add(wrap(localised("nam", name.getAsString()))));
        dto.add("genres", genres);
        JsonArray cast = new JsonArray();
        array(content, "cast").forEach(name -> cast.add(wrap(localised("nam", name.getAsString()))));
        dto.add("cast", cast);
        String parentId = text(content, "parentId");
        if (parentId != null) {
            dto.add("parent", contentDto(server, find(server, "contents", parentId), 0, false));
        }
        JsonArray deliveries = new JsonArray();
        if (content.has("stream")) {
            JsonObject vod = new JsonObject();
            vod.addProperty("programmeId", text(content, "id"));
            vod.addProperty("start", iso(dayStart() - 30 * 86_400_000L));
            vod.addProperty("end", iso(dayStart() + 365 * 86_400_000L));
            vod.add("streams", streams(server, text(content, "stream")));
            // The products that sell the title (its rentals).
            JsonArray products = new JsonArray();
            for (JsonElement element : server.data.getAsJsonArray("products")) {
                JsonObject product = element.getAsJsonObject();
                if (text(content, "id").equals(text(product, "contentId"))) {
                    JsonObject offer = new JsonObject();
                    offer.add("id", product.get("id"));
                    offer.addProperty("type", "VOD");
                    offer.add("name", content.get("title"));
                    offer.addProperty("price", Double.parseDouble(text(product, "price")));
                    offer.add("rentalPeriod", product.get("hours"));
                    // A product on offer for download, and the service whose subscription also gives the title.
                    offer.add("available", product.get("available"));
                    offer.add("coreService", product.get("service"));
                    products.add(offer);
                }
            }
            vod.add("products", products);
            deliveries.add(vod);
            JsonArray types = new JsonArray();
            types.add("VOD");
            dto.add("deliveryTypes", types);
        }
        if (broadcasts) {
            for (JsonObject event : airings(server, content)) {
                deliveries.add(eventDelivery(server, event, false));
            }
        }
        JsonArray limited = new JsonArray();
        for (JsonElement delivery : deliveries) {
            if (deliveryLimit <= 0 || limited.size() < deliveryLimit) {
                limited.add(delivery);
            }
        }
        dto.add("deliveries", limited);
        return dto;
    }

    private static JsonObject wrap(JsonArray loc) {
        JsonObject object = new JsonObject();
        object.add("loc", loc);
        return object;
    }

    /**
     * The catalogue that searches and strips read: every content, and every broadcast that shows
     * no catalogued content (its own texts, under the event id), narrowed by the filter's keys:
     * query (title, or title and cast when searchIn names credits), type (a content type, or
     * VOD / BROADCAST), deliveryType (VOD or BROADCAST), genre, channelId, season, includeAdult, startDate and endDate (broadcasts
     * overlapping the window; empty values ask nothing), and sorted by sort (ALPHA, NEWEST, or ORDINAL: season, episode,
     * then title), and searchGroup (a power search's result group: VOD titles, BROADCAST programmes of the guide that are
     * no VOD title, a title that also airs being listed once among the titles, or a content type).
     */
    static List<JsonObject> catalogue(BackendServer server, Map<String, String> asked) {
        Map<String, String> filter = new java.util.HashMap<>(asked);
        filter.values().removeIf(value -> value == null || value.isEmpty());
        List<JsonObject> items = new ArrayList<>(list(server.data, "contents"));
        for (JsonObject event : allEvents(server)) {
            if (!event.has("contentId")) {
                items.add(eventContent(server, event));
            }
        }
        String query = filter.get("query") == null ? null : filter.get("query").toLowerCase(Locale.ROOT);
        boolean credits = filter.get("searchIn") != null && filter.get("searchIn").contains("CREDITS");
        String type = filter.get("type");
        String group = filter.get("searchGroup");
        Long from = time(filter.get("startDate"));
        Long to = time(filter.get("endDate"));
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject item : items) {
            List<JsonObject> airings = airings(server, item);
            boolean broadcast = !airings.isEmpty();
            String haystack = (text(item, "title") + (credits ? " " + array(item, "cast") : "")).toLowerCase(Locale.ROOT);
            boolean keep = (query == null || haystack.contains(query))
                    && (type == null || type.equals("ALL") || type.equals(text(item, "type"))
                        || type.equals("VOD") && item.has("stream") || type.equals("BROADCAST") && broadcast)
                    && (group == null || (group.equals("VOD") ? item.has("stream")
                        : group.equals("BROADCAST") ? broadcast && !item.has("stream") : group.equals(text(item, "type"))))
                    && (filter.get("deliveryType") == null || filter.get("deliveryType").equals("VOD") && item.has("stream")
                        || filter.get("deliveryType").equals("BROADCAST") && broadcast)
                    && (filter.get("genre") == null || array(item, "genres").toString().contains("\"" + filter.get("genre") + "\""))
                    && (filter.get("season") == null || filter.get("season").equals(text(item, "seasonNumber")))
                    && (!"false".equals(filter.get("includeAdult")) || !adult(item))
                    && (filter.get("channelId") == null && from == null && to == null || airings.stream().anyMatch(event ->
                        matches(filter.get("channelId"), text(event, "channelId"))
                        && (to == null || event.get("startMs").getAsLong() < to)
                        && (from == null || event.get("endMs").getAsLong() > from)));
            if (keep) {
                result.add(item);
            }
        }
        Comparator<JsonObject> byTitle = Comparator.comparing(item -> text(item, "title"));
        String sort = filter.get("sort") == null ? "ORDINAL" : filter.get("sort").toUpperCase(Locale.ROOT);
        if (sort.equals("NEWEST")) {
            result.sort(Comparator.<JsonObject>comparingInt(item -> -number(item, "year")).thenComparing(byTitle));
        } else if (sort.equals("ALPHA")) {
            result.sort(byTitle);
        } else {
            result.sort(Comparator.<JsonObject>comparingInt(item -> number(item, "seasonNumber"))
                    .thenComparingInt(item -> number(item, "episodeNumber")).thenComparing(byTitle));
        }
        return result;
    }

    /** The broadcasts of a catalogue item in the guide's days, by start: those naming it, or the event it was made from. */
    static List<JsonObject> airings(BackendServer server, JsonObject item) {
        List<JsonObject> airings = new ArrayList<>();
        for (JsonObject event : allEvents(server, GUIDE_DAYS)) {
            if (text(item, "id").equals(text(event, "contentId")) || text(item, "id").equals(text(event, "id"))) {
                airings.add(event);
            }
        }
        // A series (or a season) is broadcast as its episodes are.
        for (JsonObject part : list(server.data, "contents")) {
            if (text(item, "id").equals(text(part, "parentId"))) {
                airings.addAll(airings(server, part));
            }
        }
        airings.sort(Comparator.comparingLong(event -> event.get("startMs").getAsLong()));
        return airings;
    }

    /** One page (0-based, of size items; size 0 or less: all) of a list. */
    static <T> List<T> page(List<T> items, Integer page, Integer size) {
        if (size == null || size <= 0) {
            return items;
        }
        int from = Math.min(items.size(), (page == null ? 0 : page) * size);
        return items.subList(from, Math.min(items.size(), from + size));
    }

    static Integer integer(String value) {
        return value == null || value.isEmpty() ? null : Integer.valueOf(value);
    }
}
