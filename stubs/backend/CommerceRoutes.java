/*
 * Part of the backend stand-in (see BackendServer): subscriptions (SubscriptionsRetrofitService),
 * purchases (PurchasesRetrofitService) and vouchers (VouchersRetrofitService). Billing is not
 * available here: every upgrade and purchase is refused as unpaid.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import backend.BackendServer.Request;
import backend.BackendServer.Response;

import static backend.Accounts.fail;
import static backend.Accounts.text;

final class CommerceRoutes {

    private CommerceRoutes() {
    }

    static void register(BackendServer server) {
        String subscriptions = "managetv/subscriptions/";
        server.route("GET", subscriptions + "active", request -> {
            JsonObject user = Accounts.user(server, request.query("identityToken"));
            if (user == null) {
                return fail(401, 4, "supplied token not found");
            }
            JsonObject reply = new JsonObject();
            reply.add("bid", user.get("activePackages"));
            JsonArray broadcast = new JsonArray();
            JsonArray svod = new JsonArray();
            for (JsonObject pack : packages(server, user, true)) {
                ("VOD".equals(text(pack, "type")) ? svod : broadcast).addAll(pack.getAsJsonArray("channels"));
            }
            reply.add("bsi", broadcast);
            reply.add("vid", svod);
            return Response.json(reply);
        });
        server.route("GET", subscriptions + "listUpgrades", request -> {
            JsonObject user = Accounts.user(server, request.query("identityToken"));
            if (user == null) {
                return fail(401, 4, "supplied token not found");
            }
            List<String> svod = request.query.getOrDefault("svodServiceIds", List.of());
            JsonObject groups = new JsonObject();
            for (JsonObject pack : packages(server, user, false)) {
                List<String> services = Accounts.strings(pack.getAsJsonArray("channels"));
                String type = text(pack, "type");
                if ((request.query("type") == null || request.query("type").equals(type))
                        && (request.query("broadcastServiceId") == null || services.contains(request.query("broadcastServiceId")))
                        && (svod.isEmpty() || services.stream().anyMatch(svod::contains))) {
                    if (!groups.has(type)) {
                        JsonObject group = new JsonObject();
                        group.addProperty("nam", type);
                        group.addProperty("typ", type);
                        group.add("pks", new JsonArray());
                        groups.add(type, group);
                    }
                    groups.getAsJsonObject(type).getAsJsonArray("pks").add(packageView(pack));
                }
            }
            JsonObject reply = new JsonObject();
            JsonArray pkt = new JsonArray();
            groups.entrySet().forEach(entry -> pkt.add(entry.getValue()));
            reply.add("pkt", pkt);
            reply.addProperty("success", "true");
            return Response.json(reply);
        });
        server.route("GET", subscriptions + "upgrade", request -> {
            JsonObject user = Accounts.user(server, request.query("identityToken"));
            JsonObject pack = Accounts.find(server.data, "packages", "id", request.query("operatorPackageId"));
            if (user == null || pack == null) {
                return fail(user == null ? 401 : 404, user == null ? 4 : 9, "unknown token or package");
            }
            if (Accounts.strings(user.getAsJsonArray("activePackages")).contains(text(pack, "id"))) {
                return unpaid(98, "package already active");
            }
            return unpaid(3, "payment refused: billing is unpaid");
        });

        server.route("POST", "purchases", request -> {
            JsonObject user = Accounts.user(server, request.field("identityToken"));
            JsonObject product = Accounts.find(server.data, "products", "id", request.field("productId"));
            if (user == null || product == null) {
                return fail(user == null ? 401 : 404, user == null ? 4 : 9, "unknown token or product");
            }
            String coupon = request.field("couponCode");
            if (coupon != null && voucher(user, coupon) == null) {
                return fail(400, 10, "voucher not in the account");
            }
            return fail(402, 3, "payment refused: billing is unpaid");
        });
        server.route("POST", "purchases/{purchaseId}/consume", request -> {
            JsonObject purchase = purchase(server, request);
            if (purchase == null) {
                return fail(404, 9, "unknown purchase");
            }
            purchase.addProperty("consumed", Accounts.now());
            return Response.json(BackendServer.error(0, null));
        });
        server.route("DELETE", "purchases/{purchaseId}", request -> {
            JsonObject purchase = purchase(server, request);
            if (purchase == null) {
                return fail(404, 9, "unknown purchase");
            }
            server.data.getAsJsonArray("purchases").remove(purchase);
            return Response.json(BackendServer.error(0, null));
        });
        server.route("GET", "purchases", request -> filterPurchases(server, request));

        server.route("GET", "vouchers", request -> {
            JsonObject user = Accounts.user(server, request.header("Authorization"));
            if (user == null) {
                return fail(401, 4, "unknown session");
            }
            boolean all = Boolean.parseBoolean(request.query("all"));
            JsonArray vouchers = new JsonArray();
            for (JsonElement element : user.getAsJsonArray("vouchers")) {
                JsonObject owned = element.getAsJsonObject();
                JsonObject voucher = Accounts.find(server.data, "vouchers", "code", text(owned, "code")).deepCopy();
                voucher.add("redemptionTime", owned.get("redemptionTime"));
                boolean active = text(voucher, "expirationTime").compareTo(Instant.now().toString()) > 0
                        && !owned.has("redemptionTime");
                if (all || active) {
                    vouchers.add(voucher);
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("vouchers", vouchers);
            return Response.json(reply);
        });
        server.route("POST", "vouchers/redeem", request -> {
            JsonObject user = Accounts.user(server, request.header("Authorization"));
            JsonObject voucher = Accounts.find(server.data, "vouchers", "code", request.field("code"));
            if (user == null || voucher == null) {
                return fail(user == null ? 401 : 404, user == null ? 4 : 9, "unknown session or voucher code");
            }
            if (voucher(user, text(voucher, "code")) != null) {
                return fail(409, 12, "voucher already in the account");
            }
            if (text(voucher, "expirationTime").compareTo(Instant.now().toString()) <= 0) {
                return fail(410, 11, "voucher expired");
            }
            JsonObject owned = new JsonObject();
            owned.addProperty("code", text(voucher, "code"));
            owned.addProperty("added", Accounts.now());
            user.getAsJsonArray("vouchers").add(owned);
            Accounts.touch(server, "VOUCHERS");
            return Response.json(BackendServer.error(0, null));
        });
    }

    /** The packages the user has (active) or could add (not active). */
    private static List<JsonObject> packages(BackendServer server, JsonObject user, boolean active) {
        List<String> owned = Accounts.strings(user.getAsJsonArray("activePackages"));
        List<JsonObject> found = new ArrayList<>();
        server.data.getAsJsonArray("packages").forEach(element -> {
            if (owned.contains(text(element.getAsJsonObject(), "id")) == active) {
                found.add(element.getAsJsonObject());
            }
        });
        return found;
    }

    /** A package as PackageSubscriptionDto reads it. */
    private static JsonObject packageView(JsonObject pack) {
        JsonObject view = new JsonObject();
        view.addProperty("opi", text(pack, "id"));
        view.addProperty("tit", text(pack, "title"));
        view.addProperty("sdes", text(pack, "description"));
        view.addProperty("ldes", text(pack, "description"));
        view.addProperty("pri", text(pack, "price"));
        view.addProperty("typ", text(pack, "level"));
        view.addProperty("iru", true);
        view.add("img", image("packages/" + text(pack, "id"), "snapshot", "background"));
        JsonArray details = new JsonArray();
        pack.getAsJsonObject("attributes").entrySet().forEach(entry -> {
            JsonObject detail = new JsonObject();
            detail.addProperty("nam", entry.getKey());
            detail.add("val", entry.getValue());
            details.add(detail);
        });
        view.add("opd", details);
        JsonArray services = new JsonArray();
        for (String channel : Accounts.strings(pack.getAsJsonArray("channels"))) {
            JsonObject service = new JsonObject();
            service.addProperty("bsi", channel);
            service.addProperty("nam", channel);
            service.addProperty("typ", text(pack, "type"));
            service.add("img", image("channels/" + channel, "logo"));
            services.add(service);
        }
        view.add("ops", services);
        return view;
    }

    /** The images under dir, one of each of the types in the medium size (the image route serves them). */
    private static JsonObject image(String dir, String... types) {
        JsonObject image = new JsonObject();
        image.addProperty("dir", dir);
        for (String type : types) {
            JsonObject sizes = new JsonObject();
            sizes.addProperty("m", 1);
            image.add(type, sizes);
        }
        return image;
    }

    /** The upgrade answer of a refused upgrade. */
    private static Response unpaid(int err, String text) {
        JsonObject reply = BackendServer.GSON.toJsonTree(BackendServer.error(err, text)).getAsJsonObject();
        reply.addProperty("message", text);
        reply.addProperty("success", "false");
        return Response.json(reply);
    }

    private static JsonObject voucher(JsonObject user, String code) {
        for (JsonElement element : user.getAsJsonArray("vouchers")) {
            if (code.equals(text(element.getAsJsonObject(), "code"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The purchase named in the path, when it belongs to the identity token's user. */
    private static JsonObject purchase(BackendServer server, Request request) {
        JsonObject user = Accounts.user(server, request.query("identityToken"));
        JsonObject purchase = Accounts.find(server.data, "purchases", "id", request.path("purchaseId"));
        return user != null && purchase != null && text(purchase, "userId").equals(text(user, "id")) ? purchase : null;
    }

    private static Response filterPurchases(BackendServer server, Request request) throws Exception {
        JsonObject user = Accounts.user(server, request.query("identityToken"));
        if (user == null) {
            return fail(401, 4, "unknown session");
        }
        String now = Instant.now().toString();
        String since = request.query("dateDown") == null ? "" : new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy",
                Locale.US).parse(request.query("dateDown")).toInstant().toString();
        Comparator<JsonObject> byDate = Comparator.comparing(purchase -> text(purchase, "date"));
        List<JsonObject> found = Accounts.where(server.data, "purchases", "userId", text(user, "id")).stream()
                .filter(p -> Boolean.parseBoolean(request.query("markAsVisible")) || text(p, "end").compareTo(now) > 0)
                .filter(p -> Boolean.parseBoolean(request.query("pEpg")) || !"GROUP".equals(text(p, "type")))
                .filter(p -> request.query("playable_type") == null || request.query("playable_type").equals(text(p, "type")))
                .filter(p -> text(p, "date").compareTo(since) >= 0)
                .sorted(Boolean.parseBoolean(request.query("asc")) ? byDate : byDate.reversed())
                .collect(Collectors.toList());
        int offset = request.query("offset") == null ? 0 : Integer.parseInt(request.query("offset"));
        int limit = request.query("limit") == null ? found.size() : Integer.parseInt(request.query("limit"));
        JsonArray pur = new JsonArray();
        found.stream().skip(offset).limit(limit).forEach(purchase -> {
            JsonObject view = new JsonObject();
            String[][] keys = {{"sys", "system"}, {"purId", "id"}, {"prdId", "productId"}, {"typ", "type"}, {"dat", "date"},
                    {"sta", "start"}, {"end", "end"}, {"pri", "price"}};
            for (String[] key : keys) {
                view.add(key[0], purchase.get(key[1]));
            }
            // A rental of a title carries the title as its VOD delivery (PurchaseDataDto.vod).
            JsonObject product = Accounts.find(server.data, "products", "id", text(purchase, "productId"));
            JsonObject content = product == null || text(product, "contentId") == null ? null
                    : TvData.find(server, "contents", text(product, "contentId"));
            if (content != null) {
                JsonObject vod = new JsonObject();
                vod.addProperty("programmeId", text(content, "id"));
                vod.addProperty("start", text(purchase, "start"));
                vod.addProperty("end", text(purchase, "end"));
                vod.add("content", TvData.contentDto(server, content, 0, false));
                view.add("vod", vod);
            }
            pur.add(view);
        });
        JsonObject reply = new JsonObject();
        reply.addProperty("idx", offset);
        reply.addProperty("tot", found.size());
        reply.add("pur", pur);
        return Response.json(reply);
    }
}
