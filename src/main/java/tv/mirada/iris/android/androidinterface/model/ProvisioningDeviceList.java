package tv.mirada.iris.android.androidinterface.model;

import java.util.List;

/**
 * The provisioned devices of the user with the backend's limits, as given by the provisioning
 * service.
 */
public class ProvisioningDeviceList {
    public List<ProvisioningDevice> devices;
    public String availableDevices;
    public String deviceLimit;
    public boolean canProvision;

    public ProvisioningDeviceList() {
    }
}
