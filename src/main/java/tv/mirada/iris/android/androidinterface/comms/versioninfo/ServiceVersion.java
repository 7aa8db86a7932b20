package tv.mirada.iris.android.androidinterface.comms.versioninfo;

/**
 * The current version of one service module.
 */
public class ServiceVersion {
    public String name;
    public Long value;
}
