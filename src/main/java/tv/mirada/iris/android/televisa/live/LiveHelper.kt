package tv.mirada.iris.android.televisa.live

import tv.mirada.iris.android.androidinterface.model.Channel
import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface

/**
 * Channel look-ups of the live TV screens.
 */
object LiveHelper {

    /** The channel [channelId] of the current channel list, or null when it has none. */
    @JvmStatic
    fun getChannel(channelId: String?): Channel? {
        channelId ?: return null
        return AndroidIrisInterface.channelService?.getCurrentChannelList()?.findChannelById(channelId)
    }
}
