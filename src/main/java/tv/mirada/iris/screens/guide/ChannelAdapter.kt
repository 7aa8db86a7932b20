/*
 * Drives a vertical programme guide in which adapter position 0 is a channel search bar and every
 * later position is one channel row, each holding its own horizontal RecyclerView fed by an
 * EventAdapter. Binding a row asks eventsProvider for that channel's events at currentTime, or at
 * selectedTime for the selected row. A null answer shows a loading label and posts a
 * DeferredActionRunnable on the holder's main-thread handler, which onViewRecycled cancels.
 * Partial rebinds carry a HashMap payload that replaces, appends or prepends events. When a row
 * scrolls to either edge it calls onNextPeriod or onPreviousPeriod with the event adapter's range
 * bounds, while selectedPosition and selectedTime decide which rows are dimmed until
 * clearSelection resets them.
 */
package tv.mirada.iris.screens.guide

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.NoWhenBranchMatchedException
import tv.mirada.iris.android.androidcomponents.common.ChannelSearchAdapter
import tv.mirada.iris.android.androidcomponents.common.IrisAutoCompleteTextView
import tv.mirada.iris.android.androidcomponents.utility.FavoritesHelper
import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.androidinterface.model.Event
import tv.mirada.iris.android.androidinterface.model.Images
import tv.mirada.iris.android.inspire.izzigo.R
import tv.mirada.iris.android.televisa.databinding.GuideChannelItemBinding
import tv.mirada.iris.android.televisa.databinding.GuideFilterItemBinding
import tv.mirada.iris.assembler.UseCaseAssembler
import tv.mirada.iris.domain.UserFeaturesUseCase
import tv.mirada.iris.domain.parental.BlockingStatus
import tv.mirada.iris.domain.time.TimePeriodUseCase
import tv.mirada.iris.uiframework.core.CapabilityDecisions
import tv.mirada.iris.uiframework.core.image.ImageDownloader
import tv.mirada.iris.uiframework.utils.RetroGridHelper
import tv.mirada.iris.uiframework.utils.inflate
import tv.mirada.iris.uiframework.utils.setVisible
import unnamed.BarClickListener
import unnamed.DeferredActionRunnable
import unnamed.GuideRowClickListener
import unnamed.HeaderFocusListener
import unnamed.SearchItemClickListener

/**
 * The code treats a null list from eventsProvider as "not loaded yet" and an empty list as "no
 * events", and the two lead to different placeholders.
 */
class ChannelAdapter(
    @JvmField val listener: GuideClickListener,
    @JvmField val eventsProvider: (Channel, Calendar) -> List<Event>?,
    @JvmField val onChannelSelected: (Channel?, Calendar?) -> Unit,
    @JvmField val onNextPeriod: (Channel?, Calendar?) -> Unit,
    @JvmField val onPreviousPeriod: (Channel?, Calendar?) -> Unit
) : RecyclerView.Adapter<ChannelAdapter.BaseViewHolder>(), EventAdapter.GuideListener {

    /**
     * Holds the most recently bound search holder, so that clearSelection can hide its disabled
     * layer without rebinding.
     */
    @JvmField
    var searchHolder: ChannelAdapter.SearchViewHolder? = null

    /**
     * Used only for the start of nowPeriod in the catch-up arrow check. When it is null, that
     * start counts as 0.
     */
    @JvmField
    var timePeriodUseCase: TimePeriodUseCase? = null

    /**
     * Adapter position p shows channels[p - 1] because the search bar takes position 0.
     */
    @JvmField
    var channels: List<Channel> = emptyList()

    /**
     * This is the reference time for unselected rows, for the past-or-present test on empty rows
     * and for the catch-up threshold. It is captured when the adapter is created.
     */
    @JvmField
    var currentTime: Long = Date().time

    @JvmField
    val userFeaturesUseCase: UserFeaturesUseCase = UseCaseAssembler.getUserFeaturesUseCase()

    /**
     * Holds an adapter position, with the search bar offset included, and -1 means no selection.
     * Any other value dims every row except this one.
     */
    @JvmField
    var selectedPosition = -1

    /**
     * A value of -1 means the selected row also uses currentTime. Any scroll-state change on any
     * row resets it to -1.
     */
    @JvmField
    var selectedTime: Long = -1

    /**
     * The extra item is the search bar, so an empty channel list still gives a count of 1.
     */
    override fun getItemCount(): Int {
        return channels.size + 1
    }

    /**
     * Layout resource ids double as view types, so onCreateViewHolder compares viewType with the
     * layout id directly.
     */
    override fun getItemViewType(position: Int): Int {
        val isSearchBarItem = position == 0
        return when {
            isSearchBarItem -> R.layout.guide_filter_item
            !isSearchBarItem -> R.layout.guide_channel_item
            else -> throw NoWhenBranchMatchedException()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelAdapter.BaseViewHolder {
        return if (viewType == R.layout.guide_filter_item) SearchViewHolder(parent.inflate(R.layout.guide_filter_item, false)) else GuideViewHolder(parent.inflate(R.layout.guide_channel_item, false))
    }

    /**
     * This method is left empty because all binding happens in the payload overload below.
     * RecyclerView calls that overload with an empty list for full binds.
     */
    override fun onBindViewHolder(holder: ChannelAdapter.BaseViewHolder, position: Int) {
    }

    override fun onBindViewHolder(holder: ChannelAdapter.BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        // A fresh ChannelSearchAdapter is built on every bind, so the suggestions always reflect
        // the current channels list.
        if (holder is SearchViewHolder) {
            searchHolder = holder
            val searchAdapter = ChannelSearchAdapter(holder.itemView.context)
            searchAdapter.setChannels(channels)
            holder.searchView.setAdapter(searchAdapter)
            return
        }
        if (holder is GuideViewHolder) {
            val channel = channels[position - 1]
            holder.channel = channel
            holder.boundPosition = position
            val itemBinding = holder.binding

            // Numbers are zero-padded to three digits. For example, 7 becomes "007" and 42 becomes
            // "042", while 1234 stays "1234".
            itemBinding.channelNumberTextView.text = channel.number.toString().padStart(3, '0')
            val imageManager = ImageDownloader.with(holder.itemView.context)
            imageManager.errorRes = R.drawable.generic_channel_logo
            imageManager.locator = channel.images.getTemplateLocator(Images.Type.LOGO)
            imageManager.display(itemBinding.channelLogoImageView)
            // The arrow is GONE unless both retro grid and catch-up are enabled. It is then
            // VISIBLE only for a channel with catch-up playables when currentTime minus 7 hours
            // falls after the now period's start. For example, with currentTime at 20:00 the
            // threshold is 13:00, so a period starting at 12:00 shows the arrow and one starting
            // at 14:00 hides it.
            itemBinding.channelCatchupArrow.visibility = if (RetroGridHelper.canUseRetroGrid() && CapabilityDecisions.getInstance().isCatchupEnabled()) {
                val channelPlayables = channel.catchupPlayables
                if (channelPlayables != null && channelPlayables.isNotEmpty()) {
                    val catchupThreshold = currentTime - CATCHUP_ARROW_OFFSET_MILLIS
                    val periodStart = timePeriodUseCase?.nowPeriod?.start?.time ?: 0L
                    if (catchupThreshold > periodStart) {
                        VISIBLE
                    } else {
                        INVISIBLE
                    }
                } else {
                    INVISIBLE
                }
            } else {
                GONE
            }

            if (!userFeaturesUseCase.isFavoritesDisabled()) {
                if (!userFeaturesUseCase.isFavoritesDisabled()) {
                    // The icon reflects whether the channel id is among the stored favourite ids.
                    // When favourites are disabled this block is skipped, and the holder's init
                    // has already made the icon invisible.
                    val isFavorite = ChannelAdapter.isFavorite(channel)
                    if (isFavorite) {
                        itemBinding.favoriteImageView.setImageResource(R.drawable.ic_favourite_on)
                    } else if (!isFavorite) {
                        itemBinding.favoriteImageView.setImageResource(R.drawable.favourite_off)
                    }
                    itemBinding.favoriteImageView.visibility = VISIBLE
                } else {
                    itemBinding.favoriteImageView.visibility = INVISIBLE
                }
            }
            var timeMillis: Long

            // Only the selected row can use selectedTime. For example, with selectedPosition 3 and
            // selectedTime T, row 3 is bound at T while every other row is bound at currentTime.
            if (position != selectedPosition || selectedTime == -1L) {
                timeMillis = currentTime
            } else {
                timeMillis = selectedTime
            }

            val calendar = Calendar.getInstance()
            calendar.timeInMillis = timeMillis
            // The provider is called on every bind, payload binds included, but its result is only
            // used by the full-bind branch below.
            val events = eventsProvider.invoke(channel, calendar)
            if (payloads.isEmpty()) {
                // A full bind always installs a new EventAdapter, which drops whatever events the
                // recycled row showed before.
                val adapter = EventAdapter(this)
                adapter.setHasStableIds(true)
                itemBinding.eventsRecyclerView.adapter = adapter
                // The null case shows only the loading label and schedules a
                // DeferredActionRunnable after 200 ms on the holder's handler. onViewRecycled
                // removes that runnable if the holder is reused first.
                if (events == null) {
                    itemBinding.loadingTextView.setVisible(true)
                    itemBinding.emptyEvent.setVisible(false)
                    itemBinding.emptyEventDisabled.setVisible(false)
                    holder.handler.postDelayed(DeferredActionRunnable(21, this, channel, calendar), 200L)
                } else {
                    if (events.isEmpty()) {
                        itemBinding.loadingTextView.setVisible(false)
                        // This branch is taken when currentTime is more than one minute before the
                        // real clock. For example, with currentTime at 10:00 and the clock at
                        // 10:05, the row counts as past and shows emptyEvent only if retro grid is
                        // on and the channel has catch-up playables. Otherwise it shows
                        // emptyEventDisabled. A present or future row always shows emptyEvent.
                        if (currentTime < Date().time - EVENT_END_BUFFER_MILLIS) {
                            if (RetroGridHelper.canUseRetroGrid()) {
                                val channelPlayables = channel.catchupPlayables
                                if (channelPlayables != null && channelPlayables.isNotEmpty()) {
                                    itemBinding.emptyEvent.setVisible(true)
                                } else {
                                    itemBinding.emptyEventDisabled.setVisible(true)
                                }
                            } else {
                                itemBinding.emptyEventDisabled.setVisible(true)
                            }
                        } else {
                            itemBinding.emptyEvent.setVisible(true)
                        }
                    } else {
                        itemBinding.loadingTextView.setVisible(false)
                        itemBinding.emptyEvent.setVisible(false)
                        itemBinding.emptyEventDisabled.setVisible(false)
                        val adapterEvent = itemBinding.eventsRecyclerView.adapter as EventAdapter
                        adapterEvent.setEvents(events)
                        // The row jumps without animation to the event that covers timeMillis.
                        holder.scrollToTime(timeMillis, false)
                    }
                }
            } else {
                // Payload keys: UPDATE replaces the events, ADD appends them, ADD_B inserts them at the front
                val rawMap = payloads.first() as HashMap<*, *>

                if (!rawMap.containsKey("UPDATE")) {
                    if (!rawMap.containsKey("ADD")) {
                        if (!rawMap.containsKey("ADD_B")) {
                            // A map that has none of the three keys just shows the empty
                            // placeholder and leaves the events untouched.
                            itemBinding.emptyEvent.setVisible(true)
                        } else {
                            // Any element that is not an Event is silently dropped.
                            val iterable = rawMap["ADD_B"] as List<*>
                            val eventList = ArrayList<Event>()
                            for (element in iterable) {
                                if (element is Event) {
                                    eventList.add(element)
                                }
                            }

                            val eventAdapter = itemBinding.eventsRecyclerView.adapter as EventAdapter
                            val previousSize = eventAdapter.events.size

                            // Each new event is inserted at its own index in the payload, and
                            // events already present are skipped. For example, existing [C, D]
                            // plus new [A, B] gives [A, B, C, D]. Existing [A, C] plus new [A, B]
                            // skips A and puts B at index 1, giving [A, B, C]. The cast requires
                            // EventAdapter.events to be an ArrayList at runtime.
                            eventList.forEachIndexed { index, event ->
                                if (!eventAdapter.events.contains(event)) {
                                    (eventAdapter.events as ArrayList<Event>).add(index, event)
                                }
                            }

                            if (!eventAdapter.events.isEmpty()) {
                            // The inserted count is the growth in size, announced at position 0.
                            // rangeStart and rangeEnd are then widened by bufferMillis around the
                            // first start and the last end, and these are the values that the
                            // edge-scroll callbacks pass on.
                            eventAdapter.notifyItemRangeInserted(0, eventAdapter.events.size - previousSize)
                            val startTimeMillis = eventAdapter.events[0].start.time
                            eventAdapter.rangeStart.timeInMillis = startTimeMillis - eventAdapter.bufferMillis
                            eventAdapter.rangeEnd.timeInMillis = eventAdapter.events.last().end.time + eventAdapter.bufferMillis
                            }

                            val res = holder.itemView.resources
                            TimePeriodUseCase(res)

                            itemBinding.loadingTextView.setVisible(false)
                            // The placeholders follow the payload list rather than the adapter.
                            // The check after the payload branches hides them again whenever the
                            // adapter still has items.
                            itemBinding.emptyEvent.setVisible(eventList.isEmpty())
                            itemBinding.emptyEventDisabled.setVisible(eventList.isEmpty())
                        }
                    } else {
                        val addIterable = rawMap["ADD"] as List<*>
                        val addEventList = ArrayList<Event>()
                        for (element in addIterable) {
                            if (element is Event) {
                                addEventList.add(element)
                            }
                        }

                        val eventAdapter = itemBinding.eventsRecyclerView.adapter as EventAdapter
                        val previousSize = eventAdapter.events.size

                        // Events are appended while duplicates are skipped. For example, with 5
                        // existing events and a payload of 2 where one is a duplicate, the size
                        // becomes 6 and one item is announced as inserted at position 5.
                        for (event in addEventList) {
                            if (!eventAdapter.events.contains(event)) {
                                (eventAdapter.events as ArrayList<Event>).add(event)
                            }
                        }

                        if (!eventAdapter.events.isEmpty()) {
                            eventAdapter.notifyItemRangeInserted(previousSize, eventAdapter.events.size - previousSize)
                            val startTimeMillis = eventAdapter.events[0].start.time
                            eventAdapter.rangeStart.timeInMillis = startTimeMillis - eventAdapter.bufferMillis
                            eventAdapter.rangeEnd.timeInMillis = eventAdapter.events.last().end.time + eventAdapter.bufferMillis
                        }

                        val res = holder.itemView.resources
                        TimePeriodUseCase(res)
                        itemBinding.loadingTextView.setVisible(false)
                        itemBinding.emptyEvent.setVisible(addEventList.isEmpty())
                        itemBinding.emptyEventDisabled.setVisible(addEventList.isEmpty())
                    }
                } else {
                    // UPDATE replaces the whole list through setEvents and then re-scrolls to
                    // timeMillis. Unlike ADD and ADD_B, it does not touch rangeStart or rangeEnd
                    // here.
                    val iterable = rawMap["UPDATE"] as List<*>
                    val eventList = ArrayList<Event>()
                    for (element in iterable) {
                        if (element is Event) {
                            eventList.add(element)
                        }
                    }

                    (itemBinding.eventsRecyclerView.adapter as EventAdapter).setEvents(eventList)
                    val res = holder.itemView.resources
                    TimePeriodUseCase(res)
                    itemBinding.loadingTextView.setVisible(false)
                    holder.scrollToTime(timeMillis, false)
                    itemBinding.emptyEvent.setVisible(eventList.isEmpty())
                    itemBinding.emptyEventDisabled.setVisible(eventList.isEmpty())
                }

                if ((payloads.first() as HashMap<*, *>).isEmpty()) {
                    itemBinding.emptyEvent.setVisible(true)
                }
            }

            // Payload binds assume that an earlier full bind installed the EventAdapter. Without
            // it, the casts above and this non-null assertion would throw.
            val adapter = itemBinding.eventsRecyclerView.adapter
            if (adapter!!.itemCount > 0) {
                itemBinding.emptyEvent.setVisible(false)
                itemBinding.emptyEventDisabled.setVisible(false)
            }

            // While a row is selected every other channel row gets the disabled layer, whose click
            // goes to GuideRowClickListener.
            if (selectedPosition != -1) {
                if (position == selectedPosition) {
                    itemBinding.disabledRowLayer.visibility = INVISIBLE
                } else {
                    itemBinding.disabledRowLayer.visibility = VISIBLE
                }
            } else {
                itemBinding.disabledRowLayer.visibility = INVISIBLE
            }
        }
    }

    /**
     * This clears every pending post on the holder, so a deferred load for one channel cannot run
     * after the holder is rebound to another.
     */
    override fun onViewRecycled(holder: ChannelAdapter.BaseViewHolder) {
        holder.handler.removeCallbacksAndMessages(null)
    }

    /**
     * Returns false when nothing was selected. It resets the selection state and the search bar
     * layer, but it does not notify the adapter, so row dim layers change only on the next bind.
     */
    fun clearSelection(): Boolean {
        if (selectedPosition == -1) {
            return false
        } else {
            selectedPosition = -1
            selectedTime = -1L
            val holder = searchHolder
            if (holder != null) {
                holder.binding.disabledSearchLayer.visibility = INVISIBLE
            }

            return true
        }
    }

    /**
     * onChannelScrolled is called on every scroll-state change of any row's event list, and it
     * receives the row's holder.
     */
    public interface GuideClickListener {
        fun onEventClicked(event: Event, blockingStatus: BlockingStatus)

        fun onChannelClicked(channel: Channel)

        fun onPositionChanged(position: Int)

        fun onChannelScrolled(scrolled: Boolean, holder: GuideViewHolder)
    }

    /**
     * The handler is bound to the main looper, so anything posted through it runs on the UI
     * thread.
     */
    public open class BaseViewHolder(@JvmField val view: View) : RecyclerView.ViewHolder(view) {
        @JvmField
        val handler: Handler = Handler(Looper.getMainLooper())
    }

    /**
     * The holder is inner so that its listeners read the adapter's currentTime, selectedTime,
     * listener and period callbacks. channel and boundPosition are set on each bind, and channel
     * throws if it is read before the first bind.
     */
    public inner class GuideViewHolder(itemView: View) : BaseViewHolder(itemView) {

        val binding: GuideChannelItemBinding
        lateinit var channel: Channel
        var boundPosition: Int = -1

        init {
            // Each required child view is looked up in order; the id of the first missing one is reported
            var missingId = R.id.bottomSeparator
            var itemBinding: GuideChannelItemBinding? = null
            if (ViewBindings.findChildViewById(itemView, R.id.bottomSeparator) as View? != null) {
                missingId = R.id.channelCatchupArrow
                val channelCatchupArrow = ViewBindings.findChildViewById(itemView, R.id.channelCatchupArrow) as Group?
                if (channelCatchupArrow != null) {
                    missingId = R.id.channelCatchupArrowImage
                    if (ViewBindings.findChildViewById(itemView, R.id.channelCatchupArrowImage) as ImageView? != null) {
                        missingId = R.id.channelCatchupArrowSpace
                        if (ViewBindings.findChildViewById(itemView, R.id.channelCatchupArrowSpace) as View? != null) {
                            missingId = R.id.channelLogoImageView
                            val channelLogoImageView = ViewBindings.findChildViewById(itemView, R.id.channelLogoImageView) as ImageView?
                            if (channelLogoImageView != null) {
                                missingId = R.id.channelNumberTextView
                                val channelNumberTextView = ViewBindings.findChildViewById(itemView, R.id.channelNumberTextView) as TextView?
                                if (channelNumberTextView != null) {
                                    missingId = R.id.disabledRowLayer
                                    val disabledRowLayer = ViewBindings.findChildViewById(itemView, R.id.disabledRowLayer) as View?
                                    if (disabledRowLayer != null) {
                                        missingId = R.id.emptyEvent
                                        val emptyEvent = ViewBindings.findChildViewById(itemView, R.id.emptyEvent) as LinearLayout?
                                        if (emptyEvent != null) {
                                            missingId = R.id.emptyEventDisabled
                                            val emptyEventDisabled = ViewBindings.findChildViewById(itemView, R.id.emptyEventDisabled) as LinearLayout?
                                            if (emptyEventDisabled != null) {
                                                missingId = R.id.eventsRecyclerView
                                                val eventsRecyclerView = ViewBindings.findChildViewById(itemView, R.id.eventsRecyclerView) as RecyclerView?
                                                if (eventsRecyclerView != null) {
                                                    missingId = R.id.favoriteImageView
                                                    val favoriteImageView = ViewBindings.findChildViewById(itemView, R.id.favoriteImageView) as ImageView?
                                                    if (favoriteImageView != null) {
                                                        missingId = R.id.loadingTextView
                                                        val loadingTextView = ViewBindings.findChildViewById(itemView, R.id.loadingTextView) as TextView?
                                                        if (loadingTextView != null) {
                                                            missingId = R.id.startSeparator
                                                            if (ViewBindings.findChildViewById(itemView, R.id.startSeparator) as View? != null) {
                                                                itemBinding = GuideChannelItemBinding(
                                                                    channelCatchupArrow,
                                                                    channelLogoImageView,
                                                                    channelNumberTextView,
                                                                    disabledRowLayer,
                                                                    emptyEvent,
                                                                    emptyEventDisabled,
                                                                    eventsRecyclerView,
                                                                    favoriteImageView,
                                                                    loadingTextView
                                                                )
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The exception names the first id that could not be found. bottomSeparator,
            // channelCatchupArrowSpace and startSeparator are required even though they are not
            // kept in the binding.
            binding = itemBinding
                ?: throw NullPointerException("Missing required view with ID: " + itemView.resources.getResourceName(missingId))

            // The snap helper settles the event list on a single event after each scroll or fling.
            PagerSnapHelper().attachToRecyclerView(binding.eventsRecyclerView)
            binding.disabledRowLayer.setOnClickListener(GuideRowClickListener(this@ChannelAdapter, this, 0))
            binding.eventsRecyclerView.setHasFixedSize(true)
            binding.eventsRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Every state change clears selectedTime, so later binds of the selected row fall
                // back to currentTime.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    selectedTime = -1L
                    listener.onChannelScrolled(true, this@GuideViewHolder)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // The forward edge is tested first, so a list too short to scroll in
                        // either direction asks for the next period.
                        if (!recyclerView.canScrollHorizontally(1)) {
                            this.scrollToEdge(true)
                        } else if (!recyclerView.canScrollHorizontally(-1)) {
                            this.scrollToEdge(false)
                        }
                    }
                }

                // The next period is requested only when the row has events, and the previous one
                // only when retro grid is available. Each receives the adapter's range bound on
                // the matching side.
                private fun scrollToEdge(pastEnd: Boolean) {
                    val adapter = binding.eventsRecyclerView.adapter as EventAdapter
                    if (pastEnd) {
                        if (adapter.itemCount != 0) {
                            onNextPeriod.invoke(channel, adapter.rangeEnd)
                        }
                    } else if (RetroGridHelper.canUseRetroGrid()) {
                        onPreviousPeriod.invoke(channel, adapter.rangeStart)
                    }
                }
            })
            if (!UseCaseAssembler.getUserFeaturesUseCase().isFavoritesDisabled()) {
                binding.favoriteImageView.setOnClickListener(GuideRowClickListener(this@ChannelAdapter, this, 1))
            } else {
                binding.favoriteImageView.visibility = INVISIBLE
            }
        }

        /**
         * Sets the adapter's currentDate from the adapter's currentTime, not from date, and then
         * finds the first event whose start is at or before date and whose end is after it. For
         * example, with events 10:00–11:00 and 11:00–12:00, a date of 11:00 gives index 1 because
         * the end is exclusive. When no event matches, nothing scrolls.
         */
        fun scrollToTime(date: Long, smooth: Boolean) {
            val adapter = binding.eventsRecyclerView.adapter as EventAdapter
            adapter.currentDate = Date(currentTime)
            val position = adapter.events.indexOfFirst { date >= it.start.time && date < it.end.time }

            if (position >= 0) {
                if (smooth) {
                    binding.eventsRecyclerView.smoothScrollToPosition(position)
                } else {
                    binding.eventsRecyclerView.scrollToPosition(position)
                }
            }
        }
    }

    /**
     * The search bar needs both disabledSearchLayer and searchTextView, and the exception names
     * whichever one is missing first.
     */
    public inner class SearchViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val binding: GuideFilterItemBinding
        val searchView: IrisAutoCompleteTextView

        init {
            var missingId = R.id.disabledSearchLayer
            val disabledSearchLayer = ViewBindings.findChildViewById(itemView, R.id.disabledSearchLayer) as View?
            var searchTextView: IrisAutoCompleteTextView? = null
            if (disabledSearchLayer != null) {
                missingId = R.id.searchTextView
                searchTextView = ViewBindings.findChildViewById(itemView, R.id.searchTextView) as IrisAutoCompleteTextView?
            }
            if (disabledSearchLayer == null || searchTextView == null) {
                throw NullPointerException("Missing required view with ID: " + itemView.resources.getResourceName(missingId))
            }
            binding = GuideFilterItemBinding(disabledSearchLayer, searchTextView)
            searchView = searchTextView
            searchView.setOnItemClickListener(SearchItemClickListener(this@ChannelAdapter, this, 1))
            searchView.setOnFocusChangeListener(HeaderFocusListener(this@ChannelAdapter, 4))
            binding.disabledSearchLayer.setOnClickListener(BarClickListener(this@ChannelAdapter, 10))
        }
    }

    companion object {
        /**
         * Equals 60,000 ms. It is the margin that decides whether currentTime counts as past when
         * a row has no events.
         */
        private val EVENT_END_BUFFER_MILLIS = TimeUnit.MINUTES.toMillis(1L)

        /**
         * Equals 25,200,000 ms and is subtracted from currentTime in the catch-up arrow check.
         */
        private val CATCHUP_ARROW_OFFSET_MILLIS = TimeUnit.HOURS.toMillis(7L)

        /**
         * Returns false when no favourites preference is stored, and otherwise tests membership by
         * channel id.
         */
        @JvmStatic
        fun isFavorite(channel: Channel): Boolean {
            val preference = FavoritesHelper.getInstance().getPreference()
            var isFavorite = false

            if (preference != null) {
                isFavorite = preference.favoriteIds.contains(channel.id)
            }
            return isFavorite
        }
    }
}
