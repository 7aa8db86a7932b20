package tv.mirada.iris.screens.tvepg.presenter

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Collections
import java.util.Date
import tv.mirada.iris.android.MiradaLifecycle
import tv.mirada.iris.android.androidcomponents.common.ChannelSearchAdapter
import tv.mirada.iris.android.androidcomponents.utility.FavoritesHelper
import tv.mirada.iris.android.androidinterface.MiradaExecutor
import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.androidinterface.model.ChannelList
import tv.mirada.iris.assembler.Assemblers
import tv.mirada.iris.domain.GetAllChannelsUseCase
import tv.mirada.iris.domain.GetEpgEventsUseCase
import tv.mirada.iris.domain.network.NetworkMonitor
import tv.mirada.iris.domain.profile.ActiveProfileUseCase
import tv.mirada.iris.domain.profile.ProfileStorage
import tv.mirada.iris.domain.time.TimePeriodUseCase
import tv.mirada.iris.screens.tvepg.EPGContract
import tv.mirada.iris.uiframework.GridConfigUseCase

/**
 * The guide's presenter: it keeps the map of the selected channel list from the first day the
 * grid reaches back to the horizon of the guide, loads each channel's events a day at a time when
 * the grid first draws them, and reloads on the notifications of [signalsUseCase].
 */
class EPGPresenter(
    view: EPGContract.View,
    private val lifecycle: MiradaLifecycle,
    private val executor: MiradaExecutor,
    private val viewActiveCheck: () -> Boolean,
    val filtersPresenter: EPGFiltersPresenter,
    val signalsUseCase: EPGSignalsUseCase,
    private val getEpgEventsUseCase: GetEpgEventsUseCase,
    private val getAllChannelsUseCase: GetAllChannelsUseCase,
    val timePeriodUseCase: TimePeriodUseCase,
    private val gridConfigUseCase: GridConfigUseCase,
    private val activeProfileUseCase: ActiveProfileUseCase,
    private val profileStorage: ProfileStorage,
    private val networkMonitor: NetworkMonitor
) : EPGContract.Presenter, EPGSignalsUseCase.Listener {

    val viewRef = WeakReference(view)

    val handler = Handler(Looper.getMainLooper())

    /**
     * Redraws the grid (the now bar moves) once a minute while the screen is shown.
     */
    val refreshRunnable: Runnable = object : Runnable {
        override fun run() {
            if (!viewActiveCheck()) return
            viewRef.get()?.refreshEPG()
            handler.postDelayed(this, REFRESH_INTERVAL)
        }
    }

    /**
     * Which days of which channels were asked for; null until there is a map.
     */
    var epgLoaderHelper: EPGLoaderHelper? = null

    private var epgMapUseCase: EPGMapUseCase? = null
    private var currentChannelList: ChannelList? = null
    private var currentChannelIds: List<String> = emptyList()
    private var scrolledToDefaultChannel = false

    init {
        filtersPresenter.onTimePeriodSelected = { period ->
            viewRef.get()?.scrollToChannel(viewRef.get()?.getDisplayedChannel() ?: 0, dateToMin(period.referenceDate))
        }
    }

    /**
     * The days asked for, by channel.
     */
    class EPGLoaderHelper {
        private val requested = Collections.synchronizedSet(HashSet<String>())

        /** True the first time [channelId] and [day] are asked for. */
        fun request(channelId: String, day: Calendar): Boolean = requested.add("$channelId|${day.timeInMillis}")

        fun reset() {
            requested.clear()
        }
    }

    override fun getNow(): Date = Assemblers.systemCurrentTime.currentDate()

    /**
     * The first day of the map: today, less the days the grid reaches back.
     */
    private fun mapStart(): Calendar = epgMapUseCase?.dateStart ?: Calendar.getInstance().apply {
        time = getNow()
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        add(Calendar.DAY_OF_MONTH, -gridConfigUseCase.getPastDays())
    }

    override fun getTimeIndex(date: Date): Int = ((date.time - mapStart().timeInMillis) / 60_000L).toInt()

    fun dateToMin(date: Date): Int = getTimeIndex(date)

    fun minToDate(minute: Int): Date = Date(mapStart().timeInMillis + minute * 60_000L)

    /**
     * The first minute on screen.
     */
    fun getSelectedMinute(): Int = viewRef.get()?.getDisplayedTime()?.first ?: dateToMin(getNow())

    override fun getEpgMapUseCase(): EPGMapUseCase? = epgMapUseCase

    override fun getCurrentChannelList(): List<String> = currentChannelIds

    fun getChannel(channelId: String): Channel? = getAllChannelsUseCase.getChannels().findChannelById(channelId)

    /**
     * Loads the channel lists again (and so the map); without a network the error shows instead.
     */
    fun resume() {
        val view = viewRef.get() ?: return
        if (!networkMonitor.isConnected()) {
            view.hideLoading()
            view.showNoConnectionError()
            return
        }
        filtersPresenter.loadChannelLists()
    }

    /**
     * Shows [channelList] in the grid. Its channels that the user has keep their order.
     */
    fun selectChannelList(channelList: ChannelList?) {
        val view = viewRef.get() ?: return
        currentChannelList = channelList
        filtersPresenter.saveCurrentChannelList(channelList)
        if (channelList == null) {
            currentChannelIds = emptyList()
            view.showNoChannelListError()
            return
        }
        val allChannels = getAllChannelsUseCase.getChannels()
        currentChannelIds = (channelList.channelIds ?: emptyList()).filter { allChannels.findChannelById(it) != null }
        if (currentChannelIds.isEmpty()) {
            if (channelList.id == FavoritesHelper.FAVOURITES_LIST_ID) view.showNoFavouritesError() else view.showNoChannelsError()
            return
        }
        val map = epgMapUseCase ?: EPGMapUseCase(mapStart(), Calendar.getInstance().apply {
            time = timePeriodUseCase.getHorizonDate()
        }).also {
            epgMapUseCase = it
            epgLoaderHelper = EPGLoaderHelper()
        }
        map.setChannels(currentChannelIds)
        epgLoaderHelper?.reset()
        view.hideError()
        view.hideLoading()
        view.refreshEPG()
        if (!scrolledToDefaultChannel) {
            scrolledToDefaultChannel = true
            val defaultChannel = profileStorage.getDefaultChannel(activeProfileUseCase.activeProfile?.id)
            val row = currentChannelIds.indexOf(defaultChannel)
            if (row >= 0) view.scrollToChannel(row, 0)
        }
    }

    /**
     * Scrolls to the channel picked in the search, at the current time.
     */
    fun jumpToChannel(result: ChannelSearchAdapter.SearchChannelsResult?) {
        val channel = result?.channel ?: return
        val row = currentChannelIds.indexOf(channel.id)
        if (row >= 0) viewRef.get()?.scrollToChannel(row, 0)
    }

    override fun requestEvents(startMinute: Int, channelId: String) {
        val map = epgMapUseCase ?: return
        val loader = epgLoaderHelper ?: return
        val day = map.dayOf(startMinute) ?: return
        if (!loader.request(channelId, day)) return
        executor.execute {
            val result = getEpgEventsUseCase.getEventsGrid(channelId, day)
            val events = if (result.isSuccess()) result.data?.events else null
            executor.postToUi(Runnable {
                if (map !== epgMapUseCase || !lifecycle.isAdded()) return@Runnable
                map.setDayEvents(channelId, day, events)
                viewRef.get()?.refreshEPG()
            })
        }
    }

    override fun onChannelsChanged() {
        executor.postToUi(Runnable { if (lifecycle.isAdded()) resume() })
    }

    override fun onEventsChanged() {
        executor.postToUi(Runnable {
            if (!lifecycle.isAdded()) return@Runnable
            epgLoaderHelper?.reset()
            epgMapUseCase?.clear()
            viewRef.get()?.refreshEPG()
        })
    }

    companion object {
        private const val REFRESH_INTERVAL = 60_000L
    }
}
