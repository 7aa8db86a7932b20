/*
 * Supplies the most recently zapped channels, each paired with its current event, as nodes for a
 * list. start attaches three listeners (last-zapped changes, channel-list notifications and
 * current-event updates), starts the events provider and builds the list; stop detaches them and
 * empties it. updateChannels rebuilds the channel order from the zapping history and the current
 * channel list, while event updates only replace the Event half of each pair. Both paths notify
 * the registered ElementsProvider listeners.
 */
package tv.mirada.iris.presenters

import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.util.IrisLogger
import tv.mirada.iris.domain.GetChannelsUseCase
import tv.mirada.iris.domain.NotificationTypes
import tv.mirada.iris.domain.ServiceNotificationListener
import tv.mirada.iris.domain.SingleServiceListenerRegistrationUseCase
import tv.mirada.iris.domain.profile.LastZappedChannelUseCase

class LastChannelsProvider(
    private val lastZappedChannelUseCase: LastZappedChannelUseCase,
    private val getChannelsUseCase: GetChannelsUseCase,
    private val nodeBuilder: NodeListBuilder,
    private val channelServiceRegistration: SingleServiceListenerRegistrationUseCase,
    private val currentEventsProvider: CurrentEventsProvider
) : ElementsProvider {

    /**
     * Fixed to false, so the current channel stays in the list and getNodes always passes
     * asActivity "true".
     */
    val excludeCurrentChannel = false

    /**
     * Insertion-ordered set: listeners are notified in the order they were added, and adding the
     * same listener twice has no effect.
     */
    private val listeners = LinkedHashSet<ElementsProvider.Listener>()
    /**
     * Each channel is paired with its current event, or with null until the events provider
     * reports one; the order follows the zapping history.
     */
    private var channels: List<Pair<Channel, Event?>> = emptyList()
    /**
     * Overwritten by start, which caps it at CONST_MAX_CHANNELS.
     */
    private var maxNodes = 8

    private val lastZappedChangeListener: () -> Unit = {
        updateChannels()
    }

    private val channelServiceListener = object : ServiceNotificationListener {
        override fun onServiceNotification(serviceName: String, type: String) {
            // ChannelListChanged is not in this set, so that notification type does not trigger a
            // rebuild.
            if (type in setOf(
                    NotificationTypes.Channels.FavoriteListChanged,
                    NotificationTypes.Channels.ChannelsResetToDefaults,
                    NotificationTypes.Channels.TVLineupChanged
                )
            ) {
                IrisLogger.d(
                    TAG,
                    "Channel list changed, updating channels"
                )
                updateChannels()
            }
        }
    }

    private val currentEventsListener = object : CurrentEventsProvider.Listener {
        override fun onEventsUpdated() {
            IrisLogger.d(TAG, "Event info updated")
            val eventsByChannelId =
                currentEventsProvider.getCurrentEvents()
            IrisLogger.d(
                TAG,
                "onCurrentEventsChanged, events obtained for channels: ${eventsByChannelId.keys}"
            )
            // Keeps the existing channel order and replaces every event; a channel missing from
            // the returned map gets null.
            val channelList = channels.map { it.first }
            channels = channelList.map { it to eventsByChannelId[it.id] }
            notifyListeners()
        }
    }

    override fun getCount(): Int = channels.size

    /**
     * Tears down: it unregisters all three listeners, stops the events
     * provider and clears channels. start is needed to resume.
     */
    override fun stop() {
        IrisLogger.d(TAG, "term provider")
        lastZappedChannelUseCase.changeListeners.remove(lastZappedChangeListener)
        currentEventsProvider.removeListener(currentEventsListener)
        channelServiceRegistration.removeListener(channelServiceListener)
        currentEventsProvider.stop()
        channels = emptyList()
    }

    override fun start(maxNodes: Int?) {
        IrisLogger.d(TAG, "init provider, max nodes: $maxNodes")
        lastZappedChannelUseCase.changeListeners.add(lastZappedChangeListener)
        currentEventsProvider.addListener(currentEventsListener)
        channelServiceRegistration.registerListener(channelServiceListener)
        currentEventsProvider.start()
        // Caps the requested size: start(20) gives 8, start(5) gives 5 and start(null) gives 8.
        this.maxNodes = maxNodes?.let { minOf(it, CONST_MAX_CHANNELS) } ?: CONST_MAX_CHANNELS
        updateChannels()
    }

    override fun addListener(listener: ElementsProvider.Listener) {
        listeners += listener
    }

    override fun removeListener(listener: ElementsProvider.Listener) {
        listeners -= listener
    }

    override fun getNodes(type: Images.Type): ArrayList<out Node> {
        val asActivity = if (excludeCurrentChannel) "false" else "true"
        val params = mapOf("asActivity" to asActivity)
        // The index is the channel's position in the list and is passed to the node builder along
        // with the params.
        return channels.mapIndexedTo(ArrayList(channels.size)) { index, (channel, event) ->
            nodeBuilder.buildChannelNode(
                channel, type, index, event, params
            )
        }
    }

    private fun notifyListeners() {
        if (suppressNotifications) {
            return
        }
        IrisLogger.d(TAG, "Notifying nodes updated")
        for (listener in listeners) {
            listener.onChanged()
        }
    }

    private fun updateChannels() {
        val currentChannelId = lastZappedChannelUseCase.getCurrentChannelId()
        val channelZappingPattern =
            lastZappedChannelUseCase.settings.getChannelZappingPattern()
        val zappedChannelIds = lastZappedChannelUseCase.zappingHistory.getChannelIds(
            channelZappingPattern
        )
        // With excludeCurrentChannel false the filter keeps every id; take applies maxNodes before
        // unknown channels are dropped below, so fewer than maxNodes nodes can result.
        val zappedIdsExcludingCurrent = zappedChannelIds.filter {
            !excludeCurrentChannel || it != currentChannelId
        }.take(maxNodes)
        val currentChannelList = getChannelsUseCase.channelService.getCurrentChannelList()
        val allChannels = currentChannelList.channels.associateBy {
            it.id
        }
        // Ids that are absent from the current channel list are dropped, keeping the history
        // order.
        val zappedChannelsExist = zappedIdsExcludingCurrent.mapNotNull { id ->
            allChannels[id]
        }
        val newChannelIds = zappedChannelsExist.map {
            it.id
        }.toSet()
        // Compares ordered id lists, so a reorder alone counts as a change: [1,2] against [2,1] is
        // a change, while the set comparison below finds them equal.
        val didChannelListChange = channels.map {
            it.first.id
        } != zappedChannelsExist.map { it.id }
        val areSameChannelsJustDifferentOrder =
            channels.map { it.first.id }.toSet() == newChannelIds
        if (didChannelListChange) {
            IrisLogger.d(TAG, "new channel list: $newChannelIds")
            // Events are carried over for channels already in the list; newly added channels start
            // with null.
            channels = zappedChannelsExist.map { channel ->
                channel to channels.find { it.first.id == channel.id }?.second
            }
            // Suppressed while setChannelIds runs, so if it calls back synchronously into
            // currentEventsListener that callback does not notify; a single notifyListeners
            // follows.
            suppressNotifications = true
            // A pure reorder keeps the same id set, so the events provider is not given new ids.
            if (!areSameChannelsJustDifferentOrder) {
                currentEventsProvider.setChannelIds(newChannelIds)
            }
            suppressNotifications = false
            notifyListeners()
        }
    }

    private var suppressNotifications = false

    companion object {
        private const val TAG = "LastChannelsProvider"
        private const val CONST_MAX_CHANNELS = 8
    }
}
