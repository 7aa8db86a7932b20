/*
 * Observer side of VersionInfoService: receives its updater, change notices and maps of outdated
 * modules, and names the module keys it follows.
 */
package tv.mirada.iris.android.androidinterface.service;

import java.util.Map;
import java.util.Set;

import tv.mirada.iris.android.androidinterface.model.Module;

public interface VersionInfoDataSourceObserver {
    void setUpdater(VersionInfoService updater);

    void onDataChanged(String id, String version);

    void onModulesUpdated(Map<String,Module> modules);

    Set<String> getSubscribedKeys();
}
