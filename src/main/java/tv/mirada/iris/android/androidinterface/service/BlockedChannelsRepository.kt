/*
 * Declares access to the blocked channel list: reading it, updating it under an id, and blocking a
 * list of channels.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.ChannelList

interface BlockedChannelsRepository {
    fun getBlockedChannels(): ChannelList?
    fun updateChannels(id: String, channelList: ChannelList): Result<*, *>
    fun blockChannels(channels: List<*>): Result<*, *>
}
