/*
 * Part of the backend stand-in (see BackendServer): app compatibility, version info, unified
 * polling, the dynamic configuration, bootstrap and the localized error messages.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Response;

import static backend.Accounts.fail;
import static backend.Accounts.text;

final class PlatformRoutes {

    private PlatformRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "compatibility", request -> {
            JsonObject rule = server.data.getAsJsonObject("compatibility").getAsJsonObject(String.valueOf(request.query("deviceType")));
            if (rule == null || request.query("appVersion") == null || request.query("platformVersion") == null) {
                return fail(400, 1, "unknown device type or missing version");
            }
            boolean enabled = atLeast(request.query("appVersion"), text(rule, "minAppVersion"))
                    && atLeast(request.query("platformVersion"), text(rule, "minPlatformVersion"));
            JsonObject reply = new JsonObject();
            reply.addProperty("enabled", enabled);
            reply.addProperty("ver", text(rule, "minAppVersion"));
            reply.addProperty("mes", enabled ? "compatible" : "update to " + text(rule, "minAppVersion") + " or later");
            return Response.json(reply);
        });
        server.route("GET", "versions", request -> {
            List<String> wanted = request.query("modules") == null ? null : Arrays.asList(request.query("modules").split(","));
            JsonArray versions = new JsonArray();
            // The polled modules and the data modules that only the version info announces.
            JsonArray announced = server.data.getAsJsonArray("modules").deepCopy();
            announced.addAll(server.data.getAsJsonArray("serviceVersions"));
            for (JsonElement element : announced) {
                JsonObject module = element.getAsJsonObject();
                if (wanted == null || wanted.contains(text(module, "name"))) {
                    JsonObject version = new JsonObject();
                    version.add("name", module.get("name"));
                    version.add("value", module.get("version"));
                    versions.add(version);
                }
            }
            // Each target's dynamic configuration: module config_<target>, with the md5 of its
            // document in the summary.
            for (JsonElement element : server.data.getAsJsonArray("dynamicConfigurations")) {
                JsonObject document = element.getAsJsonObject();
                if (wanted == null || wanted.contains("config_" + text(document, "target"))) {
                    JsonObject version = new JsonObject();
                    version.addProperty("name", "config_" + text(document, "target"));
                    version.add("value", document.get("version"));
                    JsonObject summary = new JsonObject();
                    summary.addProperty("md5", md5(document));
                    version.add("summary", summary);
                    versions.add(version);
                }
            }
            JsonObject reply = server.data.getAsJsonObject("polling").deepCopy();
            reply.add("serviceVersions", versions);
            return Response.json(reply);
        });
        // A target's dynamic configuration document; the md5 names the document that the version
        // info announced, and one that has changed since is no longer served.
        server.route("GET", "configuration", request -> {
            for (JsonElement element : server.data.getAsJsonArray("dynamicConfigurations")) {
                JsonObject document = element.getAsJsonObject();
                if (text(document, "target").equals(request.query("target"))) {
                    if (!md5(document).equals(request.query("md5"))) {
                        return fail(404, 1, "no configuration with md5 " + request.query("md5"));
                    }
                    JsonObject reply = new JsonObject();
                    reply.add("version", document.get("version"));
                    reply.add("region", document.get("region"));
                    reply.add("config", document.get("config"));
                    return Response.json(reply);
                }
            }
            return fail(404, 1, "no configuration for target " + request.query("target"));
        });
        server.route("POST", "polling", request -> {
            String token = request.header("Authorization");
            if (token != null && !token.isEmpty() && Accounts.user(server, token) == null) {
                return fail(401, 4, "unknown session");
            }
            if (request.query("appId") == null) {
                return fail(400, 1, "missing appId");
            }
            Map<String, String> known = new HashMap<>();
            for (JsonElement element : request.json(JsonArray.class)) {
                known.put(text(element.getAsJsonObject(), "typ"), text(element.getAsJsonObject(), "lastSync"));
            }
            JsonArray changed = new JsonArray();
            long version = 0;
            for (JsonElement element : server.data.getAsJsonArray("modules")) {
                JsonObject module = element.getAsJsonObject();
                version = Math.max(version, module.get("version").getAsLong());
                if (!text(module, "lastSync").equals(known.get(text(module, "name")))) {
                    JsonObject endpoint = new JsonObject();
                    endpoint.add("typ", module.get("name"));
                    endpoint.add("lastSync", module.get("lastSync"));
                    endpoint.addProperty("inline", false);
                    changed.add(endpoint);
                }
            }
            JsonObject polling = server.data.getAsJsonObject("polling");
            JsonObject reply = new JsonObject();
            reply.addProperty("ver", version);
            reply.addProperty("dat", Accounts.now());
            reply.add("icc", polling.get("refreshDelayInSeconds"));
            reply.add("iccStatus", polling.get("refreshDelaysByStatus"));
            reply.add("res", changed);
            return Response.json(reply);
        });
        server.route("GET", "bootstrap", request -> {
            JsonObject reply = server.data.getAsJsonObject("bootstrap").deepCopy();
            String host = request.header("Host");
            reply.addProperty("baseUrl", "http://" + host + "/");
            reply.addProperty("baseImageUrl", "http://" + host + "/");
            reply.addProperty("mqttUrl", "tcp://" + host.replaceFirst(":\\d+$", "") + ":1883");
            return Response.json(reply);
        });
        server.route("GET", "/messages/list", request -> {
            JsonObject catalogue = server.data.getAsJsonObject("errorMessages");
            String version = text(catalogue, "version");
            JsonArray messages = new JsonArray();
            for (JsonElement element : version.equals(request.query("controlvn")) ? new JsonArray() : catalogue.getAsJsonArray("messages")) {
                JsonObject message = element.getAsJsonObject().deepCopy();
                JsonArray loc = new JsonArray();
                message.getAsJsonArray("loc").forEach(entry -> {
                    if (request.query("lang") == null || request.query("lang").equals(text(entry.getAsJsonObject(), "lang"))) {
                        loc.add(entry);
                    }
                });
                message.add("loc", loc);
                if (text(message, "target").equals(request.query("target")) && loc.size() > 0) {
                    messages.add(message);
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("ver", Integer.parseInt(version));
            reply.add("messageList", messages);
            return Response.json(reply);
        });
    }

    /** The md5 of a dynamic configuration document as JSON text, in hex. */
    private static String md5(JsonObject document) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(document.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the dotted version is at least minimum, part by part. */
    private static boolean atLeast(String version, String minimum) {
        String[] have = version.split("\\.");
        String[] need = minimum.split("\\.");
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            int a = i < have.length ? Integer.parseInt("0" + have[i].replaceAll("\\D.*", "")) : 0;
            int b = i < need.length ? Integer.parseInt(need[i]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return true;
    }
}
