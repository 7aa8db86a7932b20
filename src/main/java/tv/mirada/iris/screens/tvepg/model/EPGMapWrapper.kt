/*
 * Presents the presenter's channel ids and per-channel holder items to the EPG grid as EPGData,
 * EPGChannel and EPGEvent objects without copying them into new collections. The list wrappers
 * create a lightweight Aux object on every access, and the time properties turn presenter dates
 * into minute indexes through getTimeIndex. Reading a channel's or event's item fills the single
 * shared channelViewHolder or eventViewHolder with that element's data and returns it, so a caller
 * must finish with one returned holder before asking for the next item. Iterator steps lock the
 * backing map or event list, and subList always returns an empty list.
 */
package tv.mirada.iris.screens.tvepg.model

import java.util.Date
import java.util.concurrent.ConcurrentMap
import tv.mirada.iris.android.androidcomponents.utility.DeliveryHelper
import tv.mirada.iris.android.androidcomponents.utility.FavoritesHelper
import tv.mirada.iris.android.androidcomponents.utility.RecordingHelper
import tv.mirada.iris.android.androidinterface.comms.EventUtil
import tv.mirada.iris.android.androidinterface.model.ContentDelivery
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.FakeEvent
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.androidinterface.model.URLImageLocator
import tv.mirada.iris.android.androidinterface.model.epg.EPGEventConverter
import tv.mirada.iris.android.androidinterface.model.epg.EPGHolderItem
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.screens.tvepg.EPGChannel
import tv.mirada.iris.screens.tvepg.EPGContract
import tv.mirada.iris.screens.tvepg.EPGData
import tv.mirada.iris.screens.tvepg.EPGEvent
import tv.mirada.iris.screens.tvepg.presenter.EPGPresenter
import tv.mirada.iris.uiframework.core.CapabilityDecisions
import tv.mirada.iris.uiframework.core.image.CanvasTarget
import tv.mirada.iris.uiframework.core.image.ImageHelper
import tv.mirada.iris.uiframework.utils.format.FormatterFactory

/**
 * Wrapper for the EPG's ConcurrentHashMap of channels and events
 *
 */
class EPGMapWrapper(
    presenter: EPGPresenter,
    private val channelViewHolder: EPGChannelViewHolder,
    private val eventViewHolder: EPGEventViewHolder
) : EPGData {

    /**
     * Typed as the contract interface, and every time and data lookup in the wrapper goes through
     * it.
     */
    val presenter: EPGContract.Presenter = presenter

    override var channels = emptyList<EPGChannel>()

    override val nowMinute: Int get() {
        return presenter.getTimeIndex(presenter.getNow())
    }

    /**
     * Returns the time index of the range's end date, not end minus start, and 0 while the
     * presenter has no range.
     */
    override val durationMinutes: Int get() {
        val range = presenter.getEpgMapUseCase()
        return if (range != null) {
            presenter.getTimeIndex(range.dateEnd.time)
        } else {
            0
        }
    }

    /**
     * Falls back to 0 like durationMinutes, so a grid read before the range exists sees start and
     * duration both as 0.
     */
    override val startMinute: Int get() {
        val range = presenter.getEpgMapUseCase()
        return if (range != null) {
            presenter.getTimeIndex(range.dateStart.time)
        } else {
            0
        }
    }

    /**
     * Read-only List view over channel ids that creates a new AuxEPGChannel on each access,
     * pairing the id with its events from eventsByChannel. Lookups by element cast to
     * AuxEPGChannel and compare only channelId, so passing any other EPGChannel implementation
     * throws ClassCastException.
     */
    inner class ListWrapperEPGChannel(
        private val channels: List<String>,
        private val eventsByChannel: ConcurrentMap<String, List<EPGHolderItem>>
    ) : List<EPGChannel> {

        /**
         * Fixed when the wrapper is built, while the iterators walk the live channels list.
         */
        override val size: Int = channels.size

        override fun listIterator(): ListIterator<EPGChannel> {
            return ListWrapperEPGChannelListIterator(channels.listIterator())
        }

        override fun containsAll(elements: Collection<EPGChannel>): Boolean {
            return channels.containsAll(elements.map { channel -> (channel as AuxEPGChannel).channelId })
        }

        override fun listIterator(index: Int): ListIterator<EPGChannel> {
            return ListWrapperEPGChannelListIterator(channels.listIterator(index))
        }

        override fun contains(element: EPGChannel): Boolean {
            return channels.contains((element as AuxEPGChannel).channelId)
        }

        override fun get(index: Int): AuxEPGChannel {
            // An index outside the list returns a placeholder channel with an empty id and no
            // events instead of throwing, so get(size) does not fail.
            val channelId = channels.elementAtOrNull(index)
            return if (channelId != null) {
                // The map lookup is null for an id that has no entry, and AuxEPGChannel treats
                // that as an empty event list.
                AuxEPGChannel(channelId, eventsByChannel[channelId])
            } else {
                AuxEPGChannel("", emptyList())
            }
        }

        override fun indexOf(element: EPGChannel): Int {
            return channels.indexOf((element as AuxEPGChannel).channelId)
        }

        override fun isEmpty() = channels.isEmpty()

        override fun iterator(): Iterator<EPGChannel> {
            return ListWrapperEPGChannelIterator(channels.iterator())
        }

        override fun lastIndexOf(element: EPGChannel): Int {
            return channels.lastIndexOf((element as AuxEPGChannel).channelId)
        }

        /**
         * Ignores both indices and always returns an empty list.
         */
        override fun subList(fromIndex: Int, toIndex: Int): List<EPGChannel> {
            return emptyList()
        }

        /**
         * Forward-only iterator that turns each id into an AuxEPGChannel as it is reached, reading
         * the map under the same lock as the step.
         */
        inner class ListWrapperEPGChannelIterator(private val channelsIterator: Iterator<String>) :
            Iterator<EPGChannel> {
            /**
             * Each step holds the monitor of eventsByChannel. It only coordinates with code that
             * synchronizes on the same map object.
             */
            override fun hasNext(): Boolean {
                synchronized(eventsByChannel) {
                    return channelsIterator.hasNext()
                }
            }

            override fun next(): EPGChannel {
                synchronized(eventsByChannel) {
                    val channelId = channelsIterator.next()
                    return AuxEPGChannel(channelId, eventsByChannel[channelId])
                }
            }
        }

        /**
         * Bidirectional version that forwards nextIndex and previousIndex unchanged, so indexes
         * match positions in the id list.
         */
        inner class ListWrapperEPGChannelListIterator(private val channelsIterator: ListIterator<String>) :
            ListIterator<EPGChannel> {
            override fun hasNext(): Boolean {
                synchronized(eventsByChannel) {
                    return channelsIterator.hasNext()
                }
            }

            override fun hasPrevious(): Boolean {
                synchronized(eventsByChannel) {
                    return channelsIterator.hasPrevious()
                }
            }

            override fun next(): EPGChannel {
                synchronized(eventsByChannel) {
                    val channelId = channelsIterator.next()
                    return AuxEPGChannel(channelId, eventsByChannel[channelId])
                }
            }

            override fun nextIndex(): Int {
                synchronized(eventsByChannel) {
                    return channelsIterator.nextIndex()
                }
            }

            override fun previous(): EPGChannel {
                synchronized(eventsByChannel) {
                    val channelId = channelsIterator.previous()
                    return AuxEPGChannel(channelId, eventsByChannel[channelId])
                }
            }

            override fun previousIndex(): Int {
                synchronized(eventsByChannel) {
                    return channelsIterator.previousIndex()
                }
            }
        }

        /**
         * Holds a channel id and its raw holder items. Both the events and item properties are
         * computed again on every read.
         */
        inner class AuxEPGChannel(
            val channelId: String,
            private val holderItems: List<EPGHolderItem>?
        ) : EPGChannel {
            /**
             * Builds a new event wrapper on each read, so identity comparisons between two reads
             * of events fail.
             */
            override val events: ListWrapperEPGEvent get() {
                return ListWrapperEPGEvent(holderItems ?: emptyList(), channelId)
            }

            /**
             * Overwrites the shared channelViewHolder with this channel's data and attaches a logo
             * target, either cached or newly started.
             */
            override val item: EPGChannelViewHolder get() {
                val holder = channelViewHolder
                val channel = holder.presenter.getChannel(channelId)
                holder.channel = channel
                if (channel != null) {
                    // Zero-pads to at least three digits: channel 7 becomes "007", while 1234
                    // stays "1234".
                    holder.channelNumber = String.format("%03d", channel.number.toInt())
                    val favorites = FavoritesHelper.getInstance().getFavorites()
                    // Favourite is true only when a favourites object exists and its id list
                    // contains the channel; a null anywhere gives false.
                    holder.isFavourite = favorites?.channelIds?.contains(channel.id) == true
                    // Tags are shown when the channel has at least one start-over playable; both
                    // null and empty give false.
                    holder.hasTags = !channel.startOverPlayables.isNullOrEmpty()
                }
                // This map is shared through EPGChannelViewHolder and keyed by channel id, so logo
                // loads outlive each rebind of the single holder.
                val targets = EPGChannelViewHolder.logoTargets
                if (targets.containsKey(channelId)) {
                    val cached = targets[channelId]
                    // Reuse a logo target that is already loaded or still loading
                    if (cached != null && (cached.bitmap != null || cached.isLoading)) {
                        holder.logoTarget = targets[channelId]!!
                        return holder
                    }
                }
                // Reached when there is no entry, or when the cached target has no bitmap and is
                // not loading; a fresh empty target replaces it before any request.
                targets[channelId] = CanvasTarget({})
                val target = targets[channelId]!!
                val boundChannel = holder.channel
                // With no channel from the presenter no load is started, and the fresh target is
                // still stored and attached to the holder.
                if (boundChannel != null) {
                    val locator = ImageHelper.getImageLocator(boundChannel.images, Images.Type.LOGO, holder.context)
                    val imageRequestManager = holder.imageRequestManager.value
                    // A locator that is not a URLImageLocator becomes null on the request manager.
                    imageRequestManager.locator = locator as? URLImageLocator
                    // The generic channel logo serves as both the placeholder during loading and
                    // the image shown on error.
                    imageRequestManager.errorRes = R.drawable.generic_channel_logo
                    imageRequestManager.placeholderRes = R.drawable.generic_channel_logo
                    val bounds = target.bounds
                    // Requests the image at the target's current bounds, so the target's size sets
                    // the decoded size.
                    imageRequestManager.load(target, bounds.width(), bounds.height(), false)
                }
                holder.logoTarget = targets[channelId]!!
                return holder
            }
        }
    }

    /**
     * Same List view pattern for one channel's holder items, creating an AuxEPGEvent per access
     * and comparing elements by holderItem.
     */
    inner class ListWrapperEPGEvent(
        private val events: List<EPGHolderItem>, private val channelId: String
    ) : List<EPGEvent> {

        override val size: Int = events.size

        override fun listIterator(): ListIterator<EPGEvent> {
            return ListWrapperEPGEventListIterator(events.listIterator())
        }

        override fun containsAll(elements: Collection<EPGEvent>): Boolean {
            return events.containsAll(elements.map { event -> (event as AuxEPGEvent).holderItem })
        }

        override fun listIterator(index: Int): ListIterator<EPGEvent> {
            return ListWrapperEPGEventListIterator(events.listIterator(index))
        }

        override fun contains(element: EPGEvent): Boolean {
            return events.contains((element as AuxEPGEvent).holderItem)
        }

        /**
         * Unlike the channel wrapper, an out-of-range index throws here because events[index] is
         * used directly.
         */
        override fun get(index: Int): AuxEPGEvent {
            return AuxEPGEvent(events[index], channelId)
        }

        override fun indexOf(element: EPGEvent): Int {
            return events.indexOf((element as AuxEPGEvent).holderItem)
        }

        override fun isEmpty() = events.isEmpty()

        override fun iterator(): Iterator<EPGEvent> {
            return ListWrapperEPGEventIterator(events.iterator())
        }

        override fun lastIndexOf(element: EPGEvent): Int {
            return events.lastIndexOf((element as AuxEPGEvent).holderItem)
        }

        /**
         * Ignores both indices and always returns an empty list.
         */
        override fun subList(fromIndex: Int, toIndex: Int): List<EPGEvent> {
            return emptyList()
        }

        /**
         * Forward-only iterator that wraps each holder item in an AuxEPGEvent tagged with this
         * list's channelId.
         */
        inner class ListWrapperEPGEventIterator(private val eventsIterator: Iterator<EPGHolderItem>) :
            Iterator<EPGEvent> {
            override fun hasNext(): Boolean {
                // Iteration steps lock the events list object for the same reason the channel
                // iterators lock eventsByChannel.
                synchronized(events) {
                    return eventsIterator.hasNext()
                }
            }

            override fun next(): EPGEvent {
                synchronized(events) {
                    return AuxEPGEvent(eventsIterator.next(), channelId)
                }
            }
        }

        /**
         * Bidirectional version, with indexes forwarded from the holder item iterator.
         */
        inner class ListWrapperEPGEventListIterator(private val eventsIterator: ListIterator<EPGHolderItem>) :
            ListIterator<EPGEvent> {
            override fun hasNext(): Boolean {
                synchronized(events) {
                    return eventsIterator.hasNext()
                }
            }

            override fun hasPrevious(): Boolean {
                synchronized(events) {
                    return eventsIterator.hasPrevious()
                }
            }

            override fun next(): EPGEvent {
                synchronized(events) {
                    return AuxEPGEvent(eventsIterator.next(), channelId)
                }
            }

            override fun nextIndex(): Int {
                synchronized(events) {
                    return eventsIterator.nextIndex()
                }
            }

            override fun previous(): EPGEvent {
                synchronized(events) {
                    return AuxEPGEvent(eventsIterator.previous(), channelId)
                }
            }

            override fun previousIndex(): Int {
                synchronized(events) {
                    return eventsIterator.previousIndex()
                }
            }
        }

        /**
         * Adapts one holder item, whose start and end minutes are relative to the EPG range start,
         * into an EPGEvent.
         */
        inner class AuxEPGEvent(
            val holderItem: EPGHolderItem,
            private val channelId: String
        ) : EPGEvent {
            /**
             * Minute values are converted with toInt, so any fractional part is dropped.
             */
            override val endMinute: Int get() {
                return holderItem.endMinutes.toInt()
            }

            override val startMinute: Int get() {
                return holderItem.startMinutes.toInt()
            }

            /**
             * The order matters here: eventViewHolder.event is assigned first, because the live
             * flag, title, availability, replay and recording steps that follow all read it back
             * from the holder.
             */
            override val item: EPGEventViewHolder get() {
                val startMinutes = holderItem.startMinutes.toInt()
                val endMinutes = holderItem.endMinutes.toInt()
                // For example, an item from minute 60 to minute 90 gives a duration of 30.
                eventViewHolder.durationMinutes = endMinutes - startMinutes

                val holderPresenter = eventViewHolder.presenter
                val epgEvent = holderItem.epgEvent
                // A real EPG event is converted, and an empty slot gets a FakeEvent that spans the
                // same minutes.
                val event: Event = if (epgEvent != null) {
                    EPGEventConverter.toEvent(epgEvent)
                } else {
                    // Placeholder event covering the slot until real data arrives
                    val startTime = holderPresenter.getEpgMapUseCase()?.dateStart?.time?.time ?: 0L
                    // Minutes are turned into milliseconds and added to the range start: minute 30
                    // with a start of 1,000,000 ms gives 2,800,000 ms. With no range the offset
                    // counts from the epoch.
                    val start = Date(startMinutes * 60000L + startTime)
                    val endTime = holderPresenter.getEpgMapUseCase()?.dateStart?.time?.time ?: 0L
                    val end = Date(endMinutes * 60000L + endTime)
                    FakeEvent(channelId, start, end, holderItem.replayable)
                }
                eventViewHolder.event = event
                // Runs on every bind of a non-replayable item, even when the item already has a
                // real event, asking the presenter for events from this start minute on this
                // channel.
                if (!holderItem.replayable) {
                    holderPresenter.requestEvents(startMinutes, channelId)
                }

                eventViewHolder.isLive = eventViewHolder.event?.isLive() ?: false

                val titleEvent: ContentDelivery? = eventViewHolder.event
                val context = eventViewHolder.context
                // A real event shows its content title, a FakeEvent marked dataNotAvailable shows
                // the not-available text, and any other FakeEvent shows the loading text.
                eventViewHolder.title = if (titleEvent !is FakeEvent && titleEvent != null) {
                    DeliveryHelper.getContentTitle(titleEvent.content, context)
                } else if ((titleEvent as FakeEvent?)?.dataNotAvailable == true) {
                    context.getString(R.string.grid_channel_data_not_available)
                } else {
                    context.getString(R.string.grid_channel_loading)
                }

                val rangeEvent = eventViewHolder.event
                if (rangeEvent != null &&
                    ((rangeEvent.end.time - rangeEvent.start.time) / 60000).toInt() > eventViewHolder.minDurationForTimeRange
                ) {
                    FormatterFactory.getInstance().formatTimeRange(rangeEvent.start, rangeEvent.end)
                }

                val lockEvent = eventViewHolder.event
                // The event is marked unavailable when its channel is not subscribed, including
                // when the subscriptions service is null, or when it has ended and catch-up is not
                // available. The && binds before the ||.
                eventViewHolder.isUnavailable = if (lockEvent != null) {
                    val catchupAvailable = EventUtil.isCatchupAvailable(
                        lockEvent,
                        CapabilityDecisions.getInstance().isCatchupEnabled()
                    )
                    AndroidIrisInterface.getInstance().subscriptionsService?.isChannelSubscribed2(lockEvent.channelId) != true ||
                        lockEvent.hasEnded() && !catchupAvailable
                } else {
                    false
                }

                // Replay is possible either through start-over on a live event or through catch-up
                // on an ended one, with && binding before ||. The !! relies on event having been
                // set non-null above.
                eventViewHolder.canReplay =
                    CapabilityDecisions.getInstance().isStartOverEnabled() &&
                        eventViewHolder.event!!.startOverAvailable &&
                        eventViewHolder.event!!.isLive() ||
                        CapabilityDecisions.getInstance().isCatchupEnabled() &&
                        eventViewHolder.event!!.hasEnded() &&
                        eventViewHolder.event!!.isCatchUpAvailable()

                val delivery: ContentDelivery? = eventViewHolder.event
                val content = delivery?.content
                // A recording icon is looked up only when both the delivery and its content exist,
                // and 0 stands for no icon otherwise.
                val recordingState = if (delivery != null && content != null) {
                    RecordingHelper.getRecordingStatusIcon(delivery, content)
                } else {
                    null
                }
                eventViewHolder.recordingStatusIcon = recordingState ?: 0

                return eventViewHolder
            }

            override fun release() {
                // Do nothing
            }
        }
    }
}
