package tv.mirada.iris.screens.tvepg.presenter

import java.lang.ref.WeakReference
import java.util.Date
import tv.mirada.iris.android.MiradaLifecycle
import tv.mirada.iris.android.androidcomponents.utility.FavoritesHelper
import tv.mirada.iris.android.androidinterface.MiradaExecutor
import tv.mirada.iris.android.androidinterface.model.ChannelList
import tv.mirada.iris.android.androidinterface.model.TimePeriod
import tv.mirada.iris.android.utilities.MemoryCachedPreferencesManager
import tv.mirada.iris.domain.BelongsToBouquetListUseCase
import tv.mirada.iris.domain.GetAllChannelsUseCase
import tv.mirada.iris.domain.GetOTTChannelListUseCase
import tv.mirada.iris.domain.time.TimePeriodUseCase
import tv.mirada.iris.screens.tvepg.EPGContract

/**
 * The guide's filters: the channel lists to pick from (all channels, the favourites and the OTT
 * operator list when it is another one of the user's bouquet), the list picked last, and the time
 * periods.
 */
class EPGFiltersPresenter(
    view: EPGContract.View,
    private val lifecycle: MiradaLifecycle,
    private val executor: MiradaExecutor,
    private val getAllChannelsUseCase: GetAllChannelsUseCase,
    private val getOTTChannelListUseCase: GetOTTChannelListUseCase,
    private val belongsToBouquetListUseCase: BelongsToBouquetListUseCase,
    val timePeriodUseCase: TimePeriodUseCase,
    private val preferences: MemoryCachedPreferencesManager
) {

    val viewRef = WeakReference(view)

    /**
     * Run with the period the viewer picks.
     */
    var onTimePeriodSelected: ((TimePeriod) -> Unit)? = null

    private var publicMenuHeaderClickListener: (() -> Unit)? = null

    fun setPublicMenuHeaderClickListener(listener: (() -> Unit)?) {
        publicMenuHeaderClickListener = listener
    }

    /**
     * Moves the guide to [timePeriod], worked out from now.
     */
    fun setCurrentTimePeriod(timePeriod: TimePeriod) {
        timePeriod.update(Date())
        onTimePeriodSelected?.invoke(timePeriod)
    }

    /**
     * Builds the channel lists off the main thread and shows them with the one picked last (all
     * channels the first time).
     */
    fun loadChannelLists() {
        executor.execute {
            val all = getAllChannelsUseCase.getChannels()
            val allIds = ArrayList(all.getChannelIds().channelIds ?: emptyList())
            val lists = ArrayList<ChannelList>()
            lists.add(ChannelList(ALL_CHANNELS_ID, all.name ?: ALL_CHANNELS_ID, "ALL", allIds, null))
            lists.add(FavoritesHelper.getInstance().getFavorites())
            val ott = getOTTChannelListUseCase.execute()
            // An operator list that holds every channel of the user's is the first entry already.
            if (ott.id != null && lists.none { it.id == ott.id } && ott.channelIds?.containsAll(allIds) != true
                && belongsToBouquetListUseCase.execute(ott)) {
                lists.add(ott)
            }
            val savedId = preferences.getString(CONTEXT, KEY_CHANNEL_LIST, null)
            val current = lists.firstOrNull { it.id == savedId } ?: lists.first()
            executor.postToUi(Runnable {
                if (lifecycle.isAdded()) viewRef.get()?.showChannelLists(lists, current)
            })
        }
    }

    /**
     * Remembers the list picked, for the next time the guide opens.
     */
    fun saveCurrentChannelList(channelList: ChannelList?) {
        preferences.putString(CONTEXT, KEY_CHANNEL_LIST, channelList?.id)
    }

    companion object {
        const val ALL_CHANNELS_ID = "all-channels"
        private const val CONTEXT = "tv.mirada.iris.android.PREFERENCES_EPG"
        private const val KEY_CHANNEL_LIST = "channel_list_id"
    }
}
