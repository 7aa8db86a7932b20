/*
 * Routes save, load and delete for a ChannelList to one of two serializers, chosen only by the
 * cache file name. The blocked-channels name goes to blockedSerializer and every other name goes
 * to defaultSerializer.
 */
package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.model.ChannelList

class ChannelListSerializerDispatcher(
    private val defaultSerializer:ChannelListSerializer,
    private val blockedSerializer:Serializer<ChannelList>) : Serializer<ChannelList> {


    override fun save(data: ChannelList?, cacheFileName: String) =
        getSerializer(cacheFileName).save(data, cacheFileName)

    override fun load(cacheFileName: String): ChannelList? =
        getSerializer(cacheFileName).load(cacheFileName)

    override fun delete(cacheFileName: String): Boolean =
        getSerializer(cacheFileName).delete(cacheFileName)

    /**
     * This is an exact string match, so any other spelling of the name falls back to
     * defaultSerializer.
     */
    private fun getSerializer(cacheFileName: String): Serializer<ChannelList> = when(cacheFileName){
        "ChannelService.channel-blocked" -> blockedSerializer
        else -> defaultSerializer
    }

    /**
     * Fixed at 0, whatever versions the wrapped serializers report.
     */
    override val version: Int
        get() = 0
}
