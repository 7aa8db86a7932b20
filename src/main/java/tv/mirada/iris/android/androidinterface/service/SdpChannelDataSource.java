/*
 * Keeps the channel lineup: a global channel list, the operator's channel lists and the ordered
 * channel ids of the user's bouquets. Data is first restored from three serializers in
 * loadFromCache, then refreshed when the updater calls onModulesUpdated with changed modules. This
 * class names the module keys it wants through getSubscribedKeys, and it asks the updater to
 * refetch a key with updateKey whenever a cached copy is missing or a load fails. Line-up and
 * operator modules go to ModuleUpdateTask on the executor, while bouquet channels are fetched in
 * loadBouquetChannels, saved, and pushed to the single listener. The serializers and dataSource
 * must be set before the cache or fetch methods run.
 */
package tv.mirada.iris.android.androidinterface.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executor;

import org.apache.commons.lang3.StringUtils;

import tv.mirada.iris.android.androidinterface.comms.Result;
import tv.mirada.iris.android.androidinterface.comms.channels.ChannelsApiClient;
import tv.mirada.iris.android.androidinterface.model.ChannelList;
import tv.mirada.iris.android.androidinterface.model.ChannelListsOperator;
import tv.mirada.iris.android.androidinterface.model.GlobalChannelList;
import tv.mirada.iris.android.androidinterface.model.Module;
import tv.mirada.iris.android.androidinterface.model.OliData;

import unnamed.DefaultInitialOliProvider;
import unnamed.LockedRunnable;
import unnamed.ModuleUpdateTask;
import unnamed.TaskExecutor;

public class SdpChannelDataSource implements ChannelDataSource, SdpDependantChannelDataSource, VersionInfoDataSourceObserver {
    public final OperatorServiceListType operatorServiceListType;
    public final Executor executor;
    public final RegionProvider regionProvider;
    public final InitialOliProvider initialOliProvider;
    public SdpDependantChannelDataSource.DataSource dataSource;
    public ChannelDataSource.Listener listener;
    public Serializer globalSerializer;
    public Serializer operatorSerializer;
    public Serializer oliSerializer;
    public GlobalChannelList globalChannelList;
    public ChannelListsOperator channelListsOperator;
    /**
     * Channel ids from the last bouquet load or the cached OLI data; while this is null,
     * getChannels falls back to the initial provider.
     */
    public List channels;
    /**
     * Starts as a NullDataSourceUpdater so that updater calls made before setUpdater do not
     * dereference null.
     */
    public DataSourceUpdater updater = new NullDataSourceUpdater<>();
    /**
     * Raw bouquet ids without the bouquet_ prefix; null until updateBouquetIds or
     * updateBouquetIdsAndLoad is first called.
     */
    public TreeSet<String> bouquetIds;
    /**
     * Version of the OSL_BOUQUET module last seen in onModulesUpdated; bouquet loading waits until
     * this is known.
     */
    public String bouquetVersion;
    /**
     * Forces a bouquet load on the next module update even if no bouquet module changed; only a
     * load that both fetches and saves successfully clears it.
     */
    public boolean pendingRefresh = false;

    public SdpChannelDataSource(
        OperatorServiceListType operatorServiceListType,
        TaskExecutor executor,
        RegionProvider regionProvider,
        DefaultInitialOliProvider initialOliProvider) {
        this.operatorServiceListType = operatorServiceListType;
        this.executor = executor;
        this.regionProvider = regionProvider;
        this.initialOliProvider = initialOliProvider;
    }

    /**
     * Maps raw ids to the module keys the updater uses, sorted as strings: {"12","3"} gives
     * [bouquet_12, bouquet_3]. A null set throws NullPointerException.
     */
    public static TreeSet<String> toBouquetKeys(Set<String> bouquetIds) {
        final TreeSet<String> sortedSet = new TreeSet<>();
        final Iterator<String> it = bouquetIds.iterator();
        while (it.hasNext()) {
            final String id = it.next();
            sortedSet.add("bouquet_" + id);
        }
        return sortedSet;
    }

    @Override
    public final void updateBouquetIds(TreeSet<String> bouquetIds) {
        // The diff has to run before the field is replaced, because updateBouquetModules compares
        // the new ids against the old bouquetIds.
        updateBouquetModules(bouquetIds);

        this.bouquetIds = bouquetIds;
    }

    @Override
    public final void updateBouquetIdsAndLoad(TreeSet<String> bouquetIds) {
        updateBouquetModules(bouquetIds);

        this.bouquetIds = bouquetIds;
        this.pendingRefresh = true;
        // With an empty module list, a successful load records no module versions; only the
        // channels are reloaded.
        List<Module> bouquetModules = Collections.emptyList();
        // Without a known bouquet version nothing loads now; pendingRefresh makes onModulesUpdated
        // start the load once OSL_BOUQUET is reported.
        if (!StringUtils.isEmpty(bouquetVersion)) {
            loadBouquetChannels(bouquetVersion, bouquetModules);
        }
    }

    @Override
    public final void addListener(ChannelDataSource.Listener l) {
        // Only one listener is kept: a non-null argument replaces the previous one, and null is
        // ignored.
        if (l != null) {
            listener = l;
        }
    }

    @Override
    public final GlobalChannelList getGlobalChannelList() {
        return globalChannelList;
    }

    @Override
    public final ChannelListsOperator getChannelListsOperator() {
        return channelListsOperator;
    }

    @Override
    public final Result fetchChannelLists() {
        // Delegates with no profile id; on success the result's value is the operator channel
        // lists.
        return fetchOperatorLists(null);
    }

    @Override
    public final Result fetchChannelListsOperator() {
        // Delegates with no profile id; on success the result's value is the global channel list.
        return fetchGlobalChannelLists(null);
    }

    public final Result fetchOperatorLists(String profileId) {
        final Result result;
        try {
            // Any failure, including an unset dataSource or a value of the wrong type, comes back
            // as a failed Result rather than an exception; a failed remote result is passed as the
            // error of the returned one.
            result = dataSource.fetchChannelLists(operatorServiceListType.attribute, operatorServiceListType.filters, profileId);
            if (result.isSuccess()) {
                // The field is replaced only on success, so a failed fetch keeps the previous
                // lists.
                channelListsOperator = (ChannelListsOperator) result.value;
                return new Result(null, channelListsOperator);
            } else {
                return new Result(result, null);
            }
        } catch (Throwable t) {
            return new Result(t,null);
        }
    }

    public final Result fetchGlobalChannelLists(String profileId) {
        final Result result;
        try {
            final SdpDependantChannelDataSource.DataSource dataSource = this.dataSource;
            final RegionProvider regionProvider = this.regionProvider;
            // A null or empty region raises IllegalStateException, which the catch below turns
            // into a failed Result.
            if (StringUtils.isEmpty(regionProvider.getRegion())) {
                throw new IllegalStateException("There is no region from region provider. User logged in??");
            }
            result = dataSource.fetchAllChannels(regionProvider.getRegion(), profileId);
            if (result.isSuccess()) {
                globalChannelList = (GlobalChannelList) result.value;
                return new Result(null, globalChannelList);
            } else {
                return new Result(result, null);
            }
        } catch (Throwable t) {
            return new Result(t,null);
        }
    }

    // subscribes to the newly added bouquets and unsubscribes from the removed ones
    public final void updateBouquetModules(TreeSet<String> newBouquetIds) {
        // Example: old {A,B} and new {B,C} give added {C} and removed {A}, sent as bouquet_C and
        // bouquet_A. On the first call bouquetIds is null, so every new id counts as added and
        // nothing counts as removed.
        final TreeSet<String> added = new TreeSet<>(newBouquetIds);
        if (bouquetIds != null) {
            added.removeAll(bouquetIds);
        }
        final TreeSet<String> removed = new TreeSet<>();
        if (bouquetIds != null) {
            removed.addAll(bouquetIds);
            removed.removeAll(newBouquetIds);
        }
        if (!removed.isEmpty()) {
            updater.updateSortedSet(toBouquetKeys(removed), this);
        }
        if (!added.isEmpty()) {
            updater.updateSet(toBouquetKeys(added), this);
        }
    }

    @Override
    public final void setOliSerializer(OliDataSerializer s) {
        oliSerializer = s;
    }

    @Override
    public final Set<String> getSubscribedKeys() {
        // Always holds lineUp, this type's operator key and OSL_BOUQUET, plus one bouquet_ key for
        // each current bouquet id.
        final Set<String> keys = new HashSet<>(3);
        keys.add("lineUp");
        keys.add(operatorServiceListType.key);
        keys.add("OSL_BOUQUET");
        if (bouquetIds != null) {
            keys.addAll(toBouquetKeys(bouquetIds));
        }
        return keys;
    }

    @Override
    public final void setUpdater(VersionInfoService updater) {
        this.updater = updater;
    }

    @Override
    public final void loadFromCache() {
        //global channel list
        globalChannelList = (GlobalChannelList) globalSerializer.load("ChannelService.channels");

        // Each cached list that is missing is requested again from the updater so that the next
        // poll fetches it.
        if (globalChannelList == null) {
            updater.updateKey("lineUp");
        }

        //operator channel lists
        channelListsOperator = (ChannelListsOperator) operatorSerializer.load("ChannelService.operator-channel-lists");

        if (channelListsOperator == null) {
            updater.updateKey(operatorServiceListType.key);
        }

        //channels from oli
        final OliData oliData = (OliData) oliSerializer.load("ChannelService.oli");
        if (oliData != null) {
            channels = oliData.oliList;
        }
    }

    @Override
    public final void onDataChanged(String id, String version) {
        //NO-OP
    }

    @Override
    public final void onModulesUpdated(Map<String,Module> modules) {
        final Iterator<Module> it = modules.values().iterator();
        final LinkedList<Module> bouquetModules = new LinkedList<>();
        while (it.hasNext()) {
            // Line-up and operator modules are processed only while a listener is attached;
            // bouquet modules and the bouquet version are tracked regardless.
            final Module module = it.next();
            //fetch channel lists module
            if(listener!=null) {
                if("lineUp".equals(module.id)) {
                    executor.execute(new ModuleUpdateTask(this, module, 0));
                } else if(operatorServiceListType.key.equals(module.id)) {
                    executor.execute(new ModuleUpdateTask(this, module, 1));
                }
            }

            // The bouquet key set is rebuilt for each module; matching modules are collected so
            // their versions can be recorded after a successful load.
            if (bouquetIds != null && toBouquetKeys(bouquetIds).contains(module.id)) {
                bouquetModules.add(module);
            }

            // Because the check below runs after the loop, the bouquet version may sit anywhere in
            // the same map as the bouquet modules.
            if ("OSL_BOUQUET".equals(module.id)) {
                bouquetVersion = module.version;
            }
        }

        // Example: if the version is known, no bouquet module changed and pendingRefresh is false,
        // nothing loads; if pendingRefresh is true, the load runs with an empty module list.
        if (bouquetVersion != null && (!bouquetModules.isEmpty() || pendingRefresh)) {
            executor.execute(new LockedRunnable(this, bouquetModules, 6));
        }
    }

    @Override
    public final void clearCache() {
        // Each of the three stores is cleared in memory and in its serializer, and its key is
        // requested again so the next update fills it.
        globalChannelList = null;
        globalSerializer.delete("ChannelService.channels");
        updater.updateKey("lineUp");

        channelListsOperator = null;
        operatorSerializer.delete("ChannelService.operator-channel-lists");
        updater.updateKey(operatorServiceListType.key);

        if (bouquetIds != null) {
            for (String key : toBouquetKeys(bouquetIds)) {
                updater.updateKey(key);
            }
        }

        channels = null;
        oliSerializer.delete("ChannelService.oli");
        updater.updateKey("OSL_BOUQUET");
    }

    @Override
    public final void setApiClient(ChannelsApiClient apiClient) {
        dataSource = apiClient;
    }

    @Override
    public final void setBaseUrl(String baseUrl) {
        // The URL is forwarded only once an API client has been set.
        final RetrofitService dataSource = this.dataSource;
        if (dataSource != null) {
            dataSource.setBaseUrl(baseUrl);
        }
    }

    public final void loadBouquetChannels(String bouquetVersion, List<Module> bouquetModules) {
        // The ids are copied and sorted so the joined key is stable: {"7","12"} gives "12,7". With
        // no bouquet ids the key is empty.
        final TreeSet<String> ids = new TreeSet<>(bouquetIds != null ? bouquetIds : Collections.<String>emptySet());
        final String key = StringUtils.join(ids, ",");
        Result result;
        try {
            final Result listsResult = dataSource.fetchBouquetChannelLists(key, bouquetVersion);
            if (listsResult.isSuccess()) {
                // Only the first list returned is used; if there is none, next() throws
                // NoSuchElementException and the catch turns it into a failed Result.
                final Collection lists = ((ChannelListsOperator) listsResult.value).getLists(false).values();
                final ArrayList loaded = new ArrayList<>(((ChannelList) lists.iterator().next()).channelIds);
                // The in-memory channels are replaced as soon as the fetch succeeds, before the
                // save below, so they keep the new list even if saving fails.
                this.channels = loaded;
                result = new Result(null, loaded);
            } else {
                result = new Result(listsResult, null);
            }
        } catch (Throwable t) {
            result = new Result(t, null);
        }

        if (result.isSuccess()) {
            final List channels = (List) result.value;
            // Success needs both the fetch and the save; only then are module versions recorded,
            // the pending flag cleared and the listener told.
            if (oliSerializer.save(new OliData(channels), "ChannelService.oli")) {
                for (Module m : bouquetModules) {
                    updater.updateModule(m.id, m);
                }

                pendingRefresh = false;

                if (listener != null) {
                    listener.onChannelsUpdated(channels);
                }
                return;
            }
        }

        // loading failed: ask for the bouquet modules again
        for (String bouquetKey : toBouquetKeys(ids)) {
            updater.updateKey(bouquetKey);
        }
    }

    @Override
    public final void setGlobalSerializer(GlobalChannelListSerializer s) {
        globalSerializer = s;
    }

    @Override
    public final void setOperatorSerializer(ChannelListOperatorSerializer s) {
        operatorSerializer = s;
    }

    @Override
    public final List getChannels() {
        // Falls back to the provider's initial channels until a bouquet load or the OLI cache has
        // set channels.
        return channels == null ? initialOliProvider.getInitialChannels() : channels;
    }

    public interface InitialOliProvider {
        ArrayList getInitialChannels();
    }

    public enum OperatorServiceListType {
        /**
         * Each constant's key is the module id this source subscribes to and matches in
         * onModulesUpdated; attribute and filters are passed unchanged to
         * DataSource.fetchChannelLists.
         */
        OPERATOR_TIER("OSL_GROUP_OPERATOR_TIER", "type","filter,global"), CONNECTED_TV("OSL_GROUP_CONNECTED_TV", "type", "filter,ott"), AFIZZIONADOS("OSL_UNKNOWN_AFIZZIONADOS", "label", "AFIZZIONADOS_CHANNEL_LIST");

        public final String key;
        public final String attribute;
        public final String filters;

        OperatorServiceListType(String key, String attribute, String filters) {
            this.key = key;
            this.attribute = attribute;
            this.filters = filters;
        }
    }
}
