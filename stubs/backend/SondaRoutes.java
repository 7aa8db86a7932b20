/*
 * Part of the backend stand-in (see BackendServer): the logger's sonda endpoint. Every report it
 * accepts (the sonda, the application state and the log entries) is kept in data "sonda", with
 * the time it came, so it can be read back.
 */
package backend;

import com.google.gson.JsonObject;

final class SondaRoutes {

    private SondaRoutes() {
    }

    static void register(BackendServer server) {
        server.route("POST", "sonda/logs", r -> receive(server, r));
    }

    private static BackendServer.Response receive(BackendServer server, BackendServer.Request request) {
        JsonObject report;
        try {
            report = request.json(JsonObject.class);
        } catch (RuntimeException e) {
            report = null;
        }
        if (report == null || !report.has("sonda") || !report.has("logs") || !report.get("logs").isJsonArray()) {
            return Caller.error(400, "a report needs a sonda and its logs");
        }
        report.addProperty("received", Caller.iso(Caller.now()));
        server.data.getAsJsonArray("sonda").add(report);
        JsonObject body = new JsonObject();
        body.addProperty("accepted", report.getAsJsonArray("logs").size());
        return BackendServer.Response.json(body);
    }
}
