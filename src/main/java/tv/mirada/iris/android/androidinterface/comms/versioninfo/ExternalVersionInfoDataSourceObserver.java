package tv.mirada.iris.android.androidinterface.comms.versioninfo;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import tv.mirada.iris.android.androidinterface.model.Module;
import tv.mirada.iris.android.androidinterface.service.VersionInfoDataSourceObserver;
import tv.mirada.iris.android.androidinterface.service.VersionInfoService;

/**
 * Version info observer registered in device register mode on behalf of modules outside this
 * interface. It subscribes to no module of its own and ignores the changes it is told about.
 */
public class ExternalVersionInfoDataSourceObserver implements VersionInfoDataSourceObserver {

    public VersionInfoService updater;

    @Override
    public void setUpdater(VersionInfoService updater) {
        this.updater = updater;
    }

    @Override
    public void onDataChanged(String id, String version) {
    }

    @Override
    public void onModulesUpdated(Map<String, Module> modules) {
    }

    @Override
    public Set<String> getSubscribedKeys() {
        return Collections.emptySet();
    }
}
