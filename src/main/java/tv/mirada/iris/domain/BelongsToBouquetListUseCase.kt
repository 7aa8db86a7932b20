package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.model.ChannelList
import tv.mirada.iris.android.androidinterface.service.ChannelService

/**
 * Whether a channel list belongs to the user's bouquet: at least one of its channels is among the
 * user's channels and allowed on this device.
 */
class BelongsToBouquetListUseCase(private val channelService: ChannelService) {

    fun execute(channelList: ChannelList): Boolean {
        val ids = channelList.channelIds ?: return false
        val userChannels = channelService.getCurrentChannelList()
        return ids.any { id -> userChannels.findChannelById(id) != null && channelService.isChannelAllowed(id) }
    }
}
