/*
 * Part of the backend stand-in (see BackendServer): the user's devices, OTT provisioning within the
 * user's device limit, remote commands to a set-top box and device registration
 * (DeviceRetrofitService).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.UUID;

import backend.BackendServer.Request;
import backend.BackendServer.Response;

import static backend.Accounts.fail;
import static backend.Accounts.text;

final class DeviceRoutes {

    private DeviceRoutes() {
    }

    static void register(BackendServer server) {
        server.route("GET", "devices", request -> list(server, request.query("identityToken"), false));
        server.route("GET", "devices/ott", request -> list(server, request.query("identityToken"), true));
        server.route("POST", "devices", request -> {
            JsonObject sent = request.json(JsonObject.class);
            JsonObject user = Accounts.user(server, text(sent, "identityToken"));
            if (user == null) {
                return fail(401, 4, "unknown session");
            }
            JsonObject device = Accounts.find(server.data, "devices", "did", text(sent, "did"));
            if (device != null && !text(device, "userId").equals(text(user, "id"))) {
                return fail(403, 8, "not the owner");
            }
            if (device == null) {
                device = new JsonObject();
                device.addProperty("id", text(sent, "did"));
                device.addProperty("userId", text(user, "id"));
                device.addProperty("type", "PHONE");
                device.addProperty("registrationDate", Accounts.now());
                device.addProperty("active", true);
                device.addProperty("ott", false);
                server.data.getAsJsonArray("devices").add(device);
            }
            sent.remove("identityToken");
            for (String key : sent.keySet()) {
                device.add(key, sent.get(key));
            }
            Accounts.touch(server, "DEVICE_SETTINGS");
            return Response.json(BackendServer.error(0, null));
        });
        server.route("PUT", "devices", request -> {
            JsonObject device = Accounts.find(server.data, "devices", "did", request.field("did"));
            if (device == null) {
                return fail(404, 9, "unknown device");
            }
            for (String key : new String[] {"label", "ipAddress", "bootstrapVersion"}) {
                if (request.field(key) != null) {
                    device.addProperty(key, request.field(key));
                }
            }
            if (request.field("configVersion") != null) {
                JsonObject configuration = new JsonObject();
                configuration.addProperty("ssu_version", request.field("configVersion"));
                device.add("configuration", configuration);
            }
            Accounts.touch(server, "DEVICE_SETTINGS");
            return Response.json(BackendServer.error(0, null));
        });
        server.route("POST", "devices/ott", request -> {
            JsonObject user = Accounts.user(server, request.field("identityToken"));
            if (user == null) {
                return fail(401, 4, "missing token");
            }
            List<JsonObject> devices = Accounts.where(server.data, "devices", "userId", text(user, "id"));
            String deviceId = request.field("deviceId") != null ? request.field("deviceId") : "d-" + UUID.randomUUID();
            if (Accounts.find(server.data, "devices", "did", deviceId) != null) {
                return Response.json(BackendServer.error(111, "device already provisioned"));
            }
            if (devices.size() >= user.get("deviceLimit").getAsInt()) {
                return Response.json(BackendServer.error(113, "no more allocated slots remaining"));
            }
            JsonObject device = new JsonObject();
            device.addProperty("id", deviceId);
            device.addProperty("did", deviceId);
            device.addProperty("userId", text(user, "id"));
            device.addProperty("type", "PHONE");
            device.addProperty("macAddress", deviceId);
            device.addProperty("drm", request.field("drm"));
            device.addProperty("provisionRef", request.field("provisionRef"));
            device.addProperty("registrationDate", Accounts.now());
            device.addProperty("active", true);
            device.addProperty("ott", true);
            server.data.getAsJsonArray("devices").add(device);
            Accounts.touch(server, "OTT_DEVICES");
            JsonObject reply = new JsonObject();
            reply.addProperty("provisionId", deviceId);
            return Response.json(reply);
        });
        server.route("DELETE", "devices/ott", request -> unprovision(server, request, request.query("mac")));
        server.route("DELETE", "devices/ott/all", request -> unprovision(server, request, null));
        server.route("POST", "remote/nowplaying", request -> command(server, request, true));
        server.route("POST", "remote/command", request -> command(server, request, false));
        server.route("POST", "devices/register", request -> {
            JsonObject device = Accounts.find(server.data, "devices", "hardwareId", request.field("hardwareId"));
            if (device == null) {
                return fail(404, 9, "unknown hardware id");
            }
            JsonObject user = Accounts.find(server.data, "users", "id", text(device, "userId"));
            JsonObject reply = new JsonObject();
            reply.addProperty("subscriberToken", Accounts.login(server, user));
            reply.addProperty("did", text(device, "did"));
            reply.addProperty("timezone", text(device, "timezone"));
            for (String key : new String[] {"subscriberId", "usage", "region"}) {
                reply.add(key, user.get(key));
            }
            return Response.json(reply);
        });
    }

    /** The user's devices (only the OTT ones when ott), with the provisioning limits. */
    private static Response list(BackendServer server, String token, boolean ott) {
        JsonObject user = Accounts.user(server, token);
        if (user == null) {
            return fail(401, 4, "unknown session");
        }
        List<JsonObject> all = Accounts.where(server.data, "devices", "userId", text(user, "id"));
        JsonArray devices = new JsonArray();
        all.stream().filter(device -> !ott || device.get("ott").getAsBoolean()).forEach(device -> {
            // What a set-top box shows and keeps (SetTopBox) stays on the box.
            JsonObject shown = device.deepCopy();
            shown.remove("pairingPin");
            shown.remove("box");
            devices.add(shown);
        });
        int limit = user.get("deviceLimit").getAsInt();
        JsonObject reply = new JsonObject();
        reply.add("devices", devices);
        reply.addProperty("deviceLimit", String.valueOf(limit));
        reply.addProperty("registeredDevices", String.valueOf(all.size()));
        reply.addProperty("availableDevices", String.valueOf(limit - all.size()));
        reply.addProperty("canProvision", all.size() < limit);
        return Response.json(reply);
    }

    /** Removes the user's OTT device with this MAC address, or all of them when mac is null. */
    private static Response unprovision(BackendServer server, Request request, String mac) {
        JsonObject user = Accounts.user(server, request.query("identityToken"));
        if (user == null) {
            return fail(401, 4, "missing token");
        }
        int removed = 0;
        for (JsonObject device : Accounts.where(server.data, "devices", "userId", text(user, "id"))) {
            if (device.get("ott").getAsBoolean() && (mac == null || mac.equals(text(device, "macAddress")))) {
                server.data.getAsJsonArray("devices").remove(device);
                removed++;
            }
        }
        if (mac != null && removed == 0) {
            return Response.json(BackendServer.error(110, "device is not provisioned"));
        }
        Accounts.touch(server, "OTT_DEVICES");
        return list(server, request.query("identityToken"), true);
    }

    /**
     * A command for the set-top box whose IP address deviceAddress holds, kept on that device as its last command
     * and handed to the box (SetTopBox), which answers it, or with what it plays now.
     */
    private static Response command(BackendServer server, Request request, boolean nowPlaying) {
        String address = String.valueOf(request.field("deviceAddress"));
        JsonObject device = null;
        for (JsonElement element : server.data.getAsJsonArray("devices")) {
            String ip = text(element.getAsJsonObject(), "ipAddress");
            device = device == null && ip != null && address.contains(ip) ? element.getAsJsonObject() : device;
        }
        if (device == null || !device.has("box") || request.field("command") == null) {
            return fail(device == null || !device.has("box") ? 404 : 400, 9, "unknown set-top box or no command");
        }
        JsonObject command = new JsonObject();
        for (String key : new String[] {"command", "parameter", "value", "image", "payload"}) {
            command.addProperty(key, request.field(key));
        }
        device.add("lastCommand", command);
        return nowPlaying ? SetTopBox.nowPlaying(device) : SetTopBox.command(device, request.field("command"), request.field("value"));
    }
}
