package tv.mirada.iris.android.androidinterface.model;

import java.io.Serializable;
import java.util.List;

/**
 * A list of devices. items is a separate field from devices.
 */
public class DeviceList implements Serializable {
    public List<Device> devices;
    public List<Device> items;

    public DeviceList() {
    }
}
