package tv.mirada.iris.android.androidinterface.service;

import java.util.ArrayList;
import java.util.List;

import tv.mirada.iris.android.androidinterface.model.PVR;

/**
 * The PVRs of the household that the user can record to. The device service keeps one instance
 * and refills its list in place; the list is null until the first device list is applied.
 */
public class PVRs {
    public ArrayList<PVR> pvrList;

    public ArrayList<PVR> getPvrList() {
        return pvrList;
    }

    public List<PVR> getItems() {
        return pvrList;
    }
}
