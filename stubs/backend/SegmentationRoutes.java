/*
 * Part of the backend stand-in (see BackendServer): audience segmentation. Each segment of data
 * "segmentation" names the user or profile fields (of data "users" and "profiles") its members
 * have; the answer merges the pages, URIs and variables of the caller's segments, in order.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class SegmentationRoutes {

    private SegmentationRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "segmentation", r -> segments(server, r));
    }

    private static BackendServer.Response segments(BackendServer server, BackendServer.Request request) {
        Caller caller = Caller.of(server, request);
        if (caller == null) {
            return Caller.unauthorized();
        }
        JsonObject user = Accounts.find(server.data, "users", "id", caller.user);
        JsonObject profile = Accounts.find(server.data, "profiles", "id", caller.profile);
        JsonObject segmentation = server.data.getAsJsonObject("segmentation");
        JsonObject body = new JsonObject();
        body.add("ver", segmentation.get("version"));
        for (String part : new String[] {"pages", "uris", "variables"}) {
            body.add(part, new JsonObject());
        }
        for (JsonElement element : segmentation.getAsJsonArray("segments")) {
            JsonObject segment = element.getAsJsonObject();
            boolean member = true;
            for (String field : segment.getAsJsonObject("match").keySet()) {
                String wanted = Caller.text(segment.getAsJsonObject("match"), field);
                member &= wanted.equals(Caller.text(user, field)) || wanted.equals(Caller.text(profile, field));
            }
            for (String part : new String[] {"pages", "uris", "variables"}) {
                if (member && segment.has(part)) {
                    segment.getAsJsonObject(part).entrySet().forEach(e -> body.getAsJsonObject(part).add(e.getKey(), e.getValue()));
                }
            }
        }
        return BackendServer.Response.json(body);
    }
}
