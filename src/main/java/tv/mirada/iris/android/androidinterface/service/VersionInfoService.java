/*
 * Checks module versions against the version-info API on top of the DataSourceUpdaterService
 * polling logic, using operator and account ids taken from the logged-in user. Modules the API
 * reports are compared with the cached modules map. Only modules that are new or carry a different
 * version are passed to each observer on the background task service. Failures post
 * ServiceNotification code 100, and profile changes are ignored.
 */
package tv.mirada.iris.android.androidinterface.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import tv.iris.logger.Logger;
import tv.mirada.iris.android.androidinterface.comms.ApplicationStatusHandler;
import tv.mirada.iris.android.androidinterface.comms.Result;
import tv.mirada.iris.android.androidinterface.comms.versioninfo.VersionInfoApiClient;
import tv.mirada.iris.android.androidinterface.model.Module;
import tv.mirada.iris.android.androidinterface.model.User;
import tv.mirada.iris.android.androidinterface.model.profiles.Profile;
import tv.mirada.iris.android.androidinterface.service.serialization.ModuleMapSerializer;
import tv.mirada.iris.android.utilities.Clock;

import unnamed.LockedRunnable;

/**
 * Version info data source generic class, provide module handling and public methods
 */
public class VersionInfoService extends DataSourceUpdaterService<VersionInfoDataSourceObserver> {
    public final VersionInfoDataSource dataSource;
    public String operatorId;
    public String accountId;

    public VersionInfoService(
        ModuleMapSerializer serializer, BackgroundTasksService backgroundTasks,
        DynamicConfigurationService configService,
        VersionInfoApiClient apiClient,
        ApplicationStatusHandler applicationStatusHandler,
        Clock clock,
        boolean autoRefresh
    ) {
        super("VersionInfoService", serializer, backgroundTasks, configService, applicationStatusHandler, clock, autoRefresh);
        this.dataSource = apiClient;
    }

    @Override
    public final String getDataKey() {
        return "version_info_cache";
    }

    @Override
    public final Result fetchModules(ArrayList modules) {
        // Reads both ids once per fetch; each is null until onUserLoggedIn has run.
        final String operatorId = this.operatorId;
        final String accountId = this.accountId;
        return dataSource.checkUpdates(modules, operatorId, accountId);
    }

    @Override
    public final void onUpdateFailed() {
        postNotification(new ServiceNotification(this, 100));
    }

    @Override
    public final void notifyObserver(VersionInfoDataSourceObserver observer, String id, String version) {
        // Per-module changes go straight to the observer's onDataChanged on the calling thread.
        observer.onDataChanged(id, version);
    }

    @Override
    public final void notifyObservers(Map outdatedModules, VersionInfoDataSourceObserver observer) {
        final HashMap<String,Module> actualOutdatedModules = new HashMap<>();

        final Iterator<Map.Entry> it = ((Set<Map.Entry>) outdatedModules.entrySet()).iterator();
        while (it.hasNext()) {
            final Module m = (Module) it.next().getValue();

            // only pass on modules whose version differs from the cached one
            final Module cached = (Module) modules.get(m.id);
            // Example: with lineUp v3 cached, an incoming lineUp v3 and OSL_BOUQUET v1 pass on
            // only OSL_BOUQUET. The incoming module's version must be non-null, since equals is
            // called on it.
            boolean outdated = cached == null || !m.version.equals(cached.version);

            if (outdated) {
                actualOutdatedModules.put(m.id, m);
            }
        }

        final String msg = "Notify update: " + actualOutdatedModules;
        Logger.info(name, msg);
        // The observer is dispatched even when the filtered map is empty.
        backgroundTasks.execute(new LockedRunnable(observer, actualOutdatedModules, 10));
    }

    public final Set<String> getSubscribedKeysOf(VersionInfoDataSourceObserver observer) {
        return observer.getSubscribedKeys();
    }

    /**
     * Profile changes leave version checks untouched; they depend only on the operator and account
     * ids.
     */
    @Override
    public final void onProfileChanged(Profile profile) {

    }

    @Override
    public final void onUserLoggedIn(User user) {
        // The ids are stored before the base class handles the login, so fetchModules sees them if
        // that handling starts a check.
        operatorId = user.operatorId;
        accountId = user.accountId;
        super.onUserLoggedIn(user);
    }

    @Override
    public final void setBaseUrl(String baseUrl) {
        dataSource.setBaseUrl(baseUrl);
    }

    public interface VersionInfoDataSource extends RetrofitService {
        Result checkUpdates(ArrayList<Module> modules, String operatorId, String accountId);
    }
}
