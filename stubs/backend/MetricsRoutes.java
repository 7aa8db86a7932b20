/*
 * Part of the backend stand-in (see BackendServer): the platform's metrics endpoint. Every event it
 * accepts (a JSON array of events, each with its action and params) is kept in data "metrics", in
 * the order it came, with the time it came, so it can be read back.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class MetricsRoutes {

    private MetricsRoutes() {
    }

    static void register(BackendServer server) {
        server.route("POST", "metrics/events", r -> receive(server, r));
    }

    private static BackendServer.Response receive(BackendServer server, BackendServer.Request request) {
        JsonArray events;
        try {
            events = request.json(JsonArray.class);
        } catch (RuntimeException e) {
            events = null;
        }
        if (events == null) {
            return Caller.error(400, "a batch of events is a JSON array");
        }
        for (JsonElement event : events) {
            if (!event.isJsonObject() || !event.getAsJsonObject().has("action") || !event.getAsJsonObject().has("params")) {
                return Caller.error(400, "an event needs an action and params");
            }
        }
        synchronized (server.data) {
            if (!server.data.has("metrics")) {
                server.data.add("metrics", new JsonArray());
            }
            for (JsonElement event : events) {
                JsonObject stored = event.getAsJsonObject().deepCopy();
                stored.addProperty("received", Caller.iso(Caller.now()));
                server.data.getAsJsonArray("metrics").add(stored);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("accepted", events.size());
        return BackendServer.Response.json(body);
    }
}
