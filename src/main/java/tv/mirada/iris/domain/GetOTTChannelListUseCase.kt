package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.model.ChannelList
import tv.mirada.iris.android.androidinterface.service.ChannelService

/**
 * The channel list that this app streams (OTT): the first operator list that the channel
 * service's OTT filter accepts, else the ids of all the user's channels.
 */
class GetOTTChannelListUseCase(private val channelService: ChannelService) {

    fun execute(): ChannelList = channelService.getFilteredChannelList(true)
}
