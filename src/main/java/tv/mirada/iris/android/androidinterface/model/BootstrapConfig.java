package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;

/**
 * What the bootstrap told the device: the platform URL to use and the device type it was given.
 * Either may be null.
 */
public class BootstrapConfig implements Serializable {
    public final String url;
    public final String deviceType;

    public BootstrapConfig(String url, String deviceType) {
        this.url = url;
        this.deviceType = deviceType;
    }

    @Override
    public final String toString() {
        return "BootstrapConfig{url='" + url + "', deviceType='" + deviceType + "'}";
    }
}
