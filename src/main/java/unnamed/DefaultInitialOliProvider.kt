package unnamed

import tv.mirada.iris.android.androidinterface.service.SdpChannelDataSource

/**
 * Gives no initial channel list, so every channel is allowed until the bouquet channels load.
 */
class DefaultInitialOliProvider : SdpChannelDataSource.InitialOliProvider {

    override fun getInitialChannels(): ArrayList<Any?>? = null
}
