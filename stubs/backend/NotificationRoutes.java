/*
 * Part of the backend stand-in (see BackendServer): notifications. A device subscribes with its
 * push token and gets the topics of its user (all, user-<id>, lang-<LANG>, package-<id> of each
 * active package); the list of a subscription holds the notifications of its topics that are
 * published and still valid, in its language. Items and subscriptions live in data "notifications";
 * items are published publishedHoursAgo and stay valid validHours from now.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;

final class NotificationRoutes {

    private NotificationRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "notifications", r -> list(server, r));
        server.route("POST", "notifications/subscriptions", r -> subscribe(server, r));
        server.route("PUT", "notifications/topics", r -> topics(server, r));
    }

    private static BackendServer.Response subscribe(BackendServer server, BackendServer.Request request) {
        Caller caller = Caller.of(server, request);
        String token = request.field("externalToken");
        if (caller == null) {
            return Caller.unauthorized();
        }
        if (token == null || token.isEmpty()) {
            return Caller.error(400, "a subscription needs the device's push token");
        }
        String language = request.field("language");
        JsonArray topics = new JsonArray();
        topics.add("all");
        topics.add("user-" + caller.user);
        topics.add("lang-" + language);
        JsonObject user = Accounts.find(server.data, "users", "id", caller.user);
        if (user != null && user.has("activePackages")) {
            user.getAsJsonArray("activePackages").forEach(p -> topics.add("package-" + p.getAsString()));
        }
        JsonObject subscriptions = subscriptions(server);
        JsonObject subscription = byToken(subscriptions, token);
        JsonArray dropped = new JsonArray();
        if (subscription == null) {
            subscription = new JsonObject();
            subscription.addProperty("externalToken", token);
            subscriptions.add("hw-" + (subscriptions.size() + 1), subscription);
        } else {
            subscription.getAsJsonArray("topics").forEach(t -> {
                if (!topics.contains(t)) {
                    dropped.add(t);
                }
            });
        }
        subscription.addProperty("userId", caller.user);
        subscription.addProperty("lan", language);
        subscription.add("topics", topics);
        JsonObject body = new JsonObject();
        body.addProperty("hwId", hwId(subscriptions, subscription));
        body.addProperty("lan", language);
        body.add("topics", topics);
        body.add("topicsToUnsubscribe", dropped);
        return BackendServer.Response.json(body);
    }

    private static BackendServer.Response topics(BackendServer server, BackendServer.Request request) {
        Caller caller = Caller.of(server, request);
        if (caller == null) {
            return Caller.unauthorized();
        }
        JsonObject subscription = subscriptions(server).getAsJsonObject(String.valueOf(request.query("hwId")));
        if (subscription == null || !caller.user.equals(Caller.text(subscription, "userId"))) {
            return Caller.error(404, "no subscription " + request.query("hwId"));
        }
        JsonArray topics = new JsonArray();
        request.form().getOrDefault("topics", List.of()).forEach(topics::add);
        subscription.add("topics", topics);
        return Caller.ok();
    }

    /** The notifications of the subscription named by hwId, or by externalToken. */
    private static BackendServer.Response list(BackendServer server, BackendServer.Request request) {
        Caller caller = Caller.of(server, request);
        if (caller == null) {
            return Caller.unauthorized();
        }
        JsonObject subscriptions = subscriptions(server);
        String hwId = request.query("hwId");
        JsonObject subscription = hwId != null ? subscriptions.getAsJsonObject(hwId)
                : byToken(subscriptions, request.query("externalToken"));
        if (subscription == null || !caller.user.equals(Caller.text(subscription, "userId"))) {
            return Caller.error(404, "no subscription of " + caller.user);
        }
        String language = request.query("language");
        Instant now = Caller.now();
        JsonArray found = new JsonArray();
        for (JsonElement element : server.data.getAsJsonObject("notifications").getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            Instant published = now.minus(item.get("publishedHoursAgo").getAsLong(), ChronoUnit.HOURS).truncatedTo(ChronoUnit.HOURS);
            Instant expires = now.plus(item.get("validHours").getAsLong(), ChronoUnit.HOURS).truncatedTo(ChronoUnit.HOURS);
            if (!subscription.getAsJsonArray("topics").contains(item.get("topic")) || !expires.isAfter(now)) {
                continue;
            }
            JsonObject texts = item.getAsJsonObject("texts");
            JsonObject text = texts.has(language) ? texts.getAsJsonObject(language)
                    : texts.getAsJsonObject(texts.keySet().iterator().next());
            JsonObject cell = new JsonObject();
            cell.addProperty("type", "CELL");
            cell.addProperty("ordinal", found.size());
            cell.add("title", text.get("title"));
            cell.add("message", text.get("message"));
            cell.add("contentId", item.get("contentId"));
            cell.add("select", item.get("select"));
            cell.addProperty("isAdult", false);
            cell.addProperty("hasPreview", false);
            JsonObject notification = new JsonObject();
            notification.add("id", item.get("id"));
            notification.add("groupId", item.get("groupId"));
            notification.addProperty("publicationDate", Caller.iso(published));
            notification.addProperty("validityExpiryDate", Caller.iso(expires));
            notification.addProperty("messageExpiryDate", Caller.iso(expires));
            notification.add("cell", cell);
            found.add(notification);
        }
        JsonObject body = new JsonObject();
        body.add("ver", server.data.getAsJsonObject("notifications").get("version"));
        body.addProperty("badge", found.size());
        body.addProperty("lan", language);
        body.add("notifications", found);
        return BackendServer.Response.json(body);
    }

    private static JsonObject subscriptions(BackendServer server) {
        return server.data.getAsJsonObject("notifications").getAsJsonObject("subscriptions");
    }

    private static JsonObject byToken(JsonObject subscriptions, String token) {
        for (String hwId : subscriptions.keySet()) {
            if (token != null && token.equals(Caller.text(subscriptions.getAsJsonObject(hwId), "externalToken"))) {
                return subscriptions.getAsJsonObject(hwId);
            }
        }
        return null;
    }

    private static String hwId(JsonObject subscriptions, JsonObject subscription) {
        for (String hwId : subscriptions.keySet()) {
            if (subscriptions.get(hwId) == subscription) {
                return hwId;
            }
        }
        return null;
    }
}
