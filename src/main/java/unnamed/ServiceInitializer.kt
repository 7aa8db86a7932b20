package unnamed

import tv.mirada.iris.android.androidinterface.service.AndroidIrisInterface
import tv.mirada.iris.android.androidinterface.service.BootstrapService
import tv.mirada.iris.android.androidinterface.service.ProfileRepository
import tv.mirada.iris.android.androidinterface.service.ServiceListener
import tv.mirada.iris.android.androidinterface.service.ServiceNotification

/**
 * What AndroidIrisInterface does on a service's notifications, chosen by [index]:
 * 0, UnifiedPollingService: after the first successful poll (type 0) the polling and channel
 * data sources count as ready;
 * 1 (ProfileService) and 2 (ProfileServiceStub): tells the user session services the active
 * profile, the first time there is one and whenever it is another one;
 * 3, ChannelService, and 5, DynamicConfigurationService: nothing else reacts here;
 * 4, BootstrapService: once a bootstrap config is known (type 1), its URL becomes the platform
 * URL.
 */
class ServiceInitializer(private val index: Int) : ServiceListener {

    private var dataSourceReady = false
    private var profileKnown = false
    private var lastProfileId: String? = null

    override fun onNotification(notification: ServiceNotification) {
        when (index) {
            0 -> if (notification.type == 0 && !dataSourceReady) {
                dataSourceReady = true
                AndroidIrisInterface.unifiedPollingService?.onDataSourceReady()
                AndroidIrisInterface.channelService?.onDataSourceReady()
            }
            1, 2 -> {
                val profileId = (notification.service as? ProfileRepository)?.getActiveProfile()?.id
                if (profileId != null && (!profileKnown || profileId != lastProfileId)) {
                    profileKnown = true
                    lastProfileId = profileId
                    AndroidIrisInterface.notifyProfileChanged()
                }
            }
            3, 5 -> Unit
            4 -> if (notification.type == 1) {
                val url = (notification.service as BootstrapService).bootstrapConfig?.url
                if (!url.isNullOrEmpty()) {
                    AndroidIrisInterface.updateBaseUrl(url, AndroidIrisInterface.irisPlatform?.connectionSettings?.getSecondaryUrl())
                }
            }
            else -> throw IllegalArgumentException("Unknown listener $index")
        }
    }
}
