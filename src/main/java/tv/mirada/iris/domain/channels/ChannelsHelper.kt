package tv.mirada.iris.domain.channels

import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface

/**
 * The channels of the user's current channel list (the channel service's), for screens that look
 * channels up by id or by what the user types. One instance is shared ([instance]).
 */
class ChannelsHelper {

    /** The current list's channels; empty before the channel service has one. */
    fun getChannels(): List<Channel> =
        AndroidIrisInterface.channelService?.getCurrentChannelList()?.channels?.filterNotNull() ?: emptyList()

    /** The channel with the id, null when the current list has none. */
    fun getChannel(channelId: String?): Channel? =
        channelId?.let { id -> getChannels().firstOrNull { it.id == id } }

    /**
     * The channels whose name or number contains [text] (case ignored), in the list's order.
     */
    fun search(text: String): List<Channel> {
        val query = text.trim()
        if (query.isEmpty()) return emptyList()
        return getChannels().filter {
            it.name?.contains(query, ignoreCase = true) == true || it.number?.toString()?.contains(query) == true
        }
    }

    companion object {
        /** The shared helper; its users create it when it is null. */
        @JvmStatic
        var instance: ChannelsHelper? = null
    }
}
