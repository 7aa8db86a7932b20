/*
 * Holds the current global channel list and the operator channel lists, updated through
 * ChannelDataSource listener callbacks, and serves new objects built from them to callers. An
 * incoming global list is optionally stripped of blocked channels, deduplicated and sorted by
 * channel number. Each operator list's ids are then reordered to follow the global order, and a
 * notification code is posted. Retry tasks for missing data are scheduled only after the data
 * source is ready and a user has logged in. List state is guarded by lock, while the readiness
 * flags are guarded by the instance monitor.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.androidinterface.model.ChannelList
import tv.mirada.iris.android.androidinterface.model.ChannelListsOperator
import tv.mirada.iris.android.androidinterface.model.GlobalChannelList
import tv.mirada.iris.android.androidinterface.model.User
import tv.mirada.iris.android.androidinterface.model.profiles.Profile

import unnamed.ChannelRetryTask

class ChannelService(
    private val ottFilter: OttFilter,
    private val channelDataSource: ChannelDataSource,
    private val backgroundTasksService: BackgroundTasksService,
    private val filterUnavailable: Boolean) : Service("ChannelService", 0),
    ChannelDataSource.Listener, UserSessionBasedService, RetrofitService {

    /**
     * getFilteredChannelList returns the first operator list this filter accepts.
     */
    fun interface OttFilter {
        fun accepts(item: ChannelList): Boolean
    }

    /**
     * Guards globalChannelList, unblockedChannelList and channelListsOperator.
     */
    private val lock = Any()
    /**
     * dataSourceReady and userLoaded change under synchronized(this), not lock, and
     * scheduleMissingDataTasks acts only when both are true.
     */
    private var dataSourceReady = false
    private var userLoaded = false

    private var currentProfile: Profile? = null
    private var globalChannelList: GlobalChannelList? = null
    /**
     * Derived from globalChannelList with blocked channels removed, and always reassigned together
     * with it in updateGlobalChannels.
     */
    private var unblockedChannelList: GlobalChannelList? = null
    private var channelListsOperator: ChannelListsOperator? = null

    init {
        channelDataSource.addListener(this)
    }

    /**
     * Loads cached data and pushes the lists the data source already has through the same setters
     * the update callbacks use. On the first call only, it also schedules retries for anything
     * still missing.
     */
    fun onDataSourceReady() {
        (channelDataSource as? SdpDependantChannelDataSource)?.loadFromCache()

        channelDataSource.getGlobalChannelList()?.let {
            setGlobalChannelList(it)
        }

        channelDataSource.getChannelListsOperator()?.let {
            setChannelListsOperator(it)
        }

        channelDataSource.getChannels()?.let {
            // Sent only when the data source has channels; onChannelsUpdated sends the same
            // code.
            postNotification(ServiceNotification(this, 930))
        }

        // The flag check means this path schedules retries at most once, even if onDataSourceReady
        // runs again.
        synchronized(this) {
            if (!dataSourceReady) {
                dataSourceReady = true
                scheduleMissingDataTasks()
            }
        }
    }

    override fun onGlobalChannelListUpdated(globalChannelList: GlobalChannelList) {
        setGlobalChannelList(globalChannelList)
    }

    override fun onChannelListsOperatorUpdated(channelListsOperator: ChannelListsOperator) {
        setChannelListsOperator(channelListsOperator)
    }

    override fun onChannelsUpdated(oli: List<*>) {
        postNotification(ServiceNotification(this, 930))
    }

    override fun setBaseUrl(baseUrl: String?) {
        (channelDataSource as? SdpDependantChannelDataSource)?.setBaseUrl(baseUrl)
    }

    override fun onUserLoggedIn(user: User) {
        synchronized(this) {
            // Repeated logins are ignored, and userLoaded is not reset anywhere in this class.
            if (userLoaded) {
                return
            }
            userLoaded = true
            scheduleMissingDataTasks()
        }
    }

    override fun onProfileChanged(profile: Profile?) {
        currentProfile = profile
    }

    /**
     * Clears both lists under lock, then asks an SdpDependantChannelDataSource to drop its cache
     * after the lock is released.
     */
    override fun clearData() {
        synchronized(lock) {
            updateGlobalChannels(null)
            channelListsOperator = null
        }
        (channelDataSource as? SdpDependantChannelDataSource)?.clearCache()
    }

    override fun onUserSessionRemoved() {
    }

    private fun scheduleMissingDataTasks() {
        if (dataSourceReady and userLoaded) {
            // Task type 0 reloads the global channel list, 1 the operator channel lists
            val shouldRetryGlobal = synchronized(lock) { globalChannelList == null }

            if (shouldRetryGlobal)
                backgroundTasksService.scheduleDelayed(
                    ChannelRetryTask(this, 0), RandomUtil.randomDelay(5)
                )

            val shouldRetryOperator = synchronized(lock) { channelListsOperator == null }

            if (shouldRetryOperator)
                backgroundTasksService.scheduleDelayed(
                    ChannelRetryTask(this, 1), RandomUtil.randomDelay(5)
                )
        }
    }

    /**
     * Callers hold lock. A null value clears both fields. Otherwise unblockedChannelList keeps
     * only channels whose isBlocked is not true, so a null isBlocked counts as unblocked.
     */
    private fun updateGlobalChannels(value: GlobalChannelList?) {
        globalChannelList = value
        unblockedChannelList = value?.let {
            val filteredList = GlobalChannelList(it)
            filteredList.setChannels(filteredList.channels.filter { c ->
                return@filter c.isBlocked != true
            })
            return@let filteredList
        }
    }

    /**
     * A MINOR profile gets the unblocked list, and every other profile, including none, gets the
     * full list. Either way the caller receives a new GlobalChannelList built from the stored
     * value, which is null when nothing is loaded.
     */
    fun getCurrentChannelList(): GlobalChannelList {
        return synchronized(lock) {
            if (currentProfile?.type == Profile.Type.MINOR) {
                // Return a copy of the global list without the blocked channels
                GlobalChannelList(unblockedChannelList)
            } else {
                GlobalChannelList(globalChannelList)
            }
        }
    }

    /**
     * Returns the first operator list, in map iteration order, that ottFilter accepts. If none is
     * accepted, it falls back to the channel ids of the current global list.
     */
    fun getFilteredChannelList(validateDashInstances: Boolean) : ChannelList {
        // A new operator is built from the stored one under lock, and the filtering then runs
        // without holding lock.
        val operator = synchronized(lock) {
            channelListsOperator?.let {
                ChannelListsOperator(it)
            } ?: ChannelListsOperator(mapOf())
        }

        operator.getLists(validateDashInstances).values.forEach{
            if(ottFilter.accepts(it)) return it
        }
        return getCurrentChannelList().getChannelIds()
    }

    /**
     * When filterUnavailable is set, blocked channels are dropped before storing. The HashSet
     * removes duplicates by Channel equality, and the result is sorted by channel number, which
     * later merges follow.
     */
    private fun setGlobalChannelList(list: GlobalChannelList) {
        val globalChannelList = GlobalChannelList(list).also {
            if (filterUnavailable) {
                it.setChannels(it.channels.filter { c ->
                    return@filter c.isBlocked != true
                })
            }
            it.setChannels(HashSet(it.channels).sortedWith(GlobalChannelList.channelNumberComparator))
        }

        synchronized(lock) {
            updateGlobalChannels(globalChannelList)
        }
        // Must run after the global list is stored, because refreshChannelLists reorders the
        // operator lists against getCurrentChannelList.
        refreshChannelLists()
        // Code 110 announces a new global list, 120 is posted for operator lists and 930 for
        // channel updates.
        postNotification(ServiceNotification(this, 110))
    }

    private fun setChannelListsOperator(lists: ChannelListsOperator) {
        synchronized(lock) {
            channelListsOperator = ChannelListsOperator(lists)
        }
        refreshChannelLists()
        postNotification(ServiceNotification(this, 120))
    }

    /**
     * getCurrentChannelList takes lock itself and is called before this block. Each operator list
     * is then replaced by a merged ChannelList stored under its id.
     */
    private fun refreshChannelLists() {
        val allChannels = getCurrentChannelList()

        synchronized(lock) {
            channelListsOperator?.let {
                val lists = it.getLists(true)
                // Iterating an ArrayList built from the values lets the loop write back into lists
                // without changing the collection being iterated.
                ArrayList(lists.values).forEach {
                    ChannelList(it).apply {
                        mergeChannelIds(this, allChannels)
                    }.let {
                        lists[it.id] = it
                    }
                }
            }
        }
    }

    /**
     * The result follows the current list's channel order, not the order of ids, and ids with no
     * matching channel are left out. Example: ids [c3,c1] against channels c1,c2,c3 gives [c1,c3].
     * The scan stops early once as many channels as ids have been found.
     */
    fun getChannelsByIds(ids:List<String>?):List<Channel>{
        return if(ids.isNullOrEmpty()){
            emptyList()
        } else {
            val channels = getCurrentChannelList().channels
            val finalList = ArrayList<Channel>(ids.size)
            for (channel in channels) {
                if(ids.contains(channel.id)){
                    finalList += channel
                    if(finalList.size == ids.size) break
                }
            }
            finalList
        }
    }

    /**
     * Returns new ChannelList objects only for the operator lists whose type is OPERATOR_FILTER,
     * taken from getLists(true).
     */
    fun getOperatorFilteredLists(): ArrayList<ChannelList> {
        val operator = synchronized(lock) {
            channelListsOperator?.let {
                ChannelListsOperator(it)
            } ?: ChannelListsOperator(mapOf())
        }

        return operator.getLists(true).values.filter {
            "OPERATOR_FILTER" == it.type
        }.mapTo(ArrayList()) {
            ChannelList(it)
        }
    }

    /**
     * Every id is allowed when the data source is not an SdpDependantChannelDataSource or has no
     * channel set. Otherwise the id must be in that set.
     */
    fun isChannelAllowed(channelId: String?): Boolean {
        val validIds = (channelDataSource as? SdpDependantChannelDataSource)?.getChannels()
        return validIds == null || validIds.contains(channelId)
    }

    companion object {
        /**
         * Merges two lists of channelIds. The returned list preserves the same channels from the input list and
         * also the same order that the global channel list has.
         * If there's channels in inputChannelIds that cannot be found in referenceChannelList,
         * they'll be appended at the end.
         *
         * @param channelList Channel list whose ids will be merge with the reference channel list
         * @param referenceChannelList Global channel list
         */
        private  fun mergeChannelIds(channelList: ChannelList?, referenceChannelList: GlobalChannelList){
            channelList?:return
            // If either side is empty, the ids are left unchanged.
            if (channelList.channelIds.isEmpty() || referenceChannelList.channels.isEmpty()) return

            // Example: reference order c1,c2,c3 and list ids c3,x,c1 give c1,c3,x.
            val finalChannelIds = mutableListOf<String>()
            val existingChannelIds = referenceChannelList.channels.let { channels -> channels.map { it.id } }

            finalChannelIds.addAll(existingChannelIds.filter { channelList.channelIds.contains(it) })
            finalChannelIds.addAll(channelList.channelIds.filter { !existingChannelIds.contains(it) })

            channelList.setChannelIds(finalChannelIds.toList())
        }
    }

    /**
     * Returns the data source only when it is an SdpChannelDataSource, and null otherwise.
     */
    override fun getVersionInfoObserver(): VersionInfoDataSourceObserver? =
        (channelDataSource as? SdpChannelDataSource).takeIf { channelDataSource is SdpChannelDataSource }
}
