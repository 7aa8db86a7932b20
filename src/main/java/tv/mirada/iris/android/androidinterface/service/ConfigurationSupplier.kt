package tv.mirada.iris.android.androidinterface.service

import tv.mirada.iris.android.androidinterface.model.ChannelList

/**
 * Settings that AndroidIrisInterface hands to the services, chosen by [index]:
 * 0, the source IP listener of RetrofitServiceFactory, and 1, its disconnection timeout listener;
 * 4, held by EventService, and 8, held by PersonalChannelListsService;
 * 6 (device register mode) and 7, the OTT filter of ChannelService.
 * What these do is not known, so the listeners do nothing and the filters let every channel list
 * through.
 */
class ConfigurationSupplier(private val index: Int) : RetrofitServiceFactory.DisconnectionTimeoutListener,
    RetrofitServiceFactory.SourceIpListener, ChannelService.OttFilter {

    override fun onDisconnectionTimeout() {
        when (index) {
            1 -> Unit
            else -> throw IllegalArgumentException("Unknown listener $index")
        }
    }

    override fun onSourceIp(sourceIp: String?) {
        when (index) {
            0 -> Unit
            else -> throw IllegalArgumentException("Unknown listener $index")
        }
    }

    override fun accepts(item: ChannelList): Boolean = when (index) {
        6, 7 -> true
        else -> throw IllegalArgumentException("Unknown filter $index")
    }
}
