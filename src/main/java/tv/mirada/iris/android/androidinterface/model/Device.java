package tv.mirada.iris.android.androidinterface.model;

import tv.iris.logger.model.SondaStatus;

import java.io.Serializable;
import java.util.Objects;

/**
 * A device registered to the user. ipAddress is the last known local address and may be updated.
 * Equality and hash use the class and id.
 */
public class Device implements Serializable {
    public String id;
    public String deviceId;
    public String hardwareId;
    public String name;
    public String label;
    public String type;
    public String ipAddress;
    public String deviceToken;
    public String provisioningToken;
    public String timezone;
    public Configuration configuration;

    public Device() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(id, ((Device) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    /**
     * Settings the backend keeps for a device: the software version and the diagnostics status.
     */
    public static class Configuration implements Serializable {
        public String version;
        public SondaStatus sondaStatus;

        public Configuration() {
        }
    }
}
