package tv.mirada.iris.android.androidinterface.model;

/**
 * A set-top box, reachable for remote commands at ipAddress and port.
 */
public class STB extends Device {
    public Integer port;
}
