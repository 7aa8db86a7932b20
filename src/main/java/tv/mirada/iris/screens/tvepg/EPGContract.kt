package tv.mirada.iris.screens.tvepg

import java.util.Date
import tv.mirada.iris.android.androidinterface.model.ChannelList
import tv.mirada.iris.android.androidinterface.model.TimePeriod
import tv.mirada.iris.screens.tvepg.presenter.EPGMapUseCase

/**
 * The TV guide screen (EPGFragment) and what its grid asks of the presenter (EPGPresenter).
 */
interface EPGContract {

    interface View {
        /** Hands the grid the current map and redraws it. */
        fun refreshEPG()

        /** Scrolls to the channel at [channelId] (its row) and to [startTime] in minutes; 0 or less means now. */
        fun scrollToChannel(channelId: Int, startTime: Int)

        fun scrollToNow()

        /** The first and last minute on screen. */
        fun getDisplayedTime(): Pair<Int, Int>

        /** The row of the first channel on screen. */
        fun getDisplayedChannel(): Int

        fun showTimePeriods(timePeriods: List<TimePeriod>)

        fun showChannelLists(channelLists: java.util.ArrayList<ChannelList>, currentList: ChannelList?)

        fun showNoChannelsError()

        fun hideError()

        fun showNoChannelListError()

        fun showNoFavouritesError()

        fun showNoConnectionError()

        fun hideLoading()
    }

    interface Presenter {
        /** Minutes from the start of the map to [date]. */
        fun getTimeIndex(date: Date): Int

        fun getNow(): Date

        /** The map of the grid, null until the channels are known. */
        fun getEpgMapUseCase(): EPGMapUseCase?

        /** The ids of the channels shown, in grid order. */
        fun getCurrentChannelList(): List<String>

        /** Loads the events of [channelId] around minute [startMinute] unless they are loaded or loading. */
        fun requestEvents(startMinute: Int, channelId: String)
    }
}
