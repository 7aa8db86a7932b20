package tv.mirada.iris.domain;

import java.util.ArrayList;

import tv.mirada.iris.android.androidinterface.model.DeviceList;
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface;
import tv.mirada.iris.android.androidinterface.service.DeviceRepository;
import tv.mirada.iris.android.androidinterface.service.PVRs;

public class GetDeviceListUseCase {

    public static DeviceList getDeviceList() {
        // Returns null when the repository has no PVR data, not an empty list.
        PVRs pvR = ((DeviceRepository) AndroidIrisInterface.deviceRepository).getPvrs();
        if (pvR != null) {
            // Copies into a new list so later changes to the repository list do not alter the
            // returned DeviceList.
            ArrayList lPvr = new ArrayList<>(pvR.getPvrList().size());
            lPvr.addAll(pvR.getPvrList());
            DeviceList deviceList = new DeviceList();
            deviceList.devices = lPvr;

            return deviceList;
        }
        return null;
    }
}
