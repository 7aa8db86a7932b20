/*
 * Polls the unified-polling API for module updates by plugging a UnifiedPollingDataSource into the
 * DataSourceUpdaterService logic. It names its stored cache key and forwards fetches to the data
 * source. It posts ServiceNotification code 0 on success, 1 on failure and 2 whenever an update is
 * scheduled, and it hands each observer the full module map through the background task service.
 * User and profile ids are pushed into the data source as sessions change, and a profile change
 * also wipes the stored data and restarts loading once the data source is ready.
 */
package tv.mirada.iris.android.androidinterface.service;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import tv.iris.logger.Logger;
import tv.mirada.iris.android.androidinterface.comms.ApplicationStatusHandler;
import tv.mirada.iris.android.androidinterface.comms.Result;
import tv.mirada.iris.android.androidinterface.comms.unifiedpolling.UnifiedPollingApiClient;
import tv.mirada.iris.android.androidinterface.model.User;
import tv.mirada.iris.android.androidinterface.model.profiles.Profile;
import tv.mirada.iris.android.androidinterface.service.serialization.ModuleMapSerializer;
import tv.mirada.iris.android.utilities.Clock;

import unnamed.LockedRunnable;
import unnamed.PurchaseRefreshTask;

public class UnifiedPollingService extends DataSourceUpdaterService<DataSourceObserver> {
    public final UnifiedPollingDataSource dataSource;
    public boolean ready = false;

    public UnifiedPollingService(
        UnifiedPollingApiClient apiClient,
        ModuleMapSerializer serializer, BackgroundTasksService backgroundTasks,
        DynamicConfigurationService configService,
        ApplicationStatusHandler applicationStatusHandler,
        Clock clock,
        boolean autoRefresh) {
        super("UnifiedPollingService", serializer, backgroundTasks, configService, applicationStatusHandler, clock, autoRefresh);
        this.dataSource = apiClient;
    }

    @Override
    public final String getDataKey() {
        return "unifiedpolling.data";
    }

    @Override
    public final Result fetchModules(ArrayList modules) {
        return dataSource.fetchModules(modules);
    }

    @Override
    public final void onUpdateSuccess() {
        postNotification(new ServiceNotification(this, 0));
    }

    @Override
    public final void onUpdateFailed() {
        postNotification(new ServiceNotification(this, 1));
    }

    /**
     * Does nothing; observers of this service only receive changes as a map through
     * notifyObservers.
     */
    @Override
    public final void notifyObserver(DataSourceObserver observer, String id, String version) {

    }

    /**
     * Unlike VersionInfoService, this passes the map on unfiltered.
     */
    @Override
    public final void notifyObservers(Map modules, DataSourceObserver observer) {
        final String msg = "Notify update: " + modules;
        Logger.info(name, msg);
        backgroundTasks.execute(new LockedRunnable(observer, modules, 8));
    }

    public final Set<String> getSubscribedKeysOf(DataSourceObserver observer) {
        return observer.getSubscribedKeys();
    }

    @Override
    public final void scheduleUpdate(int delayMillis) {
        super.scheduleUpdate(delayMillis);
        postNotification(new ServiceNotification(this, 2));
    }

    @Override
    public final void onUserLoggedIn(User user) {
        final String userId = user.userId;
        // The id reaches the data source before the base class handles the login.
        dataSource.setUserId(userId);
        super.onUserLoggedIn(user);
    }

    @Override
    public final void onProfileChanged(Profile profile) {
        Logger.info(name, "active profile changed, invalidate cache and check updates");
        // The profile id is always forwarded, as null when no profile is active, but the reset
        // below happens only once an update is scheduled and onDataSourceReady has been called.
        dataSource.setProfileId(profile != null ? profile.id : null);

        if (updateScheduled && ready) {
            populateModules();
            initialLoad = true;
            // This is the same key getDataKey returns, so the next load cannot reuse the previous
            // profile's stored modules.
            serializer.delete("unifiedpolling.data");
            backgroundTasks.execute(new PurchaseRefreshTask(this, 9));
        }
    }

    @Override
    public final void setBaseUrl(String baseUrl) {
        dataSource.setBaseUrl(baseUrl);
    }

    public final void onDataSourceReady() {
        ready = true;
    }

    public interface UnifiedPollingDataSource extends RetrofitService {
        Result fetchModules(ArrayList modules);

        void setUserId(String id);

        void setProfileId(String profileId);
    }
}
