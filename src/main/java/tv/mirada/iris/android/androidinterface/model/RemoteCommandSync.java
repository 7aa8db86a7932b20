/*
 * Builds a sync command for one box. The constructor fills the address fields inherited from
 * RemoteCommand, names the command and serialises the three flags into the JSON payload once. The
 * flags are final, so the payload stays in step with them. For example, purchases true, recordings
 * null and subscriptions false give {"pur":true,"subscr":false}.
 */
package tv.mirada.iris.android.androidinterface.model;

import com.google.gson.JsonObject;

/**
 * Tells a box that purchases, recordings or subscriptions changed. A null flag is left out of the
 * payload.
 */
public class RemoteCommandSync extends RemoteCommand {

    public final Boolean purchases;
    public final Boolean recordings;
    public final Boolean subscriptions;

    public RemoteCommandSync(String ipAddress, Integer port, String deviceId, Boolean purchases, Boolean recordings,
                             Boolean subscriptions) {
        this.ipAddress = ipAddress;
        this.port = port;
        this.deviceId = deviceId;
        this.purchases = purchases;
        this.recordings = recordings;
        this.subscriptions = subscriptions;
        this.command = "sync";
        JsonObject params = new JsonObject();
        if (purchases != null) {
            params.addProperty("pur", purchases);
        }
        if (recordings != null) {
            params.addProperty("rec", recordings);
        }
        if (subscriptions != null) {
            params.addProperty("subscr", subscriptions);
        }
        this.payload = params.toString();
    }
}
