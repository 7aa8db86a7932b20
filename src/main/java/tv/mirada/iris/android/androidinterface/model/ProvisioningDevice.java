package tv.mirada.iris.android.androidinterface.model;

/**
 * A device as listed by the provisioning service.
 */
public class ProvisioningDevice {
    public String deviceId;
    public String type;
    public String label;
    public String ipAddress;
    public String macAddress;
    public String registrationDate;
    public String deviceGroup;
    public boolean active;

    public ProvisioningDevice() {
    }
}
