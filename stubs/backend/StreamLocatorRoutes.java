/*
 * Part of the backend stand-in (see BackendServer): stream locators. A locator turns a channel's
 * or a content's stream (its id, or the stream address the channel and content replies carry)
 * into the URL of a media file that this server itself serves: media/<id>.wav, a short clear
 * tone made for each channel and content. A channel outside the user's packages, or a rental the
 * user has no current purchase of, is refused.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;

final class StreamLocatorRoutes {

    private StreamLocatorRoutes() {
    }

    static void register(BackendServer server) {
        String base = "streamlocators/";
        server.route("GET", base + "getPlayableUrlAndLicense", r -> locate(server, r, r.query("oid"), true));
        server.route("GET", base + "multirights/getPlayableUrlAndLicense", r -> locate(server, r, r.query("url"), true));
        server.route("GET", base + "multirights/getPlayableUrlClear", r -> locate(server, r, r.query("url"), true));
        server.route("GET", base + "getPlayableUrls", r -> locate(server, r, r.query("controlvn"), false));
        server.route("GET", base + "getPlayableLicenses", r -> licenses(server, r));
        server.route("GET", "media/{file}", r -> media(server, r.path("file")));
    }

    /** The playable URL of the stream key; personal requests are checked against the user's rights. */
    private static BackendServer.Response locate(BackendServer server, BackendServer.Request request, String key, boolean personal) {
        Caller caller = personal ? Caller.of(server, request) : null;
        if (personal && caller == null) {
            return Caller.error(401, 4, "no valid session");
        }
        JsonObject item = playable(server, key);
        if (item == null) {
            return Caller.error(404, "no stream " + key);
        }
        String refusal = personal ? refusal(server, caller.user, item) : null;
        if (refusal != null) {
            return Caller.error(403, 403, refusal);
        }
        JsonObject video = video(server, item, request.query("packaging"));
        JsonArray videos = new JsonArray();
        videos.add(video);
        JsonObject body = new JsonObject();
        body.addProperty("allowed", true);
        body.addProperty("err", 0);
        body.addProperty("provider", Caller.text(video, "provider"));
        body.add(personal ? "videos" : "urls", videos);
        JsonObject tracking = new JsonObject();
        tracking.addProperty("token", personal ? caller.user + "-" + Caller.now().toEpochMilli() : null);
        tracking.addProperty("extId", Caller.text(item, "id"));
        body.add("tracking", tracking);
        return BackendServer.Response.json(body);
    }

    /** The licences of the user's streams: the stand-in's media are clear, so there are none. */
    private static BackendServer.Response licenses(BackendServer server, BackendServer.Request request) {
        if (Caller.of(server, request) == null) {
            return Caller.error(401, 4, "no valid session");
        }
        JsonObject body = new JsonObject();
        body.addProperty("err", 0);
        body.add("licenses", new JsonArray());
        return BackendServer.Response.json(body);
    }

    /** A channel or content with a stream, found by its id, its stream path or that path's URL here. */
    static JsonObject playable(BackendServer server, String key) {
        String path = key == null ? null : key.startsWith(server.url()) ? key.substring(server.url().length()) : key;
        for (String kind : new String[] {"channels", "contents"}) {
            for (JsonObject item : TvData.list(server.data, kind)) {
                if (item.has("stream") && path != null && (path.equals(Caller.text(item, "id")) || path.equals(Caller.text(item, "stream")))) {
                    return item;
                }
            }
        }
        return null;
    }

    /** Why the user may not play the item, or null: a channel of packages the user lacks, or a rental not bought. */
    static String refusal(BackendServer server, String userId, JsonObject item) {
        String id = Caller.text(item, "id");
        JsonObject user = Accounts.find(server.data, "users", "id", userId);
        JsonArray active = user != null && user.has("activePackages") ? user.getAsJsonArray("activePackages") : new JsonArray();
        boolean packaged = false;
        for (JsonObject pack : TvData.list(server.data, "packages")) {
            if (TvData.array(pack, "channels").toString().contains("\"" + id + "\"")) {
                packaged = true;
                if (active.toString().contains("\"" + Caller.text(pack, "id") + "\"")) {
                    return null;
                }
            }
        }
        if (packaged) {
            return id + " is not in the packages of " + userId;
        }
        for (JsonObject product : TvData.list(server.data, "products")) {
            if (id.equals(Caller.text(product, "contentId")) && !bought(server, userId, Caller.text(product, "id"))) {
                return id + " is a rental that " + userId + " has not bought";
            }
        }
        return null;
    }

    private static boolean bought(BackendServer server, String userId, String productId) {
        for (JsonObject purchase : TvData.list(server.data, "purchases")) {
            String end = Caller.text(purchase, "end");
            if (userId.equals(Caller.text(purchase, "userId")) && productId.equals(Caller.text(purchase, "productId"))
                    && (end == null || Instant.parse(end).isAfter(Caller.now()))) {
                return true;
            }
        }
        return false;
    }

    /** A VideoDto of the item's media on this server. */
    static JsonObject video(BackendServer server, JsonObject item, String packaging) {
        JsonObject video = new JsonObject();
        video.addProperty("provider", "stand-in");
        video.addProperty("packg", packaging);
        video.addProperty("url", server.url() + "media/" + Caller.text(item, "id") + ".wav");
        video.addProperty("format", "audio/wav");
        video.addProperty("locator", Caller.text(item, "stream"));
        return video;
    }

    /**
     * media/<id>.wav: one second of 8 kHz 8-bit mono tone, its pitch set by the item's place in
     * the data. Every byte is below 0x80, so the text body the server writes carries it unchanged.
     */
    private static BackendServer.Response media(BackendServer server, String file) {
        JsonObject item = file.endsWith(".wav") ? playable(server, file.substring(0, file.length() - 4)) : null;
        if (item == null) {
            return Caller.error(404, "no media " + file);
        }
        int rate = 8000;
        int period = 8 + Math.floorMod(Caller.text(item, "id").hashCode(), 32);
        StringBuilder wav = new StringBuilder("RIFF");
        int32(wav, 36 + rate);
        wav.append("WAVEfmt ");
        int32(wav, 16);
        int16(wav, 1);
        int16(wav, 1);
        int32(wav, rate);
        int32(wav, rate);
        int16(wav, 1);
        int16(wav, 8);
        wav.append("data");
        int32(wav, rate);
        for (int i = 0; i < rate; i++) {
            wav.append((char) (i % period < period / 2 ? 0x20 : 0x5f));
        }
        return BackendServer.Response.status(200, wav.toString());
    }

    private static void int16(StringBuilder out, int value) {
        out.append((char) (value & 0xff)).append((char) ((value >> 8) & 0xff));
    }

    private static void int32(StringBuilder out, int value) {
        int16(out, value & 0xffff);
        int16(out, value >>> 16);
    }
}
