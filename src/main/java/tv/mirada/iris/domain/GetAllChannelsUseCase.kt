package tv.mirada.iris.domain

import tv.mirada.iris.android.androidinterface.model.GlobalChannelList
import tv.mirada.iris.android.androidinterface.service.ChannelService

/**
 * All the channels the current profile may see (a minor's profile gets the list without its
 * blocked channels).
 */
class GetAllChannelsUseCase(private val channelService: ChannelService) {

    fun getChannels(): GlobalChannelList = channelService.getCurrentChannelList()

    fun execute(): GlobalChannelList = getChannels()
}
