/*
 * A plain stand-in for a set-top box, a device that can't be had here. The app's remote control
 * reaches the box through the platform (connection mode "sdp": DeviceRetrofitService's
 * remote/command and remote/nowplaying, served in DeviceRoutes), which hands each command to the
 * box it names. The box keeps what it was told in its device's "box" object of data.json: whether
 * a phone has paired with it (by the PIN the box shows, "pairingPin"), the channel, volume, mute,
 * speed, position (and whether it left live), audio and subtitle tracks and the text typed into
 * it; "now playing" answers from that.
 */
package backend;

import com.google.gson.JsonObject;

import backend.BackendServer.Response;

import static backend.Accounts.fail;
import static backend.Accounts.text;

final class SetTopBox {

    /** err of a command that the box refuses before a phone has paired with it by PIN. */
    static final int NOT_PAIRED = 20;
    /** err of a pairing with a PIN other than the one the box shows. */
    static final int WRONG_PIN = 21;
    /** err of a command the box doesn't know or a value it can't read. */
    static final int BAD_COMMAND = 22;

    private SetTopBox() {
    }

    /** Carries out one command ("pair" first, with the PIN as value) and answers with its status. */
    static Response command(JsonObject device, String command, String value) {
        JsonObject box = device.getAsJsonObject("box");
        if ("pair".equals(command)) {
            if (value == null || !value.equals(text(device, "pairingPin"))) {
                return fail(403, WRONG_PIN, "wrong PIN");
            }
            box.addProperty("paired", true);
            return Response.json(BackendServer.error(0, null));
        }
        if ("sync".equals(command)) {
            // The account's own change notice (RemoteCommandSync), which needs no pairing.
            box.addProperty("synced", Accounts.now());
            return Response.json(BackendServer.error(0, null));
        }
        if (!box.get("paired").getAsBoolean()) {
            return fail(403, NOT_PAIRED, "pair with the box first");
        }
        try {
            switch (command) {
                case "play":
                    box.addProperty("speed", 1.0);
                    break;
                case "pause":
                    box.addProperty("speed", 0.0);
                    box.addProperty("timeshifted", true);
                    break;
                case "rewind":
                    move(box, -Integer.parseInt(value));
                    box.addProperty("timeshifted", true);
                    break;
                case "forward":
                    move(box, Integer.parseInt(value));
                    break;
                case "seek":
                    double percent = Math.max(0, Math.min(100, Double.parseDouble(value)));
                    box.addProperty("position", (int) Math.round(percent * box.get("duration").getAsInt() / 100));
                    box.addProperty("timeshifted", true);
                    break;
                case "volume":
                    box.addProperty("volume", Math.max(0, Math.min(100, Double.parseDouble(value))));
                    break;
                case "mute":
                    box.addProperty("muted", !box.get("muted").getAsBoolean());
                    break;
                case "channel":
                    if (value == null || value.isEmpty()) {
                        return fail(400, BAD_COMMAND, "no channel");
                    }
                    box.addProperty("channelId", value);
                    box.addProperty("position", 0);
                    box.addProperty("timeshifted", false);
                    break;
                case "audio":
                case "subtitle":
                    if (value == null || value.isEmpty()) {
                        return fail(400, BAD_COMMAND, "no track");
                    }
                    box.addProperty(command, value);
                    break;
                case "timer":
                    box.addProperty("timerShown", true);
                    break;
                case "text":
                    box.addProperty("text", text(box, "text") + value);
                    break;
                case "delete":
                    String typed = text(box, "text");
                    box.addProperty("text", typed.isEmpty() ? typed : typed.substring(0, typed.length() - 1));
                    break;
                default:
                    return fail(400, BAD_COMMAND, "unknown command " + command);
            }
        } catch (RuntimeException badValue) {
            return fail(400, BAD_COMMAND, "unreadable value " + value);
        }
        return Response.json(BackendServer.error(0, null));
    }

    /** What the box plays now, as it was told: a now-playing reply (err 0) with the status fields. */
    static Response nowPlaying(JsonObject device) {
        JsonObject box = device.getAsJsonObject("box");
        if (!box.get("paired").getAsBoolean()) {
            return fail(403, NOT_PAIRED, "pair with the box first");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("err", 0);
        reply.addProperty("channelId", text(box, "channelId"));
        reply.addProperty("speed", box.get("speed").getAsDouble());
        reply.addProperty("volume", box.get("muted").getAsBoolean() ? 0.0 : box.get("volume").getAsDouble());
        reply.addProperty("conPos", 100.0 * box.get("position").getAsInt() / box.get("duration").getAsInt());
        // The box plays live until paused, rewound or moved: then from its time-shift buffer, which
        // holds the whole programme. It began position seconds ago and ends duration seconds after
        // its start (epoch ms).
        long start = System.currentTimeMillis() - 1000L * box.get("position").getAsInt();
        reply.addProperty("timeshift", box.has("timeshifted") && box.get("timeshifted").getAsBoolean() ? "TIMESHIFT" : "LIVE");
        reply.addProperty("start", start);
        reply.addProperty("end", start + 1000L * box.get("duration").getAsInt());
        return Response.json(reply);
    }

    /** Moves the position by seconds, within the programme. */
    private static void move(JsonObject box, int seconds) {
        int position = box.get("position").getAsInt() + seconds;
        box.addProperty("position", Math.max(0, Math.min(box.get("duration").getAsInt(), position)));
    }
}
