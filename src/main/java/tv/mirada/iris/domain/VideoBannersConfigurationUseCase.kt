/*
 * Decides whether video banners may autoplay and counts how many times each banner has been
 * played. Autoplay needs the configuration flag, a live connection, and an Ethernet or Wi-Fi
 * interface. The counters live in a map shared across every instance for the life of the process,
 * reached through the companion.
 */
package tv.mirada.iris.domain

import java.util.concurrent.ConcurrentHashMap
import tv.mirada.iris.android.androidinterface.comms.ApplicationStatusHandler
import tv.mirada.iris.android.androidinterface.model.IrisDynamicConfigurationKey
import tv.mirada.iris.android.androidinterface.service.DynamicConfigurationService
import tv.mirada.iris.domain.network.NetworkMonitor

data class VideoBannersConfigurationUseCase(val applicationStatus: ApplicationStatusHandler,
                                            private val networkMonitor: NetworkMonitor,
                                            private val configuration: DynamicConfigurationService) {
    fun isAutoplayEnabled(): Boolean =
            configuration.hasConfiguration(IrisDynamicConfigurationKey.TVADS_VIDEO_AUTOPLAY_ENABLED)
                    && networkMonitor.isConnected()
                    && networkMonitor.getInterfaceType() in setOf(NetworkMonitor.InterfaceType.TYPE_ETHERNET, NetworkMonitor.InterfaceType.TYPE_WIFI)

    /**
     * Being an object, the map is shared by every instance of the use case.
     */
    private object AdsTrailerCounter {
        val bannerMap = ConcurrentHashMap<String, Int>()
    }

    companion object {
        /**
         * Unseen banners count as 0.
         */
        fun getBannerCount(bannerRef: String): Int {
            return AdsTrailerCounter.bannerMap.getOrDefault(bannerRef, 0)
        }

        fun incrementBannerCount(bannerRef: String) {
            // Reads the current count and writes back one more; the first call for a banner stores
            // 1.
            AdsTrailerCounter.bannerMap[bannerRef] = getBannerCount(bannerRef) + 1
        }

        fun clearBannerCounts() {
            AdsTrailerCounter.bannerMap.clear()
        }
    }
}
