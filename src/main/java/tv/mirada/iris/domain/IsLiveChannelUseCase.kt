package tv.mirada.iris.domain

/**
 * Whether a channel can be played live: it is in the viewer's current channel list and not marked
 * unavailable.
 */
class IsLiveChannelUseCase(private val getChannelsUseCase: GetChannelsUseCase) {

    fun isLive(channelId: String?): Boolean {
        channelId ?: return false
        val channel = getChannelsUseCase.channelService.getCurrentChannelList().findChannelById(channelId)
        return channel != null && channel.available != false
    }
}
