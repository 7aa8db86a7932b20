/*
 * Builds a DeviceList from the PVRs held by the device repository, or returns null when the
 * repository has none. The devices list is a new ArrayList, so later changes to it do not touch
 * the repository's list, though both hold the same PVR objects.
 */
package tv.mirada.iris.domain;

import java.util.ArrayList;

import tv.mirada.iris.android.androidinterface.model.DeviceList;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.DeviceRepository;
import tv.mirada.iris.android.androidinterface.service.PVRs;

public class GetDeviceListUseCase {

    public static DeviceList getDeviceList() {
        PVRs pvrs = ((DeviceRepository) AndroidIrisInterface.deviceRepository).getPvrs();
        if (pvrs != null) {
            ArrayList pvrList = new ArrayList<>(pvrs.getPvrList().size());
            pvrList.addAll(pvrs.getPvrList());
            DeviceList deviceList = new DeviceList();
            deviceList.devices = pvrList;

            return deviceList;
        }
        return null;
    }
}
