package tv.mirada.iris.android.androidinterface.model;

/**
 * A command sent to a set-top box. ipAddress and port may be corrected before a retry, and the
 * address is built from them on every read.
 */
public class RemoteCommand {

    public String deviceId;
    public String ipAddress;
    public Integer port;
    public String command;
    public String parameter;
    public String value;
    public String payload;

    /**
     * Base URL of the box, e.g. https://10.0.0.5:8443/, or null without an IP address.
     */
    public String getDeviceAddress() {
        if (ipAddress == null || ipAddress.isEmpty()) {
            return null;
        }
        return "https://" + ipAddress + (port != null ? ":" + port : "") + "/";
    }
}
