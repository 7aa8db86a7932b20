/*
 * Part of the backend stand-in (see BackendServer): the partner apps' parental ratings and the
 * deep links that open a content in one of them (data "externalApps").
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import static backend.TvData.list;
import static backend.TvData.text;

final class ExternalAppsRoutes {

    private ExternalAppsRoutes() {
    }

    static void register(BackendServer server) {
        // The ratings of the current configuration, or of the version asked for (another: 404).
        server.route("GET", "extappconfig/ratings", request -> {
            JsonObject config = server.data.getAsJsonObject("externalApps");
            String version = request.query("version");
            if (version != null && !version.equals(text(config, "version"))) {
                return BackendServer.Response.status(404, BackendServer.error(404, "no configuration version " + version));
            }
            JsonArray ratings = new JsonArray();
            for (JsonObject app : list(config, "apps")) {
                JsonObject rating = new JsonObject();
                rating.add("id", app.get("id"));
                rating.add("parentalRating", app.get("parentalRating"));
                ratings.add(rating);
            }
            return BackendServer.Response.json(Map.of("otAppsRatingKey", ratings, "version", text(config, "version")));
        });
        // The link that opens a content (contentId of the body) in the app of the body's provider;
        // an unknown provider or content: 404.
        server.route("POST", "deeplinks", request -> {
            JsonObject locator = request.json(JsonObject.class);
            String contentId = locator == null ? null : text(locator, "contentId");
            for (JsonObject app : list(server.data.getAsJsonObject("externalApps"), "apps")) {
                if (locator != null && app.get("provider").getAsString().equals(text(locator, "provider"))
                        && contentId != null && TvData.find(server, "contents", contentId) != null) {
                    JsonObject link = new JsonObject();
                    link.add("extras", new JsonObject());
                    link.add("provider", app.get("provider"));
                    link.addProperty("contentId", contentId);
                    link.addProperty("url", text(app, "link").replace("{contentId}", contentId));
                    link.add("packageName", app.get("id"));
                    link.addProperty("action", "android.intent.action.VIEW");
                    return BackendServer.Response.json(link);
                }
            }
            return BackendServer.Response.status(404, BackendServer.error(404, "no deep link for " + locator));
        });
    }
}
