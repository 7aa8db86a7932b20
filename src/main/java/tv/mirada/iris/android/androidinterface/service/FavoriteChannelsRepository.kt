/*
 * Declares saving favourite channels and named channel lists, each reporting its outcome as an
 * untyped Result.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.comms.Result
import tv.mirada.iris.android.androidinterface.model.ChannelList

interface FavoriteChannelsRepository {

    fun saveFavoriteChannels(channels: List<*>?): Result<*, *>

    fun saveChannelList(listName: String, channelList: ChannelList): Result<*, *>
}
