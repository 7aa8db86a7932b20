/*
 * Part of the backend stand-in (see BackendServer): network recordings, kept in memory per user
 * in data "recordings" (items, and each user's quota: how many recordings it may hold). A
 * recording of an event takes its channel, times, content, title and genres from the event of today's
 * guide.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

final class RecordingRoutes {

    /** Body error codes the client maps (RecordingsError.fromCode). */
    private static final int PAST_NOT_PERIODICAL = 1;
    private static final int NO_FREE_QUOTA = 2;
    private static final int UPDATED_ELSEWHERE = 3;

    private RecordingRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "recordings", r -> list(server, r));
        server.route("GET", "recordings/conflicts", r -> conflicts(server, r));
        server.route("POST", "recordings", r -> save(server, r, "rec"));
        server.route("PUT", "recordings", r -> save(server, r, "rec"));
        server.route("PUT", "recordings/batch", r -> save(server, r, "lstRecs"));
        // The bulk delete of recordings/parents goes before recordings/{rec}, which would take "parents" for an id.
        server.route("DELETE", "recordings/parents", r -> deleteAll(server, r, Boolean.parseBoolean(r.query("deleteEntire"))));
        server.route("DELETE", "recordings/{rec}", r -> delete(server, r, r.path("rec"), r.query("lastModified"), false));
        server.route("DELETE", "recordings", r -> deleteAll(server, r, false));
        server.route("POST", "recordings/parents", r -> save(server, r, "link"));
        server.route("PUT", "recordings/parents", r -> updateParent(server, r));
        server.route("PUT", "recordings/parents/batch", r -> updateParent(server, r));
        server.route("DELETE", "recordings/parents/{recId}", r -> delete(server, r, r.path("recId"),
                r.query("lastModified"), Boolean.parseBoolean(r.query("deleteEntire"))));
    }

    /** The caller's recordings, or only recId when it names one. */
    private static BackendServer.Response list(BackendServer server, BackendServer.Request request) {
        Caller caller = Caller.of(server, request);
        if (caller == null) {
            return Caller.unauthorized();
        }
        String recId = request.query("recId");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : mine(server, caller)) {
            if (recId == null || !recId.matches("\\d+") || recId.equals(Caller.text(item, "id"))) {
                found.add(item);
            }
        }
        return recordings(server, found);
    }

    /** The caller's other recordings whose time overlaps that of recId. */
    private static BackendServer.Response conflicts(BackendServer server, BackendServer.Request request) {
        Caller caller = Caller.of(server, request);
        if (caller == null) {
            return Caller.unauthorized();
        }
        JsonObject target = owned(server, caller, request.query("recId"));
        if (target == null) {
            return Caller.error(404, "no recording " + request.query("recId"));
        }
        JsonObject times = served(server, target);
        List<JsonObject> overlapping = new ArrayList<>();
        for (JsonObject item : mine(server, caller)) {
            JsonObject other = served(server, item);
            if (item != target && other.has("start") && times.has("start")
                    && start(other).isBefore(end(times)) && start(times).isBefore(end(other))) {
                overlapping.add(item);
            }
        }
        return recordings(server, overlapping);
    }

    private static BackendServer.Response recordings(BackendServer server, List<JsonObject> items) {
        JsonArray served = new JsonArray();
        items.forEach(item -> served.add(served(server, item)));
        JsonObject body = new JsonObject();
        body.add("recordings", served);
        return BackendServer.Response.json(body);
    }

    /**
     * Creates (no id) or changes (id and the revision it was read at) each recording document of
     * the form field: a recording past the user's quota, or of an unknown event, is refused.
     */
    private static BackendServer.Response save(BackendServer server, BackendServer.Request request, String field) {
        Caller caller = Caller.of(server, request);
        if (caller == null) {
            return Caller.unauthorized();
        }
        String text = request.field(field);
        if (text == null) {
            return Caller.error(400, "missing " + field);
        }
        JsonElement parsed = BackendServer.GSON.fromJson(text, JsonElement.class);
        JsonArray documents = parsed.isJsonArray() ? parsed.getAsJsonArray() : new JsonArray();
        if (parsed.isJsonObject()) {
            documents.add(parsed);
        }
        JsonObject saved = null;
        for (JsonElement element : documents) {
            JsonObject document = element.getAsJsonObject();
            if (document.has("parent")) {
                document = document.getAsJsonObject("parent");
            }
            String id = Caller.text(document, "id");
            JsonObject item = id == null ? null : owned(server, caller, id);
            if (id != null && item == null) {
                return Caller.error(404, "no recording " + id);
            }
            if (item != null && stale(item, Caller.text(document, "revision"))) {
                return Caller.error(409, UPDATED_ELSEWHERE, "recording " + id + " was changed on another device");
            }
            String eventId = Caller.text(document, "eventId");
            JsonObject event = event(server, eventId);
            if (eventId != null && event == null) {
                return Caller.error(404, "no event " + eventId);
            }
            if (item == null) {
                if (event != null && event.get("endMs").getAsLong() <= Caller.now().toEpochMilli() && Caller.text(document, "period") == null) {
                    return Caller.error(400, PAST_NOT_PERIODICAL, "event " + eventId + " is over and the recording is not periodical");
                }
                if (!"LinkedRecordingParent".equals(Caller.text(document, "type")) && counted(server, caller) >= quota(server, caller)) {
                    return Caller.error(403, NO_FREE_QUOTA, "the recording quota of " + caller.user + " is full");
                }
                JsonArray items = server.data.getAsJsonObject("recordings").getAsJsonArray("items");
                item = new JsonObject();
                item.addProperty("id", Caller.nextId(items));
                item.addProperty("owner", caller.user);
                items.add(item);
            }
            for (String name : document.keySet()) {
                if (!name.equals("id") && !name.equals("revision") && !document.get(name).isJsonNull()) {
                    item.add(name, document.get(name));
                }
            }
            item.addProperty("lastModified", Caller.iso(Caller.now()));
            saved = item;
        }
        return changed(saved);
    }

    /** Changes linked recording parents and deletes the recordings confirmed (or cascaded) with them. */
    private static BackendServer.Response updateParent(BackendServer server, BackendServer.Request request) {
        Caller caller = Caller.of(server, request);
        if (caller == null) {
            return Caller.unauthorized();
        }
        List<String> dropped = new ArrayList<>(request.query.getOrDefault("confirmedRecords", List.of()));
        dropped.addAll(request.query.getOrDefault("cascade", List.of()));
        String field = request.field("link") != null ? "link" : "lstRecs";
        String ifMatch = request.header("If-Match");
        if (field.equals("link") && ifMatch != null) {
            JsonObject document = BackendServer.GSON.fromJson(request.field("link"), JsonObject.class);
            JsonObject parent = owned(server, caller, Caller.text(document, "id"));
            if (parent != null && stale(parent, ifMatch)) {
                return Caller.error(409, UPDATED_ELSEWHERE, "recording " + Caller.text(parent, "id") + " was changed on another device");
            }
        }
        BackendServer.Response response = save(server, request, field);
        if (response.status == 200) {
            for (String id : dropped) {
                JsonObject item = owned(server, caller, id);
                if (item != null) {
                    remove(server, item, false);
                }
            }
        }
        return response;
    }

    /** Deletes (cancels) one recording read at lastModified; entire also deletes its linked recordings. */
    private static BackendServer.Response delete(BackendServer server, BackendServer.Request request, String id,
                                                 String lastModified, boolean entire) {
        Caller caller = Caller.of(server, request);
        if (caller == null) {
            return Caller.unauthorized();
        }
        JsonObject item = owned(server, caller, id);
        if (item == null) {
            return Caller.error(404, "no recording " + id);
        }
        if (stale(item, lastModified)) {
            return Caller.error(409, UPDATED_ELSEWHERE, "recording " + id + " was changed on another device");
        }
        remove(server, item, entire);
        JsonObject gone = new JsonObject();
        gone.add("id", item.get("id"));
        gone.addProperty("lastModified", Caller.iso(Caller.now()));
        return changed(gone);
    }

    /** Deletes every recording of the rec list ({id, revision, deleteEntire}); none when one is unknown or changed since its revision. */
    private static BackendServer.Response deleteAll(BackendServer server, BackendServer.Request request, boolean entire) {
        Caller caller = Caller.of(server, request);
        if (caller == null) {
            return Caller.unauthorized();
        }
        JsonArray list = BackendServer.GSON.fromJson(request.query("rec"), JsonArray.class);
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : list) {
            JsonObject item = owned(server, caller, Caller.text(element.getAsJsonObject(), "id"));
            if (item == null) {
                return Caller.error(404, "no recording " + Caller.text(element.getAsJsonObject(), "id"));
            }
            if (stale(item, Caller.text(element.getAsJsonObject(), "revision"))) {
                return Caller.error(409, UPDATED_ELSEWHERE, "recording " + Caller.text(item, "id") + " was changed on another device");
            }
            items.add(item);
        }
        for (int i = 0; i < items.size(); i++) {
            JsonObject asked = list.get(i).getAsJsonObject();
            remove(server, items.get(i), entire || "true".equals(Caller.text(asked, "deleteEntire")));
        }
        return changed(null);
    }

    private static void remove(BackendServer server, JsonObject item, boolean entire) {
        JsonArray items = server.data.getAsJsonObject("recordings").getAsJsonArray("items");
        items.remove(item);
        if (entire) {
            String linkedIds = String.valueOf(item.get("linkedIds"));
            for (JsonObject linked : list(items)) {
                if (Caller.text(item, "id").equals(Caller.text(linked, "linkedParentId"))
                        || linkedIds.matches(".*\\b" + Caller.text(linked, "id") + "\\b.*")) {
                    items.remove(linked);
                }
            }
        }
    }

    /** The reply to a change: the changed recording's id and new lastModified. */
    private static BackendServer.Response changed(JsonObject item) {
        JsonObject body = new JsonObject();
        if (item != null) {
            body.addProperty("id", Caller.text(item, "id"));
            body.addProperty("lastModified", Caller.text(item, "lastModified"));
        }
        body.addProperty("err", 0);
        return BackendServer.Response.json(body);
    }

    /** A stored recording as RecordingResponseDto: the event's channel, times and title, and a status from the clock. */
    private static JsonObject served(BackendServer server, JsonObject item) {
        JsonObject dto = item.deepCopy();
        dto.remove("owner");
        JsonObject event = event(server, Caller.text(item, "eventId"));
        if (event != null) {
            dto.addProperty("channelId", Caller.text(event, "channelId"));
            dto.addProperty("start", Caller.iso(Instant.ofEpochMilli(event.get("startMs").getAsLong())));
            dto.addProperty("duration", (event.get("endMs").getAsLong() - event.get("startMs").getAsLong()) / 1000);
            JsonObject content = TvData.eventContent(server, event);
            dto.addProperty("contentId", Caller.text(content, "id"));
            dto.addProperty("title", Caller.text(content, "title"));
            dto.add("genres", content.get("genres"));
        }
        if (dto.has("start") && dto.has("duration")) {
            Instant now = Caller.now();
            int status = now.isBefore(start(dto)) ? 0 : now.isBefore(end(dto)) ? 1 : 2;
            dto.addProperty("status", status);
            if (status == 2 && !"LinkedRecordingParent".equals(Caller.text(dto, "type"))) {
                dto.addProperty("type", "Recording");
                dto.addProperty("recDuration", dto.get("duration").getAsInt());
            }
        }
        return dto;
    }

    private static Instant start(JsonObject dto) {
        return Instant.parse(Caller.text(dto, "start"));
    }

    private static Instant end(JsonObject dto) {
        return start(dto).plusSeconds(dto.get("duration").getAsLong());
    }

    /** True when the revision the client read differs from the stored lastModified. */
    private static boolean stale(JsonObject item, String revision) {
        String stored = Caller.text(item, "lastModified");
        return revision != null && stored != null && !Instant.parse(revision).equals(Instant.parse(stored));
    }

    private static JsonObject event(BackendServer server, String id) {
        for (JsonObject event : id == null ? List.<JsonObject>of() : TvData.allEvents(server, TvData.GUIDE_DAYS)) {
            if (id.equals(Caller.text(event, "id"))) {
                return event;
            }
        }
        return null;
    }

    private static int quota(BackendServer server, Caller caller) {
        JsonElement quota = server.data.getAsJsonObject("recordings").getAsJsonObject("quota").get(caller.user);
        return quota == null ? 0 : quota.getAsInt();
    }

    /** The caller's recordings that take space (linked parents only group them). */
    private static int counted(BackendServer server, Caller caller) {
        int count = 0;
        for (JsonObject item : mine(server, caller)) {
            count += "LinkedRecordingParent".equals(Caller.text(item, "type")) ? 0 : 1;
        }
        return count;
    }

    private static JsonObject owned(BackendServer server, Caller caller, String id) {
        JsonObject item = Caller.find(server.data.getAsJsonObject("recordings").getAsJsonArray("items"), "id", id);
        return item != null && caller.user.equals(Caller.text(item, "owner")) ? item : null;
    }

    private static List<JsonObject> mine(BackendServer server, Caller caller) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : list(server.data.getAsJsonObject("recordings").getAsJsonArray("items"))) {
            if (caller.user.equals(Caller.text(item, "owner"))) {
                found.add(item);
            }
        }
        return found;
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        array.forEach(element -> list.add(element.getAsJsonObject()));
        return list;
    }
}
