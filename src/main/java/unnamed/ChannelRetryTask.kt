package unnamed

import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.ChannelService
import tv.mirada.iris.android.androidinterface.service.SdpChannelDataSource

/**
 * Loads a channel list that [service] still lacks from the channel data source and hands it to
 * the service: [index] 0 the global channel list, 1 the operator channel lists. A failed load
 * hands nothing over.
 */
class ChannelRetryTask(
    private val service: ChannelService,
    private val index: Int
) : Runnable {

    override fun run() {
        val dataSource = AndroidIrisInterface.channelDataSource ?: return
        when (index) {
            0 -> {
                if (dataSource is SdpChannelDataSource) {
                    dataSource.fetchGlobalChannelLists(null)
                } else {
                    dataSource.fetchChannelLists()
                }
                dataSource.getGlobalChannelList()?.let { service.onGlobalChannelListUpdated(it) }
            }
            1 -> {
                if (dataSource is SdpChannelDataSource) {
                    dataSource.fetchOperatorLists(null)
                } else {
                    dataSource.fetchChannelListsOperator()
                }
                dataSource.getChannelListsOperator()?.let { service.onChannelListsOperatorUpdated(it) }
            }
            else -> throw IllegalArgumentException("Unknown task $index")
        }
    }
}
