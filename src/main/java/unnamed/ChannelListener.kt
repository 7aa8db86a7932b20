/*
 * When the network reports connected, hands the background tasks service a ChannelRetryTask for
 * each channel list the shared data source still lacks: 0 for the global list, 1 for the operator
 * lists.
 */
package unnamed

import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.domain.network.NetworkMonitor

/**
 * When the network comes back, loads in the background the channel lists that are still
 * missing.
 */
class ChannelListener : NetworkMonitor.Listener {

    override fun onNetworkChanged(connected: Boolean) {
        if (!connected) return
        // If any of these three shared services is absent, no retry is started.
        val dataSource = AndroidIrisInterface.channelDataSource ?: return
        val channelService = AndroidIrisInterface.channelService ?: return
        val tasksService = AndroidIrisInterface.backgroundTasksService ?: return
        if (dataSource.getGlobalChannelList() == null) {
            tasksService.execute(ChannelRetryTask(channelService, 0))
        }
        if (dataSource.getChannelListsOperator() == null) {
            tasksService.execute(ChannelRetryTask(channelService, 1))
        }
    }
}
